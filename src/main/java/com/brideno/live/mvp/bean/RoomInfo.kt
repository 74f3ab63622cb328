/*
 * RoomInfo holds a live room's data, filled from JSON through the Gson field names. It exposes the
 * channel, token, room id and owner through the ChatRoom interface, and it travels between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both in step. Equality
 * depends only on the channel name, room id and token.
 */
package com.brideno.live.mvp.bean

import model.ChatRoom
import android.os.Parcel
import android.os.Parcelable
import app.view.binding.toStringOrEmpty
import com.google.gson.annotations.SerializedName

/**
 * 房间信息
 */
data class RoomInfo(
    @SerializedName("channelName")
    private val channelName: String = "",

    @SerializedName("roomId")
    private val chatRoomId: String = "",

    @SerializedName("token")
    private val channelToken: String = "",

    val wheatFlag: Boolean = false,
    @SerializedName("userName")
    val roomOwnerUserName: String,
    val city: String = "",
    val debutTime: String,
    @SerializedName("liveIntroduce")
    private val liveIntroduce: String = "",
    val liveType: String = "",
    val liveTypeDTOList: List<LiveType>,
    val liveUrl: String = "",
    val onlineNumber: Int,
    @SerializedName("userId")
    private var ownerUserId: Int,
    val hotFlag: Boolean,
    val userLogo: String,
    var liveTaskSwitch: Int = 0,  //任务开关
    var rankingListUrl: String = "", //排行榜URL
    var wishGiftSwitch: Int = 0, //许愿礼物开关
    var currUserWishGiftFlag: Int,  //当前用户是否许愿
    var wishGiftFlag: Int,
    var wishGiftList: List<WishGift>,
    val msg: String = "",
    val code: Int,
    var effectGrade: Int,  //特效等级
    var isInvalid: Boolean = false,  //房间是否失效
) : Parcelable, ChatRoom {
  override fun getChannelId(): String {
    return channelName
  }

  override fun getChannelToken(): String {
    return channelToken
  }

  override fun getChatRoomId(): String {
    return chatRoomId
  }

  override fun getLiveIntroduce(): String {
    return liveIntroduce
  }

  /**
   * The owner id is stored as an Int and converted with toStringOrEmpty, so callers get it as a
   * String.
   */
  override fun getOwnerId(): String {
    return ownerUserId.toStringOrEmpty()
  }

  /**
   * ownerUserId is not used by equals or hashCode, so changing it leaves the hash of a RoomInfo
   * already held in a set or map unchanged.
   */
  override fun setOwnerId(ownerUserId: Int) {
    this.ownerUserId = ownerUserId
  }

  // 只按频道名、聊天室ID和频道令牌判断相等
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // A null other gives a null javaClass here, so comparing with null returns false.
    if (RoomInfo::class.java != other?.javaClass) return false
    other as RoomInfo
    if (channelName != other.channelName) return false
    if (chatRoomId != other.chatRoomId) return false
    if (channelToken != other.channelToken) return false
    return true
  }

  /**
   * The hash uses the same three fields as equals, combined with the factor 31, so any two equal
   * rooms always share a hash.
   */
  override fun hashCode(): Int {
    var result = channelName.hashCode()
    result = 31 * result + chatRoomId.hashCode()
    result = 31 * result + channelToken.hashCode()
    return result
  }

  /**
   * A null string read from the parcel becomes a string through toStringOrEmpty, and a missing
   * typed list becomes an empty list. A boolean counts as true when its byte is non-zero.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.readByte() != 0.toByte(),
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.readString().toStringOrEmpty(),
    parcel.createTypedArrayList(LiveType) ?: listOf(),
    parcel.readString().toStringOrEmpty(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readByte() != 0.toByte(),
    parcel.readString().toStringOrEmpty(),

    parcel.readInt(),
    parcel.readString().toStringOrEmpty(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.createTypedArrayList(WishGift.CREATOR) ?: listOf(),
    parcel.readString().toStringOrEmpty(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readByte() != 0.toByte(),
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(channelName)
    parcel.writeString(chatRoomId)
    parcel.writeString(channelToken)
    // Booleans are written as a single byte, 1 or 0, which the Parcel constructor turns back into
    // a boolean by comparing with 0.
    parcel.writeByte(if (wheatFlag) 1 else 0)
    parcel.writeString(roomOwnerUserName)
    parcel.writeString(city)
    parcel.writeString(debutTime)
    parcel.writeString(liveIntroduce)
    parcel.writeString(liveType)
    // This list is read back with createTypedArrayList(LiveType), so LiveType must be Parcelable
    // with a Creator.
    parcel.writeTypedList(liveTypeDTOList)
    parcel.writeString(liveUrl)
    parcel.writeInt(onlineNumber)
    parcel.writeInt(ownerUserId)
    parcel.writeByte(if (hotFlag) 1 else 0)
    parcel.writeString(userLogo)
    parcel.writeInt(liveTaskSwitch)
    parcel.writeString(rankingListUrl)
    parcel.writeInt(wishGiftSwitch)
    parcel.writeInt(currUserWishGiftFlag)
    parcel.writeInt(wishGiftFlag)
    parcel.writeTypedList(wishGiftList)
    parcel.writeString(msg)
    parcel.writeInt(code)
    parcel.writeInt(effectGrade)
    parcel.writeByte(if (isInvalid) 1 else 0)
  }

  /**
   * Returning 0 declares that the parcel holds no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The companion is named CREATOR because Android looks up that name to rebuild RoomInfo objects
   * from a parcel. newArray returns an array filled with nulls for the framework to fill.
   */
  companion object CREATOR : Parcelable.Creator<RoomInfo> {
    override fun createFromParcel(parcel: Parcel): RoomInfo {
      return RoomInfo(parcel)
    }

    override fun newArray(size: Int): Array<RoomInfo?> {
      return arrayOfNulls(size)
    }
  }
}
