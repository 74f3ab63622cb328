package com.stone.destiny.activity.communicate

// Errors passed here are deliberately ignored.
internal object IgnoreErrorHandler : (Throwable) -> Unit {
    /**
     * Empty on purpose, so every error is dropped unlogged.
     */
    public override fun invoke(error: Throwable) {
    }
}
