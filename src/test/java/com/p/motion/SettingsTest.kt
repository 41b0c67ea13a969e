/*
 * Drives the settings screen and the screens it opens as a registered member would, and checks
 * what they show, start, schedule and post against the test backend that AppRunner runs. Most
 * tests begin with settings(), which registers a phone number of that test's own, so each works
 * with a fresh account. The shared helpers supply the taps, the typed fields, the SMS codes and
 * next(), which waits for the next started activity. Tests that make backend paths fail, or that
 * change the release the backend offers, undo it in a finally block with backend.fail() or
 * release(1, false), so a failed assertion cannot leave the next test facing an outage or a newer
 * version.
 */
package com.p.motion

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.widget.layout.SettingBar
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.ui.activity.common.FeedbackActivity
import com.p.motion.ui.activity.setting.AboutUsActivity
import com.p.motion.ui.activity.setting.ChangePasswordActivity
import com.p.motion.ui.activity.setting.EditProfileActivity
import com.p.motion.ui.activity.setting.FixPhoneNumActivity
import com.p.motion.ui.activity.setting.HelpActivity
import com.p.motion.ui.activity.setting.SettingsActivity
import com.p.motion.ui.activity.setting.TextActivity
import com.p.motion.utils.TrainPushReceiver
import com.p.motion.utils.TrainPushUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * next() on the register screen waits for registration to start its follow-up screen, so the
     * account exists before settings opens. The intent it returns is dropped, which also takes it
     * off the queue that later next() calls read from.
     */
    private fun settings(phone: String): Activity {
        register(phone, "secret1").next()
        return AppRunner.start(Intent(context, SettingsActivity::class.java))
    }

    /**
     * Only for use after settings(): the screen opens while the member that settings() registered
     * is logged in.
     */
    private fun <T : Activity> open(clazz: Class<T>) = AppRunner.start(Intent(context, clazz))

    @Test
    fun menuShowsTheMaskedPhoneAndOpensEachRow() {
        val screen = settings("13800000101")
        // The row keeps the first three and the last three digits and puts five asterisks between
        // them, so 13800000101 becomes 138*****101.
        assertEquals("138*****101", screen.findViewById<SettingBar>(R.id.sb_setting_phone).rightText.toString())
        // Each row is tapped in turn on the same screen. A row that starts nothing makes next()
        // return null once its wait gives up, and the class-name check then fails.
        mapOf(R.id.sb_infor to EditProfileActivity::class.java, R.id.sb_setting_phone to FixPhoneNumActivity::class.java,
            R.id.sb_setting_password to ChangePasswordActivity::class.java, R.id.sb_setting_about to AboutUsActivity::class.java,
            R.id.sb_feedback to FeedbackActivity::class.java, R.id.sb_setting_help to HelpActivity::class.java
        ).forEach { (row, target) ->
            screen.click(row)
            assertEquals(target.name, screen.next()?.component?.className)
        }
    }

    @Test
    fun reminderSwitchedOnSchedulesTheAlarmWhoseNotificationOpensTheApp() {
        val screen = settings("13800000102")
        screen.click(R.id.sb_setting_switch)
        assertTrue(TrainPushUtils.isEnable())
        // Switching on has to store the enabled flag and also schedule an alarm with the shadow
        // AlarmManager.
        assertNotNull(shadowOf(context.getSystemService(android.app.AlarmManager::class.java)).peekNextScheduledAlarm())
        // The receiver is called directly with a null intent rather than by firing the alarm.
        // single() fails on zero notifications as well as on more than one.
        TrainPushReceiver().onReceive(context, null)
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun reminderWithoutNotificationPermissionSavesNothing() {
        val screen = settings("13800000103")
        // Notifications are turned off before the tap, so the switch has to toast the string it
        // needs and leave the flag off.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        screen.click(R.id.sb_setting_switch)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.train_push_need_notification)))
        assertFalse(TrainPushUtils.isEnable())
    }

    @Test
    fun notificationRowSaysWhetherNotificationsAreOn() {
        val screen = settings("13800000112")
        screen.click(R.id.sb_notification)
        // Notifications are left as Robolectric starts them, so the row toasts the open-tip
        // string.
        assertEquals(context.getString(R.string.train_push_open_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        settings("13800000104")
        val screen = open(ChangePasswordActivity::class.java)
        // Here the phone field is etPhone, so only the phone id is passed and the send button and
        // code field keep their defaults.
        screen.enterCode("13800000104", R.id.etPhone)
        screen.type(R.id.et_register_pwd, "secret9")
        screen.type(R.id.et_register_again, "secret9")
        screen.click(R.id.tvBtn)
        assertTrue(toastShown("修改密码成功"))
        val login = passwordLogin("13800000104", "secret9")
        // The new password is accepted only if the password tab's login goes on to start
        // HomeActivity.
        assertEquals(com.p.motion.ui.activity.common.HomeActivity::class.java.name, login.next()?.component?.className)
    }

    @Test
    fun changePhoneNeedsBothCodes() {
        settings("13800000105")
        val screen = open(FixPhoneNumActivity::class.java)
        // The old number gets its code in the first row and the new number in the second; the
        // submit needs both.
        screen.enterCode("13800000105", R.id.etPhone1, R.id.tv_send_code1, R.id.etCode1)
        screen.enterCode("13800000106", R.id.etPhone2, R.id.tv_send_code2, R.id.etCode2)
        screen.click(R.id.tvBtn)
        // The latest toast is still the code-sent one from the second enterCode until the submit
        // is answered, so the wait is for the toast to change.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != "发送成功" })
        assertEquals("手机号修改成功，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverFaultsAndARefusedNumberLeaveTheSettingsScreensUp() {
        settings("13800000113")
        // Filled in but not submitted, so that its submit runs during the outage below.
        val password = open(ChangePasswordActivity::class.java).apply {
            enterCode("13800000113", R.id.etPhone)
            type(R.id.et_register_pwd, "secret9")
            type(R.id.et_register_again, "secret9")
        }
        val phone = open(FixPhoneNumActivity::class.java)
        // The server refuses a number that isn't a mobile one: no code is sent and no countdown starts.
        phone.type(R.id.etPhone2, "23800000114")
        // A number beginning with 2 is refused by the server.
        phone.click(R.id.tv_send_code2)
        phone.enterCode("13800000113", R.id.etPhone1, R.id.tv_send_code1, R.id.etCode1)
        // A running countdown shows text ending in "s", so the refused number must leave the
        // second send button without one.
        assertFalse(phone.findViewById<TextView>(R.id.tv_send_code2).text.endsWith("s"))
        phone.enterCode("13800000114", R.id.etPhone2, R.id.tv_send_code2, R.id.etCode2)
        try {
            // Every request to one of these paths fails until backend.fail() is called with no
            // paths.
            backend.fail("member/sendsms", "member/forget_password", "member/update_phone", "member/version", "member/word_index")
            // About us and help are opened during the outage, so their own loading requests fail
            // as well.
            val screens = listOf(password, phone, open(AboutUsActivity::class.java), open(HelpActivity::class.java))
            password.click(R.id.tvBtn)
            password.click(R.id.tv_send_code)
            phone.click(R.id.tv_send_code1)
            phone.click(R.id.tvBtn)
            screens[2].click(R.id.sbYinSi)
            // Of the toasts the failed calls produce, the one awaited is the
            // incomplete-information message.
            assertTrue(toastShown("信息不完善，请重新填写"))
            // A condition that never holds runs the loopers for the whole wait, so late failure
            // callbacks land before the checks below.
            waitFor { false }
            // A screen has kept up only if it is not finishing and has started nothing.
            screens.forEach { assertFalse(it.isFinishing); assertEquals(null, shadowOf(it).nextStartedActivity) }
        } finally {
            backend.fail()
        }
    }

    @Test
    fun manualUpdateCheckSaysUpToDate() {
        val screen = settings("13800000107")
        // With the release left as the other tests restore it (version 1, not forced), the manual
        // check finds nothing newer.
        screen.click(R.id.sb_setting_update)
        assertTrue(toastShown("当前已是最新版本"))
    }

    @Test
    fun aboutUsShowsTheTextsAndOpensALegalText() {
        settings("13800000108")
        val screen = open(AboutUsActivity::class.java)
        // The texts arrive from the backend, so the wait is for the WeChat row's right text to be
        // filled.
        assertTrue(waitFor { screen.findViewById<SettingBar>(R.id.sbServiceWechat).rightText.isNotEmpty() })
        screen.click(R.id.sbYinSi)
        val text = screen.next()!!
        assertEquals(TextActivity::class.java.name, text.component?.className)
        val legal = AppRunner.start(text)
        // The legal text screen loads its content from the intent that about us built.
        assertTrue(legal.findViewById<TextView>(R.id.tvContent).text.isNotEmpty())
    }

    @Test
    fun helpListsTheQuestions() {
        settings("13800000109")
        val screen = open(HelpActivity::class.java)
        assertTrue(waitFor { (screen.findViewById<RecyclerView>(R.id.rcv_help).adapter?.itemCount ?: 0) > 0 })
    }

    @Test
    fun feedbackIsRefusedWhenEmptyAndSentWithAScreenshot() {
        settings("13800000110")
        val screen = open(FeedbackActivity::class.java)
        // The check for empty content comes before any upload, so this toast appears at once.
        screen.click(R.id.tvBtn)
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast())
        // The add cell opens PictureSelector's gallery; the person picks a screenshot there.
        val grid = screen.findViewById<RecyclerView>(R.id.rv1)
        // A three-byte file in the cache is what the picker hands back.
        val shot = java.io.File(context.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Taps the add cell at [addCell] and then calls PictureSelector's result listener directly
        // with the file, as the gallery would. It waits until the latest dialog is no longer
        // showing, so the pick has been handled before the test goes on.
        fun pickShot(addCell: Int) {
            clearPickerTapGuard()
            grid.findViewHolderForAdapterPosition(addCell)!!.itemView.performClick()
            val picked = com.luck.picture.lib.entity.LocalMedia().apply { path = shot.path; realPath = shot.path }
            com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
            assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == false })
        }
        screen.findViewById<EditText>(R.id.et1).setText("训练结束后能否显示心率")
        // In an outage the upload and the sending fail, and the screen stays.
        AppRunner.backend.fail("index/upload", "member/add_view")
        try {
            pickShot(0)
            screen.click(R.id.tvBtn)
            // The waitFor has to give up with the screen still open.
            assertFalse(waitFor { screen.isFinishing })
        } finally {
            AppRunner.backend.fail()
        }
        // After the first pick the add cell sits at position 1.
        pickShot(1)
        assertEquals(2, grid.adapter!!.itemCount)
        screen.click(R.id.tvBtn)
        assertTrue(waitFor { screen.isFinishing })
    }

    @Test
    fun optionalUpdateDownloadsButRefusesAPackageNotSignedLikeTheApp() {
        val screen = settings("13800000111")
        // Offers version 2 as an optional update. The installed app carries no signature here, so
        // the downloaded package cannot match it.
        AppRunner.backend.release(2, false)
        try {
            screen.click(R.id.sb_setting_update)
            assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            // The later button is shown only for an optional update.
            assertTrue(dialog.findViewById<View>(R.id.btn_update_later).isShown)
            dialog.findViewById<View>(R.id.btn_update_now).performClick()
            assertTrue(toastShown(context.getString(R.string.update_download_failed)))
        } finally {
            AppRunner.backend.release(1, false)
        }
    }

    @Test
    fun updateSignedLikeTheAppOpensTheInstaller() {
        val screen = settings("13800000113")
        // The host's part: the installed app and the downloaded package carry the same signature.
        val packages = shadowOf(context.packageManager)
        val signature = android.content.pm.Signature("0102030405")
        packages.getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(signature)
        val apk = java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "solnonex_update.apk")
        packages.setPackageArchiveInfo(apk.absolutePath, android.content.pm.PackageInfo().apply {
            packageName = context.packageName
            signatures = arrayOf(signature)
        })
        // Without this grant the app could not ask to install packages.
        packages.setCanRequestPackageInstalls(true)
        AppRunner.backend.release(2, false)
        try {
            screen.click(R.id.sb_setting_update)
            assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update_now).performClick()
            // The installer is opened with ACTION_VIEW and the APK MIME type, and a non-empty file
            // shows the download wrote bytes.
            val install = screen.next()!!
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertTrue(apk.length() > 0)
        } finally {
            AppRunner.backend.release(1, false)
        }
    }

    @Test
    fun forcedUpdateBlocksTheStart() {
        // Offers version 2 as a forced update before the app is launched.
        AppRunner.backend.release(2, true)
        try {
            val screen = AppRunner.launch()
            // A forced update keeps the launch on SplashActivity.
            assertEquals(com.p.motion.ui.activity.common.SplashActivity::class.java, screen.javaClass)
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            // The later button is hidden, so the dialog cannot be passed by.
            assertFalse(dialog.findViewById<View>(R.id.btn_update_later).isShown)
        } finally {
            AppRunner.backend.release(1, false)
        }
    }
}
