package com.stone.destiny.utils

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/** A user's tags: the comma-separated "tags" entry of the NIM profile's extension. */
object ItemHelper {
    fun getTagList(info: NimUserInfo): List<String> =
        (info.extensionMap?.get("tags") as? String)?.split(',')?.filter { it.isNotBlank() } ?: emptyList()
}
