/*
 * Receives the user profiles fetched for recent sessions. It hands a FilterContactsTask for them
 * to RxTimers on the io scheduler, with ContactDataConsumer as the consumer.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import io.reactivex.schedulers.Schedulers

import app.support.RxTimers

import java.util.ArrayList

internal class ContactUsersHandler(private val sessions: ArrayList<RecentContact>) : Function2<List<NimUserInfo>, Int, Unit> {

    override fun invoke(contactUsers: List<NimUserInfo>, resultType: Int) {
        RxTimers.subscribeSimple(
            FilterContactsTask(contactUsers, sessions),
            ContactDataConsumer,
            Schedulers.io()
        )
    }
}
