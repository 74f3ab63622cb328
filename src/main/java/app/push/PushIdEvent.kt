/*
 * Event carrying a push id string through the BaseEvent mechanism.
 */
package app.push

import event.BaseEvent

class PushIdEvent(val pushId:String): BaseEvent()
