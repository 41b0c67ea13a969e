/*
 * Runs the settings screen: it shows the bound phone number with its middle masked, manages a
 * training-reminder switch and time, and sends taps on each row to other screens or to logout and
 * account-removal flows. Reminder settings go through TrainPushUtils as the local store. They are
 * read there first, then replaced by the server's copy, and every change is written locally before
 * it is posted to SolnoNexApi. initView wires the listeners and registers the receiver that
 * onDestroy unregisters, and initData then fills the views. The switch state and the time row's
 * enabled state and alpha are kept in step by the same rule in every path: enabled gives 1.0,
 * disabled gives 0.4.
 */
package com.p.motion.ui.activity.setting

import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.SettingBar
import com.hjq.widget.view.SwitchButton
import com.lxj.xpopup.XPopup
import com.p.motion.R
import com.p.motion.aop.SingleClick
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.TrainPushBean
import com.p.motion.ui.activity.common.FeedbackActivity
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.TrainPushUtils
import com.p.motion.utils.VersionChecker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class SettingsActivity : AppActivity(), SwitchButton.OnCheckedChangeListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    /**
     * The views are looked up lazily and are nullable, but initData dereferences this one with !!,
     * so the layout must contain sb_setting_phone.
     */
    private val phoneView: SettingBar? by lazy {
        findViewById(R.id.sb_setting_phone)
    }

    private val passwordView: SettingBar? by lazy {
        findViewById(R.id.sb_setting_password)
    }

    private val autoSwitchView: SwitchButton? by lazy {
        findViewById(R.id.sb_setting_switch)
    }

    private val trainPushTimeView: SettingBar? by lazy {
        findViewById(R.id.sb_train_push_time)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initView() {
        // Switch changes arrive in onCheckedChanged, which is where permission is checked and the
        // setting saved.
        autoSwitchView?.setOnCheckedChangeListener(this@SettingsActivity)
        setOnClickListener(
            R.id.sb_infor,
            R.id.sb_setting_update,
            R.id.sb_setting_phone,
            R.id.sb_setting_password,
            R.id.sb_notification,
            R.id.sb_setting_about,
            R.id.sb_feedback,
            R.id.sb_setting_help,
            R.id.btn_logout,
            R.id.sb_zhuxiao,
            R.id.sb_train_push_time
        )

        // The receiver registered here must be released in onDestroy, which uses the same
        // notificationPermissionReceiver instance.
        val filter = IntentFilter().apply {
            addAction("android.app.action.NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED")
        }
        registerReceiver(notificationPermissionReceiver, filter)
        autoSwitchView?.setOnClickListener {
            // A tap inverts the current state, and a null view counts as unchecked: unchecked
            // becomes setChecked(true, true).
            val isOn = !(autoSwitchView?.isChecked ?: false)
            autoSwitchView?.setChecked(isOn, true)
        }
    }

    override fun initData() {
        // A null from MMKV collapses to an empty string, so the single isNotEmpty check covers
        // both cases.
        val phone = MMKVUtils.getString("phone", "") ?: ""

        phoneView!!.setRightText(
            if (phone.isNotEmpty()) {
                obfuscatePhoneNumber(phone)
            } else {
                // With no phone stored, the right text shows a guest label when is_guest is true
                // and an unbound label otherwise.
                if (MMKVUtils.getBoolean("is_guest", false)) "游客账号" else "未绑定"
            }
        )

        initTrainPush()
    }

    /**
     * Stored values are applied first so the screen shows something at once, and the server
     * request started afterwards may overwrite them.
     */
    private fun initTrainPush() {
        val enable = TrainPushUtils.isEnable()
        val time = TrainPushUtils.getTime()

        autoSwitchView?.setChecked(enable)
        trainPushTimeView?.setRightText(time)
        trainPushTimeView?.isEnabled = enable
        // A disabled time row is dimmed to 0.4 and cannot be clicked; onCheckedChanged applies the
        // same rule.
        trainPushTimeView?.alpha = if (enable) 1.0f else 0.4f

        syncTrainPushFromServer()
    }


    /**
     * This does nothing without a uid. Otherwise it asks for the member's reminder settings and
     * applies them only when the body is present, code is 200 and data is not null; every other
     * response is ignored and a failure is only logged.
     */
    private fun syncTrainPushFromServer() {
        try {
            val userId = MMKVUtils.getString("uid", "")
            if (userId.isNullOrEmpty()) return

            val postData = HashMap<String, Any>()
            postData["member_id"] = userId

            BackstageServiceCreator.create(SolnoNexApi::class.java)
                .trainPushGet(postData)
                .enqueue(object : Callback<TrainPushBean> {
                    override fun onResponse(call: Call<TrainPushBean>, response: Response<TrainPushBean>) {
                        val result = response.body() ?: return
                        if (result.code != 200) return

                        val data = result.data ?: return
                        // The server encodes the switch as an integer, and only 1 means on.
                        val enable = data.enable == 1
                        val time = data.time

                        // The result is saved before the views change, so later calls to
                        // TrainPushUtils.isEnable, as in pickTrainPushTime, agree with the server.
                        TrainPushUtils.saveSetting(this@SettingsActivity, enable, time)

                        autoSwitchView?.setChecked(enable)
                        trainPushTimeView?.setRightText(time)
                        trainPushTimeView?.isEnabled = enable
                        trainPushTimeView?.alpha = if (enable) 1.0f else 0.4f
                    }

                    override fun onFailure(call: Call<TrainPushBean>, t: Throwable) {
                        LogUtil.e("拉取推送设置失败：$t")
                    }
                })
        } catch (e: Exception) {
            // Exceptions thrown while building or enqueueing the request are logged and not
            // rethrown.
            LogUtil.e("syncTrainPushFromServer 异常：${e.message}")
        }
    }

    private fun saveTrainPush(enable: Boolean, time: String) {
        // The local save happens even when there is no uid, so the setting still works without a
        // logged-in member.
        TrainPushUtils.saveSetting(this, enable, time)

        try {
            val userId = MMKVUtils.getString("uid", "")
            if (userId.isNullOrEmpty()) return

            val postData = HashMap<String, Any>()
            postData["member_id"] = userId
            // This posts enable as 1 or 0, the same encoding syncTrainPushFromServer reads back.
            postData["enable"] = if (enable) 1 else 0
            postData["time"] = time

            BackstageServiceCreator.create(SolnoNexApi::class.java)
                .trainPushSetting(postData)
                .enqueue(object : Callback<TrainPushBean> {
                    override fun onResponse(call: Call<TrainPushBean>, response: Response<TrainPushBean>) {
                        // onResponse logs this message for every response; it does not look at the
                        // status code or the body.
                        LogUtil.e("推送设置已同步到服务端")
                    }

                    override fun onFailure(call: Call<TrainPushBean>, t: Throwable) {
                        LogUtil.e("推送设置同步失败：$t")
                    }
                })
        } catch (e: Exception) {
            LogUtil.e("saveTrainPush 异常：${e.message}")
        }
    }

    private fun pickTrainPushTime() {
        // The picker opens only while reminders are enabled in local storage.
        if (!TrainPushUtils.isEnable()) {
            toast(getString(R.string.train_push_open_tip))
            return
        }

        val timeText = TrainPushUtils.getTime()
        // The stored text is parsed as "H:m", and missing or non-numeric parts fall back to 20 and
        // 0: "" gives 20:00 and "7:30" gives 7 and 30.
        val hour = timeText.split(":").getOrNull(0)?.toIntOrNull() ?: 20
        val minute = timeText.split(":").getOrNull(1)?.toIntOrNull() ?: 0

        // The final true shows the picker in 24-hour mode.
        TimePickerDialog(
            this,
            { _, selectedHour, selectedMinute ->
                val selectedTime = String.format("%02d:%02d", selectedHour, selectedMinute)
                trainPushTimeView?.setRightText(selectedTime)
                // enable is always true here, because this callback is reachable only when
                // isEnable passed.
                saveTrainPush(true, selectedTime)
                toast(getString(R.string.train_push_saved))
            },
            hour,
            minute,
            true
        ).show()
    }




    // Masks every character except the first three and the last three.
    fun obfuscatePhoneNumber(phoneNumber: String): String {
        // Strings of six characters or fewer come back unchanged; "12345678901" becomes
        // "123*****901".
        return phoneNumber.mapIndexed { index, char ->
            if (index < 3 || index >= phoneNumber.length - 3) char else '*'
        }.joinToString("")
    }

    @SingleClick
    override fun onClick(view: View) {
        // Each id was registered in initView, and any unlisted id does nothing.
        when (view.id) {
            R.id.sb_infor -> {
                EditProfileActivity.start(this)
            }

            R.id.btn_logout -> {
                // clearAll also removes uid and phone, so later server syncs are skipped until the
                // user logs in again; finish keeps Back from returning here.
                MMKVUtils.clearAll()
                LoginActivity.start(this)
                finish()
            }

            R.id.sb_notification -> {
                LogUtil.e("通知权限：" + checkNotificationPermission())

                // Without notification permission the user is sent to system settings; with it,
                // only a tip is shown.
                if (!checkNotificationPermission()) {
                    toast(getString(R.string.train_push_need_notification))
                    openNotificationSettings()
                } else {
                    toast(getString(R.string.train_push_open_tip))
                }
            }

            R.id.sb_setting_phone -> {
                startActivity(Intent(getContext(), FixPhoneNumActivity::class.java))
            }

            R.id.sb_setting_password -> {
                ChangePasswordActivity.start(this)
            }

            R.id.sb_setting_update -> {
                getVersionData()
            }

            R.id.sb_setting_about -> {
                startActivity(Intent(getContext(), AboutUsActivity::class.java))
            }

            R.id.sb_feedback -> {
                startActivity(Intent(getContext(), FeedbackActivity::class.java))
            }

            R.id.sb_setting_help -> {
                HelpActivity.start(this)
            }

            R.id.sb_train_push_time -> {
                pickTrainPushTime()
            }

            R.id.sb_zhuxiao -> {
                // The confirm dialog cannot be dismissed with Back or an outside tap. Confirming
                // clears local data and returns to login exactly as logout does, with no request
                // made in this block.
                XPopup.Builder(getContext())
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isClickThrough(false)
                    .asConfirm("提示", "是否注销此账号") {
                        toast("7天内将注销成功")
                        MMKVUtils.clearAll()
                        LoginActivity.start(this)
                        finish()
                    }
                    .show()
            }
        }
    }

    private fun getVersionData() {
        VersionChecker.checkAndShow(this, true)
    }

    private fun openNotificationSettings() {
        // On API 26 and later, this targets the settings page of the "miscellaneous" channel when
        // it exists and otherwise the app's notification page. The chosen Intent is assigned to
        // the activity's intent property.
        intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = getSystemService(NotificationManager::class.java)
                .getNotificationChannel("miscellaneous")
            if (channel != null) {
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    putExtra(Settings.EXTRA_CHANNEL_ID, channel.id)
                }
            } else {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
            }
        } else {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
        }
        // resolveActivity returning null means no installed activity handles the Intent, so a
        // toast is shown instead of starting it.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            ToastUtils.show("无法打开通知设置")
        }
    }

    private fun checkNotificationPermission(): Boolean {
        val compatManager = NotificationManagerCompat.from(this@SettingsActivity)
        // This reports whether the app's notifications are enabled at all, not the state of any
        // single channel.
        return compatManager.areNotificationsEnabled()
    }

    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        if (button == autoSwitchView) {
            // Turning the switch on without permission opens settings and forces it back off with
            // a second argument of false. It also dims the time row and saves nothing. Turning it
            // off, or on with permission, saves the currently stored time.
            if (checked && !checkNotificationPermission()) {
                toast(getString(R.string.train_push_need_notification))
                openNotificationSettings()
                button.setChecked(false, false)
                trainPushTimeView?.isEnabled = false
                trainPushTimeView?.alpha = 0.4f
                return
            }

            saveTrainPush(checked, TrainPushUtils.getTime())
            trainPushTimeView?.isEnabled = checked
            trainPushTimeView?.alpha = if (checked) 1.0f else 0.4f
        }
    }

    override fun onResume() {
        super.onResume()
        // This only logs the permission state after the user returns, for example from
        // notification settings; the switch is not updated.
        LogUtil.e("通知权限：" + checkNotificationPermission())
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registerReceiver call in initView.
        unregisterReceiver(notificationPermissionReceiver)
    }

    class NotificationPermissionReceiver : BroadcastReceiver() {
        /**
         * This only writes a log line for the registered action; it changes no setting or view.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "android.app.action.NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED") {
                val isGranted = Settings.canDrawOverlays(context!!)
                LogUtil.e("Notification permission changed: $isGranted")
            }
        }
    }

    private val notificationPermissionReceiver = NotificationPermissionReceiver()
}
