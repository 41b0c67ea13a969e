/*
 * Robolectric tests of the account flows, driven through the app's own screens against the backend
 * held by AppRunner. The flows covered are the first-launch privacy popup, SMS and password login,
 * registration with a gender choice, password reset, guest login, server faults, being logged out
 * by a login elsewhere, logout, and account cancellation. Results are judged by the activity a
 * screen starts next and by the MMKVUtils keys phone, token, uid, is_guest, isFirst and
 * login_device_id. Every test that registers uses its own phone number. Several tests clear
 * MMKVUtils after registering, so the login that follows must write the stored login itself.
 */
package com.p.motion

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.other.CrashHandler
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.login.ForgetActivity
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.ui.activity.login.RegisterActivity
import com.p.motion.ui.activity.setting.GenderSelectionActivity
import com.p.motion.ui.activity.setting.SettingsActivity
import com.p.motion.utils.DeviceUtils
import com.p.motion.utils.MMKVUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * A login counts as done only when the screen started HomeActivity and stored the phone plus a
     * token and uid that are neither null nor empty. Reading with an empty default makes a missing
     * key fail the same way an empty one does.
     */
    private fun assertLoggedIn(screen: Activity, phone: String) {
        assertEquals(HomeActivity::class.java.name, screen.next()?.component?.className)
        assertEquals(phone, MMKVUtils.getString("phone", null))
        assertFalse(MMKVUtils.getString("token", "").isNullOrEmpty())
        assertFalse(MMKVUtils.getString("uid", "").isNullOrEmpty())
    }

    @Test
    fun privacyPopupAcceptStoresFlagAndRunsInitPermissions() {
        val login = AppRunner.launch()
        val popup = ShadowDialog.getLatestDialog()
        // Clicking the btn_cancel view is what the assertions below tie to acceptance: afterwards
        // isFirst is false, the init step has installed CrashHandler, and the login screen stays
        // open.
        popup.findViewById<TextView>(R.id.btn_cancel).performClick()
        assertFalse(MMKVUtils.getBoolean("isFirst", true))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        assertFalse(login.isFinishing)
    }

    @Test
    fun privacyPopupRefuseClosesTheApp() {
        val login = AppRunner.launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_exit).performClick()
        assertTrue(login.isFinishing)
        // isFirst is read with a default of true, so this holds whether the key was never written
        // or still holds true.
        assertTrue(MMKVUtils.getBoolean("isFirst", true))
    }

    @Test
    fun smsCodeLoginStoresLoginAndOpensHome() {
        // The activity started after registration is read and dropped. clearAll then removes what
        // registration stored, so the checks below pass only if the SMS login writes phone, token
        // and uid on its own.
        register("13800000001", "secret1").next()
        MMKVUtils.clearAll()
        assertLoggedIn(smsLogin("13800000001"), "13800000001")
        assertEquals(DeviceUtils.getDeviceId(context), MMKVUtils.getString("login_device_id", null))
    }

    @Test
    fun wrongCodeAndMissingFieldsAreRefused() {
        val login = loginScreen()
        // The agreement box is ticked first, so that each refusal asserted below comes from a
        // missing or wrong field.
        login.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        login.click(R.id.btn_login)
        assertTrue(toastShown("请先获取验证码"))
        login.enterCode("13800000002", R.id.et_login_phone)
        // Picks a code that cannot match the one the backend issued: "000000", unless that is the
        // real code, in which case "111111".
        login.type(R.id.et_verification_code, "000000".takeIf { it != backend.smsCode("13800000002") } ?: "111111")
        login.click(R.id.btn_login)
        // The wait ends once the latest toast differs from the text compared here, meaning the
        // login request's answer has replaced the toast from sending the code.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != "发送成功" })
        assertEquals(null, shadowOf(login).nextStartedActivity)
        // In this mode only the phone is filled in before the login tap, so the toast asserted
        // next must come from the empty password.
        login.click(R.id.tv_sms_login)
        login.type(R.id.et_sms_phone, "13800000002")
        login.click(R.id.btn_login)
        assertTrue(toastShown("请输入密码"))
    }

    @Test
    fun registerThenChooseGenderOpensHome() {
        val screen = register("13800000003", "secret1")
        assertEquals(GenderSelectionActivity::class.java.name, screen.next()?.component?.className)
        // The intent recorded by next() is not run on its own, so the gender screen is built
        // explicitly with the same class.
        val gender = AppRunner.start(Intent(context, GenderSelectionActivity::class.java))
        gender.click(R.id.ll_woman)
        gender.click(R.id.btn_confirm)
        assertEquals(HomeActivity::class.java.name, gender.next()?.component?.className)
        assertEquals("13800000003", MMKVUtils.getString("phone", null))
    }

    @Test
    fun passwordLoginAndForgottenPassword() {
        register("13800000004", "secret1").next()
        // Resets the password to secret2 through the forget screen. Clearing the store afterwards
        // makes the old password secret1 the next thing tried.
        val forget = AppRunner.start(Intent(context, ForgetActivity::class.java))
        forget.enterCode("13800000004", R.id.et_register_phone)
        forget.type(R.id.et_register_pwd, "secret2")
        forget.type(R.id.et_register_again, "secret2")
        forget.click(R.id.btn_register)
        assertEquals(HomeActivity::class.java.name, forget.next()?.component?.className)
        MMKVUtils.clearAll()
        val login = passwordLogin("13800000004", "secret1")
        // Any non-empty toast counts as the refusal of the old password; the check below confirms
        // that nothing was started.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast()?.isNotEmpty() == true })
        assertEquals(null, shadowOf(login).nextStartedActivity)
        // In password mode this field takes the password, so the new one typed here must log in.
        login.type(R.id.et_sms_code, "secret2")
        login.click(R.id.btn_login)
        assertLoggedIn(login, "13800000004")
    }

    @Test
    fun serverFaultsOnCodesAndAccountRequestsLeaveTheScreensUp() {
        // The account is registered first, so every request below fails only through the injected
        // fault and not because the account is missing.
        register("13800000008", "secret1").next()
        val login = loginScreen().apply { enterCode("13800000008", R.id.et_login_phone) }
        val forms = listOf(RegisterActivity::class.java, ForgetActivity::class.java).map {
            AppRunner.start(Intent(context, it)).apply {
                enterCode("13800000008", R.id.et_register_phone)
                type(R.id.et_register_pwd, "secret1")
                type(R.id.et_register_again, "secret1")
                // The safe call skips the tick on a screen whose layout has no cb view.
                findViewById<CheckBox>(R.id.cb)?.isChecked = true
            }
        }
        val gender = AppRunner.start(Intent(context, GenderSelectionActivity::class.java))
        try {
            // The five endpoint paths passed here are made to fail. After that, each screen sends
            // its account request and its code request, and the gender screen sends its request.
            backend.fail("member/sendsms", "member/login", "member/reg", "member/forget_password", "member/set_sex")
            forms.forEach { it.click(R.id.btn_register) }
            login.logIn()
            (forms + login).forEach { it.click(R.id.tv_send_code) }
            gender.click(R.id.btn_confirm)
            // The common failure toast must appear, and the latest dialog must be hidden again
            // rather than left spinning.
            assertTrue(toastShown(context.getString(R.string.common_sub_failed)))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            // The result is ignored. This runs the looper for the whole wait, about five seconds,
            // so late answers land before the checks below.
            waitFor { false }
            (forms + login + gender).forEach { assertEquals(null, shadowOf(it).nextStartedActivity) }
            // showedToast searches every toast shown so far, not only the latest one.
            assertTrue(ShadowToast.showedToast("信息不完善，请重新填写"))
        } finally {
            // finally runs even when an assertion throws, so the fault set for this test is
            // replaced before the next test.
            backend.fail()
        }
    }

    @Test
    fun guestLoginOpensHome() {
        val login = loginScreen()
        login.click(R.id.tv_guest_login)
        // A guest login is judged like any login, but with an empty stored phone, and the is_guest
        // flag must also be set.
        assertLoggedIn(login.logIn(), "")
        assertTrue(MMKVUtils.getBoolean("is_guest", false))
    }

    @Test
    fun loginFromAnotherDeviceKicksThisOneOut() {
        register("13800000005", "secret1").next()
        MMKVUtils.clearAll()
        assertLoggedIn(smsLogin("13800000005"), "13800000005")
        // Home is opened while this device still holds a valid login, so it can react when that
        // login is replaced.
        val home = AppRunner.start(Intent(context, HomeActivity::class.java))
        // The same member logs in on another phone.
        OkHttpClient().newCall(Request.Builder().url(backend.url() + "member/sendsms")
            .post(FormBody.Builder().add("phone", "13800000005").build()).build()).execute().use { answer ->
            val vifity = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
                .getAsJsonObject("data").get("vifity_code").asString
            // The second login uses the vifity_code read from the sendsms answer, the code the
            // backend issued for this phone, and a device id different from this device's.
            OkHttpClient().newCall(Request.Builder().url(backend.url() + "member/login").post(FormBody.Builder()
                .add("phone", "13800000005").add("code", backend.smsCode("13800000005")).add("vifity_code", vifity)
                .add("device_id", "other-phone").add("device_name", "other").build()).build()).execute().close()
        }
        // Asks for the member's info through the app's own API client with the uid stored here.
        // The body's code of 401 shows that the server no longer accepts this device's login.
        val answer = BackstageServiceCreator.create(SolnoNexApi::class.java)
            .myInfo(mapOf("member_id" to MMKVUtils.getString("uid", "")!!)).execute()
        assertEquals(401, answer.body()!!.code)
        // Home must then start LoginActivity and drop the stored token.
        assertEquals(LoginActivity::class.java.name, home.next()?.component?.className)
        assertTrue(MMKVUtils.getString("token", "").isNullOrEmpty())
    }

    private fun loggedInSettings(phone: String): Activity {
        register(phone, "secret1").next()
        // Registering leaves a stored login, so the settings screen opens as a logged-in member.
        return AppRunner.start(Intent(context, SettingsActivity::class.java))
    }

    private fun assertLoggedOut(settings: Activity) {
        // A logout must send the settings screen to LoginActivity and leave both token and uid
        // null or empty.
        assertEquals(LoginActivity::class.java.name, settings.next()?.component?.className)
        assertTrue(MMKVUtils.getString("token", "").isNullOrEmpty())
        assertTrue(MMKVUtils.getString("uid", "").isNullOrEmpty())
    }

    @Test
    fun logoutClearsTheStoredLogin() {
        val settings = loggedInSettings("13800000006")
        settings.click(R.id.btn_logout)
        assertLoggedOut(settings)
    }

    @Test
    fun cancellingTheAccountAsksThenClearsTheStoredLogin() {
        val settings = loggedInSettings("13800000007")
        settings.click(R.id.sb_zhuxiao)
        // The confirm button is found by its text within the latest dialog's window, since it has
        // no id used here.
        val confirm = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确定")
        confirm.performClick()
        // The toast is compared exactly as the latest one, before the logged-out state is checked.
        assertEquals("7天内将注销成功", ShadowToast.getTextOfLatestToast())
        assertLoggedOut(settings)
    }
}
