package app.support

import android.widget.ImageView
import image.ImageLoader
import tang.hlcc.chuchu.R

/**
 * 封装常用的用户头像加载逻辑。
 */
object AvatarLoader {

    /**
     * 加载头像，性别使用传入的 [isMale] 判断。
     * @param avatar 头像地址
     * @param isMale 是否男性（仅用于展示占位图）
     * @param imageView 需要加载头像的 ImageView
     */
    fun loadAvatar(avatar: String?, isMale: Boolean, imageView: ImageView) {
        // Gender only chooses the placeholder. The same avatar address is loaded either way.
        if (!isMale) {
            // 加载头像
            ImageLoader.loadImage(
                imageView.context,
                avatar,
                imageView,
                R.mipmap.icn_default_avatar_female
            )
        } else {
            // 加载头像
            ImageLoader.loadImage(
                imageView.context,
                avatar,
                imageView,
                R.mipmap.icn_default_avatar_male
            )
        }
    }
}
