package events

import event.BaseEvent

/**
 * Posted once the current user's info has been reloaded.
 */
class UserInfoUpdated : BaseEvent()
