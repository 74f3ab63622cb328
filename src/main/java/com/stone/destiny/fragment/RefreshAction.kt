/*
 * Refresh callback that reloads the fragment's banner through loadBanner.
 */
package com.stone.destiny.fragment

internal class RefreshAction(
    private val fragment: MessageFragment
) : () -> Unit {
    override fun invoke() {
        fragment.loadBanner()
    }
}
