/*
 * Turns a training script into an ordered list of local audio file paths, one path per script
 * piece. createMusic splits the text on the full-width comma "，" and hands each piece to
 * createWord. createWord copies a set of bundled mp3 assets into the app's filesDir through
 * copyAssetToStorage, then returns the filesDir path mapped to that piece. Pieces that match no
 * entry map to the 0.5empty file. Copying runs on every createWord call, so a script of n pieces
 * rewrites the asset copies n times.
 */
package com.p.motion.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class Utils {
    companion object {
        /**
         * For example, "收，放，坚持" gives the shou, fang and jianchi paths in that order. An empty
         * string splits to [""] and yields a single 0.5empty path.
         */
        fun createMusic(content: String, context: Context): List<String> {
            val result = mutableListOf<String>()
            // Only the full-width comma separates pieces, and pieces are not trimmed. "收,放" stays
            // one unmatched piece, and "收， 放" yields " 放", which also falls back to 0.5empty.
            content.split("，").forEach {
                result.add(createWord(it,context))
            }
            return result
        }

        /**
         * Returns the destination path even if its copy failed, because copyAssetToStorage only
         * prints IOExceptions. The returned file may therefore be missing or stale.
         */
        fun createWord(word: String,context: Context): String {
           // Each destination is filesDir plus "/" plus the asset name, so copies sit flat in the
           // app's private files directory.
           val shou = context.filesDir.toString() + "/shou.mp3"
            copyAssetToStorage(context, "shou.mp3", shou)
            val fang = context.filesDir.toString() + "/fang.mp3"
            copyAssetToStorage(context, "fang.mp3", fang)
            val shoujin = context.filesDir.toString() + "/shoujin.mp3"
            copyAssetToStorage(context, "shoujin.mp3", shoujin)
            val shoujin2 = context.filesDir.toString() + "/shoujin2.mp3"
            copyAssetToStorage(context, "shoujin2.mp3", shoujin2)
            val fangsong = context.filesDir.toString() + "/fangsong.mp3"
            copyAssetToStorage(context, "fangsong.mp3", fangsong)
            val fangsong2 = context.filesDir.toString() + "/fangsong2.mp3"
            copyAssetToStorage(context, "fangsong2.mp3", fangsong2)
            val empty = context.filesDir.toString() + "/0.5empty.mp3"
            copyAssetToStorage(context, "0.5empty.mp3", empty)
            val empty025 = context.filesDir.toString() + "/0.25empty.mp3"
            copyAssetToStorage(context, "0.25empty.mp3", empty025)
            val one = context.filesDir.toString() + "/1.mp3"
            copyAssetToStorage(context, "1.mp3", one)
            val oneEmpty = context.filesDir.toString() + "/1empty.mp3"
            copyAssetToStorage(context, "1empty.mp3", oneEmpty)
            val two = context.filesDir.toString() + "/2.mp3"
            copyAssetToStorage(context, "2.mp3", two)
            val three = context.filesDir.toString() + "/3.mp3"
            copyAssetToStorage(context, "3.mp3", three)
            val four = context.filesDir.toString() + "/4.mp3"
            copyAssetToStorage(context, "4.mp3", four)
            val five = context.filesDir.toString() + "/5.mp3"
            copyAssetToStorage(context, "5.mp3", five)
            val baofa = context.filesDir.toString() + "/baofa.mp3"
            copyAssetToStorage(context, "baofa.mp3", baofa)
            val chaoqiang = context.filesDir.toString() + "/chaoqiangnaili.mp3"
            copyAssetToStorage(context, "chaoqiangnaili.mp3", chaoqiang)
            val haisheng30 = context.filesDir.toString() + "/haisheng30.mp3"
            copyAssetToStorage(context, "haisheng30.mp3", haisheng30)
            val jianchi = context.filesDir.toString() + "/jianchi.mp3"
            copyAssetToStorage(context, "jianchi.mp3", jianchi)
            val naili = context.filesDir.toString() + "/naili.mp3"
            copyAssetToStorage(context, "naili.mp3", naili)
            val shoujin30 = context.filesDir.toString() + "/shoujin30.mp3"
            copyAssetToStorage(context, "shoujin30.mp3", shoujin30)
            val shoujin40 = context.filesDir.toString() + "/shoujin40.mp3"
            copyAssetToStorage(context, "shoujin40.mp3", shoujin40)
            val shoujin50 = context.filesDir.toString() + "/shoujin50.mp3"
            copyAssetToStorage(context, "shoujin50.mp3", shoujin50)
            val shoujin60 = context.filesDir.toString() + "/shoujin60.mp3"
            copyAssetToStorage(context, "shoujin60.mp3", shoujin60)
            val shoujin70 = context.filesDir.toString() + "/shoujin70.mp3"
            copyAssetToStorage(context, "shoujin70.mp3", shoujin70)
            val shoujin80 = context.filesDir.toString() + "/shoujin80.mp3"
            copyAssetToStorage(context, "shoujin80.mp3", shoujin80)
            val shoujin90 = context.filesDir.toString() + "/shoujin90.mp3"
            copyAssetToStorage(context, "shoujin90.mp3", shoujin90)
            val tishi = context.filesDir.toString() + "/tishi.mp3"
            copyAssetToStorage(context, "tishi.mp3", tishi)
            val xiuxi = context.filesDir.toString() + "/xiuxi.mp3"
            copyAssetToStorage(context, "xiuxi.mp3", xiuxi)

            val bushoujin3 = context.filesDir.toString() + "/3bushoujin.mp3"
            copyAssetToStorage(context, "3bushoujin.mp3", bushoujin3)
            val bushoujin5 = context.filesDir.toString() + "/5bushoujin.mp3"
            copyAssetToStorage(context, "5bushoujin.mp3", bushoujin5)
            val shoujinxunlian = context.filesDir.toString() + "/shoujinxunlian.mp3"
            copyAssetToStorage(context, "5bushoujin.mp3", bushoujin5)
            val end = context.filesDir.toString() + "/end.mp3"
            copyAssetToStorage(context, "end.mp3", end)

            // Matching is exact string equality. Several words share one file: "爆发训练", "收紧训练" and
            // "爆发训练2" all give baofa, and " ", "空" and "保持" all give 1empty. "收紧" maps to
            // shoujin2, and "放松" maps to fangsong2.
            return when (word) {
                "收" -> shou
                "放" -> fang
                "坚持" -> jianchi
                "收紧" -> shoujin2
                "收紧30秒" -> shoujin30
                "收紧40秒" -> shoujin40
                "收紧50秒" -> shoujin50
                "收紧60秒" -> shoujin60
                "收紧70秒" -> shoujin70
                "收紧80秒" -> shoujin80
                "收紧90秒" -> shoujin90
                "还剩30秒" -> haisheng30
                "半空" -> empty
                "放松" -> fangsong2
                "半半空" -> empty025
                "1" -> one
                "2" -> two
                "3" -> three
                "4" -> four
                "5" -> five
                "耐力" -> naili
                "超强耐力" -> chaoqiang
                " " -> oneEmpty
                "空" -> oneEmpty
                "保持" -> oneEmpty
                "3步收紧" -> bushoujin3
                "5步收紧" -> bushoujin5
                "爆发训练" -> baofa
                "收紧训练" -> baofa
                "耐力训练" -> naili
                "三步收紧" -> bushoujin3
                "五步收紧" -> bushoujin5
                "爆发训练2" -> baofa
                "从现在开始跟随提示练习收紧和放松你的盆底肌" -> tishi
                "休息一下" -> xiuxi
                "完成得非常好。要记得坚持训练哦" -> end
                else -> {
                    // Any other text, including a piece with extra spaces, resolves to the
                    // 0.5empty path.
                    return empty
                }
            }
        }

        /**
         * Copies one asset byte for byte to destFilePath, replacing any existing file.
         */
        fun copyAssetToStorage(context: Context, assetFileName: String?, destFilePath: String?) {
            try {
                val destFile = File(destFilePath)
                // The parent directory is created only when the destination file is absent;
                // filesDir itself normally already exists.
                if (!destFile.exists()) {
                    // 确保目标文件所在目录存在
                    destFile.parentFile?.mkdirs()
                }

                // A null name or path throws NullPointerException, which the IOException handler
                // does not catch. A missing asset throws FileNotFoundException here, before the
                // output file is opened, so no destination file is created.
                val inputStream: InputStream = context.assets.open(assetFileName!!)
                // Opening without append truncates an existing copy, so it is rewritten in full.
                val outputStream = FileOutputStream(destFilePath)
                val buffer = ByteArray(1024)
                var length: Int

                // read returns -1 at the end of the stream, which ends the loop. For example, a
                // 2500-byte asset is written in chunks of 1024, 1024 and 452 bytes.
                while (inputStream.read(buffer).also { length = it } > 0) {
                    outputStream.write(buffer, 0, length)
                }
                inputStream.close()
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
