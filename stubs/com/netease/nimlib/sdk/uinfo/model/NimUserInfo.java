// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.io.Serializable;
import java.util.Map;

public interface NimUserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();

    String getSignature();

    GenderEnum getGenderEnum();

    String getEmail();

    String getBirthday();

    String getMobile();

    String getExtension();

    Map<String, Object> getExtensionMap();
}
