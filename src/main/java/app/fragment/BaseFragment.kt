/*
 * Base fragment that keeps its inflated layout across view recreation and runs the subclass setup
 * hooks only for a freshly inflated layout. onAttach stores the host activity, onCreate calls
 * initArgs, and onCreateView either inflates or reuses the cached view, setting needsInit to
 * match. onActivityCreated then reads that flag to decide whether initView, initData and
 * initListener run.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.stone.destiny.activity.BaseActivity

/**
 * Fragment父类
 */
abstract class BaseFragment : Fragment() {

    /**
     * Written in onCreateView and read in onActivityCreated, so it reflects the most recent view
     * creation.
     */
    private var needsInit = true
    private var contentView: View? = null

    lateinit var baseActivity: BaseActivity

    /** Same as [baseActivity]; the JVM name keeps it apart from that property's getter. */
    @JvmName("requireBaseActivity")
    fun getBaseActivity(): BaseActivity = baseActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = getActivity() as BaseActivity
    }

    open fun initArgs() {
    }

    /**
     * layout id
     */
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initArgs()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = contentView
        if (contentView == null) {
            this.contentView = inflater.inflate(getLayoutResId(), null)
            needsInit = true
        } else {
            // The cached view may still be attached to its previous container; adding a view that
            // already has a parent throws, so it is detached first.
            if (contentView.parent != null) {
                (contentView.parent as ViewGroup).removeView(contentView)
            }
            // A reused view already went through the setup hooks, so they are skipped.
            needsInit = false
        }

        return this.contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        //有保存的状态时不交给父类恢复
        if (savedInstanceState != null) {
            // Passing null means the base class restores no saved state.
            super.onActivityCreated(null)
        } else {
            super.onActivityCreated(savedInstanceState)
        }

        if (needsInit) {
            // Data before listeners: the fragments create in initData the adapters that initListener wires.
            initView()
            initData()
            initListener()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
