/*
 * Shows two lists of regards in a ViewPager2, one page per RegardFragment, under a radio-group tab
 * header. The header and pager are synced both ways: checking a radio button moves the pager and
 * restyles both tabs, and a swipe checks the matching button, which runs that same restyling. The
 * first page is taken from the "type" intent extra.
 */
package com.stone.destiny.activity.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapter.FragmentListAdapter
import com.brideno.common.ui.activity.CommonActivity
import com.stone.destiny.adapter.comment.RegardType
import com.stone.destiny.fragment.RegardFragment
import kotlinx.android.synthetic.main.activity_regard_list.*
import tang.hlcc.chuchu.R

class RegardListActivity : CommonActivity() {

    private val meRegardFragment: Fragment by lazy {
        RegardFragment.newInstance(RegardType.ME_REGARD.value)
    }

    private val regardMeFragment: Fragment by lazy {
        RegardFragment.newInstance(RegardType.REGARD_ME.value)
    }

    /**
     * List order sets the page index: 0 is ME_REGARD and 1 is REGARD_ME, which both the tab
     * listener and onPageSelected depend on. Reading the lazy properties here creates both
     * fragments when the activity is constructed.
     */
    private val fragments: List<Fragment> = listOf(meRegardFragment, regardMeFragment)

    private val type: String by lazy {
        // Converted with toInt in onRestoreState, so a non-numeric extra would throw
        // NumberFormatException; "0" opens the first page.
        intent.getStringExtra(TYPE) ?: "0"
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_regard_list
    }

    override fun useScreenAdapt(): Boolean {
        return true
    }

    override fun useImmersionBar() = true

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.run {
            fitsSystemWindows(false)
            titleBar(titleBar)
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }
    }


    override fun onRestoreState(savedInstanceState: Bundle?) {
        titleBar.setBackCallback {
            finish()
        }
        // The selected tab gets the indicator drawable below it, dark text and 18sp, while the
        // other tab loses the drawable and gets grey 14sp text; setBounds is required because
        // setCompoundDrawables draws a drawable with its existing bounds.
        rbgTab.setOnCheckedChangeListener { _, checkId ->
            val drawable =  resources.getDrawable(R.mipmap.icon_indicator)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            if(checkId == R.id.rbMeRegard){
                vp.currentItem = 0
                rbMeRegard.setCompoundDrawables(null, null, null, drawable)
                rbRegardMe.setCompoundDrawables(null, null, null, null)
                rbMeRegard.setTextColor(getColor(R.color.color_ff151515))
                rbMeRegard.textSize = 18f
                rbRegardMe.setTextColor(getColor(R.color.color_ffb2b2b2))
                rbRegardMe.textSize = 14f
            }
            if(checkId == R.id.rbRegardMe){
                vp.currentItem = 1
                rbRegardMe.setCompoundDrawables(null, null, null, drawable)
                rbMeRegard.setCompoundDrawables(null, null, null, null)
                rbRegardMe.setTextColor(getColor(R.color.color_ff151515))
                rbRegardMe.textSize = 18f
                rbMeRegard.setTextColor(getColor(R.color.color_ffb2b2b2))
                rbMeRegard.textSize = 14f
            }
        }
        vp.adapter = FragmentListAdapter(
            supportFragmentManager,
            lifecycle,
            fragments
        )
        // A swipe checks the matching radio button, which fires the listener above and sets the
        // same page again.
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    rbgTab.check(R.id.rbMeRegard)
                }
                if (position == 1) {
                    rbgTab.check(R.id.rbRegardMe)
                }
            }
        })
        // For example, type "1" opens page 1, the regardMeFragment list.
        vp.setCurrentItem(type.toInt())
    }


    companion object {

        private const val TYPE = "type"

        /**
         * Defaults to the ME_REGARD tab.
         */
        fun start(context: Context, type: RegardType = RegardType.ME_REGARD) {
            context.startActivity(Intent(context, RegardListActivity::class.java).putExtra(TYPE, type.value))
        }

    }

}
