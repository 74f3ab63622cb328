/*
 * Handles the response listing default phrases and splits them into text, picture and voice lists
 * for the callback. When the current user's sex is "M", each entry is read as a plain string and
 * wrapped as a text phrase. Otherwise each entry is parsed as a UserPhraseInfo and filtered by its
 * type against locally stored enable switches and, when checkUseFlag or checkAudit is set, its use
 * and audit flags. Failures close the loading dialog and go to onError with the code and message.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.support.PreferencesStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.network.UserPictureInfo

class DefaultWordsCallback(activity: BaseActivity,
                           private val callback: (writingInfo: ArrayList<UserPhraseInfo>,
                                                  albumInfo: ArrayList<UserPictureInfo>,
                                                  recordInfo: ArrayList<UserPhraseInfo>) -> Unit,
                           private val checkUseFlag: Boolean,
                           private val checkAudit: Boolean,
                           val onError: (errorCode: String, errorMsg: String) -> Unit)
    : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()
        onError(errorCode, errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        val mineInfo = UserManager.getUserInfoOrLoad()!!
        // In this branch the array holds strings, not objects, so each is wrapped with fixed flag
        // values, and the picture and voice lists stay empty.
        if (mineInfo.sex == "M") {
            val entries = data.get("defaultWords").asJsonArray.map {
                UserPhraseInfo(0, UserManager.getUserInfoOrLoad()!!.id, it.asString, "TEXT", 1, 1, 1, "")
            }.toList()
            callback(ArrayList(entries), ArrayList(), ArrayList())
            return
        }
        val writingInfo = ArrayList<UserPhraseInfo>()
        val albumInfo = ArrayList<UserPictureInfo>()
        val recordInfo = ArrayList<UserPhraseInfo>()

        // Each switch defaults to true when nothing is stored under its key.
        val writingEnable = PreferencesStore.getBoolean2("writing", true, PreferencesStore.getPrefs())
        val albumEnable = PreferencesStore.getBoolean2("album", true, PreferencesStore.getPrefs())
        val recordEnable = PreferencesStore.getBoolean2("record", true, PreferencesStore.getPrefs())

        data.get("defaultWords").asJsonArray.forEach {
            val defaultWordsInfo = Gson().fromJson(it, UserPhraseInfo::class.java)
            // Each condition has two halves. With checkUseFlag, the type's switch must be on, and
            // for pictures and voice useFlag must be nonzero. With checkAudit, isMachineAudit must
            // be 1, and for pictures and voice checkStatus must also be 1, with the switch on. For
            // example, a PICTURE with useFlag 0 passes only when checkUseFlag is false. Any other
            // defaultType is dropped.
            when (defaultWordsInfo.defaultType) {
                "TEXT" -> if ((!checkUseFlag || writingEnable) && (!checkAudit ||
                            (defaultWordsInfo.isMachineAudit == 1 && writingEnable))) {
                    writingInfo.add(defaultWordsInfo)
                }
                "PICTURE" -> if ((!checkUseFlag || (albumEnable && defaultWordsInfo.useFlag != 0)) && (!checkAudit ||
                                (defaultWordsInfo.isMachineAudit == 1 && defaultWordsInfo.checkStatus == 1 && albumEnable))) {
                    defaultWordsInfo.run {
                        // The phrase's id, owner, content and flags are carried over, with fixed
                        // "P" and 0 in between.
                        albumInfo.add(UserPictureInfo(id, userId, defaultWords, "P", 0, useFlag, isMachineAudit, checkStatus))
                    }
                }
                "VOICE" -> if ((!checkUseFlag || (recordEnable && defaultWordsInfo.useFlag != 0)) && (!checkAudit ||
                            (defaultWordsInfo.isMachineAudit == 1 && defaultWordsInfo.checkStatus == 1 && recordEnable))) {
                    recordInfo.add(defaultWordsInfo)
                }
            }
        }
        // With checkUseFlag set, an empty text list gets one fixed default phrase, so in this
        // branch the callback never receives an empty text list in that mode.
        if (writingInfo.isEmpty() && checkUseFlag) {
            val userObj = UserManager.getUserInfoOrLoad()!!
            writingInfo.add(UserPhraseInfo(0, userObj.id, "\u3010\u7f18\u5206\u3011\u5fc3\u52a8\u5c31\u5728\u4e00\u77ac\u95f4\uff0c\u8ba4\u8bc6\u4f60\u5f88\u6709\u7f18\u3002", "TEXT", 1, 1, 1, ""))
        }
        callback(writingInfo, albumInfo, recordInfo)
    }
}
