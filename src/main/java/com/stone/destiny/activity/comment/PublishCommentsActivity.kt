/*
 * Lets the user compose and publish a post made of text, picked media, up to three tags and,
 * optionally, their stored address. The publish button's enabled state is recomputed by
 * onMediaChanged, which runs both from the text watcher and from the media adapter's callback.
 * Labels are requested from the presenter in afterCreate and arrive in onLabelsLoaded, which fills
 * the tag row. Checked tags are mirrored into selectLabelLt. publish gathers every field and hands
 * it to the presenter's publishPush; on success, onPublishSuccess shows the server message,
 * returns fromCode as the result code and closes the screen.
 */
package com.stone.destiny.activity.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.textfilter.DefaultTextWatcher
import app.toast.ToastUtils
import app.ui.adapter.CheckableTag
import app.ui.adapter.LabelSelectListener
import app.ui.adapter.MediaListener
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.protocol.BaseReq
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.adapter.comment.LabelAdapter
import com.stone.destiny.adapter.comment.MediaPickerAdapter
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.LabelsData
import com.stone.destiny.moments.mvp.presenter.SquarePresenter
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import contract.SquareView
import decoration.GridSpacingDecoration
import app.ui.adapter.FileEntry
import kotlinx.android.synthetic.main.activity_publish_comments.*
import tang.hlcc.chuchu.R

class PublishCommentsActivity : BaseMvpActivity<SquarePresenter>(), LabelSelectListener,
    MediaListener,SquareView {

    private val tagAdapter: LabelAdapter by lazy { LabelAdapter() }
    private val picAdapter: MediaPickerAdapter by lazy { MediaPickerAdapter() }
    /**
     * Result code returned through setResult after a successful publish; it is read from the
     * launching intent in initListener and is 0 when absent.
     */
    private var fromCode: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_comments
    }

    override fun useImmersionBar() = true

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.run {
            fitsSystemWindows(false)
            titleBar(titleBar)
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        initTextWatcher()
        publishBackIv.setOnClickListener {
            finish()
        }
        tvPublish.setDebouncedClickListener {
            publish()
        }
        mediaRv.layoutManager = GridLayoutManager(this, 4)
        mediaRv.addItemDecoration(GridSpacingDecoration(10))
        mediaRv.adapter = picAdapter
        picAdapter.setListener(this)
        tagRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tagRv.adapter = tagAdapter
        // Caps the checked tags at three, which matches the message shown in onTagLimitReached.
        tagAdapter.setMaxCount(3)
        tagAdapter.setListener(this)
        // Shows an empty string when the user info or its address is null; publish only sends this
        // text when the address switch is on.
        addressTv.text = UserManager.getUserInfoOrLoad()?.address?.toString().orEmpty()
    }

    private fun initTextWatcher() {
        etPublishContent.addTextChangedListener(object : DefaultTextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val length = charSequence?.length ?: 0
                // For example, 25 typed characters display "25/140"; this only updates the counter
                // and does not cut the input.
                val contentLimit = "$length/140"
                // Reuses the media callback to refresh the publish button; the entry argument is
                // not read there, so null is passed.
                onMediaChanged(null)
                contentLimitTv.text = contentLimit
            }
        })
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The loaded labels come back through onLabelsLoaded.
        getPresenter().loadLabels(BaseReq())
    }



    /**
     * 发布
     */
    private fun publish() {
        val switchOpen = addressSwitch.isShowAddress()
        var content = if (etPublishContent.text.isNullOrEmpty()) {
            null
        } else {
            etPublishContent.text.toString()
        }
        // text that is blank apart from literal "\n" sequences is sent as no content
        if (content.toString().replace("\\n", "").trim().isEmpty()) {
            content = null
        }
        // The shown address is sent only when the switch is on; otherwise the position is null.
        val position = if (switchOpen) {
            addressTv.text.toString()
        } else {
            null
        }
        // Checked tags are joined with commas, for example "#a" and "#b" give "#a,#b", which
        // becomes "a,b" once the "#" is stripped below; with no checked tags the value is null.
        val tags = tagAdapter.tags
            .filter { it.checked }
            .joinToString(",") { it.tagText.trim() }.ifEmpty { null }
        getPresenter().publishPush(
            content,
            tags?.replace("#", "")?.trim(),
            position,
            picAdapter.getSelectedItems()
        )
    }


    override fun onLabelsLoaded(labelsData: LabelsData) {
        val list = labelsData.pushLabelList
        val tList = list.map {
            // Adds a "#" to each label for display; publish strips it again before sending.
            CheckableTag(tagText = "#$it")
        }
        tagAdapter.addTags(tList)
    }



    override fun onPublishSuccess(data: BaseData) {
        ToastUtils.showShortToast(data.msg)
        setResult(fromCode)
        finish()
    }

    override fun onMediaChanged(entry: FileEntry?) {
        // Enabled when the trimmed text is non-empty or at least one media item is selected, so
        // text made only of spaces with no media leaves the button disabled.
        val canPublish = !etPublishContent.text.trim().isNullOrEmpty() || picAdapter.getSelectedItems().isNotEmpty()
        tvPublish.isEnabled = canPublish
    }

    /**
     * Keeps selectLabelLt in step with the adapter, matching tags by their text.
     */
    override fun onTagChanged(item: CheckableTag) {
        if (item.checked) {
            selectLabelLt.addTag(item.tagText)
        } else {
            selectLabelLt.removeTag(item.tagText)
        }
    }

    override fun onTagLimitReached(item: CheckableTag) {
        ToastUtils.showShortToast("最多只能选择三个标签")
    }

    override fun finish() {
        super.finish()
        // Paired with onCreate: the screen slides in from the bottom on entry and slides back down
        // on exit.
        overridePendingTransition(R.anim.no_anim_xxx,R.anim.bottom_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the custom enter animation is used instead of the
        // default one.
        overridePendingTransition(R.anim.bottom_enter,R.anim.no_anim_xxx)
        super.onCreate(savedInstanceState)
    }

    override fun showLoading() {
        DialogHelper.showLoadingDialog(this, "", false)
    }

    override fun dismissLoading() {
        DialogHelper.dismissLoadingDialog()
    }

    override fun onError(throwable: WrapperException) {
        super.onError(throwable)
        ToastUtils.showShortToast(throwable.msg.toString())
    }


    companion object {

        const val FROM_CODE = "fromCode"

        fun start(
            context: Context
        ) {
            // Always launches with fromCode 0; use createIntent to pass a different code.
            context.startActivity(createIntent(context))
        }

        fun createIntent(
            context: Context,
            fromCode: Int = 0
        ): Intent {
            val intent = Intent(context, PublishCommentsActivity::class.java)
            intent.putExtra(FROM_CODE, fromCode)
            return intent
        }
    }

    override fun useScreenAdapt(): Boolean {
        return true
    }

    override fun initListener() {
        // Falls back to 0 when the intent or the extra is missing.
        fromCode = intent?.getIntExtra(FROM_CODE,0) ?: 0
    }

}
