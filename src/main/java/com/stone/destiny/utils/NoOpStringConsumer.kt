package com.stone.destiny.utils

/**
 * 空操作的字符串消费者
 *
 * 实现 (String) -> Unit 接口
 */
object NoOpStringConsumer : (String) -> Unit {
    /**
     * The string is discarded. Nothing is stored or reported.
     */
    override fun invoke(value: String) {
        // 空操作，不需要处理任何输入
    }
}
