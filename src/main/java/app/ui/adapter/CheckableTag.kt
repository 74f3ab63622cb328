package app.ui.adapter

/**
 *
 * desc: 包装标签显示文本
 */
class CheckableTag constructor(
    var checked: Boolean = false,
    var tagText: String
)
