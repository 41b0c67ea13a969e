/*
 * Wraps the CSJ ad SDK behind one object whose on/off switch, AppID and three slot IDs are read
 * from MMKVUtils on every call, so changed settings apply to the next request. initSdk builds a
 * TTAdConfig and starts the SDK asynchronously, and its success callback records the AppID in
 * initedAppId. readyForLoad reads initedAppId to decide whether to initialize again before each ad
 * request. Splash and interstitial requests are one-shot: each creates a TTAdNative, loads, shows
 * from the load callback and reports the outcome to the caller's listener. Rewarded video is split
 * into loadReward and showReward, which share rewardAd, rewardLoading, rewardGranted and a single
 * rewardListener, so the listener must be set before loading and a load must finish before
 * showing.
 */
package com.p.motion.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.p.motion.R
import com.p.motion.utils.MMKVUtils

/**
 * 穿山甲（Pangle / CSJ）广告管理器。
 *
 *  1. AppID / 三个广告位 ID 全部从 MMKV 读取，无任何硬编码
 *     （SDK 仅在 init 时读一次 AppID，AppID 变化时再次调用 initSdk 会重新 init）。
 *  2. 总开关默认关闭。关闭态下整条链路短路，任何广告代码都不会触发。
 *  3. 三种形态封装成统一接口：
 *       - 开屏 showSplash(activity, container, listener) —— 一次性，成功/失败回调。
 *       - 插屏 showInterstitial(activity, listener)      —— 拉取并展示全屏视频广告。
 *       - 激励 loadReward(activity,userId) + showReward(activity) + setRewardListener(listener)。
 *     激励采用「预加载 / 播放」分开的两步 API；showReward 不会自动加载，需要先 loadReward。
 *  4. releaseReward() 释放激励广告对象。
 *  5. 广告错误一律走 Log.e/Log.w 输出。
 */
object PangleAdManager {

    private const val TAG = "PangleAd"

    /* ---------- MMKV key ---------- */
    private const val KEY_ENABLE = "pangle_enable"
    /**
     * Each getter below reads its key with an empty default and applies orEmpty(), so a missing or
     * null value becomes an empty string, which every entry point treats as not configured.
     */
    private const val KEY_APP_ID = "pangle_app_id"
    private const val KEY_SPLASH = "pangle_splash_code"
    private const val KEY_INTER = "pangle_inter_code"
    private const val KEY_REWARD = "pangle_reward_code"

    /** 开屏广告加载超时（毫秒）。 */
    private const val SPLASH_TIMEOUT_MS = 3500

    /** 已经执行过 init() 的 AppID，用于判断 AppID 是否被改过。 */
    @Volatile
    private var initedAppId: String = ""

    /** init() 是否已成功。 */
    @Volatile
    private var inited: Boolean = false

    /* ------------------------------------------------------------------
     * 对外 API：配置读取
     * ------------------------------------------------------------------ */

    fun isEnabled(): Boolean = MMKVUtils.getBoolean(KEY_ENABLE, false)

    fun getAppId(): String = MMKVUtils.getString(KEY_APP_ID, "").orEmpty()

    fun getSplashCode(): String = MMKVUtils.getString(KEY_SPLASH, "").orEmpty()

    fun getInterCode(): String = MMKVUtils.getString(KEY_INTER, "").orEmpty()

    fun getRewardCode(): String = MMKVUtils.getString(KEY_REWARD, "").orEmpty()

    /**
     * 「可用」=总开关开启 + AppID 非空 + 至少配了一个广告位。
     */
    fun hasUsableConfig(): Boolean =
        isEnabled() && getAppId().isNotEmpty() &&
            (getSplashCode().isNotEmpty() || getInterCode().isNotEmpty() || getRewardCode().isNotEmpty())

    /* ------------------------------------------------------------------
     * 对外 API：SDK 初始化
     * ------------------------------------------------------------------ */

    /**
     * 从 MMKV 读 AppID 初始化穿山甲 SDK。
     *
     * - AppID 为空 -> 跳过。
     * - 总开关关闭 -> 跳过。
     * - 已经用同一个 AppID 初始化过 -> 跳过；不同才重新 init 一次。
     */
    fun initSdk(context: Context) {
        val appId = getAppId()
        if (appId.isEmpty()) {
            Log.w(TAG, "未配置穿山甲 AppID，跳过 SDK 初始化。（去后台 /ad_config.html 填入后重启 App 生效）")
            return
        }
        if (!isEnabled()) {
            Log.i(TAG, "穿山甲总开关未打开，跳过 SDK 初始化")
            return
        }
        // Skips only when an earlier start succeeded with this exact AppID; after a failure both
        // fields are reset, so the next call retries, and a changed AppID triggers a fresh init.
        if (inited && initedAppId == appId) {
            Log.i(TAG, "穿山甲 SDK 已用同一个 AppID 初始化过，跳过")
            return
        }

        // The application context is used for init, start and the permission request, so the
        // config is not tied to the lifetime of the Activity that triggered it.
        val appCtx = context.applicationContext
        // If reading the app name resource throws, runCatching substitutes a fixed literal; only
        // that lookup is guarded, not the builder itself.
        val config = TTAdConfig.Builder()
            .appId(appId)
            // 不支持多进程
            .supportMultiProcess(false)
            // 关闭 debug 模式
            .debug(false)
            .appName(runCatching { appCtx.getString(R.string.app_name) }.getOrDefault("SolnoNex"))
            .build()

        // The init return value is only logged; success is decided later by the start callback.
        val ttCode = TTAdSdk.init(appCtx, config)
        Log.i(TAG, "TTAdSdk.init() 返回 $ttCode，appId=$appId")

        // start reports asynchronously, and inited and initedAppId change only inside these
        // callbacks, so they keep their previous values until one of them runs.
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                inited = true
                initedAppId = appId
                Log.i(TAG, "穿山甲 SDK 初始化成功，appId=$appId")
                // A failed permission request is only logged and does not undo the success state
                // set just above.
                runCatching { TTAdSdk.getAdManager().requestPermissionIfNecessary(appCtx) }
                    .onFailure { Log.w(TAG, "requestPermissionIfNecessary 异常：${it.message}") }
            }

            // Clearing initedAppId makes the next readyForLoad call initSdk again.
            override fun fail(code: Int, msg: String?) {
                inited = false
                initedAppId = ""
                Log.e(TAG, "穿山甲 SDK 初始化失败 code=$code msg=$msg")
            }
        })
    }

    /**
     * 检查总开关 + SDK 是否就绪；若尚未初始化过会先尝试 init。
     * 所有 show* / load* 入口的最后一道守护。
     */
    private fun readyForLoad(context: Context): Boolean {
        // Checked before initialization so a disabled switch never reaches initSdk or the SDK.
        if (!isEnabled()) {
            Log.i(TAG, "总开关关闭，不请求广告")
            return false
        }
        // initedAppId is empty both before the first successful start and after a failure, so
        // either case triggers initSdk, which may itself skip when the AppID is empty.
        if (initedAppId.isEmpty()) {
            initSdk(context)
        }
        // Readiness comes from the SDK's own flag rather than inited, so the request goes ahead
        // only if the SDK already reports success at this moment.
        if (!TTAdSdk.isInitSuccess()) {
            Log.w(TAG, "SDK 尚未初始化成功，放弃本次广告请求")
            return false
        }
        return true
    }

    /**
     * Returns null instead of throwing when getAdManager returns null or createAdNative throws, so
     * each caller checks for null and reports an error to its listener.
     */
    private fun newAdNative(context: Context): TTAdNative? {
        return runCatching { TTAdSdk.getAdManager()?.createAdNative(context) }
            .onFailure { Log.e(TAG, "createAdNative 失败：${it.message}") }
            .getOrNull()
    }

    /* ------------------------------------------------------------------
     * 对外 API：开屏广告
     * ------------------------------------------------------------------ */

    interface SplashListener {
        /** 渲染成功，广告已绘制到容器中。 */
        fun onSplashLoad()
        /** 广告被点击。 */
        fun onSplashClick()
        /** 广告展示。 */
        fun onSplashShow()
        /** 广告关闭，业务方应跳转到下一页。 */
        fun onSplashClose()
        /** 加载或渲染失败：业务方同样应跳转下一页（即跳过开屏）。 */
        fun onSplashError(message: String)
    }

    /**
     * 展示开屏广告。
     *
     * - 加载失败、未配置开屏位、SDK 未就绪：调用 onSplashError，业务方继续跳转。
     * - 广告加载+渲染成功：广告被添加到 [container]；加载超时为 [SPLASH_TIMEOUT_MS]。
     * - 广告关闭：回调 onSplashClose，业务方跳转即可。
     */
    fun showSplash(activity: Activity, container: ViewGroup, listener: SplashListener) {
        // Each early failure calls onSplashError once and returns, so the caller can always move
        // on to the next screen.
        val codeId = getSplashCode()
        if (codeId.isEmpty()) {
            listener.onSplashError("未配置开屏广告位 ID")
            return
        }
        if (!readyForLoad(activity)) {
            listener.onSplashError("穿山甲 SDK 未就绪")
            return
        }

        val adNative = newAdNative(activity)
        if (adNative == null) {
            listener.onSplashError("创建广告请求对象失败")
            return
        }

        // The express view size is the full screen in dp; for example, 1080x2340 pixels at density
        // 3.0 gives 360x780 dp.
        val metrics = activity.resources.displayMetrics
        val widthDp = metrics.widthPixels / metrics.density
        val heightDp = metrics.heightPixels / metrics.density

        val slot = AdSlot.Builder()
            .setCodeId(codeId)
            .setExpressViewAcceptedSize(widthDp, heightDp)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()

        // onSplashLoadSuccess only logs; the ad is shown from the render-success callback, so the
        // listener hears nothing until rendering succeeds or fails.
        adNative.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                Log.i(TAG, "开屏广告加载成功")
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                Log.e(TAG, "开屏广告加载失败 code=${error?.code} msg=${error?.msg}")
                listener.onSplashError(error?.msg ?: "开屏广告加载失败")
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                if (ad == null) {
                    listener.onSplashError("开屏广告渲染成功但对象为空")
                    return
                }
                Log.i(TAG, "开屏广告渲染成功，开始展示")
                // The interaction listener is attached before showSplashView so show, click and
                // close events raised during display reach the caller.
                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd) {
                        listener.onSplashShow()
                    }

                    override fun onSplashAdClick(ad: CSJSplashAd) {
                        listener.onSplashClick()
                    }

                    override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                        Log.i(TAG, "开屏广告关闭 closeType=$closeType")
                        listener.onSplashClose()
                    }
                })
                ad.showSplashView(container)
                // onSplashLoad is reported only after the view has been handed to the container.
                listener.onSplashLoad()
            }

            // Render failure is reported through the same onSplashError as a load failure, so the
            // caller treats both as skipping the splash.
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                Log.e(TAG, "开屏广告渲染失败 code=${error?.code} msg=${error?.msg}")
                listener.onSplashError(error?.msg ?: "开屏广告渲染失败")
            }
        }, SPLASH_TIMEOUT_MS)
    }

    /* ------------------------------------------------------------------
     * 对外 API：插屏广告（以全屏视频广告实现）
     * ------------------------------------------------------------------ */

    interface InterstitialListener {
        fun onInterstitialShow()
        fun onInterstitialClose()
        fun onInterstitialError(message: String)
    }

    /**
     * 拉取并展示一条插屏广告（全屏视频形式）。
     */
    fun showInterstitial(activity: Activity, listener: InterstitialListener) {
        // Early checks mirror showSplash: missing slot ID, unready SDK or no TTAdNative each end
        // in a single onInterstitialError.
        val codeId = getInterCode()
        if (codeId.isEmpty()) {
            listener.onInterstitialError("未配置插屏广告位 ID")
            return
        }
        if (!readyForLoad(activity)) {
            listener.onInterstitialError("穿山甲 SDK 未就绪")
            return
        }

        val adNative = newAdNative(activity)
        if (adNative == null) {
            listener.onInterstitialError("创建广告请求对象失败")
            return
        }

        val slot = AdSlot.Builder()
            .setCodeId(codeId)
            // 竖屏
            .setOrientation(1)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()

        adNative.loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Log.e(TAG, "插屏广告加载失败 code=$code msg=$message")
                listener.onInterstitialError(message ?: "插屏广告加载失败")
            }

            // The ad is shown as soon as the load callback delivers it, without waiting for the
            // cached callbacks below, and no field keeps a reference to it.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                if (ad == null) {
                    listener.onInterstitialError("插屏广告加载成功但对象为空")
                    return
                }
                Log.i(TAG, "插屏广告加载成功，开始展示")
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        listener.onInterstitialShow()
                    }

                    // Clicks, completion and skips are only logged; the caller hears only show,
                    // close and errors.
                    override fun onAdVideoBarClick() {
                        Log.i(TAG, "插屏广告被点击（详情栏）")
                    }

                    override fun onAdClose() {
                        Log.i(TAG, "插屏广告关闭")
                        listener.onInterstitialClose()
                    }

                    override fun onVideoComplete() {
                        Log.i(TAG, "插屏广告视频播放完成")
                    }

                    override fun onSkippedVideo() {
                        Log.i(TAG, "插屏广告被跳过")
                    }
                })
                ad.showFullScreenVideoAd(activity)
            }

            // Both cached callbacks only log; display has already been started from
            // onFullScreenVideoAdLoad.
            override fun onFullScreenVideoCached() {
                Log.i(TAG, "插屏广告缓存完成")
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                Log.i(TAG, "插屏广告缓存完成（带对象）")
            }
        })
    }

    /* ------------------------------------------------------------------
     * 对外 API：激励视频广告（rewarded video）
     *
     * 调用顺序：
     *   1) setRewardListener(listener)
     *   2) loadReward(activity, userId?)   // 加载成功后 onRewardLoaded 回调
     *   3) showReward(activity)            // 广告加载好了就直接播放
     *   4) onRewardVerify(true, amount, _) // 用户获得奖励
     *
     * releaseReward() 清除已缓存的广告对象。
     * ------------------------------------------------------------------ */

    interface RewardListener {
        /** 广告加载成功，可以展示了。 */
        fun onRewardLoaded()
        /** 奖励结果。rewardVerify=false 表示未获得奖励（校验未通过或被跳过）。 */
        fun onRewardVerify(rewardVerify: Boolean, amount: Int, name: String)
        /** 广告被展示。 */
        fun onRewardShow()
        /** 用户关闭广告（不论是否看完）。 */
        fun onRewardClose()
        /** 加载或播放发生错误。 */
        fun onRewardError(message: String)
    }

    /**
     * Non-null means a loaded ad that showReward can play; it is cleared on close, on playback
     * error and by releaseReward.
     */
    @Volatile
    private var rewardAd: TTRewardVideoAd? = null

    /**
     * One listener serves every reward callback; setRewardListener replaces it, and null silences
     * all reward callbacks.
     */
    private var rewardListener: RewardListener? = null

    /**
     * Set just before the load request and cleared in both load callbacks and in releaseReward.
     */
    @Volatile
    private var rewardLoading: Boolean = false

    /**
     * Reset by each showReward and set by the first valid reward callback of that playback.
     */
    @Volatile
    private var rewardGranted: Boolean = false

    /** 设置激励广告回调监听器，旧的会被覆盖。 */
    fun setRewardListener(listener: RewardListener?) {
        rewardListener = listener
    }

    /** 当前是否已经加载好一条可播放的广告。 */
    fun isRewardValid(): Boolean = rewardAd != null

    /** 当前是否正在加载中。 */
    fun isRewardLoading(): Boolean = rewardLoading

    /**
     * 预加载一条激励广告。
     *
     * [userId] 可选，非空时设置到广告位上。
     */
    fun loadReward(activity: Activity, userId: String? = null) {
        // Errors found before the request go to rewardListener, so a listener set after calling
        // loadReward misses them.
        val codeId = getRewardCode()
        if (codeId.isEmpty()) {
            rewardListener?.onRewardError("未配置激励视频广告位 ID")
            return
        }
        // A second call while a load is pending returns after a log line, with no listener
        // callback.
        if (rewardLoading) {
            Log.i(TAG, "激励视频正在加载中，忽略重复请求")
            return
        }
        if (!readyForLoad(activity)) {
            rewardListener?.onRewardError("穿山甲 SDK 未就绪")
            return
        }

        val adNative = newAdNative(activity)
        if (adNative == null) {
            rewardListener?.onRewardError("创建广告请求对象失败")
            return
        }

        // Set only after every check has passed, so the early returns never leave it stuck at
        // true.
        rewardLoading = true

        val slotBuilder = AdSlot.Builder()
            .setCodeId(codeId)
            // 竖屏
            .setOrientation(1)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setRewardName("会员体验")
            .setRewardAmount(1)
        // A null or empty userId is left off the slot.
        if (!userId.isNullOrEmpty()) {
            slotBuilder.setUserID(userId)
        }
        val slot = slotBuilder.build()

        adNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                rewardLoading = false
                Log.e(TAG, "激励视频加载失败 code=$code msg=$message")
                rewardListener?.onRewardError(message ?: "激励视频加载失败")
            }

            // rewardLoading is cleared first, so a null ad still lets a later loadReward proceed.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                rewardLoading = false
                if (ad == null) {
                    rewardListener?.onRewardError("激励视频加载成功但对象为空")
                    return
                }
                Log.i(TAG, "激励视频加载成功")
                // rewardAd is stored before onRewardLoaded, so the listener may call showReward
                // from inside that callback.
                rewardAd = ad
                // 设置交互监听
                bindRewardInteraction(ad)
                rewardListener?.onRewardLoaded()
            }

            override fun onRewardVideoCached() {
                Log.i(TAG, "激励视频缓存完成")
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                Log.i(TAG, "激励视频缓存完成（带对象）")
            }
        })
    }

    /**
     * 播放已经加载好的激励广告。
     *
     * @return true 表示调用了播放；false 表示当前没有加载好的广告（未加载或加载失败），
     *         业务方可以提示用户「稍候再试」或者先调用 [loadReward]。
     *         播放行为的最终结果通过 [setRewardListener] 的 onRewardVerify/onRewardClose 回调。
     */
    fun showReward(activity: Activity): Boolean {
        // The field is read once into a local, so the null check and the show call act on the same
        // object even if another thread clears rewardAd in between.
        val ad = rewardAd
        if (ad == null) {
            Log.w(TAG, "激励视频尚未加载完成，无法播放")
            return false
        }
        Log.i(TAG, "开始播放激励视频")
        // 本次播放的奖励回调打一个「是否已发奖」标记，防止 SDK 回调被重复触发
        rewardGranted = false
        // rewardAd is not cleared here; it stays set until the ad closes or errors, so
        // isRewardValid stays true during playback.
        ad.showRewardVideoAd(activity)
        return true
    }

    /**
     * [valid] 为 false 时直接透传给上层；为 true 时每次播放只通知一次发奖。
     */
    private fun dispatchReward(valid: Boolean, amount: Int, name: String) {
        // Invalid results are forwarded every time and do not touch rewardGranted.
        if (!valid) {
            rewardListener?.onRewardVerify(false, amount, name)
            return
        }
        // Both onRewardVerify and onRewardArrived feed this method, so the first valid one is
        // forwarded and later ones are dropped; for example, verify(true, 1, name) followed by
        // arrived(true) yields a single onRewardVerify(true, 1, name).
        if (rewardGranted) {
            Log.i(TAG, "本次播放已发过奖，忽略重复回调")
            return
        }
        rewardGranted = true
        rewardListener?.onRewardVerify(true, amount, name)
    }

    private fun bindRewardInteraction(ad: TTRewardVideoAd) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                rewardListener?.onRewardShow()
            }

            override fun onAdVideoBarClick() {
                Log.i(TAG, "激励视频被点击（详情栏）")
            }

            // Clearing rewardAd on close means a new loadReward must finish before the next
            // showReward returns true.
            override fun onAdClose() {
                Log.i(TAG, "激励视频关闭")
                rewardAd = null
                rewardListener?.onRewardClose()
            }

            override fun onVideoComplete() {
                Log.i(TAG, "激励视频播放完成")
            }

            // A playback error also drops the ad, so isRewardValid becomes false and the caller
            // must load again.
            override fun onVideoError() {
                Log.e(TAG, "激励视频播放出错")
                rewardAd = null
                rewardListener?.onRewardError("激励视频播放出错")
            }

            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String?,
                errorCode: Int,
                errorMsg: String?
            ) {
                Log.i(TAG, "激励视频奖励校验 verify=$rewardVerify amount=$rewardAmount name=$rewardName err=$errorCode/$errorMsg")
                // A null reward name is passed on as an empty string.
                dispatchReward(rewardVerify, rewardAmount, rewardName.orEmpty())
            }

            override fun onRewardArrived(
                isRewardValid: Boolean,
                rewardType: Int,
                extras: Bundle?
            ) {
                Log.i(TAG, "激励视频奖励到达 valid=$isRewardValid type=$rewardType")
                // This path carries no amount or name, so if it arrives first the listener gets
                // amount 0 and an empty name.
                dispatchReward(isRewardValid, 0, "")
            }

            // A skip reports false directly, bypassing dispatchReward, so rewardGranted is left
            // unchanged.
            override fun onSkippedVideo() {
                Log.i(TAG, "激励视频被跳过（未看完，不发奖）")
                // 没看完不发奖
                rewardListener?.onRewardVerify(false, 0, "")
            }
        })
    }

    /**
     * 清除已缓存的激励广告对象并重置加载状态。
     */
    fun releaseReward() {
        // An in-flight load is not cancelled; if its callback arrives later, it still stores the
        // ad and clears rewardLoading.
        rewardAd = null
        rewardLoading = false
    }
}
