/*
 * Checks library classes one job at a time under Robolectric: memory and SQLite ad caches, the
 * static request cache and key store, the service registry and its small stores, crypto, timers,
 * method-code proxies, the reward ad flow, a playlist player and a live-room focus report. host()
 * sets HostContext's context before every test, because several of these classes reach the
 * application through it. idle() advances the main looper in 20 ms steps with short real sleeps,
 * so work on other threads can post back between steps. Some classes keep static or singleton
 * state, so tests clear or reconfigure it first, or compare against a value read beforehand.
 */
package com.p.motion

import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.android.openliveplugin.LivePluginHelper
import com.bytedance.android.openliveplugin.stub.activity.StubActivity
import com.lorradex.activity.TTBaseVideoActivity
import com.lorradex.api.Ad
import com.lorradex.api.CacheSettings
import com.lorradex.api.StrategyOption
import com.lorradex.cache.DbCache
import com.lorradex.cache.MultiStrategyCache
import com.lorradex.click.ClickFilter
import com.lorradex.convert.Converter
import com.lorradex.host.HostContext
import com.lorradex.mediation.AdEcpmInfoImpl
import com.lorradex.mediation.FullScreenManagerProxy
import com.lorradex.mediation.RewardManagerProxy
import com.lorradex.model.MaterialMeta
import com.lorradex.monitor.ShowMonitor
import com.lorradex.network.NetworkService
import com.lorradex.pool.AdPool
import com.lorradex.pool.PooledAd
import com.lorradex.request.AdCacheStore
import com.lorradex.request.AdRequestCache
import com.lorradex.request.NetAdFacade
import com.lorradex.request.RequestRecord
import com.lorradex.reward.RewardAdController
import com.lorradex.reward.RewardPlayableView
import com.lorradex.sdk.SdkContext
import com.lorradex.service.AppInfoStub
import com.lorradex.service.CachedStore
import com.lorradex.service.CryptoService
import com.lorradex.service.FlagStore
import com.lorradex.service.ServiceManager
import com.lorradex.service.ValueStore
import com.lorradex.timer.TimerManager
import com.player.core.DataSource
import com.player.core.ExoVideoPlayer
import com.player.core.PlayerError
import com.player.core.VideoInfo
import com.player.core.VideoModel
import com.player.core.VideoPlayer
import com.player.multivideo.MultiVideoPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.ArrayDeque
import java.util.function.Function

/** The library pieces (com.lorradex, com.player, the live plugin's FocusReportTask), one test per class's job. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Used as the host context, as the SQLite context for DbCache and as the directory for the
     * generated WAV clips.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * All four strategy options are null, leaving each cache tier to its default.
     */
    private val defaults = CacheSettings(null, null, null, null)
    /**
     * A getter, so each read takes the clock afresh instead of once at construction.
     */
    private val now get() = System.currentTimeMillis()

    @Before
    fun host() {
        HostContext.getInstance().context = app
    }

    /**
     * Runs ms / 20 steps, so idle(120) is six 20 ms looper advances with a 2 ms real sleep after
     * each; a remainder under 20 ms is dropped, so idle(30) is one step.
     */
    private fun idle(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(2) }

    /**
     * The creative id is "c" plus the ad id; a positive minutesAgo backdates cacheTime, for
     * example 300 minutes gives now minus 18,000,000 ms, while 0 leaves the constructor's value.
     */
    private fun ad(id: String, minutesAgo: Long = 0) = Ad(id, 1, "c$id").apply { if (minutesAgo > 0) cacheTime = now - minutesAgo * 60_000 }

    @Test
    fun memoryCacheAnswersFromFirstTierWithLiveAds() {
        // Each call builds a new cache holding one ad of the given age and queries type 1.
        fun cachedFor(minutes: Long) = MultiStrategyCache(ArrayDeque(), defaults, null).apply { store(ad("x", minutes), 1, false) }.query(1, null, false, null)
        assertEquals(listOf("x"), cachedFor(0)?.map { it.adId })
        // Tier 1 keeps 30 min, tier 2 two hours, tier 3 six, the last a day: an older ad is nowhere.
        assertEquals(listOf("x"), cachedFor(300)?.map { it.adId })
        // 25 hours is 1,500 minutes, older than the last tier's day, so the query returns null.
        assertNull(cachedFor(25 * 60))
        val served = ArrayDeque<String>()
        // served collects the ids of ads that query hands out, as the last assertion checks.
        val cache = MultiStrategyCache(served, defaults, SdkContext("1")).apply { store(ad("a"), 1, false) }
        // Nothing was stored for type 2, so the query returns null rather than an empty list.
        assertNull(cache.query(2, null, false, null))
        // contains looks the ad up by its creative id, "ca" for ad "a".
        assertTrue(cache.contains(1, "ca", null))
        assertEquals(listOf("a"), cache.query(1, null, false, null)?.map { it.adId })
        assertEquals(listOf("a"), served.toList())
    }

    @Test
    fun loadResultGoesToFirstTierWithRoom() {
        val cache = MultiStrategyCache(ArrayDeque(), defaults, null)
        val twelve = (1..12).map { ad("r$it") }
        // All twelve ads land in strategies[1] while strategies[0] stays empty; an empty result
        // list reports failure.
        assertTrue(cache.handleResult(0, twelve, 1).isSuccess)
        assertEquals(12, cache.strategies[1].size())
        assertEquals(0, cache.strategies[0].size())
        assertFalse(cache.handleResult(0, emptyList(), 1).isSuccess)
    }

    @Test
    fun dbCacheKeepsAdsInSqliteAndPagesHighPriority() {
        // The first option allows 1000 entries for 3,600,000 ms, one hour, so nothing expires
        // during the test.
        val db = DbCache(app, CacheSettings(StrategyOption(1000, 3_600_000), null, null, null), SdkContext("1"))
        (1..250).forEach { db.store(ad("d$it"), 1, false) }
        assertEquals(250, db.queryAllHighPriority(1, null).map { it.adId }.toSet().size)
        assertTrue(db.contains(1, "cd7", null))
        assertEquals(1, db.queryCaches(null, 3, 1, false)?.size)
        assertNull(db.query(2, null, false, null))
        // A full page of entries without an id is skipped and paging goes on past it.
        (1..100).forEach { db.store(Ad(null, 1, "n$it"), 1, false) }
        // The hundred ads without an id add nothing, and the 250 with ids are all still found.
        assertEquals(250, db.queryAllHighPriority(1, null).size)
        // A first tier whose ads expire at once hands the read to the second.
        val quick = DbCache(app, CacheSettings(StrategyOption(10, 1), null, null, null), SdkContext("1"))
        // This ad has type 2 and a null creative id; after the 5 ms sleep it has left the first
        // tier, yet the query still returns it.
        quick.store(Ad("q", 2, null), 2, false)
        Thread.sleep(5)
        assertEquals(0, quick.directConnectCache.count)
        assertEquals(listOf("q"), quick.query(2, null, false, null)?.map { it.adId })
    }

    @Test
    fun requestCacheTracksRequestsAndReportsMerges() {
        // The first call turns caching off; the second turns it on with a 60,000 ms timeout.
        AdRequestCache.configure(1, 0, false)
        AdRequestCache.configure(1, 60_000, true)
        AdRequestCache.setActive(true)
        // Extras mark the request as fetching ads for rit "901", so shouldCache accepts it.
        val extras = mapOf<String, Any>("is_get_ads" to true, "get_ads_rit" to "901")
        AdRequestCache.cacheRequest(extras, "k1", 100)
        AdRequestCache.cacheRequest(extras, "k2", 300)
        // The pool holds records for both keys, which countCached needs in order to count each
        // cached request.
        val pool = AdPool().apply { ads += PooledAd(RequestRecord("k1")); ads += PooledAd(RequestRecord("k2")) }
        AdRequestCache.setPool(pool)
        assertEquals(2, AdRequestCache.countCached("901"))
        var result: AdRequestCache.CacheResult? = null
        AdRequestCache.setListener { result = it }
        // Merging at time 1000 reports raw counts per rit, the earliest and latest cached times
        // (100 and 300) and one matched ad, the one passed as the third argument.
        AdRequestCache.mergeAndNotify(2, pool.ads, pool.ads.take(1), 1000)
        assertEquals(mapOf("901" to 2), result!!.rawCounts)
        assertEquals(100L to 300L, result!!.minTime to result!!.maxTime)
        assertEquals(1, result!!.matchedCount)
        // The throttle holds until the timeout has passed; disabling forgets everything.
        assertFalse(AdRequestCache.canRequest(2, 1000 + 59_999))
        // The throttle counts from the merge time: 1000 + 60,000 = 61,000 is allowed, one
        // millisecond earlier is not.
        assertTrue(AdRequestCache.canRequest(2, 1000 + 60_000))
        AdRequestCache.removeByKey("k1")
        assertEquals(1, AdRequestCache.countCached("901"))
        // Switching caching off stops new requests being cached and empties the existing count.
        AdRequestCache.configure(1, 0, false)
        assertFalse(AdRequestCache.shouldCache(extras))
        assertEquals(0, AdRequestCache.countCached("901"))
    }

    @Test
    fun adCacheStoreKeepsRecordsByStringKey() {
        val record = RequestRecord("k")
        AdCacheStore.putEntry("k", record)
        // The Int key is not kept: getEntry(5) returns null even though the same record was put
        // under it.
        AdCacheStore.putEntry(5, record)
        assertEquals(record, AdCacheStore.getEntry("k"))
        assertNull(AdCacheStore.getEntry(5))
        AdCacheStore.removeEntry("k")
        assertNull(AdCacheStore.getEntry("k"))
    }

    @Test
    fun serviceManagerMakesRegisteredServicesAndAsksProviders() {
        val manager = ServiceManager.getInstance()
        // Clearing and re-initialising gives this test a fresh registry, since the manager is a
        // shared instance.
        manager.clear()
        manager.init()
        val net = ServiceManager.getService<NetworkService>("net")
        // Repeated lookups of a registered service return the same instance.
        assertTrue(net === ServiceManager.getService<NetworkService>("net"))
        val request = NetAdFacade.getRequestWithParams("https://ads.example/a", "rit", "9").withDefaults().build()
        assertEquals(3, request.method)
        // withDefaults adds sdk_version to the params passed in and sets method code 3.
        assertEquals(mapOf("rit" to "9", "sdk_version" to "1.0.0"), request.params)
        // "csj_settings" is kept per AppInfo.
        val one = AppInfoStub("1")
        assertTrue(ServiceManager.getServiceFrom<Any>("csj_settings", one) === ServiceManager.getServiceFrom<Any>("csj_settings", one))
        assertFalse(ServiceManager.getServiceFrom<Any>("csj_settings", one) === ServiceManager.getServiceFrom<Any>("csj_settings", AppInfoStub("2")))
        assertNull(ServiceManager.getService<Any>("nothing"))
        // The provider is asked for keys with no registration; it returns null to decline any
        // other key.
        manager.apply(Function<Any?, Any?> { key -> if (key == "clock") "tick" else null })
        assertEquals("tick", ServiceManager.getService<String>("clock"))
        assertEquals(100, manager.apply(1))
    }

    @Test
    fun appInfoStubReadsTheSession() {
        val info = AppInfoStub("7")
        // Before any session data arrives, the name is an empty string and the logged-in flag is
        // false.
        assertEquals("" to false, info.appName to info.isLoggedIn)
        assertEquals(0, info.featureIds.size)
        info.setSessionData(SparseArray<Any>().apply { put(5, "Motion"); put(6, true); put(7, "tok"); put(19, mapOf("k" to 1)) })
        assertEquals("Motion", info.appName)
        // apply reads slot 0 of its argument as a slot number, here 7, and returns the session
        // value stored there.
        assertEquals("tok", info.apply(SparseArray<Any>().apply { put(0, 7) }))
        assertEquals(1, info.getConfigValue("k"))
        // The package name comes from the host context set in host().
        assertEquals("com.p.motion", info.packageName)
    }

    @Test
    fun storesKeepAndReturnValues() {
        val store = CachedStore()
        store.putString("n", "42")
        // The value is stored as a string and parsed on getInt; a second put replaces it.
        assertEquals(42, store.getInt("n"))
        store.putString("n", "43")
        assertEquals(43, store.getInt("n"))
        assertEquals("", store.getString("missing"))
        val flags = FlagStore()
        // Key 5 gets bits 0b0110 set; a masked get with 0b0100 returns only that bit.
        flags.set(5, 0b0110, true)
        assertEquals(0b0100, flags.get(5, 0b0100))
        assertTrue(flags.getAndSet(5, 0b0110, true))
        assertFalse(flags.getAndSet(5, 0b0110, false))
        // After the bits are cleared, the masked read gives 0.
        assertEquals(0, flags.get(5, 0b0110))
        val values = ValueStore()
        values.put(1, 21, Converter { (it as Int) * 2 })
        values.put(1, null, Converter { it })
        // The first put stores 21 through the doubling converter, giving 42; the later put with a
        // null value leaves it in place.
        assertEquals(42, values.get(1))
    }

    @Test
    fun cryptoServiceRoundTripsAndRefusesAlteredData() {
        val crypto = CryptoService()
        crypto.init()
        val sealed = crypto.encrypt("secret")
        assertEquals("secret", crypto.decrypt(sealed))
        assertEquals("a/b?", crypto.decryptS(crypto.encryptS("a/b?")))
        assertArrayEquals(byteArrayOf(1, 2), crypto.decrypt(crypto.encrypt(byteArrayOf(1, 2))))
        // Changing byte 20 of the ciphertext must make decrypt return null rather than altered
        // data.
        val bytes = crypto.encrypt(byteArrayOf(1, 2)).also { it[20] = (it[20] + 1).toByte() }
        assertNull(crypto.decrypt(bytes))
        assertTrue(crypto.isInitialized && crypto.localId != 0)
    }

    @Test
    fun timerManagerTicksLoopsAndTweens() {
        val events = mutableListOf<String>()
        // Each event is logged as its type followed by the state or, failing that, the value in
        // its data.
        val timers = TimerManager { _, type, data -> events += "$type ${data["state"] ?: data["value"]}" }
        var ticks = 0
        // A 100 ms timer that loops three times: after 120 ms one tick has run, the 300 ms pause
        // adds none, and after resuming the remaining two run.
        timers.dispatch("card", "timer", 0, mapOf("duration" to 100, "loop" to 3, "pauseMode" to 4), null) { ticks++ }
        idle(120)
        timers.pauseTimer("card", 0)
        idle(300)
        assertEquals(1, ticks)
        timers.resumeTimer("card", 0)
        idle(300)
        assertEquals(3, ticks)
        // A timer stepping from 0 to 250 every 100 ms ticks at 100 and 200, then at 250 rather
        // than 300, before completing.
        timers.dispatch("bar", "timer", 0, mapOf("from" to 0, "to" to 250, "interval" to 100), null, null)
        idle(400)
        assertEquals(listOf("timerState start", "timerState pause", "timerState resume", "timerState complete",
            "timerState start", "tick 100", "tick 200", "tick 250", "timerState complete"), events)
        // The app in the background holds a background-paused timer; onReady starts no finished timer without that condition.
        events.clear()
        ticks = 0
        // pauseMode 1 makes this timer pause while setPaused(true) is in force, so no tick runs
        // during those 300 ms.
        timers.dispatch("bg", "timer", 0, mapOf("duration" to 100, "loop" to 2, "pauseMode" to 1), null) { ticks++ }
        timers.setPaused(true)
        idle(300)
        assertEquals(0, ticks)
        timers.setPaused(false)
        idle(300)
        timers.onReady("bg", 0)
        idle(300)
        // The two loops run only after the resume; the later onReady adds no second start.
        assertEquals(2, ticks)
        assertEquals(listOf("timerState start", "timerState pause", "timerState resume", "timerState complete"), events)
    }

    @Test
    fun proxiesCallTheInvokerByMethodCode() {
        val calls = mutableListOf<Any?>()
        // The invoker logs the method code stored under key -99999987 and returns a map for 270004
        // and true for every other code.
        val reward = RewardManagerProxy { args -> calls += args.get(-99999987); if (args.get(-99999987) == 270004) mapOf("ecpm" to "3") else true }
        assertTrue(reward.isReady)
        assertEquals(mapOf("ecpm" to "3"), (reward.bestEcpm as AdEcpmInfoImpl).info)
        // isReady and bestEcpm each make one invoker call, in the order they were read.
        assertEquals(listOf<Any?>(270001, 270004), calls)
        // With no invoker, every call gets its type's empty value.
        val none = FullScreenManagerProxy(null)
        assertFalse(none.isReady)
        // The load info and the cache list come back empty, not null.
        assertTrue(none.adLoadInfo.isEmpty() && none.cacheList.isEmpty())
    }

    @Test
    fun rewardControllerRunsItsAdFlow() {
        val activity = Robolectric.buildActivity(TTBaseVideoActivity::class.java).setup().get()
        val material = MaterialMeta().apply { interactionType = 4; adKey = "ad"; imageList = listOf("none.png"); metaInfo = "{}" }
        val controller = RewardAdController(activity, material, "901", false, false)
        // The express view is built at 300 by 200 and bound into two fresh containers.
        val view = controller.getExpressView(300f, 200f)
        controller.bindView(FrameLayout(activity), FrameLayout(activity), view)
        val layout = view.getChildAt(0) as ViewGroup
        layout.getChildAt(0).performClick()
        // The first child's click reaches the activity's click count directly.
        assertEquals(1, activity.clicks)
        // A creative click reaches the activity only through a ClickFilter service that accepts it.
        layout.getChildAt(1).performClick()
        assertEquals(1, activity.clicks)
        // The registry provider answers the ClickFilter key with a filter that accepts every
        // click, so the next creative click gets through.
        ServiceManager.getInstance().apply(Function<Any?, Any?> { key -> if (key == ClickFilter::class.java.name) ClickFilter { true } else null })
        layout.getChildAt(1).performClick()
        assertEquals(2, activity.clicks)
        val shows = ShowMonitor.getInstance().shows
        controller.recordShow(view)
        controller.recordShow(view)
        // Two recordShow calls on the same view raise the monitor's count by one.
        assertEquals(shows + 1, ShowMonitor.getInstance().shows)
        // A video-only material has no image for the icon.
        RewardAdController(activity, MaterialMeta().apply { interactionType = 4; adKey = "ad"; metaInfo = "{}" }, "901", false, false)
            .run { bindView(FrameLayout(activity), FrameLayout(activity), getExpressView(300f, 200f)) }
        controller.hideAndFinish()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playableViewStaysStillWhileInterrupted() {
        val activity = Robolectric.buildActivity(TTBaseVideoActivity::class.java).setup().get()
        // The video URL points at a generated one-second clip.
        val view = RewardPlayableView(activity, FrameLayout(activity), MaterialMeta().apply { videoUrl = clip("p", 1).toURI().toString() })
        view.isInterrupted = true
        view.resume()
        // While interrupted, resume creates no player.
        assertNull(view.player)
        // restart clears the interruption and creates a player, which the test then releases.
        view.restart()
        assertFalse(view.isInterrupted)
        assertNotNull(view.player)
        view.player.release()
    }

    /**
     * Writes a 44-byte WAV header for 8000 Hz mono 16-bit PCM (byte rate 16000, block align 2)
     * followed by zeroed samples: one second gives n = 8000, 16,000 data bytes, a RIFF size of
     * 16,036 and a 16,044-byte file.
     */
    private fun clip(name: String, seconds: Int) = File(app.cacheDir, "$name.wav").apply {
        val n = 8000 * seconds
        writeBytes(ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n * 2)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2).array())
    }

    /** Plays the files as a playlist of 1 s clips; a missing file fails after ExoPlayer's load retries (about 3 s). */
    private fun playlist(vararg files: File): Pair<MultiVideoPlayer, MutableList<String>> {
        // Each file gets its own model, so the map ties one model to one data source.
        val models = files.map { VideoModel(VideoInfo(1.0)) }
        val player = MultiVideoPlayer(ExoVideoPlayer(app), models.zip(files).associate { (m, f) -> m to DataSource(f.toURI().toString()) }, models)
        val seen = mutableListOf<String>()
        player.addListener(object : VideoPlayer.Listener {
            override fun onProgress(player: VideoPlayer, playbackPosition: Long, bufferPosition: Long) { seen += "at $playbackPosition" }
            override fun onCompletion(player: VideoPlayer) { seen += "completed" }
            override fun onError(player: VideoPlayer, error: PlayerError) { seen += "error" }
        })
        player.start(false, 0, true)
        // 8000 ms, 400 steps, leaves room for every clip plus the retries of a file that does not
        // exist.
        idle(8000)
        return player to seen
    }

    @Test
    fun multiVideoPlayerPlaysClipsAsOneTimeline() {
        val (player, seen) = playlist(clip("a", 1), clip("b", 1))
        // Two one-second clips make a 2000 ms timeline.
        assertEquals(2000, player.duration)
        assertTrue(seen.contains("at 1000"))
        // Positions run over the whole timeline, so the second clip ends at 2000 before completion
        // is reported.
        assertEquals(listOf("at 2000", "completed"), seen.takeLast(2))
        assertEquals(1, player.currentIndex)
    }

    @Test
    fun multiVideoPlayerSkipsAFailedClipButNotAFailedLastOne() {
        // The first file does not exist, so that clip is skipped, its duration recorded as 0, and
        // playback still completes.
        val (skipped, seen) = playlist(File(app.cacheDir, "missing.wav"), clip("b", 1))
        assertEquals(listOf("at 1000", "at 2000", "completed"), seen.takeLast(3))
        assertEquals(0L, skipped.durations[0])
        val (failed, seenLast) = playlist(clip("a", 1), File(app.cacheDir, "missing.wav"))
        assertEquals("error", seenLast.last())
        // When the last clip fails, an error is reported last and the player ends in state 5.
        assertEquals(5, failed.state)
    }

    @Test
    fun focusTaskReportsToTheLiveRoom() {
        val target = Robolectric.buildActivity(TTBaseVideoActivity::class.java).setup().get()
        val stub = Robolectric.buildActivity(StubActivity.SuperActivity::class.java).setup().get()
        LivePluginHelper.calls.clear()
        stub.onWindowFocusChanged(true)
        // With no target activity set, a focus change reports nothing.
        assertTrue(LivePluginHelper.calls.isEmpty())
        stub.mTargetActivity = target
        stub.onWindowFocusChanged(false)
        // Once a target is set, losing focus makes exactly one call carrying the report name, a
        // non-null second element and the target's canonical class name.
        val call = LivePluginHelper.calls.single()
        assertEquals(listOf("report_window_focus_change", TTBaseVideoActivity::class.java.canonicalName), listOf(call[0], call[2]))
        assertNotNull(call[1])
    }
}
