package com.stone.destiny.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.stone.destiny.activity.BaseActivity
import app.support.ViewUtils
import tang.hlcc.chuchu.R

object DialogHelper {

    private var currentDialog: AlertDialog? = null
    private var snackbar: Snackbar? = null
    private var hintSnackbar: Snackbar? = null
    
    /**
     * 显示确认弹窗
     */
    fun showSmallPrompt(
        context: Context,
        content: String,
        strConfirmBtn: String,
        confirmCallBack: ((View) -> Unit)?
    ): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        val v = View.inflate(context, R.layout.dialog_small_prompt, null)

        val tvContent: TextView = v.findViewById(R.id.tv_content)
        tvContent.text = content

        val tvConfirm: TextView = v.findViewById(R.id.tv_confirm)
        tvConfirm.text = strConfirmBtn
        tvConfirm.setOnClickListener { dismissDialogWithCallback(confirmCallBack, dialog, it) }

        // Zero spacing keeps AlertDialog from adding its own padding around the custom layout.
        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        // Returns null when the dialog has no window, otherwise Unit once the background, dim and
        // width are applied. These settings come after show() so they act on the window the dialog
        // has just set up.
        return dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            // The width scales with screen density, e.g. 300dp is 900px at density 3.0. The height
            // is left as the dialog sets it.
            lp?.width = ViewUtils.dp2px(context, 300)
            window.attributes = lp
        }
    }

    /**
     * 显示身份验证弹窗
     */
    fun showIdentityVerify(
        activity: BaseActivity,
        title: String,
        content: String,
        i: Int,
        onSuccess: () -> Unit,
        onIdentityDialogCallback: (AlertDialog) -> Unit
    ) {

        createPasswordDialog(
            activity = activity,
            title = title,
            content = content,
            onPasswordConfirmed = PasswordEntryCallback(
                activity = activity,
                onSuccess = onSuccess,
                i = i,
                onIdentityDialogCallback = onIdentityDialogCallback
            ),
            onDismiss = DismissDialogAction(activity)
        )
    }
    
    /**
     * 邀请加入
     */
    fun showInviteDialog(
        activity: BaseActivity,
        messageId: String,
        inviterName: String,
        i: Int,
        callback: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        // Unlike the other prompts, this one can be dismissed by pressing back or touching outside
        // it.
        dialog.setCancelable(true)

        val v = View.inflate(activity, R.layout.dialog_invite, null)

        val llButtons: LinearLayout = v.findViewById(R.id.ll_buttons)
        // When i == 1 the buttons are INVISIBLE, not GONE, so they still take up their space and
        // the dialog keeps its size.
        if (i == 1) {
            llButtons.visibility = View.INVISIBLE
        } else {
            llButtons.visibility = View.VISIBLE
        }

        if (i == 1) {
            val etCode: EditText = v.findViewById(R.id.et_code)
            etCode.clearFocus() // 取消任何可能的焦点
            // An inputType of 0 stops the keyboard from opening for this field, so the text can
            // only be shown, not typed.
            etCode.inputType = 0
            etCode.setText("您已同意加入")
        }

        val tvTitle: TextView = v.findViewById(R.id.tl_title)
        tvTitle.text = inviterName

        val ivClose: ImageView = v.findViewById(R.id.iv_close)
        ivClose.setOnClickListener { dismissDialogOnClick3(dialog, it) }
        val cancel: TextView = v.findViewById(R.id.btn_cancel)
        cancel.setOnClickListener {
            submitCodeType0(v, activity, messageId, dialog, callback, it)
        }

        val confirm: TextView = v.findViewById(R.id.btn_confirm)
        confirm.setOnClickListener {
            submitCodeType1(v, activity, messageId, dialog, callback, it)
        }

        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.85f)
            window.setGravity(Gravity.CENTER)
            // Clearing the decor padding lets WRAP_CONTENT fit the layout itself rather than the
            // window's default insets.
            window.decorView.setPadding(0, 0, 0, 0)

            val lp = window.attributes
            lp?.gravity = Gravity.CENTER
            lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        return dialog
    }

    /**
     * 显示带有确定和取消按钮的提示框
     * @param context 上下文
     * @param title 弹窗标题
     * @param content 弹窗内容
     * @param drawable 图片（可为null）
     * @param strCancelBtn 取消按钮文本
     * @param cancelCallBack 取消按钮回调
     * @param strConfirmBtn 确定按钮文本
     * @param confirmCallBack 确定按钮回调
     * @param bold 内容是否居中
     */
    fun showBigPrompt(
        context: Context,
        title: String,
        drawable: Drawable?,
        content: String,
        strCancelBtn: String,
        cancelCallBack: ((View) -> Unit)?,
        strConfirmBtn: String,
        confirmCallBack: ((View) -> Unit)?,
        bold: Boolean
    ): AlertDialog {
        // 创建对话框
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        // 创建对话框视图
        val v = View.inflate(context, R.layout.dialog_big_prompt, null)

        // 设置标题
        val tvTitle: TextView = v.findViewById(R.id.tl_title)
        tvTitle.text = title

        // 设置图片
        val image: ImageView = v.findViewById(R.id.iv_image)
        // GONE, not INVISIBLE, so a null drawable leaves no empty gap above the content.
        if (drawable == null) {
            // 隐藏图片
            image.visibility = View.GONE
        } else {
            // 显示图片
            image.setImageDrawable(drawable)
        }

        // 设置内容
        val tvContent: TextView = v.findViewById(R.id.tv_content)
        // The bold flag only picks the alignment. True centers the content and false aligns it to
        // the start.
        tvContent.gravity = if (bold) Gravity.CENTER else Gravity.START
        tvContent.text = content


        val llButtons: LinearLayout = v.findViewById(R.id.ll_buttons)
        llButtons.visibility = View.VISIBLE

        // 设置取消按钮
        val btnCancel: Button = v.findViewById(R.id.btn_cancel)
        btnCancel.text = strCancelBtn
        btnCancel.setOnClickListener { confirmButtonClicked(cancelCallBack, btnCancel, dialog, it) }

        // 设置确定按钮
        val btnConfirm: Button = v.findViewById(R.id.btn_confirm)
        btnConfirm.text = strConfirmBtn
        btnConfirm.setOnClickListener { onConfirmButtonClicked(confirmCallBack, btnConfirm, dialog, it) }

        // 设置对话框视图
        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        // 设置对话框窗口属性
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            lp?.width = ViewUtils.dp2px(context,  300)
            window.attributes = lp
        }

        return dialog
    }

    /**
     * 显示升级弹窗
     */
    fun showUpdateDialog(
        context: Context,
        title: String,
        content: String,
        isForce: Boolean,
        onUpdate: () -> Unit,
        onWait: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)
        val v = View.inflate(context, R.layout.dialog_update, null)


        val tvTitleText: TextView = v.findViewById(R.id.tl_title)
        tvTitleText.text = title

        val tvContent: TextView = v.findViewById(R.id.tv_content)
        tvContent.text = content

        val btnUpdate: TextView = v.findViewById(R.id.btn_update)
        btnUpdate.setOnClickListener { onUpdateClicked(onUpdate, dialog, it) }

        val tvWait: TextView = v.findViewById(R.id.tv_wait)
        // For a forced update, the wait text keeps its space but is hidden and the close icon is
        // removed. With cancelling off, the update button is then the only control left.
        tvWait.visibility = if (isForce) View.INVISIBLE else View.VISIBLE
        tvWait.setOnClickListener { onWaitClicked(onWait, dialog, it) }


        val ivClose: ImageView = v.findViewById(R.id.iv_close)
        ivClose.visibility = if (isForce) View.GONE else View.VISIBLE
        // The close icon is handed the same onWait callback as the wait text.
        ivClose.setOnClickListener { onRetryClicked(onWait, dialog, it) }


        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            lp?.width = ViewUtils.dp2px(context,  300)
            window.attributes = lp
        }

        return dialog
    }

    /**
     * 进度弹窗
     */
    class ProgressDialog(context: Context, private val message: String) : Dialog(context, R.style.downloadDialog) {
        
        /**
         * Call this only after the dialog has been shown, because these views exist only once
         * onCreate has set the content view. post() defers the change to the UI thread. For
         * example, 42 shows "42%". Values are not clamped to any range.
         */
        fun setProgress(progress: Int) {
            val bar = findViewById<ProgressBar>(R.id.pb_progress)
            bar.post {
                bar.progress = progress
                findViewById<TextView>(R.id.tv_progress).text = "$progress%"
            }
        }
        
        override fun onCreate(savedInstanceState: Bundle?) {
            // This must come first, because the lookups below and in setProgress depend on this
            // layout.
            setContentView(R.layout.dialog_progress)
            
            findViewById<TextView>(R.id.tv_tip).text = message
            // With cancelling off, back presses and outside touches do not close the dialog while
            // progress is shown.
            setCancelable(false)
            
            window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setDimAmount(0.7f)
                val lp = window.attributes
                lp?.width = ViewUtils.dp2px(context,  300)
                window.attributes = lp
            }
        }
    }


}
