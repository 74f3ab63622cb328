/*
 * Wraps Android permission and settings work: checking runtime grants, requesting only the missing
 * ones from an activity or fragment (optionally after an explanation dialog), opening this app's
 * settings pages, probing whether the microphone can really record, and deciding whether
 * notifications are enabled. The request helpers only start a request and return false. The grant
 * outcome arrives later, through the caller's onRequestPermissionsResult or onActivityResult, for
 * the request code that was passed in. areNotificationsEnabled picks a check by SDK level, and its
 * reflection-based paths report enabled when a lookup fails.
 */
package com.stone.destiny.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.stone.destiny.activity.BaseActivity

object PermissionUtils {

    const val REQUEST_CODE = 100

    /**
     * 判断是否拥有全部的权限。
     * @return true,拥有改组权限; false,对于改组，至少有一个权限没有获得
     */
    fun hasPermissions(context: Context, vararg requestPermissions: String): Boolean {
        // Stops at the first permission that is not granted; an empty vararg skips the loop and
        // returns true.
        for (requestPermission in requestPermissions) {
            val permissionCheck = ContextCompat.checkSelfPermission(context, requestPermission)
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * 检查权限是否获得，没有获得则会请求该权限
     * @return true,当前拥有权限; false,当前没有该权限
     */
    fun checkAndRequestPermissions(
        activity: Activity,
        requestCode: Int,
        explanation: String?,
        vararg requestPermissions: String
    ): Boolean {
        // Collects only the permissions not yet granted, so the system prompt asks just for those;
        // e.g. CAMERA and RECORD_AUDIO with CAMERA already granted requests only RECORD_AUDIO.
        val requestPermissionList = ArrayList<String>()
        for (requestPermission in requestPermissions) {
            val access =
                ContextCompat.checkSelfPermission(activity, requestPermission) == PackageManager.PERMISSION_GRANTED
            if (!access) {
                requestPermissionList.add(requestPermission)
            }
        }
        if (requestPermissionList.isNotEmpty()) {
            if (explanation != null) {
                // With an explanation, the request runs only when the user confirms the dialog;
                // without one it is sent at once.
                DialogHelper.showChooseDialog(activity, explanation, "去授权", {
                    ActivityCompat.requestPermissions(activity, requestPermissionList.toTypedArray<String>(), requestCode)
                })
            } else {
                ActivityCompat.requestPermissions(activity, requestPermissionList.toTypedArray<String>(), requestCode)
            }
            // False means a request was started or offered, not that it was denied; the result
            // comes back to the activity under requestCode.
            return false
        }
        return true
    }

    /**
     * 检查权限是否获得，没有获得则会请求该权限
     * @return true,当前拥有权限; false,当前没有该权限
     */
    fun checkAndRequestPermissionsForFragment(
        activity: Activity,
        fragment: Fragment,
        requestCode: Int,
        explanation: String?,
        vararg requestPermissions: String
    ): Boolean {
        // Same flow as checkAndRequestPermissions, but the request goes through the fragment, so
        // the fragment receives the result for requestCode; the activity is still used for the
        // grant check and the dialog.
        val requestPermissionList = ArrayList<String>()
        for (requestPermission in requestPermissions) {
            val access =
                ContextCompat.checkSelfPermission(activity, requestPermission) == PackageManager.PERMISSION_GRANTED
            if (!access) {
                requestPermissionList.add(requestPermission)
            }
        }
        if (requestPermissionList.isNotEmpty()) {
            if (explanation != null) {
                DialogHelper.showChooseDialog(activity, explanation, "去授权", {
                    fragment.requestPermissions(requestPermissionList.toTypedArray<String>(), requestCode)
                })
            } else {
                fragment.requestPermissions(requestPermissionList.toTypedArray<String>(), requestCode)
            }
            return false
        }
        return true
    }

    /**
     * Sends every given permission, granted or not, without the check or the dialog.
     */
    fun requestPermissionsFromActivity(activity: Activity, requestCode: Int, vararg permissions: String) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun requestPermissionsFromFragment(fragment: Fragment, requestCode: Int, vararg permissions: String) {
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * 进入设置应用信息界面,并显示对应应用
     */
    fun openAppSettings(activity: Activity) {
        val intent = Intent()
        // NEW_TASK lets the settings screen start as its own task.
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)

        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A "package" URI with this app's package name makes the details screen open on this app.
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }


    /**
     * 打开系统设置对应应用未知来源授权界面
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun openUnknownSourcesSettings(activity: Activity) {
        // The package URI opens the unknown-sources toggle for this app rather than the general
        // list.
        val selfPackageUri = Uri.parse("package:" + activity.packageName)
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri)
        activity.startActivity(intent)
    }

    /**
     * 请求应用管理未知来源权限
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun requestUnknownSourcesPermission(activity: BaseActivity, requestCode: Int): Boolean {
        // When installs are already allowed, nothing is launched and true is returned; otherwise
        // the settings screen opens and the outcome comes back through onActivityResult with
        // requestCode.
        val canInstall = activity.packageManager.canRequestPackageInstalls()
        if (!canInstall) {
            val selfPackageUri = Uri.parse("package:" + activity.packageName)
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri)
            activity.startActivityForResult(intent, requestCode)
        }
        return canInstall
    }

    /**
     * 得到是否语音权限，判断是否真的能开启语音录音模式
     * @return true,不可以开启录音模式; false,可以开启录音模式
     */
    fun isMicrophoneUnavailable(): Boolean {
        // Opens a mono recorder on the microphone source, with 44100 passed as both the sample
        // rate and the buffer size in bytes.
        val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100)
        // Starts as true, so an exception or a recorder that never reaches the recording state
        // both count as unavailable.
        var isMicrophoneBeingUsed = true

        try {
            recorder.startRecording()
            if (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                isMicrophoneBeingUsed = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Release runs in finally, so the recorder is freed even when startRecording throws.
            recorder.release()
        }

        return isMicrophoneBeingUsed
    }


    ////////////////////////////////////// 判断权限 ////////////////////////////////

    /**
     * 进入通知
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun openNotificationSettings(activity: Activity) {
        val intent = Intent()
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)

        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // The package name goes in under both the Settings extra and the plain "app_package" key,
        // with the uid under "app_uid".
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo.uid)
        activity.startActivity(intent)
    }
    /**
     * 判断通知权限是否开启
     *
     * @return true, 表示开启; false,表示关闭
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        // API 33 and up checks the POST_NOTIFICATIONS runtime grant, API 26–32 uses the
        // NotificationManager reflection, and older versions use AppOps; e.g. a device on API 30
        // takes the reflection path.
        return if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPostNotificationPermission(context)
        } else if (SDK_INT >= Build.VERSION_CODES.O) {
            isNotificationEnabledByReflection(context)
        } else {
            isNotificationOpAllowed(context)
        }
    }
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun hasPostNotificationPermission(context: Context): Boolean {
        return hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)
    }
    /**
     * 通过反射AppOpsManager检查通知权限，出错时视为开启
     */
    private fun isNotificationOpAllowed(context: Context): Boolean {
        try {
            // Looks up the hidden OP_POST_NOTIFICATION constant and checkOpNoThrow by reflection,
            // then asks AppOps about this app's uid and package.
            val mAppOps = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = mAppOps.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
            val field = mAppOps.getDeclaredField("OP_POST_NOTIFICATION")
            val value = field.get(Int::class.java) as Int
            val result = checkOpNoThrowMethod.invoke(context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager, value, context.applicationInfo.uid,
                    context.applicationContext.packageName)
            // Only MODE_ALLOWED counts as enabled.
            return result as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Any reflection or cast failure falls through to true.
        return true
    }
    /**
     * 通过反射NotificationManager的内部服务检查通知是否开启，出错时视为开启
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun isNotificationEnabledByReflection(context: Context): Boolean {
        var result = true
        try {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // getService is not public, so it is made accessible before being invoked on the
            // manager.
            val m_getService = mNotificationManager.javaClass.getDeclaredMethod("getService")
            m_getService.isAccessible = true
            val sINM = m_getService.invoke(mNotificationManager)

            // The enabled check is called on whatever object getService returned, passing this
            // app's package name and uid.
            val m_areNotificationsEnabledForPackage = sINM?.javaClass?.getDeclaredMethod("areNotificationsEnabledForPackage", String::class.java, Integer.TYPE)
            m_areNotificationsEnabledForPackage?.isAccessible = true
            // If the service or method lookup is null, the Boolean cast throws, and the catch
            // leaves result at its default of true.
            result = m_areNotificationsEnabledForPackage?.invoke(sINM, context.applicationContext.packageName, context.applicationInfo.uid) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
