/*
 * Downloads the HTML of the page at appUrlString, pulls a version string out of it with two
 * regular expressions, and builds a VIEW intent for the same URL. getPlayStoreAppVersion does
 * blocking network I/O, reads the whole response into one string, narrows it to the block after a
 * "Current Version" label, and extracts the text from that block. An IOException or a failed match
 * yields null. getInstance returns INSTANCE when it is set, and otherwise a new manager for the
 * given string.
 */
package com.alronor.temperature310.util

import android.content.Intent
import android.net.Uri

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class MarketVersionManager(private val appUrlString: String) {

    companion object {

        @Volatile
        private var INSTANCE: MarketVersionManager? = null

        fun getInstance(packageName: String) =
                INSTANCE ?: MarketVersionManager(packageName)
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getPlayStoreAppVersion(): String? {
        try {
            val googlePlay = URL(appUrlString).openConnection()
            googlePlay.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
            BufferedReader(InputStreamReader(googlePlay.inputStream)).use { reader ->
                val document = StringBuilder()
                var line = reader.readLine()
                // Lines are joined without separators, so the patterns can match across what were
                // line breaks.
                while (line != null) {
                    document.append(line)
                    line = reader.readLine()
                }
                val doc = document.toString()
                // Narrow the store page down to the "Current Version" block, then extract the version text
                var playStoreVersion = getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", doc)
                // Group 1 of the first pattern is the text after the label's span tag up to the
                // next '>'. The second pattern returns what sits between the htlgb marker and the
                // next '<'. If either match fails, the method returns null.
                playStoreVersion?.run {
                    return getAppVersion("htlgb\">([^<]*)</s", playStoreVersion)
                }
            }
        } catch (e: IOException) {
            return null
        }
        return null
    }

    /**
     * Only the first match's group 1 is returned; no match or a PatternSyntaxException gives null.
     */
    private fun getAppVersion(patternString: String, text: String?): String? {
        try {
            val pattern = Pattern.compile(patternString) ?: return null
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)
            }
        } catch (e: PatternSyntaxException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Opens the same URL used for the version lookup; the caller is expected to start the intent.
     */
    fun installGooglePlayStore(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(appUrlString)
        }
    }
}
