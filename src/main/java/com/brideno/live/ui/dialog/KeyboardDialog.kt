/*
 * Shows a bottom numeric keypad popup. Twelve labels are laid out in a three-column grid. Tapping
 * digits appends them to a buffer that is echoed in tvNumber; "删除" removes the last digit. Confirm
 * dismisses the popup, parses the buffer as an Int and passes it to the number callback.
 */
package com.brideno.live.ui.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import app.binding.KeyboardDialogBinding
import tang.hlcc.chuchu.R

class KeyboardDialog(context: Context, val number: (Int) -> Unit) : BottomPopupView(context),
    OnItemClickListener {

    companion object {
        fun show(context: Context, number: (Int) -> Unit) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnBackPressed(false)
                .asCustom(KeyboardDialog(context, number)).show()
        }
    }

    /**
     * Sets both the grid width and the maximum digit count, so the largest value that can be
     * entered is 999.
     */
    private val columns = 3
    private val buffer = StringBuffer()

    private val items = arrayListOf<String>()

    private val binding by lazy { KeyboardDialogBinding.bind(popupImplView) }

    /**
     * The order "1".."9", "取消", "0", "删除" fills four rows of three, placing 0 in the middle of the
     * bottom row.
     */
    init {
        for (index in 1 until 10) {
            items.add(index.toString())
        }
        items.add("取消")
        items.add("0")
        items.add("删除")
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        // 未输入时默认为 1
        if (buffer.isEmpty()) {
            // For example, an empty buffer yields 1, and typing "0" then "7" yields "07", which is
            // parsed as 7.
            buffer.append("1")
        }
        number(buffer.toString().toInt())
    }

    override fun onCreate() {
        super.onCreate()
        binding.recyclerView.layoutManager = GridLayoutManager(context, columns)
        val adapter = KeyBoardAdapter(data = items)
        adapter.setOnItemClickListener(this)
        binding.recyclerView.adapter = adapter
        binding.btnConfirm.setOnClickListener {
            onConfirmClick(it)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_keyboard
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = items[position]
        if (item == "删除") {
            // Delete on an empty buffer does nothing.
            if (buffer.isNotEmpty()) {
                buffer.deleteCharAt(buffer.length - 1)
                binding.tvNumber.text = buffer
            }
            return
        }
        // Extra digits are ignored; for example, with "123" already entered, tapping 4 leaves
        // "123".
        if (buffer.length < columns) {
            buffer.append(item)
            binding.tvNumber.text = buffer
        }
    }


}
