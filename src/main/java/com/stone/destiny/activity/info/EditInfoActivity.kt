/*
 * Shows the stored profile without editing it. getContentLayoutId supplies the layout, initView
 * wires the back button, and initData fills the nickname, id and avatar from UserManager.
 */
package com.stone.destiny.activity.info

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

/**
 * The signed-in user's own profile as it is stored (avatar, nickname, id), reached from MineFragment's edit
 * button and from UserInfoActivity.
 */
class EditInfoActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EditInfoActivity::class.java))
        }

        /**
         * Same as start, for callers that hold a BaseActivity.
         */
        fun launch(activity: BaseActivity) = start(activity)
    }

    override fun getContentLayoutId(): Int = R.layout.activity_edit_info

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initListener() {}

    override fun initData() {
        // With no user info the screen stays open, and the views keep their layout defaults.
        val user = UserManager.getUserInfoOrLoad() ?: return
        findViewById<TextView>(R.id.tv_name).text = user.userName
        findViewById<TextView>(R.id.tv_id).text = user.id
        // Glide.with(this) ties the image load to this activity's lifecycle.
        Glide.with(this).load(user.avatarUrl).into(findViewById(R.id.iv_avatar))
    }
}
