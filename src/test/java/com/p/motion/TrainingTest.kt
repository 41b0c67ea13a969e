/*
 * Runs a training lesson end to end in Robolectric and checks the cues, the ring, vibration,
 * sound, the overlays, the dialogs and what the backend records. startLesson() follows a new
 * member's path from registration through the home tab, the programme list and the lesson details
 * to GoTrainingActivity. It can rewrite the cue script in the "content" extra before the session
 * starts. The tests then let app time pass with until() and waitFor() while they read the
 * session's public fields (num, mainDownTime, vibrator, player, circleProgressView), the shadow
 * vibrator and the overlay windows. post() asks the backend directly with the stored token to
 * compare what it recorded with what the session stored locally. Tests that cause an outage lift
 * it in finally.
 */
package com.p.motion

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.bean.AudioBean
import com.p.motion.services.AudioService
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.home.GoTrainingActivity
import com.p.motion.ui.activity.home.TrainingDetailsActivity
import com.p.motion.ui.activity.home.TrainingEvaluationActivity
import com.p.motion.utils.MMKVUtils
import com.solnonex.circleprogress.CircleProgress
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class TrainingTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The backend, asked as the logged-in member. */
    private fun post(path: String, vararg fields: Pair<String, Any>): JsonObject {
        // Each value is sent as its toString(), so 0 is sent as "0".
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
        // The token saved at login is sent in the "token" header, so the backend answers for the
        // member who was just registered.
        val request = Request.Builder().url(backend.url() + path).header("token", MMKVUtils.getString("token", "")!!).post(form).build()
        // Runs synchronously on the test thread and parses the whole body as a JSON object.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Logs in, picks the first programme's first lesson on the home tab and starts it as a person does; [content] may
     *  change its cue script. */
    private fun startLesson(phone: String, content: (String) -> String = { it }): GoTrainingActivity {
        // next() waits for registration to finish and takes its started intent off the queue.
        register(phone, "abc12345").next()
        val home = AppRunner.start(Intent(context, HomeActivity::class.java))
        val lessons = chooseProgramme(home, "新手唤醒")
        assertTrue(waitFor { (lessons.adapter?.itemCount ?: 0) > 0 })
        tap(lessons.item(0))
        // Tapping a lesson row starts the details screen from home.
        val details = AppRunner.start(home.next()!!)
        // The description is filled only once the lesson's details have loaded.
        assertTrue(waitFor { details.findViewById<TextView>(R.id.tv_describe).text.isNotEmpty() })
        // The permissions are granted before the go button, so no permission request comes between
        // the tap and the confirm dialog.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        details.click(R.id.btn_go)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确定").performClick()
        val training = details.next()!!
        // The session is started from the intent that the details screen built, with only its
        // "content" cue script passed through [content].
        return AppRunner.start(training.putExtra("content", content(training.getStringExtra("content")!!))) as GoTrainingActivity
    }

    /** Up to 40 s of app time: the whole cue script runs in about 15. */
    private fun until(done: () -> Boolean) = (1..8).any { waitFor(done) }

    /**
     * The ring's label, which holds the current cue such as 收 or 放.
     */
    private fun GoTrainingActivity.unit() = circleProgressView.getUnit()

    /** The share of the session done that the ring shows. */
    private fun CircleProgress.value() = CircleProgress::class.java.getDeclaredField("mValue").also { it.isAccessible = true }.getFloat(this)

    /**
     * Builds the event with both x and y at [at] and down and event times at 0.
     */
    private fun View.touch(action: Int, at: Float) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))

    /**
     * The resource id that the shown drawable was created from.
     */
    private fun ImageView.icon() = shadowOf(drawable).createdFromResId

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains [text], ignoring case, so the
     * first exact match is the one tapped.
     */
    private fun Dialog.tap(text: String) = ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .first { (it as TextView).text == text }.performClick()

    /**
     * The views added through the WindowManager that are overlay windows, which is how the
     * floating ring and the minimised rest window appear.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    @Test
    fun sessionFollowsTheCuesAndCountsDown() {
        val screen = startLesson("13900000101")
        assertEquals("认识盆底肌", screen.findViewById<TextView>(R.id.tv_go_title).text)
        val clock = screen.findViewById<TextView>(R.id.tv_go_time)
        // The first contract cue must both label the ring and move it.
        assertTrue(until { screen.unit() == "收" && screen.circleProgressView.value() > 0 })
        // Each cue makes the vibrator run for 500 ms.
        assertEquals(500L, shadowOf(screen.vibrator!!).milliseconds)
        val shown = clock.text
        val filled = screen.circleProgressView.value()
        // The relax cue comes with a change of the clock, and the ring keeps growing.
        assertTrue(until { screen.unit() == "放" && clock.text != shown })
        assertTrue(screen.circleProgressView.value() > filled)
        // The floating bar shows the same share as the screen's ring.
        assertEquals(screen.circleProgressView.value(), screen.windowBarC!!.value())
    }

    @Test
    fun pauseHoldsTheSession() {
        val screen = startLesson("13900000102")
        screen.findViewById<View>(R.id.iv_pause).performClick()
        // While paused, the button shows the play icon.
        assertEquals(R.mipmap.icon_play, screen.findViewById<ImageView>(R.id.iv_pause).icon())
        val left = screen.mainDownTime
        // Neither the countdown nor the cue count may move during a whole waitFor.
        assertFalse(waitFor { screen.mainDownTime != left || screen.num > 0 })
        screen.click(R.id.iv_pause)
        // After the resume the countdown falls below the paused value and the cues go on.
        assertTrue(until { screen.mainDownTime < left && screen.unit() == "收" })
    }

    @Test
    fun voiceAndVibrationSwitches() {
        val screen = startLesson("13900000103")
        screen.click(R.id.iv_horn)
        assertEquals(R.mipmap.icon_unhorn, screen.findViewById<ImageView>(R.id.iv_horn).icon())
        // Turning off the horn mutes the music stream.
        assertEquals(0, context.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        screen.click(R.id.iv_shock)
        assertEquals(R.mipmap.icon_unshock, screen.findViewById<ImageView>(R.id.iv_shock).icon())
        assertFalse(MMKVUtils.getBoolean("isOpenVibration", true)!!)
        // Clears what the vibrator recorded so far, so only the cues after the switch are counted.
        ShadowVibrator.reset()
        val cue = screen.num
        // Three more cues must pass without any vibration.
        assertTrue(until { screen.num >= cue + 3 })
        assertEquals(0L, shadowOf(screen.vibrator!!).milliseconds)
    }

    @Test
    fun exitAsksFirst() {
        val screen = startLesson("13900000104")
        screen.click(R.id.iv_back)
        // Cancelling keeps the session open and the player still set to play.
        ShadowDialog.getLatestDialog().tap("取消")
        assertFalse(screen.isFinishing)
        assertTrue(screen.player.mediaPlayer.playWhenReady)
        screen.click(R.id.iv_back)
        ShadowDialog.getLatestDialog().tap("确定")
        assertTrue(screen.isFinishing)
        // Confirming ends the session and goes back to the lesson details.
        assertEquals(TrainingDetailsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun restPopupCountsDownAndMinimises() {
        // Puts a rest cue after the first comma of the script, so a rest dialog comes early.
        val screen = startLesson("13900000105") { it.replaceFirst("，", "，休息一下，") }
        assertTrue(until { ShadowDialog.getLatestDialog()?.isShowing == true })
        val rest = ShadowDialog.getLatestDialog()
        // The dialog shows a part of the session's prompt.
        assertTrue(screen.prompt.contains(rest.findViewById<TextView>(R.id.tv_content).text.toString()))
        // The dialog's countdown has to reach 8.
        assertTrue(waitFor { rest.findViewById<TextView>(R.id.tv_time).text == "8" })
        rest.findViewById<View>(R.id.tv_minimize).performClick()
        assertFalse(rest.isShowing)
        // Minimising closes the dialog and adds exactly one overlay window.
        val window = overlays().single()
        val params = window.layoutParams as WindowManager.LayoutParams
        window.touch(MotionEvent.ACTION_DOWN, 10f)
        window.touch(MotionEvent.ACTION_MOVE, 60f)
        // The y is read after the first move, so only the move from 60 to 40 is measured: the
        // window's y must end 20 lower than here.
        val y = params.y
        window.touch(MotionEvent.ACTION_MOVE, 40f)
        window.touch(MotionEvent.ACTION_UP, 40f)
        // The window itself follows the finger up; its content keeps its place in it.
        assertEquals(listOf(y - 20f, 0f), listOf(params.y.toFloat(), window.y))
        // A drag leaves the window in place as the only overlay.
        assertEquals(listOf(window), overlays())
        // A down and an up at the same point are a tap: the overlay is removed and the session
        // screen is brought back.
        window.touch(MotionEvent.ACTION_DOWN, 60f)
        window.touch(MotionEvent.ACTION_UP, 60f)
        assertTrue(overlays().isEmpty())
        assertEquals(GoTrainingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The session goes on after the rest.
        assertTrue(until { screen.unit() == "收" })
    }

    @Test
    fun floatingRingFollowsTheSession() {
        // Overlays are allowed before the lesson starts, so the floating ring can be shown.
        ShadowSettings.setCanDrawOverlays(true)
        val screen = startLesson("13900000106")
        screen.click(R.id.iv_scan)
        // The scan button shows the floating ring and stores isShowStart as true.
        assertTrue(MMKVUtils.getBoolean("isShowStart", false)!!)
        val ring = overlays().single()
        assertTrue(until { ring.findViewById<CircleProgress>(R.id.circle_progress_bar1).getUnit() == "收" })
        // Tapping the ring's wave brings the session screen back.
        ring.findViewById<View>(R.id.wave_train).performClick()
        assertEquals(GoTrainingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.click(R.id.iv_back)
        ShadowDialog.getLatestDialog().tap("确定")
        // Leaving the session also removes the floating ring.
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun endRecordsTheTimeAndShowsTheScore() {
        // The completion cue is the script's last token.
        val screen = startLesson("13900000107") { it.removeSuffix("，") }
        var next: Intent? = null
        // Whatever the session starts next is kept for the checks below.
        assertTrue(until { shadowOf(screen).nextStartedActivity?.also { next = it } != null })
        assertEquals(TrainingEvaluationActivity::class.java.name, next!!.component!!.className)
        val time = MMKVUtils.getLong("time", 0)
        // The time the session stored locally must equal the backend's total for today.
        assertEquals(time, post("lesson/lesson_history", "time" to 0).getAsJsonObject("data").get("today_all_time").asLong)
        val evaluation = AppRunner.start(next!!)
        assertTrue(toastShown("上传成功"))
        // The score is the share of the lesson's 39 s, capped at 100, in whole numbers: 15 s gives
        // 1500 / 39 = 38.
        assertEquals("${minOf(100, time * 100 / 39)}", evaluation.findViewById<TextView>(R.id.tv_score).text)
    }

    @Test
    fun theCountdownsEndRecordsTheLesson() {
        // A script longer than the lesson's 39 s, without the completion cue.
        val screen = startLesson("13900000191") { it.replace("完成得非常好。要记得坚持训练哦，", "").repeat(3) }
        var next: Intent? = null
        val started = { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
        // Two until calls allow up to about 80 s of app time.
        assertTrue(until(started) || until(started))
        assertEquals(TrainingEvaluationActivity::class.java.name, next!!.component!!.className)
        // The countdown's end records the full 39 s.
        assertEquals(39, post("lesson/lesson_history", "time" to 0).getAsJsonObject("data").get("today_all_time").asLong)
    }

    @Test
    fun anOutageAtTheEndKeepsTheSessionAndTheScoreScreenUp() {
        val screen = startLesson("13900000192")
        backend.fail("lesson/set_lesson_time", "lesson/finish_lesson")
        try {
            // The completion cue stores the time it records, then uploads it.
            assertTrue(until { MMKVUtils.getLong("time", 39) < 39 })
            // The failed upload must keep the session open.
            assertFalse(waitFor { screen.isFinishing })
            AppRunner.start(Intent(context, TrainingEvaluationActivity::class.java).putExtra("startTrainData", screen.startTrainData))
            // The score screen has to close its dialog even though the finish call fails.
            assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        } finally {
            backend.fail()
        }
    }

    @Test
    fun refusedTimeKeepsTheSessionOpen() {
        val screen = startLesson("13900000108")
        // With mainId set to 0 the backend refuses the time, and the session must stay open and
        // start nothing.
        TrainingDetailsActivity.mainId = 0
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "上传失败" })
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun audioServiceSpeaksEvents() {
        val controller = Robolectric.buildService(AudioService::class.java).create()
        val service = (controller.get().onBind(Intent()) as AudioService.LocalBinder).getService()
        // A script with no start or end marker gives no files to play.
        EventBus.getDefault().post(AudioBean(1, "收，放"))
        assertTrue(service.player.audioFiles.isEmpty())
        EventBus.getDefault().post(AudioBean(1, "开始。收，放。结束"))
        // The two cues between the markers become one file each in filesDir, in the script's
        // order.
        assertEquals(listOf("${context.filesDir}/shou.mp3", "${context.filesDir}/fang.mp3"), service.player.audioFiles)
        // Index 2 means both files have been played.
        assertTrue(until { service.player.currentFileIndex == 2 })
        controller.destroy()
        // Destroying the service has to end the player's playback thread.
        assertTrue(waitFor { !service.player.mediaPlayer.playbackLooper.thread.isAlive })
    }
}
