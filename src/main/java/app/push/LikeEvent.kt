package app.push

import event.BaseEvent

/**
 * A post was liked (liked = true) or the like was taken back.
 */
class LikeEvent(val liked: Boolean, val pushId: Int) : BaseEvent()
