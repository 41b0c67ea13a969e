/*
 * Turns a denied permission request into user feedback: a permanent denial opens a blocking dialog
 * that leads to the app's permission settings page, and any other denial shows a short toast. The
 * dialog text comes from getPermissionHint. That method maps each denied permission string to a
 * localized group name, keeps each name once in first-seen order, and fills the joined names into
 * a template. The dialog is attached to whatever activity ActivityManager reports as topmost, so
 * it only appears while some live activity is in front.
 */
package com.p.motion.callback

import android.content.Context
import android.os.Build
import com.hjq.base.BaseDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.dialog.MessageDialog

/**
 * Left abstract because it overrides only onDenied, so every other callback method comes from a
 * subclass or from the interface's own defaults.
 */
abstract class PermissionCallback : OnPermissionCallback {

    /**
     * Chooses one of three outcomes. If never is true, the dialog is shown whatever the list
     * holds. If never is false and the list is exactly [ACCESS_BACKGROUND_LOCATION], the fail_4
     * toast appears. With never false and [CAMERA, RECORD_AUDIO], the fail_1 toast appears.
     */
    override fun onDenied(permissions: List<String>, never: Boolean) {
        // 如果是被永久拒绝就跳转到应用权限系统设置页面
        if (never) {
            showPermissionDialog(permissions)
        } else if (permissions.size == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION" == permissions[0]) {
            ToastUtils.show(R.string.common_permission_fail_4)
        } else {
            ToastUtils.show(R.string.common_permission_fail_1)
        }
    }

    /**
     * Protected so that subclasses can also open the settings dialog from their own handlers, not
     * only from onDenied.
     */
    protected fun showPermissionDialog(permissions: List<String>) {
        // With no activity in front there is nothing to attach a dialog to, so the call returns
        // silently and the user sees no feedback.
        val activity = ActivityManager.getInstance().topActivity ?: return
        // Skips activities that are finishing or destroyed, because a dialog shown on a window
        // that is going away cannot be displayed.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val context: Context = activity
        // Built with the permission hint as its message, a confirm button, no cancel text and
        // setCancelable(false). This leaves the confirm button as the dialog's intended exit.
        MessageDialog.Builder(context)
            .setTitle(R.string.common_permission_alert)
            .setMessage(getPermissionHint(context, permissions))
            .setConfirm(R.string.common_permission_goto)
            .setCancel(null)
            .setCancelable(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    // Opens the permission settings page for the same list that was denied, using
                    // the activity captured above rather than looking up the top activity again.
                    XXPermissions.startPermissionActivity(activity, permissions)
                }
            })
            .show()
    }

    /**
     * 获取权限提示
     */
    protected fun getPermissionHint(context: Context, permissions: List<String>): String {
        // An empty list gets the generic fail_2 text, the same result as a list whose permissions
        // are all unrecognized.
        if (permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2)
        }
        // Ordered and without duplicates: each branch adds its string only if it is absent, so the
        // dialog lists groups in the order they were first met.
        val messageList: MutableList<String> = ArrayList()
        for (permission in permissions) {
            val message: String
            // Every branch resolves one display string, adds it once and continues with the next
            // permission; any permission string not listed here falls to else and adds nothing.
            when (permission) {
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR" -> {
                    message = context.getString(R.string.common_permission_calendar)
                    // READ_CALENDAR and WRITE_CALENDAR map to the same string, so a request
                    // holding both yields a single calendar entry.
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.CAMERA" -> {
                    message = context.getString(R.string.common_permission_camera)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS" -> {
                    message = context.getString(R.string.common_permission_contacts)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.USE_SIP", "android.permission.READ_PHONE_NUMBERS", "android.permission.ANSWER_PHONE_CALLS", "com.android.voicemail.permission.ADD_VOICEMAIL" -> {
                    message = context.getString(R.string.common_permission_phone)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.PROCESS_OUTGOING_CALLS" -> {
                    // Below Android Q (API 29), call-log permissions reuse the phone text. On API
                    // 28, [READ_PHONE_STATE, READ_CALL_LOG] therefore gives one phone entry. From
                    // API 29 the same list gives a phone entry and a call-log entry.
                    message = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        context.getString(R.string.common_permission_phone)
                    } else {
                        context.getString(R.string.common_permission_call_log)
                    }
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.BODY_SENSORS" -> {
                    message = context.getString(R.string.common_permission_sensors)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.ACTIVITY_RECOGNITION" -> {
                    message = context.getString(R.string.common_permission_activity_recognition)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_MMS", "android.permission.RECEIVE_WAP_PUSH" -> {
                    message = context.getString(R.string.common_permission_sms)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.REQUEST_INSTALL_PACKAGES" -> {
                    message = context.getString(R.string.common_permission_install)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.SYSTEM_ALERT_WINDOW" -> {
                    // 弹窗权限（上层显示）
                    message = context.getString(R.string.common_permission_window)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.WRITE_SETTINGS" -> {
                    // 系统设置权限
                    message = context.getString(R.string.common_permission_setting)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.NOTIFICATION_SERVICE" -> {
                    // 通知栏权限
                    message = context.getString(R.string.common_permission_notification)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" -> if (permissions.contains("android.permission.ACCESS_FINE_LOCATION") || permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                    // Checks the whole list, not the current item. If fine or coarse location is
                    // present, all three location permissions collapse into one general location
                    // entry; [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gives just that
                    // one entry.
                    message = context.getString(R.string.common_permission_location)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                } else {
                    // Reached only when background location is denied with neither fine nor coarse
                    // location in the list, giving the background-specific text instead.
                    message = context.getString(R.string.common_permission_location_background)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.MANAGE_EXTERNAL_STORAGE" -> {
                    message = context.getString(R.string.common_permission_storage)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                "android.permission.RECORD_AUDIO" -> {
                    message = context.getString(R.string.common_permission_microphone)
                    if (!messageList.contains(message)) {
                        messageList.add(message)
                    }
                    continue
                }

                else -> continue
            }
        }
        // If no permission matched a known group, the generic fail_2 text is returned instead of
        // an empty list inside the fail_3 template.
        if (messageList.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2)
        }

        // 拼接成完整的权限提示文案
        val stringBuilder = StringBuilder()
        // Joins the names with "、" only between items, so [camera, microphone] becomes
        // "camera、microphone" with no leading separator.
        for (message in messageList) {
            if (stringBuilder.isEmpty()) {
                stringBuilder.append(message)
            } else {
                stringBuilder.append("、").append(message)
            }
        }
        // A trailing space is appended to the joined names before they are formatted into the
        // fail_3 template.
        return context.getString(R.string.common_permission_fail_3, stringBuilder.append(" ").toString())
    }
}
