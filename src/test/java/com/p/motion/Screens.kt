package com.p.motion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.luck.picture.lib.utils.DoubleUtils
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.ui.adapter.home.AllProposalsAdapter
import com.p.motion.ui.activity.login.RegisterActivity
import com.p.motion.utils.MMKVUtils
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What a person does on the app's screens, for the tests. */
private val context get() = RuntimeEnvironment.getApplication()

/** The home shell keeps its four tabs' views, some with the same ids: [id] is looked up on the tab shown first. */
fun <V : View> Activity.view(id: Int): V {
    val pager = findViewById<ViewPager?>(R.id.vp_home_pager)
    return (pager?.adapter as? FragmentPagerAdapter<*>)?.getItem(pager.currentItem)?.view?.findViewById(id) ?: findViewById(id)
}

/** Taps the home shell's tab [index] (0 training, 1 news, 2 community, 3 me). */
fun Activity.tab(index: Int) {
    val navigation = findViewById<RecyclerView>(R.id.rv_home_navigation)
    navigation.measure(0, 0)
    navigation.layout(0, 0, 1080, 200)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    navigation.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
}

fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

/** A person's tap: a moment after the last one, so the screens' double-tap guard lets it through. */
fun Activity.click(id: Int): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    return view<View>(id).performClick()
}

fun Activity.next(): Intent? {
    var next: Intent? = null
    waitFor { shadowOf(this).nextStartedActivity?.also { next = it } != null }
    return next
}

/** PictureSelector keeps its last tap time in a static across tests, while each test's clock starts again: a fresh
 *  process has it at 0, so a picker opened in a later test is not taken for a double tap. */
fun clearPickerTapGuard() = DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)

fun toastShown(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

fun loginScreen(): Activity {
    MMKVUtils.putBoolean("isFirst", false)
    return AppRunner.start(Intent(context, LoginActivity::class.java))
}

/** Asks for a code on the screen and types the code the backend "texted". */
fun Activity.enterCode(phone: String, phoneId: Int, sendId: Int = R.id.tv_send_code, codeId: Int = R.id.et_verification_code) {
    type(phoneId, phone)
    ShadowToast.reset()
    click(sendId)
    assertTrue(toastShown("发送成功"))
    type(codeId, backend.smsCode(phone))
}

fun register(phone: String, password: String): Activity {
    val screen = AppRunner.start(Intent(context, RegisterActivity::class.java))
    screen.enterCode(phone, R.id.et_register_phone)
    screen.type(R.id.et_register_pwd, password)
    screen.type(R.id.et_register_again, password)
    screen.findViewById<CheckBox>(R.id.cb).isChecked = true
    screen.click(R.id.btn_register)
    return screen
}

fun View.findViewWithText(text: String): View =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

/** The login screen after a tap on its login button, with the agreement ticked. */
fun Activity.logIn(): Activity {
    findViewById<CheckBox>(R.id.cb).isChecked = true
    click(R.id.btn_login)
    return this
}

/** Logs in with an SMS code on the login screen. */
fun smsLogin(phone: String): Activity = loginScreen().apply { enterCode(phone, R.id.et_login_phone) }.logIn()

/** Logs in with a password on the login screen's password tab. */
fun passwordLogin(phone: String, password: String): Activity = loginScreen().apply {
    click(R.id.tv_sms_login)
    type(R.id.et_sms_phone, phone)
    type(R.id.et_sms_code, password)
}.logIn()

/** A person's tap on a view without an id of its own (a list row). */
fun tap(view: View): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    return view.performClick()
}

/** Row [position] of a list, laid out as on a phone. */
fun RecyclerView.item(position: Int): View {
    measure(0, 0)
    layout(0, 0, 1080, 2000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Home → all programmes → picks [title] → the lesson list the dashboard shows. */
fun chooseProgramme(home: Activity, title: String): RecyclerView {
    home.click(R.id.ll_proposals)
    val request = home.next()!!
    val proposals = AppRunner.start(request)
    val list = proposals.findViewById<RecyclerView>(R.id.rcv_all_proposals)
    assertTrue(waitFor { (list.adapter?.itemCount ?: 0) > 0 })
    tap(list.item((list.adapter as AllProposalsAdapter).getData().indexOfFirst { it.title == title }))
    assertTrue(proposals.isFinishing)
    shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null)
    return home.view(R.id.rcv_primary)
}
