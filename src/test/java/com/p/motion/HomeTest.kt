/*
 * Drives the app's home flow under Robolectric, starting each test from a guest login through
 * home(). Each step follows the intent a screen launched with next() and AppRunner.start, then
 * polls with AppRunner.waitFor until backend data has filled the views. details() extends that
 * path through a programme's lesson list into the first lesson's details screen. Tests that make
 * AppRunner.backend fail given endpoints call the no-argument fail() in finally, so later tests
 * get a working backend again. Side effects are checked through MMKVUtils keys such as uid,
 * courseLevel, mainTypeId and isPermiss.
 */
package com.p.motion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.hjq.base.FragmentPagerAdapter
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.home.AllProposalsActivity
import com.p.motion.ui.activity.home.GoTrainingActivity
import com.p.motion.ui.activity.home.TrainingDetailsActivity
import com.p.motion.utils.MMKVUtils
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The Robolectric application, used for colour lookups, permission grants and building
     * intents.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * If the id is not in the layout, this throws a NullPointerException rather than returning an
     * empty string.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Logs in as a guest on the login screen, then opens the home screen as the login does. */
    private fun home(): Activity {
        val login = loginScreen()
        // The guest option is tapped and the checkbox ticked before btn_login is pressed; next()
        // then yields the intent the login screen launched.
        login.click(R.id.tv_guest_login)
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.click(R.id.btn_login)
        val home = AppRunner.start(login.next()!!)
        // The title is filled asynchronously, so waitFor polls for it and the assertion fails if
        // it never appears.
        assertTrue(waitFor { home.text(R.id.tv_primary_title).isNotEmpty() })
        return home
    }

    /** Programme → lesson list → the first lesson's details. */
    private fun details(): Activity {
        val home = home()
        // chooseProgramme returns the lesson RecyclerView; this programme is expected to list
        // exactly two lessons once loaded.
        val lessons = chooseProgramme(home, "产后修复")
        assertTrue(waitFor { lessons.adapter!!.itemCount == 2 })
        assertEquals("温和唤醒", home.text(R.id.tv_primary))
        tap(lessons.item(0))
        // Tapping the first lesson makes the home screen launch the details activity, which is
        // then started from that intent.
        val details = AppRunner.start(home.next()!!)
        // The description comes from the backend, so a non-empty value shows that the details
        // finished loading.
        assertTrue(waitFor { details.text(R.id.tv_describe).isNotEmpty() })
        return details
    }

    @Test
    fun shellShowsFourTabsAndSwitches() {
        val home = home()
        val navigation = home.findViewById<RecyclerView>(R.id.rv_home_navigation)
        val pager = home.findViewById<ViewPager>(R.id.vp_home_pager)
        assertEquals(4, navigation.adapter!!.itemCount)
        val titles = (0 until 4).map { navigation.item(it).findViewById<TextView>(R.id.tv_home_navigation_title).text }
        assertEquals(listOf("训练", "资讯", "社区", "我的"), titles)
        // The order 1, 2, 3, 0 visits every tab and ends back on training; each tap must move the
        // pager to that index and mark that item selected.
        for (tab in listOf(1, 2, 3, 0)) {
            tap(navigation.item(tab))
            assertEquals(tab, pager.currentItem)
            assertTrue(navigation.item(tab).isSelected)
        }
        tap(navigation.item(3))
        // getItem returns the fragment for the current index, and requireView throws if that
        // fragment has no view yet.
        val page = (pager.adapter as FragmentPagerAdapter<*>).getItem(pager.currentItem).requireView()
        assertTrue(AppRunner.visibleTexts(page).contains("邀请好友"))
        // The training tab's view, made again once the pager had let it go on the way, still answers taps.
        tap(navigation.item(0))
        // ll_proposals sits on the training tab's view, so this click only works if the rebuilt
        // view has its listeners.
        home.click(R.id.ll_proposals)
        assertEquals(AllProposalsActivity::class.java.name, home.next()!!.component!!.className)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val home = home()
        // The first press shows the exit toast without finishing.
        home.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so the next press starts the count over and again
        // does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // A second press inside the window finishes the activity.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun dashboardShowsTheBackendsFigures() {
        // The API is called directly, outside the UI, to record a finished lesson and to read the
        // figures the dashboard should show.
        val api = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val home = home()
        // The member trains a lesson, then goes to another tab and back to the dashboard.
        api.finishLesson(mapOf("id" to 1, "time" to 60)).execute()
        val navigation = home.findViewById<RecyclerView>(R.id.rv_home_navigation)
        // Leaving the training tab and coming back makes the dashboard reload with the new
        // figures.
        tap(navigation.item(1))
        tap(navigation.item(0))
        // member_id is the uid the guest login stored; the "" default keeps the !! from ever
        // failing.
        val data = api.homepage(mapOf("member_id" to MMKVUtils.getString("uid", "")!!)).execute().body()!!.data
        // The counter reads task_num/need_tasks, for example 1 and 3 give "1/3".
        assertTrue(waitFor { home.text(R.id.tv_task_number) == "${data.task_num}/${data.need_tasks}" })
        assertEquals(ContextCompat.getColor(context, R.color.green), home.findViewById<TextView>(R.id.tv_task_number).currentTextColor)
        // The bracketed suffix is a fixed expected string, not one built from the response data.
        assertEquals(data.nikename + "[本周已完成 0/1]", home.text(R.id.tv_nickname))
        assertEquals(data.dou.toString(), home.text(R.id.tv_balance))
        assertEquals(data.contiuous_num.toString(), home.text(R.id.tv_number))
        // realCount is the number of banner data items, so exactly one banner is expected.
        assertEquals(1, home.findViewById<Banner<*, *>>(R.id.banner_train).realCount)
    }

    @Test
    fun programmeLessonDetailsLevelAndStart() {
        val details = details()
        assertEquals("P1", details.text(R.id.tv_grade))
        // Level choice: the bottom sheet, then the warning popup.
        fun chooseP2(answer: String) {
            details.click(R.id.tv_grade)
            // Idling the main looper lets the bottom sheet fragment attach before it is looked up
            // by tag.
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = (details as TrainingDetailsActivity).supportFragmentManager
                .findFragmentByTag(TrainingDetailsActivity.CustomBottomSheetDialog.TAG) as DialogFragment
            val levels = sheet.requireView().findViewById<ListView>(R.id.list_view)
            // A fresh row view is built for position 1 and passed as the clicked view, with
            // position and id both 1.
            levels.performItemClick(levels.adapter.getView(1, null, levels), 1, 1)
            tap(sheet.requireView().findViewById(R.id.tv_confirm))
            ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText(answer).performClick()
        }
        // A cancelled warning leaves the level as it was.
        chooseP2("取消")
        assertEquals("P1", details.text(R.id.tv_grade))
        chooseP2("确定")
        assertEquals("P2", details.text(R.id.tv_grade))
        // The chosen level is stored as the number 2 under courseLevel, whose default here is 1.
        assertEquals(2, MMKVUtils.getInt("courseLevel", 1))
        // Start: the notice, the permission request granted, lesson/start_lesson, then the guided session.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        details.click(R.id.btn_go)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确定").performClick()
        val training = details.next()!!
        assertEquals(GoTrainingActivity::class.java.name, training.component!!.className)
        // startTrainData is a JSON string; its level must follow the P2 choice and its typeId
        // match the chosen programme.
        val start = JsonParser.parseString(training.getStringExtra("startTrainData")).asJsonObject
        assertEquals(2, start.get("level").asInt)
        assertEquals(3, start.get("typeId").asInt)
        assertTrue(MMKVUtils.getBoolean("isPermiss", false))
    }

    @Test
    fun refusedPermissionStartsNothing() {
        val details = details()
        // No permissions are granted here, so confirming the notice makes the activity request
        // them.
        details.click(R.id.btn_go)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确定").performClick()
        val asked = shadowOf(details).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // The test answers the request itself, denying every permission asked for.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence drains nextStartedActivity until it returns null, checking that no
        // started activity was the training screen.
        assertTrue(generateSequence { shadowOf(details).nextStartedActivity }.none { it.component?.className == GoTrainingActivity::class.java.name })
        assertFalse(MMKVUtils.getBoolean("isPermiss", false))
    }

    @Test
    fun programmeListSurvivesAnOutage() {
        val home = home()
        // Only the programme list endpoint fails; the finally block restores the backend even if
        // an assertion throws.
        AppRunner.backend.fail("lesson/type_list")
        try {
            home.click(R.id.ll_proposals)
            val proposals = AppRunner.start(home.next()!!)
            // waitFor must give up: within its limit the list screen neither closes nor shows any
            // item.
            assertFalse(waitFor { proposals.isFinishing || proposals.findViewById<RecyclerView>(R.id.rcv_all_proposals).adapter!!.itemCount > 0 })
        } finally {
            AppRunner.backend.fail()
        }
    }

    @Test
    fun storedProgrammeTheServerLacksFallsBackToTheDefault() {
        val home = home()
        home.click(R.id.ll_proposals)
        val request = home.next()!!
        assertEquals(AllProposalsActivity::class.java.name, request.component!!.className)
        // Back from the programme list with a stored programme the server no longer has.
        MMKVUtils.putInt("mainTypeId", 99)
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "该方案暂无此等级的课程" })
        assertTrue(waitFor { (home.findViewById<RecyclerView>(R.id.rcv_primary).adapter?.itemCount ?: 0) > 0 })
        // After the fallback, mainTypeId is reset to 0 and the default programme's lessons are
        // shown, with no new screen launched.
        assertEquals(0, MMKVUtils.getInt("mainTypeId", 0))
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun dashboardOutlivesAnOutageAndKeepsItsLessons() {
        val home = home()
        val lessons = home.findViewById<RecyclerView>(R.id.rcv_primary)
        home.click(R.id.cl_programme)
        // The first click loads lessons while the backend still works, so there are rows to tap
        // later.
        assertTrue(waitFor { (lessons.adapter?.itemCount ?: 0) > 0 })
        try {
            // Every endpoint the dashboard reloads from fails, both for this screen's reload and
            // for a second HomeActivity started next.
            backend.fail("member/my_info", "lesson/lesson_list", "member/banner_list", "lesson/type_list")
            home.click(R.id.cl_programme)
            AppRunner.start(Intent(context, HomeActivity::class.java))
            // waitFor { false } only spends the full wait so the failed requests settle; its
            // result is ignored.
            waitFor { false }
            // The lessons shown before the failed reload still open.
            tap(lessons.item(0))
            assertEquals(TrainingDetailsActivity::class.java.name, home.next()!!.component!!.className)
        } finally {
            backend.fail()
        }
    }
}
