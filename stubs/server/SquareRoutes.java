// Part of the replacement for the app's own HTTP backend (see BackendServer): the moments square
// (api.SquareApi, service.RegardApi, and api.NoticeApi's "SQUARE" messages; envelope B). Posts with
// text, labels, a place and uploaded pictures or a video; likes; follows (User.regards, the live
// rooms' follows too) listed both ways; and the notices a like or a follow leaves for the author
// or the followed user. No media service is behind it, so a video post's cover is the video itself.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Call;
import server.BackendServer.StoredFile;

final class SquareRoutes {
    /** Inner code of an unknown or deleted post (SquareModel's tolerant detail mapper). */
    static final String POST_DELETED = "30001054";
    static final int MAX_TEXT = 140;
    static final int MAX_PICTURES = 9;
    /** Media shown on a profile's square entry (PersonalCommentLayout). */
    static final int PROFILE_MEDIA = 3;
    static final String[] LABELS = {"日常", "心情", "交友", "旅行", "美食", "运动", "宠物", "音乐"};

    private static final class Post {
        final int id;
        final User author;
        final String text;
        final String labels;
        final String location;
        final List<StoredFile> pictures;
        final StoredFile video;
        final long time = System.currentTimeMillis();
        /** Liker id -> time liked. */
        final Map<Long, Long> likes = new LinkedHashMap<>();

        Post(int id, User author, String text, String labels, String location, List<StoredFile> pictures, StoredFile video) {
            this.id = id;
            this.author = author;
            this.text = text;
            this.labels = labels;
            this.location = location;
            this.pictures = pictures;
            this.video = video;
        }
    }

    private static final class Notice {
        final long to;
        final User from;
        final String title;
        final Integer pushId;
        final long time = System.currentTimeMillis();
        boolean read;

        Notice(long to, User from, String title, Integer pushId) {
            this.to = to;
            this.from = from;
            this.title = title;
            this.pushId = pushId;
        }
    }

    private final BackendServer s;
    private final List<Post> posts = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private int nextPost = 1;

    SquareRoutes(BackendServer s) {
        this.s = s;
        s.route("app/square/getPushLabelList", c -> labels());
        s.route("app/square/publishPush", this::publish);
        s.route("app/square/getUserPushList", this::userPosts);
        s.route("app/square/getSquareList", this::profileEntry);
        s.route("app/square/getPushDetail", this::detail);
        s.route("app/square/praisePush", c -> like(c, true));
        s.route("app/square/cancelPraisePush", c -> like(c, false));
        s.route("app/square/deletePush", this::delete);
        s.route("app/square/regardUser", c -> BackendServer.msg(follow(c)));
        s.route("app/square/getRegardList", this::regards);
    }

    private static JsonElement labels() {
        JsonArray list = new JsonArray();
        for (String l : LABELS) list.add(l);
        JsonObject out = new JsonObject();
        out.add("pushLabelList", list);
        return out;
    }

    private Post post(String id) throws ApiError {
        for (Post p : posts) if (String.valueOf(p.id).equals(id) && !p.author.cancelled) return p;
        throw new ApiError(POST_DELETED, "动态已被删除");
    }

    private String url(StoredFile f) {
        return f == null ? "" : s.fileUrl(f);
    }

    /** A post as SquarePushBean, seen by viewer. */
    private JsonObject postJson(Post p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("pushId", p.id);
        o.addProperty("userId", p.author.id);
        o.addProperty("userName", p.author.userName);
        o.addProperty("userLogo", p.author.avatarUrl());
        o.addProperty("pushText", p.text);
        o.addProperty("pushLabel", p.labels);
        o.addProperty("locationName", p.location);
        o.addProperty("pushTime", BackendServer.formatDate(p.time));
        JsonArray pictures = new JsonArray();
        for (StoredFile f : p.pictures) pictures.add(url(f));
        o.add("pictureFileUrlList", pictures);
        o.addProperty("videoFileUrl", url(p.video));
        o.addProperty("videoThumbnailUrl", url(p.video));
        o.addProperty("likeCount", p.likes.size());
        o.addProperty("likeFlag", p.likes.containsKey(viewer.id));
        JsonArray likers = new JsonArray();
        for (long id : p.likes.keySet()) {
            JsonObject l = new JsonObject();
            l.addProperty("userId", String.valueOf(id));
            l.addProperty("userLogo", s.users.get(id).avatarUrl());
            likers.add(l);
        }
        o.add("likeUserHeadUrlList", likers);
        o.addProperty("regardFlag", viewer.regards.containsKey(p.author.id));
        o.addProperty("selfFlag", p.author == viewer);
        o.addProperty("customerServiceFlag", p.author.customerService);
        return o;
    }

    /** Text parts pushText, pushLabel (labels, comma-separated), locationName; pictureFiles parts and one videoFile part. */
    private JsonElement publish(Call c) throws ApiError {
        String text = BackendServer.partText(c, "pushText");
        List<Part> pictures = new ArrayList<>();
        for (Part p : c.parts) if (p.name.equals("pictureFiles") && p.data.length > 0) pictures.add(p);
        Part video = c.part("videoFile");
        if (video != null && video.data.length == 0) video = null;
        if (text.isEmpty() && pictures.isEmpty() && video == null) throw new ApiError(BackendServer.BAD_REQUEST, "请输入内容或选择图片、视频");
        if (text.length() > MAX_TEXT) throw new ApiError(BackendServer.BAD_REQUEST, "动态内容不能超过" + MAX_TEXT + "字");
        if (pictures.size() > MAX_PICTURES) throw new ApiError(BackendServer.BAD_REQUEST, "最多选择" + MAX_PICTURES + "张图片");
        List<StoredFile> stored = new ArrayList<>();
        for (Part p : pictures) stored.add(s.storeFile(c.user.id, "SQUARE", p));
        posts.add(new Post(nextPost++, c.user, text, BackendServer.partText(c, "pushLabel"), BackendServer.partText(c, "locationName"),
                stored, video == null ? null : s.storeFile(c.user.id, "SQUARE", video)));
        return BackendServer.msg("发布成功");
    }

    /** The posts of one user (userId), newest first. */
    private JsonElement userPosts(Call c) throws ApiError {
        User author = s.user(c.required("userId"));
        List<JsonObject> items = new ArrayList<>();
        for (Post p : posts) if (p.author == author) items.add(0, postJson(p, c.user));
        return BackendServer.page(c, "qiySquarePushDTOList", items);
    }

    /** A profile's square entry (envelope A): the newest posts' media, at most PROFILE_MEDIA, and the newest text. */
    private JsonElement profileEntry(Call c) throws ApiError {
        User author = s.user(c.required("userId"));
        JsonArray files = new JsonArray();
        String text = "";
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.author != author) continue;
            if (text.isEmpty()) text = p.text;
            if (p.video != null && files.size() < PROFILE_MEDIA) files.add(url(p.video));
            for (StoredFile f : p.pictures) if (files.size() < PROFILE_MEDIA) files.add(url(f));
        }
        JsonObject out = new JsonObject();
        out.add("fileList", files);
        out.addProperty("pushText", text);
        return out;
    }

    private JsonElement detail(Call c) throws ApiError {
        JsonObject out = BackendServer.msg("success");
        out.add("qiySquarePushDTO", postJson(post(c.required("pushId")), c.user));
        return out;
    }

    /** pushId comes in the query. The author is told of a new like. */
    private JsonElement like(Call c, boolean on) throws ApiError {
        Post p = post(c.query.getOrDefault("pushId", ""));
        if (p.author == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能给自己的动态点赞");
        if (on == p.likes.containsKey(c.user.id)) throw new ApiError(BackendServer.BAD_REQUEST, on ? "已经赞过了" : "还没有赞过");
        if (!on) {
            p.likes.remove(c.user.id);
            return BackendServer.msg("已取消点赞");
        }
        p.likes.put(c.user.id, System.currentTimeMillis());
        notices.add(new Notice(p.author.id, c.user, "赞了我", p.id));
        return BackendServer.msg("点赞成功");
    }

    private JsonElement delete(Call c) throws ApiError {
        Post p = post(c.query.getOrDefault("pushId", ""));
        if (p.author != c.user) throw new ApiError(BackendServer.BAD_REQUEST, "只能删除自己的动态");
        posts.remove(p);
        for (StoredFile f : p.pictures) s.files.remove(f.id);
        if (p.video != null) s.files.remove(p.video.id);
        return BackendServer.msg("删除成功");
    }

    // ---- follows ----

    /** {regardUserId, deleteFlag}: "0" follows, "1" unfollows; a new follow notifies the followed user. */
    String follow(Call c) throws ApiError {
        User other = s.user(c.required("regardUserId"));
        if (other == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能关注自己");
        if ("1".equals(c.str("deleteFlag"))) {
            c.user.regards.remove(other.id);
            return "已取消关注";
        }
        if (AccountRoutes.relation(c.user, other) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系，无法关注");
        if (c.user.regards.putIfAbsent(other.id, System.currentTimeMillis()) == null) notices.add(new Notice(other.id, c.user, "关注了我", null));
        return "关注成功";
    }

    /** regardMeFlag "1": who follows me; else whom I follow. regardFlag: the follow goes both ways. */
    private JsonElement regards(Call c) throws ApiError {
        boolean followers = "1".equals(c.str("regardMeFlag"));
        Map<Long, Long> since = new LinkedHashMap<>();
        if (followers) {
            for (User u : s.users.values()) if (u.regards.containsKey(c.user.id)) since.put(u.id, u.regards.get(c.user.id));
        } else {
            since.putAll(c.user.regards);
        }
        List<Long> ids = new ArrayList<>(since.keySet());
        ids.sort((a, b) -> Long.compare(since.get(b), since.get(a)));
        List<JsonObject> items = new ArrayList<>();
        for (long id : ids) {
            User u = s.users.get(id);
            if (u.cancelled) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("userName", u.userName);
            o.addProperty("userLogo", u.avatarUrl());
            o.addProperty("gmtCreate", BackendServer.formatDate(since.get(id)));
            o.addProperty("regardFlag", followers ? c.user.regards.containsKey(u.id) : u.regards.containsKey(c.user.id));
            items.add(o);
        }
        return BackendServer.page(c, "regardList", items);
    }

    // ---- notices (app/SystemMessage/* with messageType "SQUARE") ----

    /** The app's anchors are "yyyy-MM-dd HH:mm:ss", so a notice counts from the start of its second. */
    private static long second(long millis) {
        return millis / 1000 * 1000;
    }

    JsonElement notices(Call c) throws ApiError {
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        for (Notice n : notices) {
            if (n.to != c.user.id || second(n.time) > anchor || n.from.cancelled) continue;
            JsonObject o = new JsonObject();
            if (n.pushId != null) o.addProperty("pushId", String.valueOf(n.pushId));
            o.addProperty("userId", String.valueOf(n.from.id));
            o.addProperty("userName", n.from.userName);
            o.addProperty("userLogo", n.from.avatarUrl());
            o.addProperty("messageTitle", n.title);
            o.addProperty("gmtCreate", BackendServer.formatDate(n.time));
            o.addProperty("regardFlag", c.user.regards.containsKey(n.from.id));
            o.addProperty("readFlag", n.read ? 1 : 0);
            items.add(0, o);
        }
        return BackendServer.page(c, "systemMessageList", items);
    }

    JsonElement markRead(Call c) {
        long upTo = BackendServer.parseTime(c.str("systemMessageTime"), System.currentTimeMillis());
        for (Notice n : notices) if (n.to == c.user.id && second(n.time) <= upTo) n.read = true;
        return BackendServer.msg("success");
    }
}
