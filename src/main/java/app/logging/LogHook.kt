package app.logging

/**
 * A Logger hook sees each entry before it is printed. Setting the entry's message to null consumes
 * it, so later hooks and logcat never see it.
 */
interface LogHook {
    fun handle(info: LogInfo)
}
