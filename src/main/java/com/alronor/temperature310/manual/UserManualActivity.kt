/*
 * Shows a manual page in a WebView, loaded from the "user_manual_url" extra, and starts a system
 * DownloadManager download when the page offers a file. The download ID returned by enqueue is
 * kept in mDownloadedFileID. The completion receiver reads that ID, stores it in
 * TemperaturePreference, and opens the file in a viewer app. A progress layout is shown from
 * enqueue until a completion broadcast arrives or enqueue fails. The receiver is registered in
 * onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.alronor.temperature310.manual

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alronor.temperature310.L
import com.alronor.temperature310.R
import com.alronor.temperature310.sharedpref.TemperaturePreference

import alronor.temperature310.manual.ButterKt
import alronor.temperature310.manual.bindView

class UserManualActivity : AppCompatActivity() {

    private val webView: WebView by bindView(R.id.setting_webview)
    private val progressLayout: RelativeLayout by bindView(R.id.progressBar)

    /**
     * -1 means no download is pending; enqueue sets it and each completion attempt resets it to
     * -1.
     */
    private var mDownloadedFileID: Long = -1

    /**
     * Looked up lazily, so the system service is fetched only on first use, after the activity has
     * a context.
     */
    private val downloadManager: DownloadManager by lazy {
        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    @SuppressLint("SetJavaScriptEnabled", "NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual)
        // Runs after setContentView, so the layout holding the bound views is already inflated.
        ButterKt.bind(this)

        val url = intent.getStringExtra("user_manual_url")
        L.i("[url] = $url")
        webView.loadUrl(url)
        webView.webViewClient = GuideWebViewClient()
        webView.isClickable = true
        val webSettings = webView.settings
        if (webSettings != null) {
            webSettings.javaScriptEnabled = true
            // LOAD_NO_CACHE makes every page load go to the network instead of the WebView cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        L.i(":::::on...")
        // The callback's downloadUrl, userAgent and disposition are only logged; the request below
        // is built from url.
        webView.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                progressLayout.visibility = View.VISIBLE

                L.i("url = $downloadUrl")
                L.i("userAgent = $userAgent")
                L.i("contentDisposition = $contentDisposition")
                L.i("mimeType = $mimetype")

                // The file is always fetched from the manual URL passed to this screen
                val fileName = url!!.substring(url.lastIndexOf("/") + 1, url.length)
                // fileName is the text after the last '/', so ".../manual.pdf" gives "manual.pdf";
                // both branches save to Downloads/PTD/fileName, and only the way the subfolder is
                // split between directory and path differs by SDK level.
                val request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DownloadManager.Request(Uri.parse(url))
                            .setTitle(fileName)
                            .setMimeType(mimetype)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PTD/$fileName")
                            .addRequestHeader("User-Agent", userAgent)
                            .setDescription("Downloading file")
                            .setAllowedOverMetered(true)
                } else {
                    DownloadManager.Request(Uri.parse(url))
                            .setTitle(fileName)
                            .setMimeType(mimetype)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/PTD", fileName)
                            .addRequestHeader("User-Agent", userAgent)
                            .setDescription("Downloading file")
                            .setAllowedOverMetered(true)
                }

                // The returned ID is what the completion receiver later reads.
                mDownloadedFileID = downloadManager.enqueue(request)

            } catch (e: Exception) {
                L.i("::::e : ${e.message}")
                // On any exception while building or enqueuing the request, the progress layout is
                // hidden and a short failure toast is shown.
                progressLayout.visibility = View.GONE
                Toast.makeText(applicationContext, R.string.manual_download_fail, Toast.LENGTH_SHORT).show()
            }
        }

        // ACTION_DOWNLOAD_COMPLETE is broadcast for finished DownloadManager downloads; the
        // receiver does not read a download ID from the broadcast intent.
        registerReceiver(onCompleteListener, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(onCompleteListener)
    }

    override fun onBackPressed() {
        webView.stopLoading()
        super.onBackPressed()
    }

    /**
     * Returning true after loading the URL into the same view keeps link navigation inside this
     * WebView instead of passing it to another app.
     */
    private class GuideWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private val onCompleteListener = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            L.e("::::::mDownloadedFileID = $mDownloadedFileID, intent = $intent")
            progressLayout.visibility = View.GONE
            // Skips the rest when nothing was enqueued here or an earlier broadcast already
            // handled the download.
            if (mDownloadedFileID == -1L)
                return

            TemperaturePreference.setManualID(this@UserManualActivity, mDownloadedFileID)
            val contentUri = downloadManager.getUriForDownloadedFile(mDownloadedFileID)
            val contentType = downloadManager.getMimeTypeForDownloadedFile(mDownloadedFileID)
            // setFlags replaces any earlier flags, then addFlags adds the rest; the read grant
            // lets the viewer open the DownloadManager content URI.
            val openFileIntent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(contentUri, contentType)
                    .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The activity finishes only if a viewer started; if none handles the MIME type, the
            // error is printed and the screen stays open.
            try {
                this@UserManualActivity.startActivity(openFileIntent)
                this@UserManualActivity.finish()
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Reset in finally, so a later broadcast cannot reopen the same file.
                mDownloadedFileID = -1
            }
        }
    }
}
