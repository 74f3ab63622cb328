package message

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.moments.mvp.api.model.NoticeItem
import com.stone.destiny.utils.EventHub

/**
 * Turns a SQUARE system notification (a like, comment or follow on the moments square) into the
 * NoticeItem that the notice list shows, and posts it on EventHub for the screens that show square
 * notices.
 */
class SquareMessageConverter {
    private val gson = Gson()

    fun convert(message: JsonObject) {
        EventHub.instance.post(gson.fromJson(message, NoticeItem::class.java))
    }
}
