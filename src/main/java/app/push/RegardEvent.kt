package app.push

import event.BaseEvent

/**
 * The current user followed (regarded = true) or unfollowed userId.
 */
class RegardEvent(val regarded: Boolean, val userId: Int) : BaseEvent()
