/*
 * Robolectric tests for the News tab: the banner into the article lists, an article's detail, and
 * search history. Each test registers a fresh member and goes through news(), which waits for the
 * tab's four news rows before anything else happens. RecyclerView.tap lets queued main-looper work
 * run and lays the list out at a fixed size before it clicks, so the row's view holder exists.
 * page() reaches the article screen's fragments by index, and sexes() reads the sex field of each
 * row an adapter holds.
 */
package com.p.motion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.p.motion.AppRunner.waitFor
import com.p.motion.app.AppAdapter
import com.p.motion.app.AppFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.NewsListRe
import com.p.motion.ui.activity.common.HomeActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /** Registers [phone] and goes to the home shell's News tab. */
    private fun news(phone: String): Activity {
        register(phone, "secret1").next()
        val home = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        home.tab(1)
        // Four rows is how many the backend serves for a new member; the tests below assume this
        // list is loaded.
        assertTrue(waitFor { home.list(R.id.rv_news).count() == 4 })
        return home
    }

    private fun Activity.list(id: Int) = view<RecyclerView>(id)

    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    private fun RecyclerView.tap(position: Int): Boolean {
        // Runs 600 ms of queued main-looper work first, so pending data and animations reach the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // An explicit measure and layout at 1080×2000 create view holders, which Robolectric does
        // not do for an unattached list. Without them findViewHolderForAdapterPosition returns
        // null and the !! throws.
        measure(0, 0)
        layout(0, 0, 1080, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The cast is unchecked because the adapter's type argument is lost at runtime; the tests only
     * read the sex field of each row.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sexes(list: RecyclerView) = (list.adapter as AppAdapter<NewsListRe>).data.map { it.sex }.toSet()

    /** The article list on page [page] of the article lists screen. */
    private fun Activity.page(page: Int) = (this as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<AppFragment<*>>()[page].requireView().findViewById<RecyclerView>(R.id.rv_article)

    @Test
    fun bannerOpensMaleAndFemaleArticleListsAndLoadMoreStopsAtTheEnd() {
        val home = news("13600000001")
        val pager = home.findViewById<Banner<*, *>>(R.id.banner_news).viewPager2
        // Waits for the banner to have pages before it taps the current one.
        assertTrue(waitFor { pager.adapter?.itemCount ?: 0 > 0 })
        (pager.getChildAt(0) as RecyclerView).tap(pager.currentItem)
        val articles = AppRunner.start(home.next()!!)
        // The first page of the list shows two articles, all with sex 2.
        assertTrue(waitFor { articles.page(0).count() == 2 })
        assertEquals(setOf(2), sexes(articles.page(0)))
        (articles.page(0).parent as SmartRefreshLayout).autoLoadMore()
        // One load-more reaches the end, so the adapter marks its last page.
        assertTrue(waitFor { (articles.page(0).adapter as AppAdapter<*>).isLastPage })
        articles.list(R.id.rv_article_tab).tap(1)
        // Tapping tab 1 also moves the pager to page 1.
        assertEquals(1, articles.findViewById<ViewPager>(R.id.vp_article_pager).currentItem)
        val female = articles.page(1)
        assertTrue(waitFor { female.count() == 2 })
        assertEquals(setOf(1), sexes(female))
        (female.parent as SmartRefreshLayout).autoLoadMore()
        assertTrue(waitFor { (female.adapter as AppAdapter<*>).isLastPage })
        // Load-more on the second list adds nothing, so the count stays 2.
        assertEquals(2, female.count())
    }

    @Test
    fun articleDetailShowsTheBackendsContent() {
        val home = news("13600000002")
        home.list(R.id.rv_news).tap(0)
        val detail = AppRunner.start(home.next()!!)
        // Fetches article 1 directly, the one the first news row opens, to get the values the
        // screen should show.
        val article = BackstageServiceCreator.create(SolnoNexApi::class.java).article_detail(mapOf("id" to 1)).execute().body()!!.data!!
        assertTrue(waitFor { detail.findViewById<TextView>(R.id.tv_title).text.toString() == article.title })
        val page = shadowOf(detail.findViewById<WebView>(R.id.tv_content)).lastLoadDataWithBaseURL.data
        // The WebView's HTML ends with the article content; anything before it is not checked.
        assertTrue(page.endsWith(article.content!!))
    }

    @Test
    fun aMissingArticleOrAnOutageShowsTheFailure() {
        val home = news("13600000191")
        home.list(R.id.rv_news).tap(0)
        // The intent the row tap requested is kept so it can be started twice: first with a
        // changed id, then unchanged under an outage.
        val request = home.next()!!
        // Id 999 is used as an article the backend does not have.
        AppRunner.start(Intent(request).putExtra("id", 999))
        assertTrue(toastShown("获取数据失败"))
        ShadowToast.reset()
        AppRunner.backend.fail("member/article_detail")
        try {
            // The unchanged request now fails at the server and shows the same toast.
            AppRunner.start(request)
            assertTrue(toastShown("获取数据失败"))
        } finally {
            AppRunner.backend.fail()
        }
    }

    @Test
    fun searchHistoryIsKeptAfterASearchAndReopen() {
        val home = news("13600000003")
        home.click(R.id.ll_search)
        val search = AppRunner.start(home.next()!!)
        val tags = search.findViewById<android.view.ViewGroup>(R.id.flow_layout)
        // A new member starts with no history tags.
        assertEquals(0, tags.childCount)
        search.click(R.id.iv_search)
        // A search with an empty field adds no tag.
        assertEquals(0, tags.childCount)
        search.type(R.id.et_search, "凯格尔")
        search.click(R.id.iv_search)
        assertEquals(1, tags.childCount)
        search.click(R.id.tv_cancel)
        // Cancel finishes the search screen.
        assertTrue(search.isFinishing)
        home.click(R.id.ll_search)
        val again = AppRunner.start(home.next()!!)
        val tag = again.findViewById<android.view.ViewGroup>(R.id.flow_layout).getChildAt(0) as TextView
        // The tag survives into a new instance of the search screen.
        assertEquals("凯格尔", tag.text.toString())
        tag.performClick()
        // Tapping a tag puts its text back into the search field.
        assertEquals("凯格尔", again.findViewById<EditText>(R.id.et_search).text.toString())
    }
}
