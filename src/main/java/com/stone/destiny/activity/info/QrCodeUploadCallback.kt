/*
 * Network response handler for a QR code upload. Both outcomes close the loading dialog and show a
 * toast. On success the uploaded local file is displayed in the activity's qrImageView, if that
 * view exists.
 */
package com.stone.destiny.activity.info

import android.widget.ImageView
import app.api.NetworkObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.stone.destiny.utils.DialogHelper
import java.io.File
import app.toast.ToastUtils

class QrCodeUploadCallback(private val userInfoActivity: UserInfoActivity, private val file: File) : NetworkObserver(userInfoActivity){
    override fun onRequestFailed(errorCode: String,errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(result: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast("二维码上传成功")
        val qrImageView:ImageView? = userInfoActivity.qrImageView
        if (qrImageView != null) {
            // The server's name field is stored as the view's tag. The picture itself comes from
            // the local file rather than a download, scaled to 250x250, with the transformed
            // result cached on disk.
            qrImageView.tag = result["name"].asString
            Glide.with(userInfoActivity)
                .load(file)
                .override(250, 250)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(qrImageView)
        }
    }
}
