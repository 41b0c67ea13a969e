/*
 * Robolectric tests for posting to the forum and for members' home pages. homePage registers a
 * member, optionally runs setup as that member, then opens either the own page or another member's
 * page. The release screen is reached from the own page, and pick hands a file to
 * PictureSelector's result listener the way a real selection does. Server state is checked through
 * the api property and myPosts. Uploaded files are compared byte for byte by fetching them back
 * from the backend's URL after the media prefix is removed. Failure cases reset backend.fail in
 * finally.
 */
package com.p.motion

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.visibleTexts
import com.p.motion.AppRunner.waitFor
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.utils.MMKVUtils
import com.renj.flowlayout.FlowLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Registers [phone], does [first] as that member, then opens a member's home page as the app does: mode 0 own page, 1 [memberId]'s page. */
private fun homePage(phone: String, mode: Int, memberId: Int = 0, first: () -> Unit = {}): Activity {
    register(phone, "secret1").next()
    first()
    val home = AppRunner.start(android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.p.motion.ui.activity.common.HomeActivity::class.java))
    // The page is opened only after genderSex is stored in MMKV, so it does not run before the
    // home shell has that value.
    assertTrue(waitFor { MMKVUtils.getString("genderSex", "")!!.isNotEmpty() })
    // The own page opens from the home tab's avatar; another member's as the forum's avatars open it.
    if (mode == 0) home.click(R.id.iv_avatar) else HomePageActivity.start(home, 1, memberId)
    // Either branch leaves an intent in home.next(), which is then started.
    return AppRunner.start(home.next()!!)
}

@RunWith(RobolectricTestRunner::class)
class PostTest {

    private val api get() = BackstageServiceCreator.create(SolnoNexApi::class.java)

    private fun uid() = MMKVUtils.getString("uid", "")!!

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.count(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /**
     * The first ten posts on the current member's own list, read from the server.
     */
    private fun myPosts() = api.forumList(mapOf("page" to 1, "limit" to 10, "member_id" to uid(), "info_member_id" to uid())).execute().body()!!.data.res

    /**
     * Starts and finishes lesson 1 for 120 s with feel 1 as the current member, giving it training
     * history.
     */
    private fun train() {
        api.start_lesson(mapOf("id" to 1)).execute()
        api.finishLesson(mapOf("id" to 1, "time" to 120, "feel" to 1)).execute()
    }

    /** The own page's release button, then the release screen with its categories loaded. */
    private fun releaseScreen(page: Activity): Activity {
        page.click(R.id.releaseBtn)
        val post = AppRunner.start(page.next()!!)
        // The release screen shows three categories once they have loaded.
        assertTrue(waitFor { post.findViewById<FlowLayout>(R.id.flow_layout_forum).childCount == 3 })
        return post
    }

    /** Picks [file] from the screen's "add material" list; PictureSelector hands it to the screen's result callback. */
    private fun pick(post: Activity, choice: String, file: File) {
        // Cleared before the tap on the add button, and again after the callback, so a second pick
        // in the same test starts from the same state.
        clearPickerTapGuard()
        post.click(R.id.iv1)
        // Picks the entry with this text in the dialog that the add button opens.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText(choice).performClick()
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia().apply { path = file.path; realPath = file.path }))
        clearPickerTapGuard()
    }

    @Test
    fun postWithCategoryTextAndImageIsUploadedSentAndListed() {
        val page = homePage("13500000001", 0)
        // The follow button is hidden on the own page.
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_follow).visibility)
        val post = releaseScreen(page)
        // The third category is chosen, and its id shows up as type_id "3" at the check below.
        post.findViewById<FlowLayout>(R.id.flow_layout_forum).getChildAt(2).performClick()
        post.type(R.id.et1, "今天练了腿")
        val image = File(post.cacheDir, "leg.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        pick(post, "从相册选择图片", image)
        // The upload's wait dialog must close before sending, or the post would go out without the
        // photo.
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        post.click(R.id.tvBtn)
        assertTrue(toastShown("发布成功"))
        // A successful send finishes the release screen.
        assertTrue(post.isFinishing)
        // The own page shows the new post.
        assertTrue(waitFor { page.count(R.id.rv1) == 1 && "今天练了腿" in visibleTexts(page.window.decorView) })
        val row = myPosts().single()
        assertEquals("3", row.type_id)
        // Posted under the member's own sex, which the forum lists by.
        assertEquals(api.myInfo(mapOf("member_id" to uid())).execute().body()!!.data.sex.toString(), row.sex)
        // The photo field is a bracketed list; with one image, removing the brackets leaves its
        // single URL.
        val photo = row.photo!!.removeSurrounding("[", "]")
        assertArrayEquals(image.readBytes(), URL(backend.url() + photo.removePrefix("https://media.example/")).readBytes())
    }

    @Test
    fun aPhotoTakenAfterAGalleryPickJoinsItAndAPreviewDeleteDropsOne() {
        val post = releaseScreen(homePage("13500000191", 0))
        post.type(R.id.et1, "两张图")
        val kept = File(post.cacheDir, "kept.jpg").apply { writeBytes(byteArrayOf(5, 6)) }
        pick(post, "从相册选择图片", kept)
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        // The second pick takes the camera path and is added to the gallery image, not swapped in
        // for it.
        pick(post, "拍照", File(post.cacheDir, "shot.jpg").apply { writeBytes(byteArrayOf(7, 8)) })
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        // The photo, the grid's second image, deleted from its preview.
        tap(post.findViewById<RecyclerView>(R.id.rv1).item(1))
        SelectorProviders.getInstance().selectorConfig.onExternalPreviewEventListener.onPreviewDelete(1)
        post.click(R.id.tvBtn)
        assertTrue(toastShown("发布成功"))
        // Only the gallery image is left on the server.
        val photo = myPosts().single().photo!!.removeSurrounding("[", "]")
        assertArrayEquals(kept.readBytes(), URL(backend.url() + photo.removePrefix("https://media.example/")).readBytes())
    }

    @Test
    fun emptyTextIsRefusedAndAFailedVideoUploadIsReported() {
        val post = releaseScreen(homePage("13500000002", 0))
        ShadowToast.reset()
        // Sending with no text is refused, and nothing is uploaded.
        post.click(R.id.tvBtn)
        assertTrue(toastShown("请输入内容"))
        pick(post, "从相册选择视频", File(post.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(0)) })
        // An empty video file fails to upload, and the video label goes back to its starting text.
        assertTrue(toastShown("视频上传失败，请重试"))
        assertEquals("添加视频", post.text(R.id.tv_video_state))
        // Neither attempt created a post on the server.
        assertTrue(myPosts().isEmpty())
    }

    @Test
    fun anotherMembersPageShowsPostsBadgesAndPlanAndFollows() {
        register("13500000011", "secret1").next()
        val author = uid().toInt()
        fun post(content: String, photo: String) = api.releaseForum(mapOf("content" to content, "photo" to photo, "type_id" to 1,
            "member_id" to author, "video" to "", "video_is_vip" to 0, "sex" to "1")).execute().body()!!.data as Map<*, *>
        post("跑步打卡", "[]")
        // The second post, with a photo, is the newest; its server id is kept to check what the
        // photo tap opens.
        val topic = (post("#晨跑#打卡", "[${backend.url()}img/a.png]")["id"] as Number).toInt().toString()
        // The author trains too, but the plan tab checks the viewer's history instead.
        train()
        // The plan tab lists the viewer's own training (ExercisePlanFragment reads the stored uid).
        val page = homePage("13500000012", 1, author) { train() }
        val info = api.myInfo(mapOf("member_id" to author)).execute().body()!!.data
        // Waits for both the author's nickname and the newest post's text, so the posts tab has
        // loaded.
        assertTrue(waitFor { page.text(R.id.tv_nickname) == info.nick_name && "#晨跑#打卡" in visibleTexts(page.window.decorView) })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_follow).visibility)
        // The newest post's photo opens that post, not the photo-less one listed under it.
        tap(page.findViewById<RecyclerView>(R.id.rv1).item(0).findViewById<RecyclerView>(R.id.itemRv1).item(0))
        // The opened post's id extra equals the photo post's id.
        assertEquals(topic, page.next()!!.getStringExtra("id"))
        val tabs = page.findViewById<RecyclerView>(R.id.rv_dynamic_tab)
        tabs.getChildAt(1).performClick()
        assertEquals(1, page.findViewById<ViewPager>(R.id.vp_dynamic_pager).currentItem)
        // The badge tab's views exist only after the pager builds it, hence the safe call inside
        // waitFor.
        assertTrue(waitFor { page.findViewById<View>(R.id.iv_days)?.visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_year_1).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_level).visibility)
        tabs.getChildAt(2).performClick()
        assertTrue(waitFor { page.findViewById<RecyclerView>(R.id.rcv_exercise_plan)?.adapter?.itemCount == 1 })
        val lesson = page.findViewById<RecyclerView>(R.id.rcv_exercise_plan).item(0).findViewById<RecyclerView>(R.id.rcv_exercise_record_item).item(0)
        // uid() is the viewer's, who registered last, so this expects the viewer's first lesson
        // type in the plan.
        assertEquals(api.lessonHistoryDetail(mapOf("member_id" to uid(), "page" to 1, "limit" to 10)).execute().body()!!.data.res[0].detail[0].type_name,
            lesson.findViewById<TextView>(R.id.tv_name).text.toString())
        // Back on the posts tab, whose view the pager made again.
        tabs.getChildAt(0).performClick()
        // Both of the author's posts are listed again.
        assertTrue(waitFor { page.count(R.id.rv1) == 2 })
        ShadowToast.reset()
        page.click(R.id.btn_follow)
        assertTrue(toastShown("操作成功"))
        // Following raises the author's fan count to 1 and flips the button label.
        assertTrue(waitFor { page.text(R.id.tv_fans) == "1" })
        assertEquals("已关注", page.text(R.id.btn_follow))
        // is_guanzhu, read as seen from the viewer, is 1.
        assertEquals(1, api.myInfo(mapOf("member_id" to author, "from_member_id" to uid())).execute().body()!!.data.is_guanzhu)
    }

    @Test
    fun memberPageOutlivesAnOutageAndBeingLeftWhileItLoads() {
        register("13500000021", "secret1").next()
        val author = uid().toInt()
        api.releaseForum(mapOf("content" to "停服帖", "photo" to "[]", "type_id" to 1, "member_id" to author, "video" to "", "video_is_vip" to 0, "sex" to "1")).execute()
        register("13500000022", "secret1").next()
        train()
        // The intent opens another member's page directly, with the same extras that mode 1 uses.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), HomePageActivity::class.java).putExtra("startType", 1).putExtra("member_id", author)
        // Each call builds and sets up a new HomePageActivity from the same intent.
        fun open() = Robolectric.buildActivity(HomePageActivity::class.java, intent).setup()
        try {
            // The posts, badges and training history paths fail while the first page loads.
            backend.fail("forum/forum_list", "member/memdal_info", "lesson/lesson_history_detail")
            val page = open().get()
            page.findViewById<RecyclerView>(R.id.rv_dynamic_tab).getChildAt(2).performClick()
            // Only lets pending answers be delivered; its result is ignored.
            waitFor { false }
            // The failed post list leaves the page empty without crashing.
            assertEquals(0, page.count(R.id.rv1))
            backend.fail("forum/like_forum")
            val again = open()
            // The post list loads now, so only the like path is failing.
            assertTrue(waitFor { again.get().count(R.id.rv1) == 1 })
            // Tapping the like count sends a request that gets a server fault.
            tap(again.get().findViewById<RecyclerView>(R.id.rv1).item(0).findViewById(R.id.tvPraiseNum))
            // Left while the plan tab's training history is still on its way.
            again.get().findViewById<RecyclerView>(R.id.rv_dynamic_tab).getChildAt(2).performClick()
            // The page is torn down while the training history request is still pending; its late
            // answer must not crash the test.
            again.pause().stop().destroy()
            waitFor { false }
        } finally {
            backend.fail()
        }
    }
}
