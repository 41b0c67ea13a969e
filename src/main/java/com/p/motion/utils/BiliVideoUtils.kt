/*
 * Turns Bilibili video links into embeddable player URLs and checks links. toPlayerUrl prefers a
 * BV id, falls back to an av number, takes the page from a p= parameter, and builds the player
 * query; isValidBiliUrl is true exactly when that succeeds. isBiliUrl and isShortUrl only look for
 * host substrings, so a b23.tv link passes them yet gives null from toPlayerUrl unless it carries
 * an id.
 */
package com.p.motion.utils

import android.text.TextUtils
import java.util.Locale
import java.util.regex.Pattern

/**
 * Bilibili video URL helpers.
 *
 * Only URL conversion is done here.
 */
object BiliVideoUtils {
    private const val PLAYER_BASE = "https://player.bilibili.com/player.html"

    /**
     * find() locates the id anywhere in the URL; a longer run yields its first 12 characters.
     */
    private val BV_PATTERN = Pattern.compile("BV[0-9A-Za-z]{10}")
    /**
     * Case-insensitive, so "AV170001" also matches; group 1 holds only the digits.
     */
    private val AV_PATTERN = Pattern.compile("av(\\d+)", Pattern.CASE_INSENSITIVE)
    private val PAGE_PATTERN = Pattern.compile("[?&]p=(\\d+)")

    fun isBiliUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false
        val value = url!!.lowercase(Locale.getDefault())
        return value.contains("bilibili.com") ||
            value.contains("b23.tv") ||
            BV_PATTERN.matcher(url).find()
    }

    fun isShortUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false
        return url!!.lowercase(Locale.getDefault()).contains("b23.tv")
    }

    fun toPlayerUrl(url: String?, autoPlay: Boolean = false): String? {
        if (TextUtils.isEmpty(url)) return null
        val value = url!!.trim()
        val videoParam = when {
            // Each pattern runs twice: once to test, then on a fresh matcher to read the group.
            BV_PATTERN.matcher(value).let { matcher ->
                if (matcher.find()) "bvid=${matcher.group()}" else null
            } != null -> BV_PATTERN.matcher(value).let { matcher ->
                matcher.find()
                "bvid=${matcher.group()}"
            }

            AV_PATTERN.matcher(value).let { matcher ->
                if (matcher.find()) "aid=${matcher.group(1)}" else null
            } != null -> AV_PATTERN.matcher(value).let { matcher ->
                matcher.find()
                "aid=${matcher.group(1)}"
            }

            else -> null
        }
        if (videoParam == null) return null

        val pageMatcher = PAGE_PATTERN.matcher(value)
        // Example: ".../video/av170001?p=2" gives
        // "?aid=170001&p=2&autoplay=0&danmaku=0&high_quality=1"; without p= the page is 1.
        val page = if (pageMatcher.find()) pageMatcher.group(1) else "1"
        return "$PLAYER_BASE?$videoParam&p=$page&autoplay=${if (autoPlay) 1 else 0}&danmaku=0&high_quality=1"
    }

    fun isValidBiliUrl(url: String?): Boolean = toPlayerUrl(url) != null
}
