/*
 * Shows one user's profile screen from a NimUserInfo passed in as a serializable extra, and starts
 * chat, video calls, blocking, remarks and WeChat unlocking from it. initView reads the extra into
 * userInfo and decides between the own-profile and other-user layouts. initData binds the header
 * and adapters, then starts the network loads. The homepage response feeds bindPictures,
 * bindHomeOther and bindWeChatDTO, and the close-friend response fills closeValue, huaweiIntimacy
 * and ssmCount before binding WeChat again. A video call passes through onVideoCallClick,
 * startVideoCall, onCommunicationLoaded and a token request, then sends an IM invitation and opens
 * CallActivity.
 */
package com.stone.destiny.activity.info

import app.adapter.UserTagAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import call.CallManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.logcat.Logger
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.comment.CommentListActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.live.activity.RequestProxy
import com.stone.destiny.adapter.PictureListAdapter
import com.stone.destiny.adapter.PictureListAdapter.AddPosition
import com.stone.destiny.adapter.PictureListAdapter.MarginType
import com.stone.destiny.moments.mvp.api.model.PersonalResp
import com.stone.destiny.moments.widget.PersonalCommentLayout
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.DateUtils2 as VersionUtils
import com.stone.destiny.view.CircleImageView
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import com.xiao.nicevideoplayer.NiceVideoPlayerManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import io.reactivex.disposables.Disposable
import stone.custom.view.BannerView
import stone.custom.view.ImagePickerActivity
import app.support.AnalyticsUtil
import app.support.ViewUtils as DeviceHelper
import app.support.RxTimers
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class UserInfoActivity : BaseActivity() {
	/**
	 * Created on first access. bindPictures fills it with image items plus at most one current
	 * video item, and initListener wires its picture and video clicks.
	 */
	private val albumAdapter by lazy { PictureListAdapter(this) }
	/**
	 * Assigned in initData before any load starts, because bindHomeOther calls addItems on it when
	 * the homepage response arrives.
	 */
	private lateinit var tagAdapter: UserTagAdapter

	/**
	 * Filled from huaweiSSMCount by loadCloseFriendInfo. isMessageLimitReached uses it as the
	 * number of recent counted messages to inspect, and it stays 0 until that response arrives.
	 */
	private var ssmCount = 0

	/**
	 * Set in initView by comparing the viewed account with the logged-in user's id. It picks the
	 * WeChat button branch, skips the block and close-friend loads for one's own profile, and
	 * chooses the comment list title.
	 */
	private var isSelf = false
	/**
	 * True when queryBlackRelation reports 1 or 3. The remark dialog's callback flips it, and
	 * startVideoCall refuses to call while it is set.
	 */
	private var blocked = false

	/**
	 * The homepage's weChatDTO object with an added weChatVisible flag. It is null until that load
	 * finishes, and bindWeChatDTO does nothing while it is null. The dialog callbacks write new
	 * values into this same object, so later clicks read the updated wechat, weChatUrl, qrcode and
	 * flags.
	 */
	private var weChatDTO: JsonObject? = null

	//用户信息
	lateinit var userInfo: NimUserInfo

	/**
	 * True only when viewing another user's profile with sessionActive false and a name without
	 * rumorCenter. A false isSelf does not imply this, because the other initView branch leaves it
	 * false. bindHomeOther shows the call, block and chat controls only when it is set.
	 */
	private var isOtherUser = false

	/**
	 * Built in setupVideoPlayer during initView. bindPictures, the video click, closeVideoPlayer
	 * and onDestroy all use it, so none of them may run before initView.
	 */
	private lateinit var videoView: NiceVideoPlayer

	/**
	 * 华为渠道
	 */
	private var isHuaweiChannel = false


	/**
	 * 版本是否支持
	 */
	private var isVersionSupported = false
	/**
	 * Set from the setup dialog's uploadQrCode callback, just before the image picker opens.
	 */
	var qrImageView: ImageView? = null

	/**
	 * Each request code serves both a permission request and its resume in
	 * onRequestPermissionsResult. requestCodeImage is also the picker's activity request code,
	 * which onActivityResult matches.
	 */
	private val requestCodeVideo = 1
	private val requestCodeImage = 2
	private val videoPermissions = arrayOf(
		Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
	)
	/**
	 * From API 33, READ_MEDIA_IMAGES replaces the older read/write storage pair for picking the QR
	 * image.
	 */
	private val storagePermissions: Array<String> =
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arrayOf(
				Manifest.permission.READ_MEDIA_IMAGES
			)
		} else {
			arrayOf(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			)
		}

	/**
	 * Posts the viewed account with personFlag "1" to getSquareList, parses the reply as
	 * PersonalResp and hands it to PersonalCommentLayout. The loading dialog shown here is closed
	 * in onComplete, and a failure only shows the server message.
	 */
	private fun loadPersonalProfile() {
		DialogHelper.showLoadingDialog(this, "加载中...")
		ApiClient.getApiService(this)?.apply {
			val json = JsonObject()
			json.addProperty("userId", this@UserInfoActivity.userInfo.account)
			json.addProperty("personFlag", "1")
			getSquareList(
				json
			)?.subscribeObserverWithActivity(
				this@UserInfoActivity,
				object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						val personal = Gson().fromJson(
							json,
							PersonalResp::class.java
						)
						val personalLayout =
							findViewById<PersonalCommentLayout>(R.id.personalLayout)
						personalLayout.setData(personal)
					}

					override fun onRequestFailed(
						statusCode: String, message: String, throwable: Throwable
					) {
						ToastUtils.showShortToast(message)
					}

					override fun onComplete() {
						DialogHelper.dismissLoadingDialog()
					}
				})
		}
	}

	private fun onEmptyClick(view: View) {
	}

	private fun onVideoCompletion() {
	}

	/**
	 * Also reached from onBackPressed, through a callOnClick on iv_close_banner.
	 */
	private fun onHideOverlayClick() {
		findViewById<View>(R.id.rl_big_image_container).visibility = View.GONE
	}

	private fun onBannerPrevClick() {
		findViewById<BannerView>(R.id.banner_picture_view)
			.scrollPrevious()
	}

	private fun onBannerNextClick() {
		findViewById<BannerView>(R.id.banner_picture_view).scrollNext()
	}

	/**
	 * Finishes this screen after opening the editor, so going back from the editor does not return
	 * to this profile.
	 */
	private fun onEditInfoClick() {
		EditInfoActivity.start(this)
		finish()
	}

	/**
	 * Runs the checks in order, and each one returns early. The permission check may only send a
	 * request. A grant delivered later resumes directly at startVideoCall from
	 * onRequestPermissionsResult, without the CallManager and microphone checks below.
	 */
	private fun onVideoCallClick() {

		// A true result means a real-name or phone requirement stopped the call.
		if (UserManager.checkRealAndPhoneRequired(this@UserInfoActivity)) {
			return
		}
		if (!PermissionUtils.checkAndRequestPermissions(
				this,
				requestCodeVideo,
				"视频通话需要取得录音、摄像头权限才能进行",
				*videoPermissions
			)
		) {
			return
		}


		if (!CallManager.canStartCall()) {
			return
		}

		// Shows a prompt when the microphone is held by another process, because the call needs
		// the microphone.
		if (PermissionUtils.isMicrophoneUnavailable()) {
			DialogHelper.showSmallPrompt(
				this,
				"当前麦克风已被占用，请先结束相关进程再进行此操作",
				"明白"
			)
			return
		}

		startVideoCall()
	}

	/**
	 * The block control is disabled and a spinner shown while sendMatchRequest runs with false.
	 * Both callbacks hide the spinner and enable the control again. Success also swaps the block
	 * control for the chat button and stops the pending countdown.
	 */
	private fun onBlockClick() {
		findViewById<LinearLayout>(R.id.ll_block).isClickable = false
		findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
		UserManager.sendMatchRequest(
			this@UserInfoActivity,
			userInfo.account,
			false,
			{
				findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
				findViewById<LinearLayout>(R.id.ll_block).isClickable = true
				findViewById<Button>(R.id.chat_btn).visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.ll_block).visibility = View.GONE

				// Disposes only a live countdown, so its tv_countdown callback cannot fire after
				// the block area is gone.
				if (countdownDisposable != null && !countdownDisposable!!.isDisposed) {
					countdownDisposable?.dispose()
				}
				findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE

				// Returns the account to a caller that used launchForResult, so that caller can
				// tell which user changed.
				setResult(Activity.RESULT_OK, Intent().apply {
					putExtra(EXTRA_USER_ID, userInfo.account)
				})
			},
			{
				findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
				findViewById<LinearLayout>(R.id.ll_block).isClickable = true
			})
	}

	/**
	 * Fetches fresh info for this one account and opens the text chat with the first returned
	 * entry. The loading dialog is closed in the second callback.
	 */
	private fun onChatClick() {
		DialogHelper.showLoadingDialog(this, "加载中...", true)
		UserManager.fetchUserInfoBatch(
			listOf(userInfo.account), 0, { list, _ ->
				TextChatActivity.startChatFromContext(this@UserInfoActivity, list[0])
			}, { DialogHelper.dismissLoadingDialog() }
		)
	}

	private fun onHideImageClick() {
		findViewById<View>(R.id.iv_big_image).visibility = View.GONE
	}

	/**
	 * The banner needs the fragment manager before setUrls is called in bindPictures. Each scroll
	 * takes 2000 ms, and automatic paging runs every 10000 ms.
	 */
	private fun setupBanner() {
		val banner = findViewById<BannerView>(R.id.banner_picture_view)
		banner.setFragmentManager(supportFragmentManager)
		banner.scrollDuration = 2000
		banner.setIntervalMillis(10000)
		banner.interpolatorType = BannerView.InterpolatorType.ACCELERATE_DECELERATE
	}

	/**
	 * The player is sized -1 by -1, which is MATCH_PARENT. It is inserted at index 0, so children
	 * already in fl_content_container, such as the close button, draw above it.
	 */
	private fun setupVideoPlayer() {
		// 初始化videoView播放器
		videoView = NiceVideoPlayer(this)
		videoView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
		val txVideoController = TxVideoPlayerController(this)
		txVideoController.setOnCompletionListener { onVideoCompletion() }
		videoView.setController(txVideoController)
		val frameLayout = findViewById<RelativeLayout>(R.id.fl_content_container)
		frameLayout.addView(videoView, 0)
	}


	/**
	 * The title depends on isSelf, while the account passed is always the viewed user.
	 */
	private fun onCommentsClick() {
		CommentListActivity.start(
			this@UserInfoActivity,
			userInfo.account,
			if (isSelf) "我的动态" else "他的动态"
		)
	}


	/**
	 * 绑定主页数据
	 */
	private fun bindHomeOther(json: JsonObject) {
		// Reads the homepage's homeOtherDTO. Every key read below must be present, because Gson's
		// JsonObject.get returns null for an absent key and the as-calls then throw.
		val homeOtherDTO = json.get("homeOtherDTO").asJsonObject
		// An isBody value of 1 shows tv_has_house, and any other value hides it.
		findViewById<TextView>(R.id.tv_has_house).visibility =
			if (homeOtherDTO.get("isBody").asInt == 1) View.VISIBLE else View.GONE
		//已实名
		findViewById<TextView>(R.id.tv_is_realname).visibility =
			if (homeOtherDTO.get("isReal").asInt == 1) View.VISIBLE else View.GONE
		//他人信息
		if (isOtherUser) {
			// When isHeart is 0, the block area replaces the chat button, and tv_countdown appears
			// once the countdown started with 5 fires. The disposable is kept so onBlockClick can
			// cancel it.
			findViewById<Button>(R.id.video_call_btn).visibility = View.VISIBLE
			if (homeOtherDTO.get("isHeart").asInt == 0) {
				findViewById<LinearLayout>(R.id.ll_block).visibility = View.VISIBLE
				findViewById<Button>(R.id.chat_btn).visibility = View.GONE

				countdownDisposable = RxTimers.startCountdown(5) {
					findViewById<TextView>(R.id.tv_countdown).visibility =
						View.VISIBLE
				}
			} else {
				findViewById<LinearLayout>(R.id.ll_block).visibility = View.GONE
				findViewById<Button>(R.id.chat_btn).visibility = View.VISIBLE
			}
		}

		// Statuses 3 and 4 hide the text badge and show the live icon instead. Every other status
		// shows the badge and hides the icon.
		val userStatus = json.get("userStatus").asInt
		val onlineStatus = userStatus == 3 || userStatus == 4
		findViewById<TextView>(R.id.tv_state).visibility =
			if (!onlineStatus) {
				View.VISIBLE
			} else {
				View.GONE
			}
		val liveStatus = findViewById<ImageView>(R.id.tv_liveStatus)
		liveStatus.visibility = if (onlineStatus) {
			View.VISIBLE
		} else {
			View.GONE
		}
		// Status 3 shows living_icon and any other status shows live_link_mic. The icon is hidden
		// anyway unless the status is 3 or 4.
		liveStatus.setImageResource(
			if (userStatus == 3) {
				R.mipmap.living_icon
			} else {
				R.mipmap.live_link_mic
			}
		)
		val biographyText = findViewById<TextView>(R.id.tv_manifesto)
		// INVISIBLE, not GONE, while the live icon shows, so the text keeps its space in the
		// layout.
		biographyText.visibility = if (!onlineStatus) {
			View.VISIBLE
		} else {
			View.INVISIBLE
		}
		biographyText.text = homeOtherDTO.get("deflation").asString
		// The full homepage JSON is captured so the click can read its channel field.
		liveStatus.setOnClickListener { onJumpLiveClick(json) }

		//籍贯
		if (homeOtherDTO.get("hometown").asString.isEmpty()) {
			findViewById<TextView>(R.id.tv_hometown_flag).visibility = View.GONE
			findViewById<TextView>(R.id.tv_hometown).visibility = View.GONE
		} else {
			findViewById<TextView>(R.id.tv_hometown_flag).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tv_hometown).also {
				it.visibility = View.VISIBLE
				it.text = homeOtherDTO.get("hometown").asString
			}
		}

		//排版处理
		val tagLayoutList = ArrayList<String>()
		//身高，missingCount 记录缺失的身高、体重项数
		var missingCount: Int
		// missingCount counts absent height and weight values, and each indexed add below inserts
		// at that count's complement. That index always equals the list's current size, so the
		// order is always height, weight, income. For example, height 0, weight 60 and income 5000
		// give missingCount 1, then weight at index 0 and income at index 1.
		if (homeOtherDTO.get("height").asInt == 0) {
			missingCount = 1
		} else {
			tagLayoutList.add("身高  |" + homeOtherDTO.get("height").asString + "cm")
			missingCount = 0
		}
		//体重
		if (homeOtherDTO.get("weight").asInt == 0) {
			missingCount += 1
		} else {
			tagLayoutList.add(
				if (missingCount == 1) {
					0
				} else {
					1
				}, "体重  |" + homeOtherDTO.get("weight").asString + "kg"
			)
		}
		//收入
		if (homeOtherDTO.get("income").asString.isNotEmpty()) {
			tagLayoutList.add(
				if (missingCount == 1) {
					1
				} else if (missingCount == 2) {
					0
				} else {
					2
				}, "月收入|" + homeOtherDTO.get("income").asString
			)
		}

		//感情状态
		when (homeOtherDTO.get("emotionalState").asString) {
			"DIVORCE" -> tagLayoutList.add("离异")
			"SINGLE" -> tagLayoutList.add("单身")
			"LOVE" -> tagLayoutList.add("恋爱")
			"WIDOW" -> tagLayoutList.add("丧偶")
			"UNMARRIED" -> tagLayoutList.add("未婚")
			"MARRIED" -> tagLayoutList.add("已婚")
		}

		//标签集合
		for (e in homeOtherDTO.get("tagList").asJsonArray) {
			tagLayoutList.add(tagLabel(e.asString))
		}

		//有标签
		if (tagLayoutList.size > 0) {
			findViewById<RecyclerView>(R.id.tag_recyclerview).visibility = View.VISIBLE
			findViewById<TextView>(R.id.no_tag).visibility = View.GONE
			tagAdapter.addItems(tagLayoutList)
		} else {
			findViewById<RecyclerView>(R.id.tag_recyclerview).visibility = View.GONE
			findViewById<TextView>(R.id.no_tag).visibility = View.VISIBLE
		}
	}

	/**
	 * Acts only when the homepage JSON carries a channel. It finishes this screen first, then
	 * enters the room through RequestProxy unless a call is active. During a call, the page just
	 * closes.
	 */
	private fun onJumpLiveClick(json: JsonObject) {
		Logger.logJson("跳转直播间")
		if (json.has("channel")) {
			finish()

			if (!CallManager.isInCall()) {
				RequestProxy.start(
					this@UserInfoActivity,
					json.get("channel").asString
				)
			}
		}
	}

	/**
	 * An empty pictures array shows album_tips instead of the grid. Exactly 4 entries give a
	 * 2-column grid two thirds of the screen wide, so a 1080 px screen gives 720 px. Any other
	 * count gives 3 columns. The count includes video entries.
	 */
	private fun bindPictures(json: JsonObject) {
		val pictures = json.get("pictures").asJsonArray
		if (pictures.size() == 0) {
			findViewById<RecyclerView>(R.id.albumRecycler).visibility = View.GONE
			findViewById<TextView>(R.id.album_tips).visibility = View.VISIBLE
		} else {
			val recyclerView = findViewById<RecyclerView>(R.id.albumRecycler)
			recyclerView.visibility = View.VISIBLE
			findViewById<TextView>(R.id.album_tips).visibility = View.GONE
			if (pictures.size() == 4) {
				recyclerView.updateLayoutParams {
					width =
						(DeviceHelper.getScreenWidth(this@UserInfoActivity) / 3f * 2).toInt()
				}
				recyclerView.layoutManager = GridLayoutManager(this, 2)
			} else {
				recyclerView.layoutManager = GridLayoutManager(this, 3)
			}
			//处理相册数据

			val data = ArrayList<Pair<String, String>>()
			for (e in pictures) {
				val userImageInfo =
					Gson().fromJson(e.asJsonObject, UserPictureInfo::class.java)
				// A VIDEO entry becomes the adapter's current video and the player's source. It is
				// left out of the banner data.
				if (userImageInfo.fileType == "VIDEO") {
					albumAdapter.setCurrentPicture(userImageInfo)
					albumAdapter.notifyDataSetChanged()
					videoView.setUp(userImageInfo.addressUrl, null)
					// Playback starts from the beginning here. closeVideoPlayer switches this to
					// true, so reopening the video resumes where it paused.
					videoView.continueFromLastPosition(false)
				} else {
					albumAdapter.addItem(userImageInfo)
					data += Pair(userImageInfo.addressUrl, "")
				}
			}
			// With only video entries, the banner gets no URLs and prev/next keep their layout
			// visibility.
			if (data.isEmpty()) return
			// Prev/next buttons and looping apply only with more than one image. A single image
			// shows as one still page.
			if (data.size > 1) {
				findViewById<TextView>(R.id.prev_btn).visibility = View.VISIBLE
				findViewById<TextView>(R.id.next_btn).visibility = View.VISIBLE
			}


			findViewById<BannerView>(R.id.banner_picture_view).also { banner ->
				banner.setUrls(data)
				banner.setLoop(data.size > 1)
			}

		}


	}

	/**
	 * Depends on both weChatDTO and closeValue, which come from different requests. Both the
	 * homepage and close-friend responses call it, so the later response decides the final button
	 * state.
	 */
	private fun bindWeChatDTO() {
		weChatDTO?.apply {
			LogUtils.error("mWechatInfo = $weChatDTO")
			var closeValueLimit = 0
			// A JSON-null wechatClose leaves the limit at 0, so any closeValue of 0 or more passes
			// the limit.
			if (!get("wechatClose").isJsonNull) {
				closeValueLimit = get("wechatClose").asInt
			}
			val userInfo = UserManager.getUserInfoOrLoad()
			// A male viewer on another profile sees the view button only when closeValue exceeds
			// 10. It looks active only when closeValue also reaches the limit and weChatFlag is
			// true. For example, closeValue 15 with a limit of 20 shows a grey button whose click
			// opens the limit dialog.
			if (userInfo?.sex == "M" && !isSelf) {
				findViewById<TextView>(R.id.set_wechat_btn).also {
					it.text = "查看微信"
					it.visibility =
						if (closeValue > 10f) {
							View.VISIBLE
						} else {
							View.GONE
						}
					if (closeValue >= closeValueLimit) {
						if (weChatDTO!!.get("weChatFlag").asBoolean) {
							//有微信
							it.setBackgroundResource(R.drawable.bg_btn_next)
							it.setTextColor(
								ResourcesCompat.getColor(resources, R.color.text_btn, null)
							)
						} else {
							//无微信
							it.setBackgroundResource(R.drawable.bg_btn_unavailable)
							it.setTextColor(
								ResourcesCompat.getColor(resources, R.color.text_minor, null)
							)
						}
					} else {
						it.setBackgroundResource(R.drawable.bg_btn_unavailable)
						it.setTextColor(
							ResourcesCompat.getColor(resources, R.color.text_minor, null)
						)
					}
				}.setOnClickListener { onWechatClick(closeValueLimit) }
			} else {
				val info = UserManager.getUserInfoOrLoad()
				// A female viewer on her own profile sees "set" when no WeChat is stored, visible
				// per weChatVisible, and an active "view" button once one is stored.
				if (info?.sex == "W" && isSelf) {
					findViewById<TextView>(R.id.set_wechat_btn).also {
						if (weChatDTO!!.get("wechat").asString == "") {
							//无微信
							it.text = "设置微信"
							it.visibility =
								if (weChatDTO!!.get("weChatVisible").asBoolean) {
									View.VISIBLE
								} else {
									View.GONE
								}
							it.setBackgroundResource(R.drawable.bg_btn_unavailable)
							it.setTextColor(
								ResourcesCompat.getColor(
									resources,
									R.color.text_minor,
									null
								)
							)
						} else {
							//有微信
							it.text = "查看微信"
							it.visibility = View.VISIBLE
							it.setBackgroundResource(R.drawable.bg_btn_next)
							it.setTextColor(
								ResourcesCompat.getColor(
									resources,
									R.color.text_btn,
									null
								)
							)
						}
					}.setOnClickListener {
						// The lambda writes back into the captured closeValueLimit var, so later
						// clicks on this same listener pass the new limit set in the dialog.
						onSetWechatClick(closeValueLimit) { closeValueLimit = it }
					}
				} else {
					// Every other viewer and profile combination hides the button.
					findViewById<TextView>(R.id.set_wechat_btn).visibility = View.GONE
				}
			}
		}


	}

	/**
	 * First checks closeValue against the limit, then whether the target has WeChat. The unlock
	 * dialog gets the viewed account, the diamond balance text, the giftCount price, the account
	 * and the QR URL. Its callback stores the unlocked account and QR URL back into weChatDTO.
	 */
	private fun onWechatClick(closeValueLimit: Int) {
		if (closeValue < closeValueLimit) {
			DialogHelper.showCloseLimitDialog(this, closeValueLimit.toString())
		} else {
			if (!weChatDTO!!.get("weChatFlag").asBoolean) {
				//无微信
				ToastUtils.showShortToast("对方还未设置微信")
			} else {
				val from = userInfo.account
				val to = UserManager.getDiamondBalanceText()

				val sourcePrice = weChatDTO!!.get("giftCount").asInt
				val sourceAccount = weChatDTO!!.get("wechat").asString
				val qrCode = weChatDTO!!.get("weChatUrl").asString
				DialogHelper.showUnlockWechatDialog(
					this,
					from,
					to,
					sourcePrice,
					sourceAccount,
					qrCode
				) { account, qrCode ->
					weChatDTO!!.addProperty("wechat", account)
					weChatDTO!!.addProperty("weChatUrl", qrCode)
				}
			}
		}
	}

	/**
	 * Every key read here must exist in weChatDTO, or Gson's accessors throw. The upload path
	 * remembers the dialog's image view and opens the picker only if storage permission is already
	 * held. Otherwise a later grant opens it from onRequestPermissionsResult.
	 */
	private fun onSetWechatClick(closeValueLimit: Int, onCloseLimitChanged: (Int) -> Unit) {
		val wechatInfo = weChatDTO!!
		val lastPassWechat = wechatInfo.get("lastPassWechat").asString
		val lastPassKeyCnt = wechatInfo.get("lastPassKeyCnt").asString

		val wechat = wechatInfo.get("wechat").asString
		val qrcode = wechatInfo.get("qrcode").asString
		val keyCnt = wechatInfo.get("keyCnt").asString
		val weChatClose = closeValueLimit.toString()
		val verify = wechatInfo.get("verifyStatus").asInt
		val flag = wechatInfo.get("wechatSetFlag").asBoolean
		// The JSON string array is copied into a plain list for the dialog.
		val closeValueList = ArrayList<String>()
		for (e in wechatInfo.get("closeValueList").asJsonArray) {
			closeValueList.add(e.asString)
		}

		DialogHelper.showBeforeSetupDialog(
			this,
			lastPassWechat,
			lastPassKeyCnt,
			wechat,
			qrcode,
			keyCnt,
			weChatClose,
			verify,
			flag,
			ArrayList(closeValueList),
			uploadQrCode = { image ->
				qrImageView = image
				if (PermissionUtils.checkAndRequestPermissions(
						this,
						requestCodeImage,
						"从相册中选择二维码图片来上传需要取得存储权限才能进行",
						*storagePermissions
					)
				) {
					openImagePickerFor()
				}
			},
			setWechatCallback = { account, url, cnt ->
				weChatDTO!!.addProperty("wechat", account)
				weChatDTO!!.addProperty("qrcode", url)
				weChatDTO!!.addProperty("keyCnt", cnt)
				weChatDTO!!.addProperty("verifyStatus", 0)
				findViewById<TextView>(R.id.set_wechat_btn).also {
					// After a new account is set, verifyStatus is reset to 0 in weChatDTO and the
					// button switches to the active "view" style.
					it.text = "查看微信"
					it.visibility = View.VISIBLE
					it.setBackgroundResource(R.drawable.bg_btn_next)
					it.setTextColor(ResourcesCompat.getColor(resources, R.color.text_btn, null))
				}
			},
			setCloseCallback = { value ->
				onCloseLimitChanged(value.toInt())
				weChatDTO!!.addProperty("wechatSetFlag", false)
			})
	}


	/**
	 * Maps the fixed codes TAG_001 to TAG_015 to display labels, and returns an empty string for
	 * anything else.
	 */
	private fun tagLabel(tag: String): String {
		when (tag) {
			"TAG_001" -> {
				return "有房"
			}

			"TAG_002" -> {
				return "有车"
			}

			"TAG_003" -> {
				return "无负债"
			}

			"TAG_004" -> {
				return "可以约会"
			}

			"TAG_005" -> {
				return "可以同居"
			}

			"TAG_006" -> {
				return "工作稳定"
			}

			"TAG_007" -> {
				return "1年内可结婚"
			}

			"TAG_008" -> {
				return "本地人"
			}

			"TAG_009" -> {
				return "无子女"
			}

			"TAG_010" -> {
				return "有点闲钱"
			}

			"TAG_011" -> {
				return "感情专一"
			}

			"TAG_012" -> {
				return "性格开朗"
			}

			"TAG_013" -> {
				return "温柔体贴"
			}

			"TAG_014" -> {
				return "想找同城"
			}

			"TAG_015" -> {
				return "不介意地区"
			}

			else -> {
				return ""
			}
		}
	}

	/**
	 * Returns false early unless debug mode is on, the viewer is not male, the target's extension
	 * says huawei, its version is supported and closeValue does not exceed huaweiIntimacy. Only
	 * then does it read the local P2P history with the viewed account.
	 */
	private fun isMessageLimitReached(): Boolean {

		//是否打开测试开关
		if (!UserManager.getDebugMode()) {
			return false
		}

		//当前登录用户是男用户，则跳过消息检测
		val info = UserManager.getUserInfoOrLoad()
		if (info?.sex == "M") {
			return false
		}

		//非华为渠道，则跳过消息检测
		if (!isHuaweiChannel) {
			return false
		}

		//版本是否支持情况
		if (!isVersionSupported) {
			return false
		}

		//用户密友数(亲密度)
		if (closeValue > huaweiIntimacy) {
			return false
		}

		//查询历史会话记录列表
		val service = NIMClient.getService(MsgService::class.java)
		// With no last message there is no history to count, so the limit is never reached.
		val msg =
			service.queryLastMessage(userInfo.account, SessionTypeEnum.P2P) ?: return false
		// Loads up to 50 messages older than the last one. The last message is then put ahead of
		// them at index 0.
		val messageList: MutableList<IMMessage> =
			NIMClient.getService(MsgService::class.java).queryMessageListExBlock(
				msg, QueryDirectionEnum.QUERY_OLD, 50, false
			)
		messageList.add(0, msg)
		val messages = messageList.filter {
			val msgType = when (it.msgType) {
				// Custom messages are classed by attachment: image and audio count as media, and
				// anything else is judged as text by its content.
				MsgTypeEnum.custom -> {
					val attachment =
						it.attachment
					when (attachment) {
						is ImageAttachment -> {
							MsgTypeEnum.image
						}

						is AudioAttachment -> {
							MsgTypeEnum.audio
						}

						else -> {
							MsgTypeEnum.text
						}
					}
				}

				else -> {
					it.msgType
				}
			}

			// Tips, and text carrying one of the markers below, are not counted. The call
			// invitation sent in onCommunicationLoaded starts with call_start, so invitations
			// never add to the count.
			if (msgType == MsgTypeEnum.tip) {
				false
			} else if (msgType == MsgTypeEnum.text) {
				it.content != "<[friend_agreed]>"   //好友已同意
					&& it.content != "<[friend_refused]>"   //好友已拒绝
					&& !it.content.startsWith("<[message_gift]>")   //礼物消息
					&& !it.content.startsWith("<[call_start]>")   //呼叫开始
					&& !it.content.startsWith("<[call_refuse]>")   //呼叫拒绝
					&& !it.content.startsWith("<[call_busyness]>")   //呼叫占线
					&& !it.content.startsWith("<[call_switch]>")   //呼叫切换
			} else {
				true
			}
		}
		// With fewer counted messages than ssmCount, the limit is reached only when the first
		// counted message was not sent by the viewed user. For example, ssmCount 5 with 3
		// messages, the first from the viewer, returns true.
		if (messages.isNotEmpty() && messages.size < ssmCount) {
			if (messages[0].fromAccount != userInfo.account) {
				return true
			}
		}

		//若超过ssmCount配置数量，则判断ssmCount条消息中，是否有自己发的消息
		if (messages.size >= ssmCount) {
			for (i in 0 until ssmCount) {
				if (messages[i].fromAccount == userInfo.account) {
					return false
				}
			}
			return true
		}

		return false
	}

	/**
	 * Reached from onVideoCallClick and from a video permission grant. The checks for an active
	 * call screen, a pending call, blocking and the message limit each end with a toast. The
	 * available-duration request then updates the cached diamond balance and communication info
	 * before onCommunicationLoaded decides.
	 */
	private fun startVideoCall() {
		if (CallService.activityVisible) {
			ToastUtils.showShortToast("无法同时进行多场通话，请先结束当前通话")
			return
		}

		if (CallService.hasPendingCall()) {
			ToastUtils.showShortToast("通话太频繁，请稍后或重启应用后再试")
			return
		}
		if (blocked) {
			ToastUtils.showShortToast("消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。")
			return
		}

		if (isMessageLimitReached()) {
			ToastUtils.showLongToast("对方消息接收达到上限")
			return
		}
		AnalyticsUtil.logEvent(AnalyticsEvent.CkCallVideo, "UserInfoPage")
		DialogHelper.showLoadingDialog(this, "加载中...")
		ApiClient.getApiService(this)?.apply {
			val json = JsonObject()
			json.addProperty("puserId", this@UserInfoActivity.userInfo.account)
			getAvailableDuration(json)?.subscribeObserverWithActivity(
				this@UserInfoActivity,
				object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						DialogHelper.dismissLoadingDialog()
						// The balance is updated from accountInfoDTO before data is parsed, so a
						// top-up dialog opened next shows the new balance text.
						UserManager.updateDiamondBalanceFromJson(json.get("accountInfoDTO").asJsonObject)
						val communication = Gson().fromJson(
							json.get("data"),
							UserAvailableCommunication::class.java
						)
						UserManager.setAvailableCommunication(communication)
						onCommunicationLoaded(communication)
					}

					override fun onRequestFailed(
						statusCode: String,
						message: String,
						throwable: Throwable
					) {
						DialogHelper.dismissLoadingDialog()
						ToastUtils.showShortToast(message)
					}
				})
		}
	}

	/**
	 * Shows the full-size image view and loads the URL into it. defaultRes covers both the
	 * placeholder and the error image, and defaults to 0.
	 */
	private fun loadAvatar(url: String, defaultRes: Int = 0) {
		findViewById<ImageView>(R.id.iv_big_image).visibility = View.VISIBLE
		Glide.with(this).load(url).error(defaultRes).placeholder(defaultRes)
			.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
			.into(findViewById<ImageView>(R.id.iv_big_image))
	}

	/**
	 * A videoFlag of 0 stops only when videoAvailable is 0 or less and the logged-in user is the
	 * videoCUserId payer, and then offers a top-up. A flag of 2 stops with a prompt. Every other
	 * case falls through to the token request.
	 */
	private fun onCommunicationLoaded(communication: UserAvailableCommunication) {
		when (communication.videoFlag) {
			0 -> {
				//可用时长不足，没有足够钻石进行通话
				if (communication.videoAvailable <= 0) {
					val info = UserManager.getUserInfoOrLoad()
					if (info?.id == communication.videoCUserId.toString()) {
						DialogHelper.dismissLoadingDialog()
						DialogHelper.showChooseDialog(
							this,
							"已无足够钻石进行通话，请先充值",
							"去充值",
							{
								DialogHelper.showTopUpDialog(
									this,
									"开始充值",
									UserManager.getDiamondBalanceText()
								) {
								}
							},
							"稍后再说"
						)
						return
					}
				}
			}

			2 -> {
				//不支持视频通话
				DialogHelper.dismissLoadingDialog()
				DialogHelper.showSmallPrompt(this, "对方已关闭视频通话功能", "确定")
				return
			}
		}
		// The token request names the viewed account as acceptId. A reply code other than 00000000
		// shows the server's msg and stops.
		ApiClient.getApiService(this)?.apply {
			val json = JsonObject()
			json.addProperty("acceptId", this@UserInfoActivity.userInfo.account)
			getAudioVideoToken(
				json
			)?.subscribeObserverWithActivity(
				this@UserInfoActivity, object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						if (json.get("code").asString != "00000000") {
							DialogHelper.dismissLoadingDialog()
							ToastUtils.showShortToast(json.get("msg").asString)
							return
						}
						val channelName = json.get("channelName").asString
						val authToken = json.get("resultToken").asString
						// The invitation is plain text of the form call_start marker, then VIDEO,
						// channel name and token, separated by spaces. The receiving side is
						// expected to parse that order.
						val customMsg =
							MessageBuilder.createTextMessage(
								this@UserInfoActivity.userInfo.account,
								SessionTypeEnum.P2P,
								"<[call_start]> ${CallActivity.CallType.VIDEO} $channelName $authToken"
							)

						customMsg.setRemoteExtension(
							mapOf(
								"msg_type" to "msg_type_call"
							)
						)
						// With history, persistence, roaming and unread counting off, the
						// invitation is not kept as a chat record or counted as unread.
						val config = CustomMessageConfig().apply {
							enableHistory = false
							enablePersist = false
							enableRoaming = false
							enableUnreadCount = false
						}
						customMsg.config = config
						// Sent with anti-spam on. Success closes the loading dialog and opens
						// CallActivity with the same token and channel. Failure deletes the local
						// copy of the invitation.
						UserManager.sendIMMessage(
							customMsg,
							antiSpam = true,
							onSuccess = {
								DialogHelper.dismissLoadingDialog()
								CallActivity.startCallWithTransition(
									this@UserInfoActivity,
									this@UserInfoActivity.userInfo,
									CallActivity.CallType.VIDEO,
									authToken,
									channelName,
									null
								)
							},
							onFail = {
								NIMClient.getService(MsgService::class.java)
									.deleteChattingHistory(customMsg)
							}
						)
					}

					override fun onRequestFailed(
						statusCode: String,
						message: String,
						throwable: Throwable
					) {
						DialogHelper.dismissLoadingDialog()
						ToastUtils.showShortToast(message)
					}
				}
			)

		}
	}

	/**
	 * Asks the picker for at most one image, with requestCodeImage, so the choice returns to
	 * onActivityResult.
	 */
	private fun openImagePickerFor() {
		ImagePickerActivity.start(
			this,
			1,
			ImagePickerActivity.Type.IMAGE,
			requestCodeImage
		)
	}

	/**
	 * Set by bindHomeOther when the countdown starts, and disposed by onBlockClick on success.
	 */
	private var countdownDisposable: Disposable? = null
	/**
	 * -1 means close-friend info has not loaded or had no entry. Values of 0 or more make the call
	 * button clickable, values above 10 show the male viewer's WeChat button, and the value is
	 * compared with the WeChat limit.
	 */
	private var closeValue = -1f
	/**
	 * isMessageLimitReached skips its history check whenever closeValue exceeds this threshold.
	 */
	private var huaweiIntimacy: Float = 0f
	/**
	 * Sets blocked from the relation code. A failed request, or a missing API service, schedules
	 * another attempt through RxTimers.startCountdown(1), and each later failure does the same.
	 */
	fun loadBlackRelation() {
		ApiClient.getApiService(this)?.run {
			val json = JsonObject()
			json.addProperty("blackUserId", this@UserInfoActivity.userInfo.account)
			queryBlackRelation(
				json
			)?.subscribeObserverWithActivity(
				this@UserInfoActivity, object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						blocked = json.get("blackRelation").asInt == 1 || json.get("blackRelation")
							.asInt == 3
					}

					override fun onRequestFailed(
						statusCode: String, message: String, throwable: Throwable
					) {

						RxTimers.startCountdown(1) { loadBlackRelation() }

					}
				})
		} ?: RxTimers.startCountdown(1) { loadBlackRelation() }
	}

	/**
	 * Queries page 1, size 5, of close friends filtered to the viewed account. The call button is
	 * first given the disabled look, then the enabled look when the first entry's closeValue is 0
	 * or more. An empty list leaves closeValue as it was. Failures retry like loadBlackRelation.
	 */
	fun loadCloseFriendInfo() {
		ApiClient.getApiService(this)?.run {
			val json = JsonObject()
			json.addProperty("current", "1")
			json.addProperty("size", "5")
			json.addProperty("closeFriendId", this@UserInfoActivity.userInfo.account)
			queryCloseFriendList(
				json
			)?.subscribeObserverWithActivity(
				this@UserInfoActivity, object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						val closeFriendList = json.get("closeFriendList").asJsonArray
						findViewById<Button>(R.id.video_call_btn).also {
							it.background =
								ResourcesCompat.getDrawable(
									resources,
									R.drawable.bg_btn_video_disable,
									null
								)
							it.setTextColor(
								ResourcesCompat.getColor(
									resources,
									R.color.color_FF747584,
									null
								)
							)
						}
						if (closeFriendList.size() > 0) {
							val jsonObject = closeFriendList[0].asJsonObject
							closeValue = jsonObject.get("closeValue").asFloat
							if (closeValue >= 0) {
								findViewById<Button>(R.id.video_call_btn).also {
									it.background =
										ResourcesCompat.getDrawable(
											resources,
											R.drawable.bg_btn_video_enable,
											null
										)
									it.setTextColor(
										ResourcesCompat.getColor(
											resources,
											R.color.color_FF07082F,
											null
										)
									)
								}
							}
						}
						huaweiIntimacy = json.get("huaweiUIRIntimacy").asFloat
						ssmCount = json.get("huaweiSSMCount").asInt
						// This result overrides the button look set in initView.
						findViewById<Button>(R.id.video_call_btn).isClickable = closeValue >= 0
						bindWeChatDTO()
					}

					override fun onRequestFailed(
						statusCode: String, message: String, throwable: Throwable
					) {
						RxTimers.startCountdown(1) { loadCloseFriendInfo() }
					}
				})
		} ?: RxTimers.startCountdown(1) { loadCloseFriendInfo() }
	}

	/**
	 * Uses albumAdapter, which is made on first use; initData sets it up after this runs.
	 */
	override fun initListener() {
		// onBackPressed ends here through callOnClick once no overlay is open.
		findViewById<ImageView>(R.id.ib_back).setOnClickListener { finish() }
		// The dialog gets the current block state and remark text. Its first callback flips
		// blocked. The second shows or hides the remark row, empty text hiding it, and returns the
		// account as the result.
		findViewById<ImageView>(R.id.remark_btn).setOnClickListener {
			DialogHelper.showCallCardAndBlock(
				this@UserInfoActivity,
				userInfo.account,
				blocked,
				{
					blocked = !blocked
				},
				findViewById<TextView>(R.id.remark_name).text.toString(),
				{
					val tvRemarkName = findViewById<TextView>(R.id.remark_name)
					if (it == "") {
						findViewById<LinearLayout>(R.id.remarkNameLayout).visibility = View.GONE
					} else {
						findViewById<LinearLayout>(R.id.remarkNameLayout).visibility = View.VISIBLE
						tvRemarkName.text = it
					}
					setResult(Activity.RESULT_OK, Intent().apply {
						putExtra(EXTRA_USER_ID, userInfo.account)
					})
				}
			)
		}


		// One lambda serves both lookups of iv_avatar. They find the same view id, so the second
		// setOnClickListener simply replaces the first with the same handler.
		val onAvatarClick: (View) -> Unit = {
			loadAvatar(
				userInfo.avatar,
				if (userInfo.genderEnum == GenderEnum.MALE) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
			)
		}
		findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(onAvatarClick)
		findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener(onAvatarClick)
		// The adapter position is shifted by one before being passed to the banner, then the
		// banner overlay is shown.
		albumAdapter.onPictureClickListener = { _, position ->
			findViewById<BannerView>(R.id.banner_picture_view)
				.setCurrentItem(position + 1, false)
			findViewById<View>(R.id.rl_big_image_container).visibility = View.VISIBLE
		}
		albumAdapter.onVideoClickListener = {
			findViewById<View>(R.id.fl_content_container).visibility = View.VISIBLE
			videoView.start()
		}

		findViewById<ImageView>(R.id.iv_close_video)
			.setOnClickListener { closeVideoPlayer() }
		// Setting any listener makes the container clickable, so taps on the overlay are consumed
		// instead of reaching views beneath it.
		findViewById<View>(R.id.rl_big_image_container).setOnClickListener { onEmptyClick(it) }
		findViewById<ImageView>(R.id.iv_close_banner)
			.setOnClickListener { onHideOverlayClick() }
		findViewById<TextView>(R.id.prev_btn).setOnClickListener { onBannerPrevClick() }
		findViewById<TextView>(R.id.next_btn).setOnClickListener { onBannerNextClick() }
		findViewById<Button>(R.id.edit_info_btn).setOnClickListener { onEditInfoClick() }
		findViewById<Button>(R.id.video_call_btn).setOnClickListener { onVideoCallClick() }
		// Must come after setOnClickListener, because that call makes the button clickable. With
		// closeValue still -1, the button stays unclickable until close-friend info arrives.
		findViewById<Button>(R.id.video_call_btn).isClickable = closeValue >= 0
		findViewById<LinearLayout>(R.id.ll_block).setOnClickListener { onBlockClick() }
		findViewById<Button>(R.id.chat_btn).setOnClickListener { onChatClick() }
		findViewById<ImageView>(R.id.iv_big_image).setOnClickListener { onHideImageClick() }
	}

	/**
	 * Binds the header from userInfo and reads age, city, channel and version from its extension
	 * map. It then attaches the adapters and starts the loads. For one's own profile, the block
	 * and close-friend loads are skipped, so blocked stays false and closeValue stays -1.
	 */
	@SuppressLint("SetTextI18n")
	override fun initData() {
		findViewById<TextView>(R.id.tv_user_id).text = userInfo.account
		val isMale = userInfo.genderEnum == GenderEnum.MALE
		val defaultAvatar: Int
		if (isMale) {
			defaultAvatar = R.mipmap.icn_default_avatar_male
			findViewById<TextView>(R.id.tv_age).also {
				it.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ResourcesCompat.getDrawable(
						resources,
						R.mipmap.icon_man,
						null
					), null, null, null
				)
			}
		} else {
			defaultAvatar = R.mipmap.icn_default_avatar_female
			findViewById<TextView>(R.id.tv_age).also {
				it.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ResourcesCompat.getDrawable(
						resources,
						R.mipmap.icon_female,
						null
					), null, null, null
				)
			}
		}
		val ivAvatar = findViewById<CircleImageView>(R.id.iv_avatar)
		ivAvatar.setImageResource(defaultAvatar)
		// The avatar is decoded at 200 by 200, and the custom target just puts the placeholder,
		// error or loaded drawable on the CircleImageView.
		Glide.with(this).load(userInfo.avatar).override(200, 200).error(defaultAvatar)
			.placeholder(defaultAvatar).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
			.into(object : CustomViewTarget<CircleImageView, Drawable>(ivAvatar) {
				override fun onLoadFailed(errorDrawable: Drawable?) {
					view.setImageDrawable(errorDrawable)
				}

				override fun onResourceCleared(placeholder: Drawable?) {
					view.setImageDrawable(placeholder)
				}

				override fun onResourceReady(
					resource: Drawable,
					transition: Transition<in Drawable>?
				) {
					view.setImageDrawable(resource)
				}
			})

		Logger.logJson("mUserInfo>>$userInfo")
		Logger.logJson("mUserInfo>>${userInfo.extension}")
		findViewById<TextView>(R.id.tv_name).text =
			userInfo.name.replace("rumorCenter", "星语辟谣中心")
		val extensionMap = userInfo.extensionMap
		if (extensionMap != null) {
			// An age of 25 with city Shanghai shows "25岁 | Shanghai", and an empty or missing city
			// shows "25岁". Without an age key, the whole age view is hidden.
			if (extensionMap.containsKey("age")) {
				var age = extensionMap["age"].toString() + "岁"
				val city = extensionMap["city"]?.toString() ?: ""
				if (!TextUtils.isEmpty(city)) {
					age += " | $city"
				}
				findViewById<TextView>(R.id.tv_age).text = age
			} else {
				findViewById<TextView>(R.id.tv_age).visibility = View.GONE
			}
			// True only when the extension's channel is exactly huawei.
			isHuaweiChannel =
				extensionMap.containsKey("channel") && extensionMap["channel"].toString()
					.isNotEmpty() && extensionMap["channel"].toString() == "huawei"

			// True unless currVersion is missing or empty, or compareVersion against 1.2.01
			// returns false.
			isVersionSupported =
				extensionMap.containsKey("currVersion") && extensionMap["currVersion"].toString()
					.isNotEmpty() && VersionUtils.compareVersion(
					extensionMap["currVersion"].toString(),
					"1.2.01"
				) != false
		}

		// Both flags are set before the adapter is attached, so the first layout already uses
		// them.
		albumAdapter.addPosition = AddPosition.NOTHING
		albumAdapter.marginType = MarginType.NOTHING
		findViewById<RecyclerView>(R.id.albumRecycler).adapter = albumAdapter
		tagAdapter = UserTagAdapter(this)
		findViewById<RecyclerView>(R.id.tag_recyclerview).adapter = tagAdapter

		// The loads start only after both adapters are attached, because their responses fill
		// those adapters.
		if (!isSelf) {
			loadBlackRelation()
			loadCloseFriendInfo()
		}
		loadProfileDetail()
		//加载个人动态
		loadPersonalProfile()
	}

	/**
	 * Sets up the system bars, the player and the banner, then reads the required user extra. The
	 * cast throws if the extra is missing. Every method that reads userInfo needs this to have run
	 * first.
	 */
	override fun initView() {
		val immersionBar =
			ImmersionBar.with(this, false)
		immersionBar.fitsSystemWindows(false)
		immersionBar.navigationBarColor(R.color.color_background_major)
		immersionBar.statusBarDarkFont(true)
		immersionBar.navigationBarDarkIcon(true)
		immersionBar.init()

		setupVideoPlayer()
		setupBanner()
		val serializableExtra = intent.getSerializableExtra(EXTRA_USER_INFO)
		userInfo = serializableExtra as NimUserInfo

		//是否是自己的个人信息
		isSelf = userInfo.account == UserManager.getUserInfoOrLoad()?.id
		// The own or other layout applies only with sessionActive false and a name without
		// rumorCenter. Otherwise, the remark button and the bottom actions are hidden and
		// isOtherUser stays false.
		if (!UserManager.sessionActive && !userInfo.name.contains("rumorCenter")) {
			if (isSelf) {

				//是否是自己的个人中心
				findViewById<Button>(R.id.edit_info_btn).visibility = View.VISIBLE
				//如果是自己的个人中心 不显示备注功能
				findViewById<ImageView>(R.id.remark_btn).visibility = View.GONE
				findViewById<Button>(R.id.video_call_btn).visibility = View.GONE
				findViewById<LinearLayout>(R.id.ll_block).visibility = View.GONE
				findViewById<Button>(R.id.chat_btn).visibility = View.GONE
			} else {
				isOtherUser = true
				findViewById<Button>(R.id.edit_info_btn).visibility = View.GONE
				findViewById<ImageView>(R.id.remark_btn).visibility = View.VISIBLE
				findViewById<Button>(R.id.video_call_btn).visibility = View.VISIBLE
				val currentUser = UserManager.getUserInfoOrLoad()
				// Male viewers start with the enabled look and everyone else with the disabled
				// look. loadCloseFriendInfo later replaces either one.
				if (currentUser?.sex == "M") {
					findViewById<Button>(R.id.video_call_btn).also {
						it.background = ResourcesCompat.getDrawable(
							resources, R.drawable.bg_btn_video_enable, null
						)
						it.setTextColor(
							ResourcesCompat.getColor(
								resources, R.color.color_FF07082F, null
							)
						)
					}
				} else {
					findViewById<Button>(R.id.video_call_btn).also {
						it.background = ResourcesCompat.getDrawable(
							resources, R.drawable.bg_btn_video_disable, null
						)
						it.setTextColor(
							ResourcesCompat.getColor(
								resources, R.color.color_FF747584, null
							)
						)
					}
				}
			}
		} else {
			findViewById<ImageView>(R.id.remark_btn).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_bottom_actions).visibility = View.GONE
		}
		//个人动态
		findViewById<PersonalCommentLayout>(R.id.personalLayout).setOnClickListener {
			onCommentsClick()
		}
	}

	override fun getContentLayoutId(): Int {
		return R.layout.activity_user_info
	}

	/**
	 * Sends the logged-in user's id, name, avatar, age and sex with the target account, app
	 * version and channel. The response sets the state badge, recommend label and background. It
	 * then binds pictures and home data, stores and binds weChatDTO, and shows the remark.
	 */
	private fun loadProfileDetail() {
		DialogHelper.showLoadingDialog(this, "加载中...")
		ApiClient.getApiService(this)?.apply {
			val json = JsonObject()
			json.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
			json.addProperty("userName", UserManager.getUserInfoOrLoad()?.userName)
			json.addProperty("headUrl", UserManager.getUserInfoOrLoad()?.avatarUrl)
			json.addProperty("age", UserManager.getUserInfoOrLoad()?.age)
			json.addProperty("sex", UserManager.getUserInfoOrLoad()?.sex)
			json.addProperty("targetUserId", this@UserInfoActivity.userInfo.account)
			json.addProperty("version", DestinyApplication.getVersionName())
			json.addProperty("channel", DestinyApplication.getChannel())
			getUserHomePage(
				json
			)?.subscribeObserverWithActivity(
				this@UserInfoActivity,
				object : NetworkObserver(this@UserInfoActivity) {
					override fun onJsonObject(json: JsonObject) {
						DialogHelper.dismissLoadingDialog()
						//在线状态
						findViewById<TextView>(R.id.tv_state).apply {
							// Status 0, or a target hidden by isStealthMe, shows "recently
							// active". Statuses 1 and 2 show online and away. Any other status
							// leaves the text unchanged, and bindHomeOther hides the badge for 3
							// and 4.
							when {
								json.get("userStatus")
									.asInt == 0 || UserManager.isStealthMe(this@UserInfoActivity.userInfo.account) -> {
									text = "刚刚活跃"
									setBackgroundResource(R.mipmap.icn_active_state_bg)
								}

								json.get("userStatus").asInt == 1 -> {
									text = "在线"
									setBackgroundResource(R.mipmap.icn_online_state_bg)
								}

								json.get("userStatus").asInt == 2 -> {
									text = "离开"
									setBackgroundResource(R.mipmap.icn_offline_state_bg)
								}
							}
						}
						// upRecommend values 1 to 4 each reveal one label, and other values reveal
						// none.
						when (json.get("upRecommend").asInt) {
							1 -> {
								findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
							}

							2 -> {
								findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
							}

							3 -> {
								findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
							}

							4 -> {
								findViewById<FrameLayout>(R.id.fl_label_bee).visibility =
									View.VISIBLE
							}
						}
						//背景
						Glide.with(this@UserInfoActivity)
							.load(json.get("backUrl").asString)
							.override(
								findViewById<ImageView>(R.id.bg_iv).width,
								findViewById<ImageView>(R.id.bg_iv).height
							)
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.into(findViewById<ImageView>(R.id.bg_iv))
						// weChatDTO is stored only after the picture and home bindings. A failure
						// inside them stops the WeChat binding and the remark too.
						bindPictures(json)
						bindHomeOther(json)
						weChatDTO = json.get("weChatDTO").asJsonObject
						// The top-level weChatFlag is copied in as weChatVisible, and only the
						// own-profile branch of bindWeChatDTO reads it.
						weChatDTO!!.addProperty("weChatVisible", json.get("weChatFlag").asBoolean)
						bindWeChatDTO()
						// The remark row shows only when remark is present, not JSON null and not
						// empty.
						if ((json.has("remark")) && !json.get("remark").isJsonNull && ((json.get("remark").asString) != "")) {
							findViewById<LinearLayout>(R.id.remarkNameLayout).visibility =
								View.VISIBLE
							findViewById<TextView>(R.id.remark_name).text =
								json.get("remark").asString
						} else {
							findViewById<LinearLayout>(R.id.remarkNameLayout).visibility =
								View.GONE
						}
					}

					override fun onRequestFailed(
						statusCode: String,
						message: String,
						throwable: Throwable
					) {
						DialogHelper.dismissLoadingDialog()
						ToastUtils.showShortToast(message)
					}
				})
		}
	}

	/**
	 * Hides the overlay and pauses the player, and turns on resume so the next start continues
	 * from the pause point.
	 */
	private fun closeVideoPlayer() {
		findViewById<View>(R.id.fl_content_container).visibility = View.GONE
		videoView.pause()
		videoView.continueFromLastPosition(true)
	}

	/**
	 * Handles only RESULT_OK results for requestCodeImage. The picked path arrives as the "file"
	 * string extra, and any exception thrown here is reported with a toast and logged.
	 */
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == RESULT_OK) {
			try {

				when (requestCode) {
					requestCodeImage -> {
						//上传
						val filePath = data?.getSerializableExtra("file") as String
						val fileUri = Uri.parse(filePath)
						// When the picked URI gives no file, the method returns silently and no
						// dialog is shown.
						val fileBackup = FileUtils.getFileFromUri(fileUri) ?: return
						// The pick is copied into a timestamped DCIM file, then reread through
						// RxTimers.subscribeWithError. It is uploaded as part "file" named qrCode.jpg with
						// type "P".
						val fileDownload = FileUtils.getExternalDcimFile(
							"album_result_${System.currentTimeMillis()}.jpg"
						)

						FileUtils.copyFile(fileBackup, fileDownload)
						val uri = FileUtils.getFileUri(fileDownload)
						// The processing dialog is replaced by the upload dialog once the file is
						// read, and the last callback dismisses it.
						DialogHelper.showLoadingDialog(this, "处理中...")
						RxTimers.subscribeWithError(
							{ it.onNext(FileUtils.getFileFromUri(uri)!!) },
							{ imageFile ->
								DialogHelper.showLoadingDialog(this, "上传中...")
								ApiClient.getApiService(this)?.apply {
									uploadFile(
										MultipartBody.Builder()
											.addFormDataPart(
												"file",
												"qrCode.jpg",
												imageFile
													.asRequestBody(
														"multipart/form-data".toMediaTypeOrNull()
													)
											)
											.setType(MultipartBody.FORM)
											.build()
											.parts,
										"P"
									)?.subscribeObserverWithActivity(
										this@UserInfoActivity,
										QrCodeUploadCallback(this@UserInfoActivity, imageFile)
									)
								}
							},
							{ DialogHelper.dismissLoadingDialog() }
						)
					}
				}
			} catch (e: Exception) {
				ToastUtils.showShortToast("获取图片异常，请稍后再试")
				LogUtils.error("获取图片异常 error = " + e.stackTraceToString())
			}
		}
	}

	/**
	 * Closes one layer per press, in order: the full avatar image, then the video through its
	 * close button, then the banner overlay. Only when none is open does it go back through
	 * ib_back, which finishes the activity.
	 */
	@Deprecated("Deprecated in Java")
	override fun onBackPressed() {
		when (true) {
			findViewById<ImageView>(R.id.iv_big_image).isVisible -> findViewById<ImageView>(R.id.iv_big_image).visibility =
				View.GONE

			findViewById<View>(R.id.fl_content_container).isVisible -> findViewById<ImageView>(
				R.id.iv_close_video
			).callOnClick()

			findViewById<View>(R.id.rl_big_image_container).isVisible -> findViewById<ImageView>(
				R.id.iv_close_banner
			).callOnClick()

			else -> findViewById<ImageView>(R.id.ib_back).callOnClick()
		}
	}


	/**
	 * Releases both this player and the manager's current player, so playback does not continue
	 * after the screen is gone.
	 */
	override fun onDestroy() {
		super.onDestroy()
		videoView.release()
		NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
	}

	/**
	 * Pairs with onPageStart in onResume, so analytics time covers only the visible period.
	 */
	override fun onPause() {
		super.onPause()
		AnalyticsUtil.onPageEnd("UserInfoPage")
	}


	/**
	 * Only the first result is checked, which is CAMERA for a video request and the first storage
	 * permission for an image request. A grant resumes at startVideoCall or the picker. On denial,
	 * the first permission without a rationale opens a dialog pointing to app settings, and the
	 * return keeps it to one dialog.
	 */
	override fun onRequestPermissionsResult(
		requestCode: Int, permissions: Array<String>, grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == requestCodeVideo) {
				startVideoCall()
			} else if (requestCode == requestCodeImage) {
				openImagePickerFor()
			}
		} else {
			ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
			// 检测用户是否点选了不再提醒
			for (permission in permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						this, permission
					)
				) {
					continue
				}
				DialogHelper.showChooseDialog(
					this,
					"该操作需要取得对应权限，否则无法进行",
					"去授权",
					{
						// 跳转至应用程序详情页面
						PermissionUtils.openAppSettings(this)
					},
					"取消"
				)
				return
			}
		}
	}

	override fun onResume() {
		super.onResume()
		AnalyticsUtil.onPageStart("UserInfoPage")
	}

	companion object {
		/**
		 * Result key carrying the account when blocking or a remark change sets RESULT_OK.
		 */
		const val EXTRA_USER_ID = "user_id"
		private const val EXTRA_USER_INFO = "user_info"

		/**
		 * Refreshes the account through UserManager first, then starts the screen with the
		 * userInfo passed in.
		 */
		fun launch(activity: Context, userInfo: NimUserInfo) {
			UserManager.fetchUserInfoThen(userInfo.account) {
				startActivityWithAnim(
					activity,
					userInfo
				)
			}
		}

		/**
		 * Same as launch, but through the caller's launcher, so the caller receives the RESULT_OK
		 * intent carrying EXTRA_USER_ID.
		 */
		fun launchForResult(
			launcher: ActivityResultLauncher<Intent>,
			activity: BaseActivity,
			userInfo: NimUserInfo
		) {
			UserManager.fetchUserInfoThen(userInfo.account) {
				launchWithLauncher(launcher, activity, userInfo)
			}
		}

		/**
		 * The slide transition is applied only when the context is an Activity, since only an
		 * Activity has overridePendingTransition.
		 */
		private fun startActivityWithAnim(activity: Context, userInfo: NimUserInfo) {
			activity.startActivity(Intent(activity, UserInfoActivity::class.java).apply {
				putExtra(EXTRA_USER_INFO, userInfo)
			})
			if (activity is Activity) {
				activity.overridePendingTransition(
					R.anim.slide_right_in,
					R.anim.slide_left_out
				)
			}
		}

		private fun launchWithLauncher(
			launcher: ActivityResultLauncher<Intent>,
			activity: BaseActivity,
			userInfo: NimUserInfo
		) {
			launcher.launch(

				Intent(activity, UserInfoActivity::class.java).apply {

					putExtra(EXTRA_USER_INFO, userInfo)
				}

			)
			activity.overridePendingTransition(
				R.anim.slide_right_in,
				R.anim.slide_left_out
			)
		}
	}
}
