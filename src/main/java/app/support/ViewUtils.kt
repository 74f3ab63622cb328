/*
 * Groups stateless Android helpers: fitting text to a TextView's width, showing and hiding the
 * soft keyboard, dp/px conversion, screen and navigation bar sizes, activity and app foreground
 * checks, a decimal-place input limit, and bitmap rotation, captioning and JPEG encoding. Both
 * keyboard methods call isKeyboardShown first and return early when the keyboard is already in the
 * wanted state. setAutoSizeText keeps its only state in the TextView's tag, which shrinkTextToFit
 * reads back. The bitmap methods can recycle the bitmap passed in, so callers should use only the
 * returned bitmap or byte array afterwards.
 */
package app.support

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.RunningTaskInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel

object ViewUtils {
    /**
     * 改变文本大小，以适应指定宽度
     */
    @JvmStatic
    fun setAutoSizeText(view: TextView, text: String) {
        // The tag holds the view's original text size in px, stored on the first call. Later calls
        // reuse it, so shrinking always starts from that size. Any other non-null tag fails the
        // Float cast in shrinkTextToFit.
        if (view.tag != null) {
            shrinkTextToFit(view, text)
        } else {
            view.tag = view.textSize
            // A width of 0 means the view has not been laid out yet, so measuring now would shrink
            // against zero. The listener removes itself so the fit runs only once.
            if (view.width == 0) {
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        shrinkTextToFit(view, text)
                    }
                })
            } else {
                shrinkTextToFit(view, text)
            }
        }
    }

    /**
     * Each pass measures the text with the view's paint at the current px size and stops once it
     * fits the view width. Otherwise it sets the view's size from the dp value of that px size and
     * lowers the px size by one. Text that fits at the start is shown at the stored size
     * unchanged.
     */
    private fun shrinkTextToFit(view: TextView, text: String) {
        var textSize = view.tag as Float

        while (true) {
            val paint = view.paint
            paint.textSize = textSize
            if (!(paint.measureText(text) > view.width)) {
                break
            }
            view.setTextSize(px2dp(view.context, textSize.toInt()).toFloat())
            textSize -= 1f
        }

        view.text = text
    }

    /**
     * 切换键盘状态
     *
     * @param activity 当前的activity
     */
    @JvmStatic
    fun toggleKeyboardIfHidden(activity: BaseActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Returns without acting when the keyboard is already up, so repeated calls do not hide it
        // again.
        if (isKeyboardShown(activity)) {
            return
        }

        val view = activity.currentFocus

        // With no focused view there is nothing to pass to showSoftInput, so the input method is
        // toggled instead.
        if (view == null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 隐藏键盘
     *
     * @param activity 当前的activity
     */
    @JvmStatic
    fun hideKeyboard(activity: BaseActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (!isKeyboardShown(activity)) {
            return
        }

        // Focus moves to the decor view before hiding, so the text field no longer holds focus
        // once the keyboard closes.
        activity.window.decorView.requestFocus()

        val view = activity.currentFocus

        if (view == null) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
        } else {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 键盘是否显示
     *
     * @param activity 当前的activity
     * @return true显示 false不显示
     */
    @JvmStatic
    fun isKeyboardShown(activity: BaseActivity): Boolean {
        val height = activity.window.decorView.height
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // Treats the keyboard as shown when the visible frame ends above two thirds of the decor
        // height. For example, with a 1800 px decor the limit is 1200, so a frame bottom of 1000
        // counts as shown and 1800 does not.
        return height * 2 / 3 > rect.bottom
    }

    /**
     * dp转成px
     */
    @JvmStatic
    fun dp2px(context: Context, value: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (value * scale + 0.5f).toInt()
    }

    /**
     * px转成dp
     */
    @JvmStatic
    fun px2dp(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds the same way in reverse. For example, 28 px at density 2.75 is 10.18, and adding
        // 0.5 gives 10.68, which truncates to 10 dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 获取导航栏的高度
     *
     * @return 导航栏的高度
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // The identifier lookup returns 0 when the platform has no such dimension, in which case
        // the height stays 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 获得当前屏幕宽度
     */
    @JvmStatic
    fun getScreenWidth(activity: Activity): Int {
        val outMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 获得当前屏幕高度
     */
    @JvmStatic
    fun getScreenHeight(activity: Activity): Int {
        var height: Int

        // Before API R the height comes from the default display's metrics. From R on it comes
        // from the bounds of the current window metrics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val outMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(outMetrics)
            height = outMetrics.heightPixels
        } else {
            val bounds = activity.windowManager.currentWindowMetrics.bounds
            height = bounds.height()
        }

        LogUtils.error("getScreenHeight = $height")

        return height
    }

    /**
     * 判断某个activity是否在栈顶
     */
    @JvmStatic
    fun isTopActivity(context: Context, activityName: String): Boolean {
        var isTop = false

        val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos = am.getRunningTasks(1)

        if (runningTaskInfos.size > 0) {
            // Only the task at the top of the list is compared, by its top activity's fully
            // qualified class name.
            isTop = activityName == runningTaskInfos[0].topActivity!!.className
        }

        return isTop
    }

    /**
     * 判断当前activity是否在栈顶
     */
    @JvmStatic
    fun isCurrentActivity(activity: BaseActivity): Boolean {
        var isTop = false

        val am: ActivityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos: List<RunningTaskInfo> = am.getRunningTasks(1)

        if (runningTaskInfos.size > 0) {
            // The safe call makes a missing top activity compare as unequal, so the result is
            // false.
            isTop = activity.javaClass.name == runningTaskInfos[0].topActivity?.className
        }

        return isTop
    }

    /**
     * 判断app当前的activity是否在栈顶
     */
    @JvmStatic
    fun isAppForeground(context: Context): Boolean {
        var isForeground = false
        val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // From O on, the method scans running processes and stops at the first one named like the
        // package. Only the importance of that process decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val runningAppProcessList: List<RunningAppProcessInfo> = activityManager.runningAppProcesses

            for (i in runningAppProcessList.indices) {
                val appProcessInfo = runningAppProcessList[i]

                if (appProcessInfo.processName == context.packageName) {
                    if (appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true
                    }
                    break
                }
            }
        } else {
            // Below O the method reads the top running task and compares its top activity's
            // package with this app's package.
            val runningTasks = activityManager.getRunningTasks(5)

            if (runningTasks.size > 0) {
                isForeground = context.packageName == runningTasks[0].topActivity?.packageName
            }
        }

        return isForeground
    }

    /**
     * 限制input输入的小数点后的位数
     *
     * @param editText input
     * @param count    小数点的位数，至少是1位，默认是2位
     * @throws Exception 如果count小于1
     */
    @JvmStatic
    @Throws(Exception::class)
    fun limitDecimalPlaces(editText: EditText, count: Int = 2) {
        if (count < 1) {
            throw Exception("设置的小数点后的位数不应小于1，目前设置的是$count")
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Each setText below runs this watcher again with the new text, and the method returns
            // right after each rewrite.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, lengthAfter: Int) {
                // A leading point becomes "0." with the cursor placed after it.
                if (s.startsWith(".")) {
                    editText.setText("0.")
                    editText.setSelection(2)

                    return
                }

                if (s.contains(".")) {
                    // Cuts the text to count digits after the point. For example, with count 2,
                    // "3.145" has 3 digits after index 1, so it is cut to subSequence(0, 4), which
                    // is "3.14".
                    if (s.length - 1 - s.toString().indexOf(".") > count) {
                        val temp = s.subSequence(0, s.indexOf(".") + count + 1)
                        editText.setText(temp)
                        editText.setSelection(temp.length)

                        return
                    }
                }

                // A leading zero followed by anything other than a point collapses to "0". For
                // example, "05" becomes "0", while "0.5" is kept.
                if (s.startsWith("0") && s.trim().length > 1) {
                    if (s.subSequence(1, 2).toString() != ".") {
                        editText.setText(s.subSequence(0, 1))
                        editText.setSelection(1)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * 旋转一个bitmap
     *
     * @param degrees 旋转的角度
     * @param bitmap  需要旋转的bitmap
     * @return 旋转得到的bitmap
     */
    @JvmStatic
    fun rotateBitmap(degrees: Int, bitmap: Bitmap): Bitmap {
        // A zero angle returns the same instance, which is not recycled.
        if (degrees == 0) {
            return bitmap
        }

        val width = bitmap.width
        val height = bitmap.height

        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())

        var newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true) ?: bitmap
        // Once a new bitmap is created, the source is recycled, so the caller must not draw it
        // again.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap
    }

    /**
     * 给bitmap添加文字
     *
     * @param photo    需要处理的bitmap，例如一张照片
     * @param textList 需要绘制的文字
     * @return 返回处理后的bitmap
     */
    @JvmStatic
    @Throws(IOException::class)
    fun drawTextOnBitmap(photo: Bitmap, textList: List<String>): Bitmap {

        if (textList.isEmpty()) return photo

        var newBitmap = photo

        val textSize: Int
        // The caption size follows the shorter side. For example, a 1080x1920 portrait photo gets
        // 1080/30 = 36 px text and a 9 px gap between lines.
        if (newBitmap.height > newBitmap.width) {
            textSize = newBitmap.width / 30
        } else {
            textSize = newBitmap.height / 25
        }

        val gap = textSize / 4

        //不可变的bitmap需要通过临时文件复制到一个新的可变bitmap中
        if (!newBitmap.isMutable) {
            val tempBitmap = Bitmap.createBitmap(newBitmap.width, newBitmap.height, Bitmap.Config.ARGB_8888)
            val tempFile = FileUtils.getInternalFile("temporary.png")
            val tempFileRandomAccessFile = RandomAccessFile(tempFile, "rw")
            val tempFileChannel = tempFileRandomAccessFile.channel
            val mapBuffer = tempFileChannel.map(FileChannel.MapMode.READ_WRITE,
                    0, (newBitmap.width * newBitmap.height * 4).toLong())
            newBitmap.copyPixelsToBuffer(mapBuffer)
            newBitmap.recycle()
            mapBuffer.position(0)
            tempBitmap.copyPixelsFromBuffer(mapBuffer)
            newBitmap = tempBitmap
            tempFileChannel.close()
            tempFileRandomAccessFile.close()
            tempFile.delete()
        }

        val canvas = Canvas(newBitmap)
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG or TextPaint.DEV_KERN_TEXT_FLAG)
        paint.textSize = textSize.toFloat()
        paint.typeface = Typeface.DEFAULT
        // -0x1 is the ARGB int with every bit set, which is opaque white.
        paint.color = -0x1

        val textBounds = Rect()
        var w = 0

        // The wrap width is the largest value of photo width minus three text sizes minus the
        // line's bound height over all texts. One shared width keeps every caption block the same
        // width.
        for (text in textList) {
            paint.getTextBounds(text, 0, text.length, textBounds)
            val t = photo.width - textSize * 3 - textBounds.height()
            if (t > w) {
                w = t
            }
        }

        var startH = gap

        for (text in textList) {

            // Captions stack upward from the bottom edge. The first text sits lowest, startH is
            // added to the y offset, and every block starts textSize px from the left.
            canvas.save()

            val staticLayout = StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)

            canvas.translate(textSize.toFloat(),
                    (photo.height - staticLayout.height - startH).toFloat())

            staticLayout.draw(canvas)

            startH += staticLayout.height + gap

            canvas.restore()
        }

        canvas.save()

        canvas.restore()

        return newBitmap
    }

    /**
     * 把bitmap转成jpeg格式的byteArray
     */
    fun compressToJpeg(bmp: Bitmap, isNeedRecycle: Boolean): ByteArray {
        // Copies the top-left square whose side is the shorter dimension into an RGB_565 bitmap,
        // which has no alpha. For example, a 1080x1920 source keeps its top 1080x1080 region.
        val bitmap = Bitmap.createBitmap(if (bmp.height > bmp.width) bmp.width else bmp.height,
                if (bmp.height > bmp.width) bmp.width else bmp.height,
                Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)

        canvas.drawBitmap(bmp, Rect(0, 0,
                if (bmp.height > bmp.width) bmp.width else bmp.height,
                if (bmp.height > bmp.width) bmp.width else bmp.height),
                Rect(0, 0,
                        if (bmp.height > bmp.width) bmp.width else bmp.height,
                        if (bmp.height > bmp.width) bmp.width else bmp.height), null)

        if (isNeedRecycle) {
            bmp.recycle()
        }

        val output = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting. The intermediate square bitmap is recycled once
        // its bytes are in the stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        bitmap.recycle()

        val bytes = output.toByteArray()

        // A failure while closing the in-memory stream is ignored, because the bytes were already
        // copied out.
        try {
            output.close()
        } catch (e: Exception) {
        }

        return bytes
    }

    /**
     * 获取yen符号
     */
    fun getYenSymbol(): String {
        val sb = StringBuilder()

        // From N on, fromHtml takes a mode flag, and the one-argument overload is used on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sb.append(Html.fromHtml("&yen", Html.FROM_HTML_MODE_COMPACT))
        } else {
            sb.append(Html.fromHtml("&yen"))
        }

        return sb.toString()
    }
}
