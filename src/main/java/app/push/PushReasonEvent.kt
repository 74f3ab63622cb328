/*
 * Event carrying a push id, a reason string and an enabled flag.
 */
package app.push

import event.BaseEvent

class PushReasonEvent(val pushId:String,val reason:String,val enabled:Boolean): BaseEvent()
