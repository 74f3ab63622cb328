/*
 * IM system-message observer that only logs each message's content as an error-level entry and
 * does nothing else.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.stone.destiny.utils.LogUtils

internal object SystemMessageObserver2 : Observer<SystemMessage> {
    override fun onEvent(systemMessage: SystemMessage) {
        LogUtils.error("fSystemObserver content = ${systemMessage.content}")
    }
}
