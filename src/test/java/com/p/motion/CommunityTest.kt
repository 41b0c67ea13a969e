/*
 * Robolectric tests of the community forum. Posts, likes, replies and collections are set up
 * straight through the API client as whichever member is stored at the time, and the app's screens
 * are then driven to show and act on them. Covered are category tabs and ordering, paging, search,
 * likes, collections, replies and their deletion, video playback, the VIP video lock, photo
 * preview, and the handling of server faults. The helpers force a layout on each list before
 * reading rows. They find a row by a substring of its tvContent text and reach a category page by
 * tapping its tab. openPost goes from the home tab through the list to one post's detail.
 */
package com.p.motion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.p.motion.AppRunner.backend
import com.p.motion.AppRunner.waitFor
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.my.ActivateNowActivity
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    /** Registers [phone], opens the home screen as registration does, and goes to the community tab. */
    private fun community(phone: String): Activity {
        register(phone, "secret1").next()
        // The intent recorded after registration is dropped, and HomeActivity is built directly;
        // tab index 2 is then selected.
        val home = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        home.tab(2)
        return home
    }

    /**
     * A getter, so each use builds a new service from BackstageServiceCreator.
     */
    private val api get() = BackstageServiceCreator.create(SolnoNexApi::class.java)

    /**
     * Read at each call, so calls made after a second registration act as whoever is stored then.
     */
    private fun uid() = MMKVUtils.getString("uid", "")!!

    /** What the post screen sends, as the member logged in now; returns the new post's id. */
    private fun post(content: String, type: Int = 1, video: String = "", vip: Int = 0, photo: String = "[]"): Int {
        val body = api.releaseForum(mapOf("member_id" to uid(), "type_id" to type, "content" to content, "photo" to photo,
            "video" to video, "video_is_vip" to vip, "sex" to "1")).execute().body()!!
        // The response data is an untyped map whose id may arrive as any Number type, so it is
        // converted with toInt.
        return ((body.data as Map<*, *>)["id"] as Number).toInt()
    }

    /**
     * Reads the post as the current member, giving the server-side state that the like and collect
     * checks compare against.
     */
    private fun detail(id: Int) = api.forumDetail(mapOf("id" to id, "member_id" to uid())).execute().body()!!.data

    private fun open(from: Activity, id: Int): Activity {
        from.click(id)
        // The intent recorded by next() is not run on its own, so the activity is built from it.
        return AppRunner.start(from.next()!!)
    }

    private fun RecyclerView.rows(): List<View> {
        measure(0, 0)
        // A very tall fixed layout lets the list create a child for every loaded row, so
        // childCount covers all of them; eleven posts give eleven children.
        layout(0, 0, 1080, 100000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.texts(list: Int) = findViewById<RecyclerView>(list).rows().map { it.findViewById<TextView>(R.id.tvContent).text.toString() }

    /**
     * Matching is by substring, and the first matching row wins, so the test texts are kept
     * distinct.
     */
    private fun View.row(list: Int, text: String) = findViewById<RecyclerView>(list).rows().firstOrNull { text in it.findViewById<TextView>(R.id.tvContent).text }

    /** Taps category tab [i] of the community list and returns that page. */
    private fun Activity.page(i: Int): View {
        val pager = findViewById<ViewPager>(R.id.vp_dynamic_pager)
        // The tabs and pages appear only after the categories load, so the wait asks for all four
        // pages before tab i is tapped.
        assertTrue(waitFor { pager.adapter?.count == 4 })
        tap(findViewById<RecyclerView>(R.id.rv_dynamic_tab).rows()[i])
        // The fragment for page i; its view exists only once the pager has created it, hence the
        // wait below.
        val fragment = (pager.adapter as FragmentPagerAdapter<*>).getItem(i)
        assertTrue(waitFor { fragment.view != null })
        return fragment.requireView()
    }

    /** Types [text] in the post's comment box and sends it. */
    private fun Activity.send(text: String) {
        findViewById<EditText>(R.id.et1).setText(text)
        // Earlier toasts are cleared just before the send, so a toast check afterwards sees only
        // what this send produced.
        ShadowToast.reset()
        // Triggers the editor action as the keyboard's send key would, without a separate send
        // button.
        findViewById<EditText>(R.id.et1).onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    /** Opens the community list from the tab and the post showing [content] from its first page. */
    private fun openPost(home: Activity, content: String): Activity {
        val list = open(home, R.id.ll_dynamic)
        val all = list.page(0)
        // The list loads asynchronously, so the post is awaited before its row is clicked.
        assertTrue(waitFor { all.row(R.id.rv1, content) != null })
        all.row(R.id.rv1, content)!!.performClick()
        return AppRunner.start(list.next()!!)
    }

    @Test
    fun browsesByCategoryAndOrder() {
        val home = community("13700000001")
        post("分类课堂甲", 1)
        val liked = post("分类教程旧", 3)
        post("分类教程新", 3)
        // Only the older type-3 post is liked, so the two orders of the tutorials tab differ.
        // Newest-first puts the new post ahead, and the rb2 order must put the liked old one
        // first.
        api.like(mapOf("member_id" to uid(), "forum_id" to liked, "status" to "1")).execute()
        val list = open(home, R.id.ll_dynamic)
        val all = list.page(0)
        assertTrue(waitFor { all.texts(R.id.rv1).any { "分类课堂甲" in it } && all.texts(R.id.rv1).any { "分类教程新" in it } })
        val tutorials = list.page(3)
        assertTrue(waitFor { tutorials.texts(R.id.rv1).any { "分类教程新" in it } })
        // Page index 3 holds only type 3, so the type-1 post must not appear there.
        assertTrue(tutorials.texts(R.id.rv1).none { "分类课堂甲" in it })
        // True only when both are found and a comes first. A missing a gives -1, which lies
        // outside the range, and a missing b gives an empty range.
        fun before(a: String, b: String) = tutorials.texts(R.id.rv1).let { t -> t.indexOfFirst { a in it } in 0 until t.indexOfFirst { b in it } }
        assertTrue(before("分类教程新", "分类教程旧"))
        tap(tutorials.findViewById(R.id.rb2))
        assertTrue(waitFor { before("分类教程旧", "分类教程新") })
    }

    @Test
    fun likesAPostFromTheList() {
        val home = community("13700000002")
        val id = post("列表点赞甲")
        val all = open(home, R.id.ll_dynamic).page(0)
        assertTrue(waitFor { all.row(R.id.rv1, "列表点赞甲") != null })
        tap(all.row(R.id.rv1, "列表点赞甲")!!.findViewById(R.id.tvPraiseNum))
        // The tap is checked on the server through detail, and then on the row's count text, which
        // must read 1.
        assertTrue(waitFor { detail(id).is_like == 1 })
        assertEquals("1", all.row(R.id.rv1, "列表点赞甲")!!.findViewById<TextView>(R.id.tvPraiseNum).text.toString())
    }

    @Test
    fun opensAPostWithItsCommentsAndAnotherOnesCommentCannotBeDeleted() {
        register("13700000003", "secret1").next()
        val id = post("评论帖子甲")
        api.replyForum(mapOf("member_id" to uid(), "forum_id" to id, "content" to "楼主沙发", "to_member_id" to 0, "reply_id" to 0, "fu_reply_id" to 0)).execute()
        // community() registers a second member, so the reply posted above belongs to someone
        // else, and the long press below must be refused.
        val post = openPost(community("13700000004"), "评论帖子甲")
        assertTrue(waitFor { post.window.decorView.texts(R.id.rv1) == listOf("楼主沙发") })
        assertEquals("评论帖子甲", post.findViewById<TextView>(R.id.tvContent2).text.toString())
        ShadowToast.reset()
        post.findViewById<RecyclerView>(R.id.rv1).rows()[0].performLongClick()
        assertTrue(toastShown("只能删除自己的评论"))
        assertEquals(listOf("楼主沙发"), post.window.decorView.texts(R.id.rv1))
        // An answer to a sub-reply goes to that sub-reply's author, named in the hint.
        tap(post.findViewById<RecyclerView>(R.id.rv1).rows()[0].findViewById(R.id.tvReply))
        post.send("楼中甲")
        assertTrue(waitFor { post.findViewById<RecyclerView>(R.id.rv1).rows()[0].texts(R.id.rv3) == listOf("楼中甲") })
        // Tapping the sub-reply author's name sets that author as the target, which the check
        // below reads back as to_member_nick_name.
        tap(post.findViewById<RecyclerView>(R.id.rv1).rows()[0].findViewById<RecyclerView>(R.id.rv3).rows()[0].findViewById(R.id.tvName))
        post.send("楼中乙")
        assertTrue(toastShown("发送成功"))
        // else1 holds the sub-replies under the first reply.
        val subs = detail(id).reply_list[0].else1
        assertEquals(subs.first { it.content == "楼中甲" }.member_nick_name, subs.first { it.content == "楼中乙" }.to_member_nick_name)
    }

    @Test
    fun theDetailReleasesItsSpinnersWhenTheServerFailsOrThePostIsGone() {
        val home = community("13700000191")
        val id = post("出错帖子甲")
        val post = openPost(home, "出错帖子甲")
        post.send("出错评论")
        assertTrue(waitFor { post.window.decorView.texts(R.id.rv1) == listOf("出错评论") })
        val refresh = post.findViewById<SmartRefreshLayout>(R.id.srlRefresh)
        // autoRefresh reports whether a refresh started, and the wait then requires the layout to
        // return to the None state, that is, its spinner released.
        fun refreshes() = refresh.autoRefresh() && waitFor { refresh.state == RefreshState.None }
        // While these four endpoints fail, a like, a reply delete, a comment send and a refresh
        // are each tried; the refresh must still end.
        backend.fail("forum/forum_detail", "forum/reply_forum", "forum/del_reply", "forum/like_forum")
        try {
            post.click(R.id.ivLike)
            post.findViewById<RecyclerView>(R.id.rv1).rows()[0].performLongClick()
            post.send("故障评论")
            assertTrue(refreshes())
        } finally {
            backend.fail()
        }
        // Once the fault is cleared, sending works again with the same screen.
        post.send("恢复评论")
        assertTrue(toastShown("发送成功"))
        // Deletes the post behind the open detail; a refresh of a post that is gone must still
        // end.
        api.delForum(mapOf("id" to id, "member_id" to uid())).execute()
        assertTrue(refreshes())
    }

    @Test
    fun aPlayingVideoIsNotSetUpAgainWhenTheRepliesReload() {
        val home = community("13700000192")
        post("视频帖子甲", video = "${backend.url()}uploads/v.mp4")
        val post = openPost(home, "视频帖子甲")
        val video = post.findViewById<VideoView>(R.id.vv_video)
        assertTrue(waitFor { shadowOf(video).videoPath != null })
        post.click(R.id.iv_video_play)
        // The prepared listener is captured while the video plays. After the replies reload, the
        // video is still playing and the listener is the very same object, so the player was not
        // prepared again.
        val prepared = shadowOf(video).onPreparedListener
        post.send("视频评论")
        assertTrue(waitFor { post.window.decorView.texts(R.id.rv1) == listOf("视频评论") })
        assertTrue(video.isPlaying)
        assertSame(prepared, shadowOf(video).onPreparedListener)
    }

    @Test
    fun aPostsPhotoOpensThePreviewAtThatPhoto() {
        register("13700000013", "secret1").next()
        // The photo field is a bracketed list separated by commas, with unquoted URLs, in the form
        // the detail's photo list parses into two items.
        post("带图帖子甲", photo = "[${backend.url()}img/a.png, ${backend.url()}img/b.png]")
        val post = openPost(community("13700000014"), "带图帖子甲")
        assertTrue(waitFor { post.findViewById<RecyclerView>(R.id.rvPic).adapter?.itemCount == 2 })
        tap(post.findViewById<RecyclerView>(R.id.rvPic).rows()[1].findViewById(R.id.iv_view))
        val preview = AppRunner.start(post.next()!!)
        assertEquals("2/2", preview.findViewById<TextView>(R.id.tv_image_preview_indicator).text.toString())
        // Tapping the second photo opens the preview at index 1, with an indicator of 2/2.
        assertEquals(1, preview.findViewById<ViewPager>(R.id.vp_image_preview_pager).currentItem)
    }

    @Test
    fun repliesThenDeletesTheReply() {
        val home = community("13700000005")
        post("回复帖子甲")
        val post = openPost(home, "回复帖子甲")
        val input = post.findViewById<EditText>(R.id.et1)
        // Sends a top-level comment, then a sub-reply under it. A long press on the member's own
        // comment then deletes it together with everything shown under it, leaving the list empty.
        input.setText("第一条评论")
        ShadowToast.reset()
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(toastShown("发送成功"))
        assertTrue(waitFor { post.window.decorView.texts(R.id.rv1) == listOf("第一条评论") })
        tap(post.findViewById<RecyclerView>(R.id.rv1).rows()[0].findViewById(R.id.tvReply))
        input.setText("楼中回复")
        ShadowToast.reset()
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(toastShown("发送成功"))
        assertTrue(waitFor { post.findViewById<RecyclerView>(R.id.rv1).rows()[0].texts(R.id.rv3) == listOf("楼中回复") })
        ShadowToast.reset()
        post.findViewById<RecyclerView>(R.id.rv1).rows()[0].performLongClick()
        assertTrue(toastShown("删除成功"))
        assertTrue(waitFor { post.window.decorView.texts(R.id.rv1).isEmpty() })
    }

    @Test
    fun likesAndCollectsInTheDetail() {
        val home = community("13700000006")
        val id = post("详情收藏甲")
        val post = openPost(home, "详情收藏甲")
        assertTrue(waitFor { post.findViewById<TextView>(R.id.tvContent2).text.toString() == "详情收藏甲" })
        post.click(R.id.ivLike)
        assertTrue(waitFor { detail(id).is_like == 1 })
        ShadowToast.reset()
        post.click(R.id.ivCollect)
        assertTrue(toastShown("已收藏"))
        assertEquals(1, detail(id).is_collect)
    }

    @Test
    fun aVipVideoStaysLockedAndItsButtonOpensActivateNow() {
        register("13700000007", "secret1").next()
        post("会员视频甲", video = "${AppRunner.backend.url()}uploads/v.mp4", vip = 1)
        val post = openPost(community("13700000008"), "会员视频甲")
        // A VIP video posted by another member shows the mask, and the video view stays gone.
        assertTrue(waitFor { post.findViewById<View>(R.id.ll_video_vip_mask).visibility == View.VISIBLE })
        assertEquals(View.GONE, post.findViewById<View>(R.id.vv_video).visibility)
        post.click(R.id.tv_video_vip_btn)
        assertEquals(ActivateNowActivity::class.java.name, post.next()!!.component!!.className)
    }

    @Test
    fun deletesMyPostWithALongPress() {
        val home = community("13700000009")
        post("删除帖子甲")
        val all = open(home, R.id.ll_dynamic).page(0)
        assertTrue(waitFor { all.row(R.id.rv1, "删除帖子甲") != null })
        ShadowToast.reset()
        all.row(R.id.rv1, "删除帖子甲")!!.performLongClick()
        assertTrue(toastShown("删除成功"))
        assertTrue(waitFor { all.row(R.id.rv1, "删除帖子甲") == null })
    }

    @Test
    fun myCollectionsStartEmptyThenListACollectedPost() {
        val home = community("13700000010")
        val empty = open(home, R.id.ll_collect)
        // Before anything is collected, the no-data image is shown.
        assertTrue(waitFor { empty.findViewById<View>(R.id.iv_no_data).visibility == View.VISIBLE })
        val id = post("收藏列表甲")
        api.collectForum(mapOf("member_id" to uid(), "forum_id" to id, "status" to 1)).execute()
        val collections = open(home, R.id.ll_collect)
        assertTrue(waitFor { collections.window.decorView.texts(R.id.rcv_collect) == listOf("收藏列表甲") })
        tap(collections.findViewById<RecyclerView>(R.id.rcv_collect).rows()[0].findViewById(R.id.tvBrowse))
        assertEquals(id.toString(), collections.next()!!.getStringExtra("id"))
    }

    @Test
    fun myCollectionsLoadTheirNextPageOnce() {
        val home = community("13700000193")
        // Eleven collected posts: the first page shows ten, and one load-more brings the eleventh.
        repeat(11) { api.collectForum(mapOf("member_id" to uid(), "forum_id" to post("收藏翻页$it"), "status" to 1)).execute() }
        val collections = open(home, R.id.ll_collect)
        val list = collections.findViewById<RecyclerView>(R.id.rcv_collect)
        assertTrue(waitFor { list.adapter?.itemCount == 10 })
        // The pull at the end of the list, once the list has settled.
        assertTrue(waitFor { collections.findViewById<SmartRefreshLayout>(R.id.rl_collect_refresh).autoLoadMore() })
        assertTrue(waitFor { list.adapter?.itemCount == 11 })
    }

    @Test
    fun searchKeepsTheMatchingPostsAndAnEmptySearchBringsAllBack() {
        val home = community("13700000011")
        post("搜索苹果甲")
        post("搜索香蕉甲")
        val list = open(home, R.id.ll_dynamic)
        val all = list.page(0)
        assertTrue(waitFor { all.texts(R.id.rv1).count { "搜索" in it && "甲" in it } == 2 })
        val search = list.findViewById<EditText>(R.id.et_search)
        search.setText("苹果")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Every row left after the search must contain the term, and there must be at least one.
        assertTrue(waitFor { all.texts(R.id.rv1).isNotEmpty() && all.texts(R.id.rv1).all { "苹果" in it } })
        // An empty search must bring back the other post as well.
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(waitFor { all.texts(R.id.rv1).any { "搜索香蕉甲" in it } })
    }

    @Test
    fun loadsTheNextPageAtTheEndOfTheList() {
        val home = community("13700000012")
        // The eleven posts are numbered 0 to 10 and posted in that order, so in newest-first order
        // post 10 leads the first page of ten and post 0 arrives with the next page.
        repeat(11) { post("翻页帖$it", 2) }
        val page = open(home, R.id.ll_dynamic).page(2)
        // The newest eleven posts of the category are this test's own, newest first.
        assertTrue(waitFor { page.texts(R.id.rv1).size == 10 })
        assertTrue(page.texts(R.id.rv1)[0].endsWith("翻页帖10"))
        // The pull to load more starts only once the list has settled (autoLoadMore says false before).
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.srlRefresh)
        assertTrue(waitFor { refresh.autoLoadMore() })
        assertTrue(waitFor { page.texts(R.id.rv1).getOrNull(10)?.endsWith("翻页帖0") == true })
        // A server fault on the next page or on a like ends the pull and keeps the list.
        backend.fail("forum/forum_list", "forum/like_forum")
        try {
            assertTrue(waitFor { refresh.autoLoadMore() })
            tap(page.row(R.id.rv1, "翻页帖0")!!.findViewById(R.id.tvPraiseNum))
            assertTrue(waitFor { refresh.state == RefreshState.None })
            // The result is ignored. The looper runs for the whole wait, so any late change to the
            // list lands before the count is checked.
            waitFor { false }
            // The eleven rows loaded before the fault must all remain.
            assertEquals(11, page.texts(R.id.rv1).size)
        } finally {
            backend.fail()
        }
    }
}
