/*
 * Drives a set of library classes from one Robolectric test and prints what each returns, section
 * by section. It first hands the Robolectric application to HostContext, initialises
 * ServiceManager and starts a local HTTP server. DeviceInfo.domain is pointed at that server, so
 * any upload to its /event path is collected in a list that is printed near the end. The sections
 * share the application, the file cache directory and the activity built for the reward section,
 * which the focus section later sets as its target. Timers, playback and uploads run on other
 * threads, so the test waits for them with idle, which advances the main looper in 20 ms slices
 * with short real sleeps in between.
 */
package com.p.motion.example

import android.graphics.Bitmap
import android.os.Looper
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.android.openliveplugin.LivePluginHelper
import com.bytedance.android.openliveplugin.stub.activity.StubActivity
import com.lorradex.activity.TTBaseVideoActivity
import com.lorradex.api.Ad
import com.lorradex.api.CacheSettings
import com.lorradex.cache.DbCache
import com.lorradex.cache.MultiStrategyCache
import com.lorradex.convert.Converter
import com.lorradex.device.DeviceInfo
import com.lorradex.downloadstatus.DownloadStatusNotifier
import com.lorradex.host.HostContext
import com.lorradex.mediation.AdEcpmInfoImpl
import com.lorradex.mediation.AdLoadInfoImpl
import com.lorradex.mediation.FullScreenManagerProxy
import com.lorradex.mediation.RewardManagerProxy
import com.lorradex.model.MaterialMeta
import com.lorradex.monitor.ShowMonitor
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
import com.lorradex.timer.TickListener
import com.lorradex.timer.TimerManager
import com.lorradex.view.FullRewardExpressView
import com.player.core.DataSource
import com.player.core.ExoVideoPlayer
import com.player.core.PlayerError
import com.player.core.VideoInfo
import com.player.core.VideoModel
import com.player.core.VideoPlayer
import com.player.multivideo.MultiVideoPlayer
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The library pieces (com.lorradex, com.player, the live plugin's FocusReportTask) called as a caller would; prints
 * what comes back. Run: mvn -B -q test -Dtest=LibraryExample (kept out of the normal test run).
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    /**
     * The application is used as the context for HostContext, DbCache and ExoVideoPlayer, and its
     * cache directory holds the image and sound files written below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Runs the main looper for ms, a little at a time, so background threads (ExoPlayer, OkHttp) keep up. */
    private fun idle(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(2) }

    @Test
    fun example() {
        // The context is set before ServiceManager.init is called, and the order is kept here.
        HostContext.getInstance().context = app
        ServiceManager.getInstance().init()
        // The ad server's event endpoint (DeviceInfo's domain + "event"): prints what the SDK uploads.
        val events = CopyOnWriteArrayList<String>()
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started. The handler runs on the server's own thread while the test thread reads the
        // list, so a CopyOnWriteArrayList holds the bodies. The handler answers 204 with length
        // -1, meaning no body, and closes the exchange.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/event") { ex -> events += ex.requestBody.readBytes().decodeToString(); ex.sendResponseHeaders(204, -1); ex.close() }
            start()
        }
        DeviceInfo.domain = "http://127.0.0.1:${server.address.port}/"

        println("== ServiceManager")
        println("net service: ${ServiceManager.getService<Any>("net")?.javaClass?.simpleName}, model: ${ServiceManager.getInstance().getServiceModel("net")}")
        // The cast to Map throws ClassCastException if apply(null) returns anything else.
        println("version: ${ServiceManager.getInstance().apply(0)}, services: ${(ServiceManager.getInstance().apply(null) as Map<*, *>).keys}")
        val req = NetAdFacade.getRequestWithParams("https://ads.example/get_ads", "rit", "901").withDefaults().build()
        println("request: ${req.url} method ${req.method} params ${req.params}")

        println("== MultiStrategyCache (memory)")
        val served = ArrayDeque<String>()
        val memory = MultiStrategyCache(served, CacheSettings(null, null, null, null), SdkContext("5001"))
        memory.store(Ad("a1", 1, "c1"), 1, false)
        memory.store(Ad("a2", 1, "c2"), 1, false)
        println("query type 1: ${memory.query(1, null, false, null)?.map { it.adId }}, type 2: ${memory.query(2, null, false, null)}")
        println("contains c2: ${memory.contains(1, "c2", null)}, size (5 tiers): ${memory.size()}, served: $served")
        // 60 * 60_000 = 3,600,000 ms, so this ad's cacheTime is one hour before now.
        val old = Ad("old", 1, "c9").apply { cacheTime = System.currentTimeMillis() - 60 * 60_000 }
        val queue2 = ArrayDeque<String>()
        // A second cache with its own deque and a null SdkContext, so the aged ad is queried
        // without the two ads stored above.
        MultiStrategyCache(queue2, CacheSettings(null, null, null, null), null).run { store(old, 1, false); println("ad cached 1 h ago: ${query(1, null, false, null)?.map { it.adId }} (tier 1 keeps 30 min, tier 2 answers)") }
        // Passes twelve ads r1 to r12, each with a null third argument, and prints the size of
        // every strategy afterwards.
        println("handleResult of 12 ads: ${memory.handleResult(0, (1..12).map { Ad("r$it", 1, null) }, 1).message}, tier sizes now ${memory.strategies.map { it.size() }}")

        println("== DbCache (SQLite)")
        val db = DbCache(app, CacheSettings(null, null, null, null), SdkContext("5001"))
        (1..3).forEach { db.store(Ad("d$it", 1, "dc$it"), 1, false); Thread.sleep(2) }
        println("query: ${db.query(1, null, false, listOf("d2"))?.map { it.adId }}, at pos 1: ${db.queryCaches(null, 1, 1, false)?.map { it.adId }}")
        println("high priority: ${db.queryAllHighPriority(1, null).map { it.adId }}, total rows (5 tables): ${db.totalCount}, contains dc3: ${db.contains(1, "dc3", null)}")

        println("== AdRequestCache, AdCacheStore")
        // The cache is configured, activated and given its listener before any request is cached,
        // and the listener prints what mergeAndNotify reports.
        AdRequestCache.configure(1, 60_000, true)
        AdRequestCache.setActive(true)
        AdRequestCache.setListener { r -> println("merge result: cached ${r.cachedCount}, matched ${r.maxSize}, by rit ${r.rawCounts}, merged ${r.matchedCount}") }
        val extras = mapOf<String, Any>("is_get_ads" to true, "get_ads_rit" to "901", "get_ads_request_ts" to 1000L)
        AdRequestCache.cacheRequest(extras, "req1", 1000)
        // Map plus replaces the value of an existing key, so req2 carries the same three extras
        // but with timestamp 2000 instead of 1000.
        AdRequestCache.cacheRequest(extras + ("get_ads_request_ts" to 2000L), "req2", 2000)
        // The pooled ads wrap records whose ids, req1 and req2, match the two requests cached
        // above.
        val pool = AdPool().apply { ads += PooledAd(RequestRecord("req1")); ads += PooledAd(RequestRecord("req2")) }
        AdRequestCache.setPool(pool)
        println("rit: ${AdRequestCache.getRitFromMap(extras)}, cached for 901: ${AdRequestCache.countCached("901")}, hasCached: ${AdRequestCache.hasCached("901")}, canRequest: ${AdRequestCache.canRequest(2, 5000)}")
        // Both pooled ads are passed as the full list, and subList(0, 1), a view holding only the
        // first one, is passed as the subset, at time 5000.
        AdRequestCache.mergeAndNotify(2, pool.ads, pool.ads.subList(0, 1), 5000)
        val record = RequestRecord("req1")
        AdCacheStore.putEntry("req1", record)
        // The value returned by removeEntry is discarded by let, so the line prints what getEntry
        // gives after the removal.
        println("AdCacheStore: ${AdCacheStore.getEntry("req1")?.tag}, after remove: ${AdCacheStore.removeEntry("req1").let { AdCacheStore.getEntry("req1") }}")

        println("== Stores")
        // Stores "42" as a string so that the getInt call shows how a numeric string is read back.
        val store = CachedStore().also { it.putString("city", "Hangzhou"); it.putString("n", "42") }
        println("CachedStore: ${store.getString("city")}, ${store.getInt("n")}, missing: '${store.getString("none")}'")
        // 0b0110 is 6, which covers bits 2 and 4 at index 3. The get call asks for 0b0100 (4), one
        // of those bits.
        val flags = FlagStore().also { it.set(3, 0b0110, true) }
        println("FlagStore: get(3, 0b0100)=${flags.get(3, 0b0100)}, getAndSet(3, 0b0110, true)=${flags.getAndSet(3, 0b0110, true)}")
        // The second value, 21, is stored together with a converter that doubles an Int.
        val values = ValueStore().also { it.put(1, "one"); it.put(2, 21, Converter { v -> (v as Int) * 2 }) }
        println("ValueStore: ${values.get(1)}, ${values.get(2)}, upper: ${values.get(1, Converter { v -> (v as String).uppercase() })}")
        val info = AppInfoStub("5001")
        println("AppInfoStub before session: '${info.appName}' logged in ${info.isLoggedIn}")
        info.setSessionData(SparseArray<Any>().apply { put(5, "Motion"); put(6, true); put(9, 77); put(19, mapOf("theme" to "dark")) })
        println("after: ${info.appName}, logged in ${info.isLoggedIn}, user ${info.userId}, theme ${info.getConfigValue("theme")}, package ${info.packageName}, by code 9: ${info.apply(SparseArray<Any>().apply { put(0, 9) })}")

        println("== CryptoService")
        // init is called before any encrypt or decrypt call.
        val crypto = CryptoService().also { it.init() }
        val sealed = crypto.encrypt("pace 5:10/km")
        println("initialized ${crypto.isInitialized}, key id ${crypto.localId}, encrypted: $sealed, decrypted: ${crypto.decrypt(sealed)}")
        // Replacing the first character of the sealed text with 'A' yields an altered ciphertext.
        // It is unchanged only if the text already started with 'A'.
        println("url-safe: ${crypto.encryptS("a/b").let { it + " -> " + crypto.decryptS(it) }}, altered: ${crypto.decrypt("A" + sealed.drop(1))}")

        println("== TimerManager")
        val timers = TimerManager { target, type, data -> println("  event $target $type $data") }
        // A 100 ms timer repeated 3 times spans 3 × 100 = 300 ms, so idle(400), 20 slices of 20
        // ms, leaves 100 ms to spare.
        timers.dispatch("card", "timer", 0, mapOf("name" to "loop", "duration" to 100, "loop" to 3), null) { println("  tick callback") }
        idle(400)
        // Counts from 0 to 250 with a 100 ms interval, again followed by 400 ms of idling.
        timers.dispatch("bar", "timer", 1, mapOf("name" to "tween", "from" to 0, "to" to 250, "interval" to 100), null, null)
        idle(400)
        TickListener().dispatch("bar", "tick", 1, null, mapOf("value" to 5)) { args -> println("  TickListener passes on ${args.toList()}") }

        println("== Mediation proxies")
        val ad = mapOf(270001 to true, 270002 to listOf(mapOf("adn" to "pangle", "ecpm" to "12.5")), 270004 to mapOf("adn" to "pangle", "ecpm" to "12.5"))
        // The invoker looks up args.get(-99999987) in the map above, so a key outside 270001,
        // 270002 and 270004 gives null.
        val reward = RewardManagerProxy { args -> ad[args.get(-99999987)] }
        println("reward: ready ${reward.isReady}, load info ${reward.adLoadInfo.map { (it as AdLoadInfoImpl).info }}, best ${(reward.bestEcpm as AdEcpmInfoImpl).info}, cache ${reward.cacheList.size}")
        // Built with a null invoker, to print what the proxy reports with nothing behind it.
        val none = FullScreenManagerProxy(null)
        println("full screen, no invoker: ready ${none.isReady}, load info ${none.adLoadInfo}, show ${(none.showEcpm as AdEcpmInfoImpl).info}")

        println("== RewardAdController, RewardPlayableView")
        // Writes an 8 × 8 PNG into the cache directory, and its path is the only entry of
        // imageList.
        val image = File(app.cacheDir, "ad.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val material = MaterialMeta().apply { interactionType = 4; adKey = "ad-901"; imageList = listOf(image.path); showId = 7; rewardCount = 3; metaInfo = "{}"; slotId = 901; videoUrl = "file:///none.mp4" }
        // setup() takes the activity through create, start and resume before the controller uses
        // it.
        val activity = Robolectric.buildActivity(TTBaseVideoActivity::class.java).setup().get()
        val controller = RewardAdController(activity, material, "901", true, false)
        val container = FrameLayout(activity)
        val view = controller.getExpressView(300f, 200f)
        controller.bindView(FrameLayout(activity), container, view)
        println("download status: ${DownloadStatusNotifier.statuses["ad-901"]}, container children: ${container.childCount}")
        ((view.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView).performClick()
        println("after a tap on the ad: clicks seen by activity ${activity.clicks}, clicked ${controller.clicked}")
        // rewardDelta is read twice in a row and once more after onVideoStart on a fresh load
        // callback, so the three values can be compared.
        println("reward delta: ${controller.rewardDelta}, ${controller.rewardDelta}; after video start: ${controller.createLoadCallback().apply { onVideoStart() }.let { controller.rewardDelta }}")
        controller.recordShow(view); controller.recordShow(view); controller.reportMaterialMeta(); controller.reportMaterialMeta()
        controller.showInteraction()
        println("shows: ${ShowMonitor.getInstance().shows}, extras: ${controller.buildExtras()}, interaction bound: ${controller.interactionView.root != null}")
        val playable = RewardPlayableView(activity, container, material)
        // isInterrupted is set before resume, so resume runs on the interrupted path.
        playable.isInterrupted = true; playable.resume()
        println("playable: type ${playable.adType}, interrupted resume made a player: ${playable.player != null}")
        playable.restart()
        println("after restart: player ${playable.player != null}, playing ${playable.isPlayable} (its video file doesn't exist)")
        controller.hideAndFinish(); controller.destroy()
        // 500 ms of idling gives the background uploads time to reach the local server before the
        // events are counted.
        idle(500)
        println("activity finishing: ${activity.isFinishing}, events uploaded: ${events.size}")
        events.forEach { println("  $it") }

        println("== MultiVideoPlayer")
        // Two one-second WAV tones, 440 Hz for clip1 and 880 Hz for clip2.
        val clips = (1..2).map { n -> File(app.cacheDir, "clip$n.wav").apply { writeBytes(wav(1, 440.0 * n)) } }
        // Each model's VideoInfo is given 1.0, matching the one-second length of the files.
        val models = clips.map { VideoModel(VideoInfo(1.0)) }
        // zip pairs each model with its clip, and associate maps each model to a DataSource for
        // that file's URI.
        val multi = MultiVideoPlayer(ExoVideoPlayer(app), models.zip(clips).associate { (m, f) -> m to DataSource(f.toURI().toString()) }, models)
        multi.addListener(object : VideoPlayer.Listener {
            override fun onStart(player: VideoPlayer) = println("  start")
            override fun onPrepared(player: VideoPlayer, duration: Long) = println("  prepared, clip $duration ms")
            override fun onProgress(player: VideoPlayer, playbackPosition: Long, bufferPosition: Long) = println("  at $playbackPosition of $bufferPosition ms, clip ${multi.currentIndex}")
            override fun onCompletion(player: VideoPlayer) = println("  completed")
            override fun onError(player: VideoPlayer, error: PlayerError) = println("  error ${error.code} ${error.message}")
        })
        println("duration ${multi.duration} ms")
        multi.start(false, 0, true)
        // 3000 ms covers both one-second clips with a second to spare before the state is printed.
        idle(3000)
        println("state ${multi.state}, position ${multi.getCurrentPosition()} of ${multi.duration} ms, clip ${multi.currentIndex}, completed ${multi.isCompleted}")
        multi.release()

        println("== FocusReportTask")
        val stub = Robolectric.buildActivity(StubActivity.SuperActivity::class.java).setup().get()
        // The first focus change happens before mTargetActivity is set, and the second after it is
        // set to the reward activity.
        stub.onWindowFocusChanged(true)
        stub.mTargetActivity = activity
        stub.onWindowFocusChanged(true)
        println("live room calls: ${LivePluginHelper.calls}")
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0)
    }

    /** A mono 16-bit 8 kHz WAV tone of the given seconds. */
    private fun wav(seconds: Int, hz: Double): ByteArray {
        // 8000 samples per second times the length. For one second, n = 8000.
        val n = 8000 * seconds
        // A 44-byte header plus 2 bytes per sample. For one second, 44 + 16,000 = 16,044 bytes.
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is 36 + data bytes, which is the file length minus 8. The fmt chunk is 16
        // bytes and gives PCM (1), 1 channel, 8000 Hz, 16,000 bytes/s (8000 × 2), block align 2
        // and 16 bits. The data chunk holds n × 2 bytes.
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(n * 2)
        // Sample i is sin(2π·hz·i/8000) scaled to ±8000 of the 16-bit range. At 440 Hz, one cycle
        // spans about 18 samples.
        repeat(n) { b.putShort((Math.sin(2 * Math.PI * hz * it / 8000) * 8000).toInt().toShort()) }
        // The buffer was allocated at the exact size and filled completely, so its backing array
        // is the whole file.
        return b.array()
    }
}
