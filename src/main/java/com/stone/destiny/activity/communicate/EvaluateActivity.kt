/*
 * Shows a rating screen after an audio or video call and posts the rating for the other party to
 * the server. A Service starts it through startEvaluateActivity, which packs the user info, call
 * time and channel name into the Intent. initListener reads those extras, fills in the avatar,
 * name and call time, and creates the tag adapter. initData then wires the click handlers, so it
 * must run after initListener or it fails on the uninitialized tagAdapter. The stars field and the
 * adapter's chosen tag feed submitEvaluation, which closes the screen on success.
 */
package com.stone.destiny.activity.communicate

import android.app.Service
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.adapter.TagListAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.view.CircleImageView

import tang.hlcc.chuchu.R

class EvaluateActivity : BaseActivity() {

  companion object {
    private const val EXTRA_INFO = "info"
    private const val EXTRA_TIME = "time"
    private const val EXTRA_CHANNEL_NAME = "channel_name"

    /**
     * The extras written here use the same key constants that initListener and submitEvaluation
     * read back. userInfo goes in as a Serializable extra, which initListener depends on.
     */
    fun startEvaluateActivity(service: Service, userInfo: NimUserInfo, time:String, channelName:String){
      val intent = Intent(service, EvaluateActivity::class.java)
      intent.putExtra(EXTRA_INFO, userInfo)
      intent.putExtra(EXTRA_TIME, time)
      intent.putExtra(EXTRA_CHANNEL_NAME, channelName)
      // A Service is not an Activity context, so Android only lets it start an activity with
      // FLAG_ACTIVITY_NEW_TASK set.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      service.startActivity(intent)
    }
  }

  /**
   * Adapter positions match these indices because replaceItems receives this same list, and
   * submitEvaluation maps the chosen position back through it.
   */
  private val tagList = arrayListOf(
      "人美声甜", "心不在焉", "善解人意", "不露脸", "小鸟依人", "聊天敷衍",
      "爱搭不理", "幽默风趣", "热情洋溢", "活泼可爱", "善良友好", "态度不好"
  )
  private lateinit var chatUserInfo:NimUserInfo
  private lateinit var callTime:String
  private lateinit var tagAdapter: TagListAdapter
  /**
   * Starts at 5 to match the layout's initial look, so a submit with no star tapped sends 5.
   */
  private var stars = 5

  /**
   * tagAdapter is only assigned in initListener, so this method needs initListener to have run
   * first.
   */
  override fun initData() {
    findViewById<ImageView>(R.id.iv_evaluate_close).setOnClickListener {
      onCloseClicked(it)
    }

    findViewById<ImageView>(R.id.iv_evaluate_star_one).setOnClickListener {
      onStarOneClicked(it)
    }

    findViewById<ImageView>(R.id.iv_evaluate_star_two).setOnClickListener {
      onStarTwoClicked(it)
    }

    findViewById<ImageView>(R.id.iv_evaluate_star_three).setOnClickListener {
      onStarThreeClicked(it)
    }

    findViewById<ImageView>(R.id.iv_evaluate_star_four).setOnClickListener {
      onStarFourClicked(it)
    }

    findViewById<ImageView>(R.id.iv_evaluate_star_five).setOnClickListener {
      onStarFiveClicked(it)
    }

    // onTagSelected has an empty body, so the selected tag is read from the adapter only at submit
    // time.
    tagAdapter.setOnItemClickListener {
      onTagSelected(it)
    }

    findViewById<Button>(R.id.btn_evaluate_submit).setOnClickListener {
      onSubmitClicked(it)
    }

  }

  private fun onCloseClicked(v:View){
    finish()
  }

  private fun onStarOneClicked(v:View){
    setStarRating(1)
  }

  private fun onStarTwoClicked(v:View){
    setStarRating(2)
  }

  private fun onStarThreeClicked(v:View){
    setStarRating(3)
  }

  private fun onStarFourClicked(v:View){
    setStarRating(4)
  }

  private fun onStarFiveClicked(v:View){
    setStarRating(5)
  }

  private fun onSubmitClicked(v:View){
    submitEvaluation()
  }

  private fun onTagSelected(position:Int){

  }

  // 第一颗星始终为选中状态，只切换后四颗
  private fun setStarRating(stars:Int){
    this.stars = stars
    // Example: a value of 3 checks stars two and three, unchecks four and five, and sets the level
    // text to "一般". A value outside 1..5 still updates the stars field but leaves every view
    // unchanged.
    when(stars){
      1->{
        findViewById<ImageView>(R.id.iv_evaluate_star_two).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_three).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_four).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_five).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<TextView>(R.id.tv_evaluate_level).setText("非常差")
      }

      2->{
        findViewById<ImageView>(R.id.iv_evaluate_star_two).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_three).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_four).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_five).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<TextView>(R.id.tv_evaluate_level).setText("差")
      }

      3->{
        findViewById<ImageView>(R.id.iv_evaluate_star_two).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_three).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_four).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_five).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<TextView>(R.id.tv_evaluate_level).setText("一般")
      }

      4->{
        findViewById<ImageView>(R.id.iv_evaluate_star_two).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_three).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_four).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_five).setImageResource(R.mipmap.icn_unchecked_star)
        findViewById<TextView>(R.id.tv_evaluate_level).setText("好")
      }

      5->{
        findViewById<ImageView>(R.id.iv_evaluate_star_two).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_three).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_four).setImageResource(R.mipmap.icn_checked_star)
        findViewById<ImageView>(R.id.iv_evaluate_star_five).setImageResource(R.mipmap.icn_checked_star)
        findViewById<TextView>(R.id.tv_evaluate_level).setText("非常好")
      }
    }
  }

  override fun initListener() {
    // The cast throws if the extra is missing or is not a NimUserInfo, so this screen should only
    // be opened through startEvaluateActivity.
    this.chatUserInfo = intent.getSerializableExtra(EXTRA_INFO) as NimUserInfo
    // If the time extra is null, orEmpty keeps the prefix and shows no duration.
    this.callTime = "通话时长："+intent.getStringExtra(EXTRA_TIME).orEmpty()

    val avatar = chatUserInfo.avatar
    // 加载图片
    val defImageResId = when(chatUserInfo.genderEnum){
      // Only MALE gets the male default. Female and any other gender value fall to the female
      // image.
      GenderEnum.MALE->{
        R.mipmap.icn_default_avatar_male
      }
      else->{
        R.mipmap.icn_default_avatar_female
      }
    }
    // The default is set before Glide starts, and it is also Glide's placeholder and error image,
    // so the view always shows an image while loading or if the load fails.
    findViewById<CircleImageView>(R.id.iv_evaluate_avatar).setImageResource(defImageResId)
    Glide.with(this)
        .load(avatar)
        .override(
            findViewById<CircleImageView>(R.id.iv_evaluate_avatar).width,
            findViewById<CircleImageView>(R.id.iv_evaluate_avatar).height
        )
        .error(defImageResId)
        .placeholder(defImageResId)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(findViewById<CircleImageView>(R.id.iv_evaluate_avatar))

    findViewById<TextView>(R.id.tv_evaluate_nick_name).setText(chatUserInfo.name)
    findViewById<TextView>(R.id.tv_evaluate_call_time).setText(callTime)

    // The adapter is created here, so initData can attach its item listener only after this point.
    tagAdapter = TagListAdapter(this)
    findViewById<RecyclerView>(R.id.rv_evaluate_tag_list).setAdapter(tagAdapter)
    tagAdapter.replaceItems(tagList)
  }

  override fun initView() {
    // 沉浸式状态栏设置
    ImmersionBar.with(this, false).apply {
      fitsSystemWindows(true)
      statusBarColor(R.color.color_background_major)
      navigationBarColor(R.color.color_background_minor)
      statusBarDarkFont(true)
      navigationBarDarkIcon(true)
      init()
    }
  }

  /**
   * The loading dialog stays open until one of the network callbacks closes it.
   */
  private fun submitEvaluation(){
    DialogHelper.showLoadingDialog(this, "加载中...")
    val apiService = ApiClient.getApiService(this)
    apiService?.let {
      val param = JsonObject()
      param.addProperty("userId", this.chatUserInfo.account)
      param.addProperty("stars", this.stars)
      // getChosenIndex must return a position from 0 to 11, or this lookup into the twelve-entry
      // tagList throws.
      param.addProperty("cmtFlag", this.tagList.get(tagAdapter.getChosenIndex()))
      param.addProperty("channelName", intent.getStringExtra(EXTRA_CHANNEL_NAME).orEmpty())
      // The request has no free-text comment field on this screen, so cmtContent is always sent as
      // an empty string.
      param.addProperty("cmtContent", "")
      val call = it.audioAndVideoEvaluate(param)
      call?.let {
        it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
          // The response must contain a string msg field. It is shown as a toast before the screen
          // closes.
          override fun onJsonObject(data: JsonObject) {
            DialogHelper.dismissLoadingDialog()
            val msg = data.get("msg").asString
            ToastUtils.showShortToast(msg)
            this@EvaluateActivity.finish()
          }

          // On failure the screen stays open with the chosen stars and tag, so the user can submit
          // again.
          override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            DialogHelper.dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
          }
        })
      }
    }
  }

  /**
   * The layout must contain every view id looked up with findViewById in this class.
   */
  override fun getContentLayoutId(): Int {
    return R.layout.activity_evaluate
  }
}
