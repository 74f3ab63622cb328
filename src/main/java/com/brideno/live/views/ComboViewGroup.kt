/*
 * Runs a gift-combo button: each tap, each step of a long press and each addCombo call asks the
 * listener's checkCombo whether the running count may grow, then either raises the count and
 * replays the GIF, or ends the combo by reporting the count with finished=true, zeroing it and
 * stopping the GIF. A main-looper TimerHandler does the timing: message 1 repeats a step every 300
 * ms while the view is held, and message 0 closes the combo after 5000 ms without activity. Each
 * path clears pending messages before posting its own, so at most one timer chain is queued.
 * Detaching reports an unfinished count with finished=false and then tears the view down.
 */
package com.brideno.live.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.brideno.common.logcat.Logger
import app.binding.GifItemBinding
import model.Gift
import pl.droidsonroids.gif.GifDrawable
import tang.hlcc.chuchu.R
import java.util.concurrent.atomic.AtomicInteger

class ComboViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {

    /**
     * Built lazily on first access, which happens in init, where it is set to one loop at 0.4
     * speed and shown in the image.
     */
    private val gifDrawable by lazy {
        GifDrawable(
            resources, R.raw.combo_gif
        )
    }

    fun getGift(): Gift? {
        return gift
    }

    interface OnComboListener {
        // Returns whether the combo may go on to [total]; false ends it.
        fun checkCombo(total: Int, increment: Int, gift: Gift?): Boolean
        fun onComboChanged(count: Int, gift: Gift?, finished: Boolean)
    }

    /**
     * Running combo total; it goes back to 0 whenever a combo ends or the view detaches.
     */
    private val count = AtomicInteger(0)

    private var gift: Gift? = null
    private val comboIntervalMs = 300L
    private val timeoutMs = 5000L
    private var onComboListener: OnComboListener? = null
    /**
     * Marks that a finished=true report has already gone out, so that onDetachedFromWindow does
     * not report the same combo again with finished=false.
     */
    private var comboFinished = false
    private val timerHandler = TimerHandler()

    // Message 1 repeats the combo while long-pressed; message 0 ends the combo after the timeout.
    inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            gifDrawable.reset()
            if (msg.what == 1) {
                // With no listener the comparison with true fails and the combo ends. Example:
                // count 3 and checkCombo(4, 1, gift) returns true, so count becomes 4 and the next
                // step is queued 300 ms later.
                if (onComboListener?.checkCombo(
                        count.get() + 1, 1, gift
                    ) == true
                ) {
                    count.incrementAndGet()
                    removeCallbacksAndMessages(null)
                    sendEmptyMessageDelayed(1, comboIntervalMs)
                    return
                }
                comboFinished = true
                onComboListener?.onComboChanged(count.get(), gift, true)
                count.set(0)
                gifDrawable.stop()
                removeCallbacksAndMessages(null)
                return
            }
            Logger.info( "TimerHandler>>>>>>>>>>>>")
            // The total is read before zeroing so that the listener receives it. Example: three
            // taps and then 5 s of quiet report 3 with finished=true.
            val tempCount = count.get()
            count.set(0)
            comboFinished = true
            onComboListener?.onComboChanged(tempCount, gift, true)
            gifDrawable.stop()
            removeCallbacksAndMessages(null)
        }
    }


    private val binding: GifItemBinding = GifItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        setBackgroundColor(Color.parseColor("#FF3C3C3C"))
        this.gravity = Gravity.CENTER
        this.orientation = VERTICAL
        // With a single loop, each reset() in a combo step plays the animation through once.
        gifDrawable.setLoopCount(1)
        gifDrawable.setSpeed(0.4f)
        binding.gifImage.setImageDrawable(gifDrawable)
        setOnClickListener(this)
        setOnLongClickListener(this)
        setOnTouchListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Arms the timeout on attach, so a combo that never gets a tap still closes after 5 s and
        // reports 0.
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(0, timeoutMs)
    }

    override fun onClick(v: View?) {
        // A tap adds one to the count if the listener allows it and restarts the 5 s timeout. A
        // refusal, or a missing listener, ends the combo.
        if (onComboListener?.checkCombo(
                count.get() + 1, 1, gift
            ) == true
        ) {
            count.incrementAndGet()

            gifDrawable.reset()
            timerHandler.removeCallbacksAndMessages(null)
            timerHandler.sendEmptyMessageDelayed(0, timeoutMs)
            return
        }
        comboFinished = true
        onComboListener?.onComboChanged(count.get(), gift, true)
        timerHandler.removeCallbacksAndMessages(null)
        count.set(0)
        gifDrawable.stop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.info("onDetachedFromWindow>>>>>>>>>>>>")
        timerHandler.removeCallbacksAndMessages(null)
        // Only a combo that has not already ended is reported here, and it is flagged
        // finished=false.
        if (!comboFinished) {
            onComboListener?.onComboChanged(count.get(), gift, false)
        }
        comboFinished = false
        count.set(0)
        gifDrawable.stop()
        // Hides the view, removes its inflated children and drops the listener and the touch and
        // click handlers, so after this the view no longer shows anything or responds to input.
        visibility = GONE
        removeAllViews()
        setOnTouchListener(null)
        setOnClickListener(null)
        onComboListener = null
    }

    /**
     * Returning true consumes the long press, so no click follows it. Message 1 goes out at once
     * and starts the 300 ms repeat chain.
     */
    override fun onLongClick(v: View?): Boolean {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessage(1)
        return true
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Lifting or cancelling the touch swaps the repeat chain for a timeout, which ends a
        // long-press run. Returning false lets click and long-click detection still run.
        if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            timerHandler.removeCallbacksAndMessages(null)
            timerHandler.sendEmptyMessageDelayed(0, timeoutMs)
        }
        return false
    }

    fun getCount(): Int {
        return count.get()
    }

    @SuppressLint("SetTextI18n")
    fun setGiftBean(gift: Gift) {
        this.gift = gift
        binding.titleText.text = gift.giftName
        binding.subtitleText.text = "${gift.price}钻"
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(0, timeoutMs)
    }

    fun setOnComboListener(onComboListener: OnComboListener) {
        this.onComboListener = onComboListener
    }

    fun addCombo(increment: Int) {
        // The count may grow by any step. Example: count 5 and addCombo(3) asks checkCombo(8, 3,
        // gift), and a true answer sets count to 8.
        if (onComboListener?.checkCombo(
                count.get() + increment, increment, gift
            ) == true
        ) {
            count.set(count.get() + increment)
            gifDrawable.reset()
            timerHandler.removeCallbacksAndMessages(null)
            timerHandler.sendEmptyMessageDelayed(0, timeoutMs)
            return
        }
        comboFinished = true
        onComboListener?.onComboChanged(count.get(), gift, true)
        timerHandler.removeCallbacksAndMessages(null)
        count.set(0)
        gifDrawable.stop()
    }
}
