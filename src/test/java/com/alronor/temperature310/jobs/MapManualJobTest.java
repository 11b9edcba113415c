/*
 * Robolectric tests of the map search screen, a location task and the user manual screen. The map
 * tests drive NMapViewerSearchActivity by clicks and check the intent it starts, with the map mode
 * preference choosing which map app gets a geo query. The manual test replaces DownloadManager
 * with the Downloads shadow so that a completed download has a known URI and type. It then follows
 * a download from the web view's listener to the intent that opens the file.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alronor.temperature310.NMapViewerSearchActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.location.LocationTask;
import com.alronor.temperature310.manual.UserManualActivity;
import com.alronor.temperature310.sharedpref.TemperaturePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 15 (map search) and 16 (user manual). */
@RunWith(RobolectricTestRunner.class)
public class MapManualJobTest {

    /**
     * Returns the intent the click started, or null when it started nothing; the install-dialog
     * case relies on that null.
     */
    private static Intent click(ActivityController<NMapViewerSearchActivity> c, int id) {
        c.get().findViewById(id).performClick();
        return shadowOf(c.get()).getNextStartedActivity();
    }

    // Job 15: typed text and each of the 7 tiles search Google Maps (default map setting).
    @Test
    public void mapSearchInGoogleMaps() {
        Intent in = ScreensJobTest.fromMain(R.id.main_map_button);
        assertEquals(NMapViewerSearchActivity.class.getName(), in.getComponent().getClassName());
        ActivityController<NMapViewerSearchActivity> c = Robolectric.buildActivity(NMapViewerSearchActivity.class, in).setup();
        ((EditText) c.get().findViewById(R.id.search_edit)).setText("clinic");
        // The typed text has no reserved characters, so it appears in the geo URI exactly as
        // typed.
        Intent map = click(c, R.id.search_go);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=clinic", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // tiles and words are paired by index. Each tile's query is its label string passed
        // through Uri.encode, which for example turns a space into %20.
        int[] tiles = {R.id.nmap_emergency_relative_layout, R.id.nmap_pediatrics_relative_layout,
                R.id.nmap_internal_medicine_relative_layout, R.id.nmap_university_hospital_relative_layout,
                R.id.nmap_otolaryngology_relative_layout, R.id.nmap_health_center_relative_layout, R.id.nmap_pharmacy_relative_layout};
        int[] words = {R.string.emergency, R.string.pediatrics, R.string.internal_medicine, R.string.university_hospital,
                R.string.otolaryngology, R.string.public_health_center, R.string.pharmacy};
        for (int i = 0; i < 7; i++) {
            assertEquals("geo:0,0?q=" + Uri.encode(c.get().getString(words[i])), click(c, tiles[i]).getDataString());
        }
        c.pause().stop().destroy();
    }

    // Job 15 rule: Naver setting searches Naver Map when installed, else offers its store page.
    @Test
    public void naverMapOrInstallDialog() {
        // Mode 1 selects the second map app. Nothing in the shadow package manager resolves it
        // yet, so a click must start nothing and show the install prompt.
        TemperaturePreference.get().setKeyMapMode(1);
        ActivityController<NMapViewerSearchActivity> c = Robolectric.buildActivity(NMapViewerSearchActivity.class).setup();
        assertNull(click(c, R.id.nmap_pharmacy_relative_layout));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.get().getString(R.string.activity_request_naver_map_install),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Idling runs whatever the dialog button's click posted to the main looper, before the
        // store intent is read.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.nhn.android.nmap", shadowOf(c.get()).getNextStartedActivity().getDataString());

        // A ResolveInfo registered for exactly this intent, including the browsable category and
        // the package, makes the second map app look installed.
        ResolveInfo naver = new ResolveInfo();
        naver.activityInfo = new ActivityInfo();
        naver.activityInfo.packageName = "com.nhn.android.nmap";
        naver.activityInfo.name = "Search";
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + c.get().getString(R.string.pharmacy)))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage("com.nhn.android.nmap");
        shadowOf(c.get().getPackageManager()).addResolveInfoForIntent(search, naver);
        Intent map = click(c, R.id.nmap_pharmacy_relative_layout);
        // filterEquals compares action, data, type, package, component and categories, but not
        // extras.
        assertTrue(map.filterEquals(search));
        c.pause().stop().destroy();
    }

    // Location for a search nearby: with both providers off, the task answers with no location instead of never.
    @Test
    public void locationWithProvidersOff() {
        Context ctx = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // got starts as a non-null dummy, so null afterwards proves the callback ran and was given
        // no location.
        Location[] got = {new Location("none")};
        // Running the background step inline on the calling thread leaves only the main-thread
        // callback, which idleMainLooper then delivers.
        new LocationTask(ctx, location -> got[0] = location).executeOnExecutor(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertNull(got[0]);
    }

    /** The system's download service: a finished download's file and type. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            return Uri.parse("content://downloads/" + id);
        }

        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return "application/pdf";
        }
    }

    // Job 16: the manual URL loads; a download goes through DownloadManager and opens when complete.
    @Test
    @Config(shadows = Downloads.class)
    public void manualLoadsDownloadsAndOpens() {
        Intent in = ScreensJobTest.fromMain(R.id.main_manual_button);
        ActivityController<UserManualActivity> c = Robolectric.buildActivity(UserManualActivity.class, in).setup();
        UserManualActivity a = c.get();
        String url = a.getString(R.string.user_manual_url);
        WebView web = a.findViewById(R.id.setting_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A completion broadcast before any download has started must be ignored: nothing is
        // opened and the screen stays.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Starting a download through the web view's listener shows the progress bar. It also
        // enqueues a request whose id is kept as the manual id in preferences. The next completion
        // broadcast opens that id's file and finishes the screen.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", "attachment", "application/pdf", 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://downloads/" + TemperaturePreference.getManualID(a), open.getDataString());
        assertTrue(a.isFinishing());
        // The enqueued request must target the manual URL and carry the title manual.pdf.
        DownloadManager.Request req = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(TemperaturePreference.getManualID(a));
        assertEquals(url, shadowOf(req).getUri().toString());
        assertEquals("manual.pdf", shadowOf(req).getTitle().toString());
        c.pause().stop().destroy();
    }
}
