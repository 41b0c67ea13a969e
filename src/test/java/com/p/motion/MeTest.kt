/*
 * Robolectric tests for the Me tab of the home shell and the screens it opens, run against the
 * backend that AppRunner serves. Each test registers a fresh phone number, which stores that
 * member's uid in MMKV. The api property then reads or changes the same member's server data
 * directly, so a test can compare it with what a screen shows. Screens are reached by tapping a
 * view and starting the intent that tap requested (open), and a reload is forced by switching tabs
 * (back). Failure cases pass paths to backend.fail inside try and call backend.fail() with no
 * paths in finally, so later tests get a working server again.
 */
package com.p.motion

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.ui.activity.my.MyBadgeActivity
import com.p.motion.ui.adapter.my.FollowAapter
import com.p.motion.ui.activity.my.MoreExerciseRecordActivity
import com.p.motion.ui.activity.setting.SettingsActivity
import com.p.motion.utils.MMKVUtils
import com.p.motion.wxapi.WXEntryActivity
import com.p.motion.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MeTest {

    /**
     * A getter, not a stored value: every use calls BackstageServiceCreator.create again and
     * returns a fresh service.
     */
    private val api get() = BackstageServiceCreator.create(SolnoNexApi::class.java)

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    private fun Activity.list(id: Int) = view<RecyclerView>(id)

    /**
     * Yields 0 while the adapter is still unset, so waitFor loops can poll a list before its
     * screen has filled it.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /**
     * MMKV "uid" belongs to whichever member registered last. A test that registers two members
     * must therefore read it between the registrations, as followsListUnfollowsAndFansListIsEmpty
     * does.
     */
    private fun uid() = MMKVUtils.getString("uid", "")!!

    /** Registers [phone], opens the home screen as registration does, and goes to the Me tab. */
    private fun me(phone: String): Activity {
        register(phone, "secret1").next()
        // Starts HomeActivity from the application context instead of going through the
        // registration screen's own navigation.
        val home = AppRunner.start(android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.p.motion.ui.activity.common.HomeActivity::class.java))
        // Tab index 3 is the Me tab; the other helpers and the tests rely on this index.
        home.tab(3)
        // Waits for the nickname to fill in, so the profile request has answered before any test
        // reads the tab.
        assertTrue(waitFor { home.text(R.id.tv_nickname).isNotEmpty() })
        return home
    }

    /** Leaves the Me tab and comes back, so it reloads. */
    private fun back(home: Activity) {
        // Switching to tab 0 and then back to tab 3 makes the Me tab load its data again. Tests
        // use this after changing server data through api.
        home.tab(0)
        home.tab(3)
    }

    /** Taps [id] on [from] and starts the screen it asks for. */
    private fun open(from: Activity, id: Int): Activity {
        from.click(id)
        // The !! turns a tap that requested no screen into an immediate NullPointerException,
        // instead of a later, less clear failure.
        return AppRunner.start(from.next()!!)
    }

    /** A new guest member, as a device without an account makes one. */
    private fun guest(device: String) = api.guestLogin(mapOf("device_id" to device, "device_name" to "t")).execute().body()!!.data.member_id.toInt()

    /** Lets the screens' answers come back (about a second), so a crash in one fails the test. */
    private fun settle() = repeat(10) { waitFor { true }; Thread.sleep(60) }

    /**
     * Taps the view with this text in the newest dialog. Tests call it right after tapping a field
     * that opens a picker dialog.
     */
    private fun okOnDialog() = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确定").performClick()

    @Test
    fun meTabShowsMyInfoAndClearsTheDotOnceMessagesAreRead() {
        // A fresh member has no follows and one unread welcome message, which this test relies on.
        val home = me("13900000001")
        val info = api.myInfo(mapOf("member_id" to uid())).execute().body()!!.data
        assertEquals(info.nick_name, home.text(R.id.tv_nickname))
        assertEquals("0", home.text(R.id.tv_follow))
        // The level label is "Lv" followed by the server's level number, e.g. level 1 shows "Lv1".
        assertEquals("Lv${info.level}", home.text(R.id.tv_level))
        assertTrue(waitFor { home.view<View>(R.id.v_message_dot).visibility == View.VISIBLE })
        val messages = open(home, R.id.iv_message)
        assertTrue(waitFor { messages.list(R.id.rcv_message).count() == 1 })
        val welcome = messages.list(R.id.rcv_message).item(0)
        // The welcome message is dated by the server on the day of registration, so it matches
        // LocalDate.now() unless the test runs across midnight.
        assertEquals(LocalDate.now().toString(), welcome.findViewById<TextView>(R.id.tv_date).text)
        // Renames the member through the API, so the new nickname at the next step proves the tab
        // has reloaded. The other fields are sent empty.
        api.updateMember(mapOf("member_id" to uid(), "nick_name" to "已读", "province" to "", "city" to "", "city_id" to "", "birthday" to "")).execute()
        back(home)
        assertTrue(waitFor { home.text(R.id.tv_nickname) == "已读" })
        // Checked only after the reload is proven: opening the message list has marked the
        // messages read, so the dot is gone.
        assertEquals(View.GONE, home.view<View>(R.id.v_message_dot).visibility)
    }

    @Test
    fun editProfileStartsFromMyInfoAndSaves() {
        val home = me("13900000002")
        val edit = open(home, R.id.iv_avatar)
        // The edit screen opens with the nickname field filled from the same profile the Me tab
        // shows.
        assertEquals(home.text(R.id.tv_nickname), edit.text(R.id.et_nick_name))
        edit.type(R.id.et_nick_name, "小明")
        // Each picker is opened and confirmed in turn, so the saved form includes a birth year and
        // a position.
        edit.click(R.id.sb_birth_year)
        okOnDialog()
        edit.click(R.id.sb_position)
        okOnDialog()
        // Clears earlier toasts, so toastShown can only match a toast raised by the save.
        ShadowToast.reset()
        tap(edit.window.decorView.findViewWithText("保存"))
        assertTrue(toastShown("信息更新成功。"))
        back(home)
        assertTrue(waitFor { home.text(R.id.tv_nickname) == "小明" })
    }

    @Test
    fun avatarIsUploadedAndLinkedAndAFailedUploadSaysSo() {
        // pick drives the picker as a real selection would: it clears the tap guard, taps the
        // avatar, writes a file, and calls PictureSelector's result listener with it.
        val edit = open(me("13900000012"), R.id.iv_avatar)
        fun pick(bytes: ByteArray) {
            clearPickerTapGuard()
            edit.click(R.id.iv_person_data_avatar)
            val file = File(edit.cacheDir, "avatar.jpg").apply { writeBytes(bytes) }
            SelectorProviders.getInstance().selectorConfig.onResultCallListener
                .onResult(arrayListOf(LocalMedia().apply { path = file.path; realPath = file.path }))
        }
        pick(byteArrayOf(1, 2, 3, 4))
        // Polls the server until the member's avatar is a .jpg, which shows that the upload and
        // the link call both ran.
        assertTrue(waitFor { api.myInfo(mapOf("member_id" to uid())).execute().body()!!.data.avatar.endsWith(".jpg") })
        // The stand-in refuses an empty file.
        pick(ByteArray(0))
        assertTrue(toastShown("上传失败"))
        // A server fault on the upload or on the link closes the wait dialog.
        for (path in listOf("index/upload", "member/update_avatar")) try {
            backend.fail(path)
            pick(byteArrayOf(1, 2, 3, 4))
            assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        } finally {
            // Runs after each of the two paths, so the next pass and later tests start with no
            // failing paths.
            backend.fail()
        }
    }

    @Test
    fun followsListUnfollowsAndFansListIsEmpty() {
        // The member to be followed is registered first. Its uid is read right away, before me()
        // overwrites it.
        register("13900000003", "secret1").next()
        val other = uid().toInt()
        val home = me("13900000004")
        // Status 1 is the follow action; the screen's tap is checked separately further on.
        api.followMember(mapOf("member_id" to uid(), "to_member_id" to other, "status" to 1)).execute()
        back(home)
        assertTrue(waitFor { home.text(R.id.tv_follow) == "1" })
        val follows = open(home, R.id.ll_follow)
        assertTrue(waitFor { follows.list(R.id.rcv_follow).count() == 1 })
        val button = follows.list(R.id.rcv_follow).item(0).findViewById<TextView>(R.id.btn_cancel_follow)
        assertEquals("已关注", button.text.toString())
        tap(button)
        // Tapping the button unfollows, and the same button then shows the follow label.
        assertTrue(waitFor { button.text.toString() == "关注" })
        // A server error is told as a failure and the button stays as it was.
        try {
            AppRunner.backend.fail("member/follow_member")
            ShadowToast.reset()
            tap(button)
            assertTrue(toastShown("操作失败"))
            // The label is unchanged, so the screen did not flip it before the server answered.
            assertEquals("关注", button.text.toString())
        } finally {
            AppRunner.backend.fail()
        }
        back(home)
        // The unfollow went through, so the follow count drops back to 0 after a reload.
        assertTrue(waitFor { home.text(R.id.tv_follow) == "0" })
        val fans = open(home, R.id.ll_fans)
        // A member with no fans gets the empty-state image, not a list.
        assertTrue(waitFor { fans.findViewById<View>(R.id.iv_no_data).visibility == View.VISIBLE })
    }

    @Test
    fun followsListLoadsEachPageOnce() {
        val home = me("13900000014")
        // Twenty-one guests, one per device id page0 to page20, so the list takes three pages: 10,
        // 20 and then 21 rows.
        repeat(21) { api.followMember(mapOf("member_id" to uid(), "to_member_id" to guest("page$it"), "status" to 1)).execute() }
        val follows = open(home, R.id.ll_follow)
        val list = follows.list(R.id.rcv_follow)
        val refresh = follows.findViewById<SmartRefreshLayout>(R.id.rl_follow_refresh)
        // After each expected size, autoLoadMore is retried inside waitFor until it returns true.
        // The third pull has nothing left to fetch, and settle then gives a duplicate load time to
        // show up.
        for (shown in listOf(10, 20, 21)) {
            assertTrue(waitFor { list.count() == shown })
            // The pull at the end of the list, once the list has settled (the last finds nothing more).
            waitFor { refresh.autoLoadMore() }
        }
        settle()
        // Distinct ids equal to the row count prove no page was appended twice.
        assertEquals(21, (list.adapter as FollowAapter).getData().map { it.id }.distinct().size)
        assertEquals(21, list.count())
    }

    @Test
    fun meScreensStayUpWhenTheServerFails() {
        val home = me("13900000013")
        val other = guest("outage")
        // Every path that these screens request answers with a server fault until the finally
        // block resets them.
        backend.fail("member/follow_list", "member/fans_list", "member/my_bean", "member/my_info", "member/memdal_info", "member/cdk_list",
            "member/use_cdk", "member/vip_list", "member/banner_list", "member/buy_vip", "member/buy_vip_wechat", "member/invite_list",
            "lesson/lesson_history", "lesson/lesson_history_detail")
        try {
            // Each screen is opened and then settled, so a crash while it handles the fault fails
            // the test.
            for (id in listOf(R.id.ll_follow, R.id.ll_fans, R.id.ll_dou, R.id.ll_level, R.id.ll_badge, R.id.tv_record, R.id.cl_exercise_record)) {
                open(home, id)
                settle()
            }
            // The card screen's exchange action runs against the failing use_cdk path.
            open(home, R.id.ll_card).apply { type(R.id.et_cdk_sn, "ABCD-1234"); click(R.id.btn_exchange) }
            settle()
            // Both pay buttons are tapped while the VIP purchase paths fail.
            open(home, R.id.btn_activate_now).apply { click(R.id.btn_pay); settle(); click(R.id.btn_pay2) }
            settle()
            // The invite screen's records screen is also opened under the outage.
            open(home, R.id.ll_invite_friends).apply { tap(window.decorView.findViewWithText("邀请记录")); AppRunner.start(next()!!) }
            settle()
            // A member's page: the profile and the follow tap fail, and the tap says so.
            backend.fail("member/my_info", "member/follow_member")
            // Mode 1 opens another member's page, here the guest made before the outage.
            HomePageActivity.start(home, 1, other)
            AppRunner.start(home.next()!!).click(R.id.btn_follow)
            assertTrue(toastShown(home.getString(R.string.common_operation_failed)))
        } finally {
            backend.fail()
        }
    }

    @Test
    fun beanLedgerAndExerciseHistoryShowAFinishedLesson() {
        val home = me("13900000005")
        // Finishes lesson 1 for 60 seconds through the API, which should add one bean ledger row
        // and one history row.
        api.finishLesson(mapOf("id" to 1, "time" to 60)).execute()
        val beans = open(home, R.id.ll_dou)
        assertTrue(waitFor { beans.list(R.id.rcv_dou).count() == 1 })
        assertTrue(beans.text(R.id.tv_bean_balance).isNotEmpty())
        val history = open(home, R.id.cl_exercise_record)
        assertTrue(waitFor { history.list(R.id.rcv_exercise_record).count() == 1 })
    }

    @Test
    fun levelBadgeAndRankScreensLoad() {
        val home = me("13900000006")
        val levels = open(home, R.id.ll_level)
        assertTrue(waitFor { levels.list(R.id.rcv_level).count() > 0 })
        val badges = open(home, R.id.ll_badge)
        assertTrue(waitFor { badges.text(R.id.tv_count).isNotEmpty() })
        // Closed before their answers come, the badge screen and the own page load nothing into themselves.
        Robolectric.buildActivity(MyBadgeActivity::class.java).create().destroy()
        Robolectric.buildActivity(HomePageActivity::class.java).create().destroy()
        settle()
        val rank = open(home, R.id.ll_rank)
        assertTrue(waitFor { rank.list(R.id.rcv_rank).count() > 0 })
        // Selecting the second rank tab must load its own rows.
        rank.findViewById<TabLayout>(R.id.tl_rank).getTabAt(1)!!.select()
        assertTrue(waitFor { rank.list(R.id.rcv_rank).count() > 0 })
    }

    @Test
    fun aCardCodeIsRefused() {
        val cards = open(me("13900000007"), R.id.ll_card)
        // A new member has no cards, so the empty-state view shows before any exchange.
        assertTrue(waitFor { cards.findViewById<View>(R.id.ll_no).visibility == View.VISIBLE })
        cards.type(R.id.et_cdk_sn, "ABCD-1234")
        cards.click(R.id.btn_exchange)
        // The server refuses the code, and the screen shows the server's message as a toast.
        assertTrue(toastShown("卡密不存在或已被使用"))
    }

    @Test
    fun settingsAndAgreementOpen() {
        val home = me("13900000008")
        // The settings icon leads to SettingsActivity.
        assertTrue(open(home, R.id.iv_settings) is SettingsActivity)
        val web = open(home, R.id.xy)
        // The agreement screen's WebView loaded the expected page address.
        assertEquals("https://portal.example/", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun inviteQrIsMadeAndRecordsStartEmpty() {
        val invite = open(me("13900000009"), R.id.ll_invite_friends)
        // The QR image is set once the invite data has loaded.
        assertTrue(waitFor { invite.findViewById<android.widget.ImageView>(R.id.iv_qr_code).drawable != null })
        // The album here refuses the image, and the screen says so.
        invite.click(R.id.btn_save_image)
        assertTrue(toastShown("保存失败"))
        tap(invite.window.decorView.findViewWithText("邀请记录"))
        val records = AppRunner.start(invite.next()!!)
        // A new member has invited no one, so the bean total is "0" and the list is empty.
        assertTrue(waitFor { records.text(R.id.tv_p_dou) == "0" })
        assertEquals(0, records.list(R.id.rcv_p_bean).count())
    }

    @Test
    fun vipPlansShowAndAlipayAnswersUnpaid() {
        val vip = open(me("13900000010"), R.id.btn_activate_now)
        // The server offers three plans.
        assertTrue(waitFor { vip.list(R.id.rcv_activate).count() == 3 })
        ShadowToast.reset()
        vip.click(R.id.btn_pay)
        // The Alipay reply counts as unpaid. The toast only has to start with the failure text,
        // because more may follow.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("支付失败") == true })
        // A failed payment keeps the VIP screen open.
        assertTrue(!vip.isFinishing)
        // WeChat Pay: the SDK finds no WeChat app, so nothing opens and the member stays without VIP.
        vip.click(R.id.btn_pay2)
        // No screen was requested, and the member's vip_type is still 0 on the server.
        assertNull(vip.next())
        assertEquals(0, api.myInfo(mapOf("member_id" to uid())).execute().body()!!.data.vip_type)
        val records = open(vip, R.id.ll_recharge_record)
        assertTrue(waitFor { records.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE })
        // WeChat's error reply: its dialog is seen, and closing it closes the reply screen.
        for (reply in listOf(WXPayEntryActivity::class.java, WXEntryActivity::class.java)) {
            // The same error reply is checked on both the pay reply screen and the login reply
            // screen.
            val screen = Robolectric.buildActivity(reply).setup().get()
            (screen as IWXAPIEventHandler).onResp(PayResp().apply { errCode = -1 })
            assertTrue(ShadowDialog.getLatestDialog().isShowing && !screen.isFinishing)
            ShadowDialog.getLatestDialog().dismiss()
            // Closing the dialog makes the reply screen finish.
            assertTrue(waitFor { screen.isFinishing })
        }
    }

    @Test
    fun sportsRecordsChartTheWeekAndLeadToTheHistory() {
        val home = me("13900000011")
        api.finishLesson(mapOf("id" to 1, "time" to 60)).execute()
        val records = open(home, R.id.tv_record)
        // One finished lesson makes the cumulative count "1".
        assertTrue(waitFor { records.text(R.id.tv_cumulative) == "1" })
        val chart = records.findViewById<AAChartView>(R.id.chartView).chartModel!!
        // The days trained, then each other day of this week at 0, each day once.
        assertEquals(chart.categories.size, (chart.series[0] as AASeriesElement).data.size)
        assertTrue(chart.categories.contains(java.time.LocalDate.now().toString()))
        // No day appears twice, even though today is both a trained day and a day of this week.
        assertEquals(chart.categories.distinct().size, chart.categories.size)
        // The "more" row leads to MoreExerciseRecordActivity.
        assertTrue(AppRunner.start(records.apply { click(R.id.ll_more) }.next()!!) is MoreExerciseRecordActivity)
    }
}
