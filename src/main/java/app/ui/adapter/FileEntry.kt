package app.ui.adapter

import com.stone.destiny.adapter.comment.ComposerMediaType

/**
 * 文件实体
 * @param path 文件路径
 * @param type 文件类型
 * @param fileName 文件名
 */
open class FileEntry(
        val path: String,
        val type: ComposerMediaType,
        var fileName: String = "",
)
