// Part of the replacement for the app's own HTTP backend (see BackendServer): what needs an outside
// provider. No ID-card OCR, liveness, WeChat or carrier one-tap service is behind this server, so
// those calls are checked and recorded but answered "not available"; the real-name state changes
// only through BackendServer.certify. A liveness token passes only if this server issued it for the
// caller (BackendServer.livenessToken, standing in for the provider's record of a passed check); it
// then sets the real-person state and lets a new exchange password be set (a forgotten one reset). Binding a phone by SMS code works.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

final class CertifyRoutes {
    /** Inner code of a certification the provider could not carry out (anything but "00000000" fails). */
    static final String NOT_AVAILABLE = "10000009";

    private final BackendServer s;
    /** Liveness tokens issued and not yet checked -> the user whose face check they record. */
    private final Map<String, Long> livenessTokens = new HashMap<>();

    CertifyRoutes(BackendServer s) {
        this.s = s;
        s.open("app/WeChatLogin/login", c -> unavailable(c, "code", "微信登录不可用（本机替代服务器无微信服务），请使用手机验证码登录"));
        s.open("app/OneClickLogin/login", c -> unavailable(c, "token", "一键登录不可用（本机替代服务器无运营商服务），请使用手机验证码登录"));
        s.route("app/WeChatLogin/bindWeChat", c -> unavailable(c, "code", "绑定微信不可用（本机替代服务器无微信服务）"));
        s.route("app/WeChatLogin/verificationCode", this::bindPhone);
        s.route("app/realPersonInformation/idCardOcr", this::idCardOcr);
        s.route("app/userPassword/forgotPasswordCheckBody", this::liveness);
    }

    private static JsonElement unavailable(Call c, String field, String msg) throws ApiError {
        c.required(field);
        throw new ApiError(BackendServer.BAD_REQUEST, msg);
    }

    private JsonElement bindPhone(Call c) throws ApiError {
        String phone = c.required("phone");
        if (!phone.matches("1\\d{10}")) throw new ApiError(BackendServer.BAD_REQUEST, "请输入合法手机号");
        if (phone.equals(c.user.phone)) throw new ApiError(BackendServer.BAD_REQUEST, "已绑定该手机号");
        if (s.usersByPhone.containsKey(phone)) throw new ApiError(BackendServer.BAD_REQUEST, "该手机号已绑定其他账号");
        s.accounts.verifyCode(phone, c.required("verificationCode"));
        s.usersByPhone.remove(c.user.phone);
        c.user.phone = phone;
        s.usersByPhone.put(phone, c.user.id);
        return BackendServer.msg("绑定成功");
    }

    /** Keeps both sides of the ID card; no OCR reads them here. */
    private JsonElement idCardOcr(Call c) throws ApiError {
        if (c.user.isReal == 1) throw new ApiError(BackendServer.BAD_REQUEST, "您已完成实名认证");
        if (c.user.isBody != 1) throw new ApiError(BackendServer.BAD_REQUEST, "完成真人认证后方才能进行实名认证");
        Part front = c.part("filePros");
        Part back = c.part("fileCons");
        if (front == null || front.data.length == 0) throw new ApiError(BackendServer.BAD_REQUEST, "请上传身份证的人像面");
        if (back == null || back.data.length == 0) throw new ApiError(BackendServer.BAD_REQUEST, "请上传身份证的国徽面");
        s.storeFile(c.user.id, "ID_FRONT", front);
        s.storeFile(c.user.id, "ID_BACK", back);
        JsonObject out = new JsonObject();
        out.addProperty("code", NOT_AVAILABLE);
        out.addProperty("msg", "身份证已收到，但本机替代服务器无身份证识别服务，无法完成实名认证");
        return out;
    }

    /** A token the liveness provider would hand its SDK after a passed check of this user's face. */
    String issueLivenessToken(long userId) {
        String token = "alive-" + Long.toHexString(s.random.nextLong());
        livenessTokens.put(token, userId);
        return token;
    }

    /** Checks the liveness SDK's token once; a token of a passed check of the caller certifies a real person. */
    private JsonElement liveness(Call c) throws ApiError {
        Long owner = livenessTokens.remove(c.required("token"));
        JsonObject out = new JsonObject();
        if (owner == null || owner != c.user.id) {
            out.addProperty("code", NOT_AVAILABLE);
            out.addProperty("msg", "活体检测未通过，请重试");
            return out;
        }
        c.user.isBody = 1;
        // The same check resets a forgotten exchange password: a new one may then be set (EarningRoutes).
        c.user.passwordCheckedAt = System.currentTimeMillis();
        out.addProperty("code", "00000000");
        out.addProperty("msg", "活体检测通过");
        return out;
    }
}
