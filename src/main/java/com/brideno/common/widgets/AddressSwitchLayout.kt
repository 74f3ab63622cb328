/*
 * Two-option checked toggle for showing or hiding an address. The layout's two CheckedTextViews
 * are bound in onFinishInflate and start with the show option checked. Each click goes through
 * setShowAddress, which checks one option and unchecks the other, and isShowAddress reads the show
 * view's state.
 */
package com.brideno.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import tang.hlcc.chuchu.R

class AddressSwitchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private lateinit var showAddressView: CheckedTextView
    private lateinit var disShowAddressView: CheckedTextView

    init {
        inflate(context, R.layout.view_address_switch, this)
        setBackgroundResource(R.drawable.bg_address_switch)
    }

    private fun onShowClick(view: View) {
        setShowAddress(true)
    }

    private fun onDisShowClick(view: View) {
        setShowAddress(false)
    }

    /**
     * Keeps exactly one option checked; calling it before onFinishInflate binds the lateinit views
     * throws.
     */
    fun setShowAddress(isShow: Boolean) {
        showAddressView.isChecked = isShow
        disShowAddressView.isChecked = !isShow
    }

    fun isShowAddress(): Boolean {
        return showAddressView.isChecked
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        showAddressView = findViewById(R.id.tvShowAddr)
        disShowAddressView = findViewById(R.id.tvDisShowAddr)
        setShowAddress(true)
        showAddressView.setOnClickListener(this::onShowClick)
        disShowAddressView.setOnClickListener(this::onDisShowClick)
    }
}
