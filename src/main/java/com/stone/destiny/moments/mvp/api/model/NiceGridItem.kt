/*
 * Grid entry pairing a URL and a SquarePushBean with an integer type; the companion defines image
 * and video type codes.
 */
package com.stone.destiny.moments.mvp.api.model

/**
 * <p>@Description : 网格的基本数据模型
 *
 */


class NiceGridItem(
    val url: String,
    val type: Int,
    val extra: SquarePushBean
) {

    companion object {

        const val VIEW_TYPE_IMAGE = 1

        const val VIEW_TYPE_VIDEO = 2
    }


}
