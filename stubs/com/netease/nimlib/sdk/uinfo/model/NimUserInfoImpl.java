// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Not an SDK class: the profile ImStore keeps for an account, holding what it set for itself (UserService.updateUserInfo).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NimUserInfoImpl implements NimUserInfo {
    private final String account;
    public final Map<UserInfoFieldEnum, Object> fields = new EnumMap<>(UserInfoFieldEnum.class);

    public NimUserInfoImpl(String account) {
        this.account = account;
    }

    private String text(UserInfoFieldEnum field) {
        Object value = fields.get(field);
        return value == null ? null : value.toString();
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return text(UserInfoFieldEnum.Name);
    }

    @Override
    public String getAvatar() {
        return text(UserInfoFieldEnum.AVATAR);
    }

    @Override
    public String getSignature() {
        return text(UserInfoFieldEnum.SIGNATURE);
    }

    @Override
    public GenderEnum getGenderEnum() {
        Object gender = fields.get(UserInfoFieldEnum.GENDER);
        return GenderEnum.genderOfValue(gender == null ? 0 : ((Number) gender).intValue());
    }

    @Override
    public String getEmail() {
        return text(UserInfoFieldEnum.EMAIL);
    }

    @Override
    public String getBirthday() {
        return text(UserInfoFieldEnum.BIRTHDAY);
    }

    @Override
    public String getMobile() {
        return text(UserInfoFieldEnum.MOBILE);
    }

    @Override
    public String getExtension() {
        return text(UserInfoFieldEnum.EXTEND);
    }

    /** The extension read as a JSON object; null when it is unset or not a JSON object. */
    @Override
    public Map<String, Object> getExtensionMap() {
        String extension = getExtension();
        if (extension == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extension);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
