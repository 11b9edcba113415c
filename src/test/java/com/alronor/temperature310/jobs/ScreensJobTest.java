/*
 * Robolectric tests of the record list, the chart, the user editor and two popups. Data goes into
 * the database through UserData and Temperature. Each test builds its activity with Robolectric's
 * controller, acts through clicks or touch events, and checks started intents, toasts, dialogs and
 * views. fromMain returns the intent a MainActivity button starts and is also used by other test
 * classes. openDialog opens a dialog either by click or by long press.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alronor.temperature310.AlarmSettingActivity2;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.SettingUserEditActivity;
import com.alronor.temperature310.Temperature;
import com.alronor.temperature310.TemperatureChart;
import com.alronor.temperature310.TemperatureUserRecordActivity;
import com.alronor.temperature310.UserData;
import com.alronor.temperature310.chart.ChartManager;
import com.alronor.temperature310.dialog.DefaultPopup;
import com.alronor.temperature310.dialog.MeasureGuidePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 9 (chart), 10 (record list), 11 (users). */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobTest {

    /** Clicks a MainActivity button and returns the intent it starts. */
    static Intent fromMain(int button) {
        // Builds, clicks and tears down a fresh MainActivity on each call. The result is null if
        // the button starts nothing.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(button).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        return next;
    }

    private static void user(String name, float... temps) {
        // The user is saved first so that getId returns its database id for the readings. Readings
        // are one minute apart from a fixed epoch millisecond, so the last argument is always the
        // latest reading.
        UserData u = new UserData(name);
        u.save();
        for (int i = 0; i < temps.length; i++) {
            new Temperature(u.getId(), 1_600_000_000_000L + i * 60_000L, temps[i]).save();
        }
    }

    // Job 10: users listed; one with readings opens its chart, one without gives a toast.
    @Test
    public void recordListOpensChartOrWarns() {
        // The first user has no readings and the second has one. The assertions expect them at
        // list positions 0 and 1.
        user("Ann");
        user("Bob", 36.5f);
        Intent in = fromMain(R.id.main_record_button);
        assertEquals(TemperatureUserRecordActivity.class.getName(), in.getComponent().getClassName());
        ActivityController<TemperatureUserRecordActivity> c = Robolectric.buildActivity(TemperatureUserRecordActivity.class, in).setup();
        ListView list = c.get().findViewById(R.id.userlistview);
        // populateItems turns the adapter's rows into real children, so getChildAt works without a
        // layout pass.
        shadowOf(list).populateItems();
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.user_name_tv)).getText().toString());

        // Clicking a user without readings shows the warning toast and starts nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(c.get().getString(R.string.chart_no_select_body_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chart = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TemperatureChart.class.getName(), chart.getComponent().getClassName());
        // The chart receives the list position, 1, as seluser.
        assertEquals(1, chart.getIntExtra("seluser", -1));
        c.pause().stop().destroy();
    }

    // Job 9 and slip 12: latest value, a CustomLineChart (labels with the unit), tip link, alarm button.
    @Test
    public void chartShowsReadingsWithUnitLabels() {
        // ChartManager is a singleton that outlives a single test, so its stored data is cleared
        // first. AsyncTasks run inline so the chart is filled before the assertions run.
        ChartManager.getInstance(RuntimeEnvironment.getApplication()).removeSingleData();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        user("Ann");
        user("Bob", 36.5f, 37.2f);
        user("Cy", 35.0f);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TemperatureChart.class).putExtra("seluser", 1);
        ActivityController<TemperatureChart> c = Robolectric.buildActivity(TemperatureChart.class, in).setup();
        ShadowLooper.idleMainLooper();
        TemperatureChart a = c.get();
        // seluser 1 is the user with readings 36.5 and 37.2. The header shows the latest, 37.2,
        // with the Celsius unit.
        assertEquals("37.2\u02daC", ((TextView) a.findViewById(R.id.temperature_text_view)).getText().toString());

        View chart = ((ViewGroup) a.findViewById(R.id.chart_container)).getChildAt(0);
        // The chart is laid out at 1000 by 600 and drawn onto a bitmap, so the shadow canvas
        // records every drawn string. One of those labels must be 36.5 with the unit.
        chart.layout(0, 0, 1000, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas sc = shadowOf(canvas);
        boolean unitLabel = false;
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            unitLabel |= sc.getDrawnTextEvent(i).text.equals("36.5\u02daC");
        }
        assertTrue(unitLabel);

        a.findViewById(R.id.tip_image_view).performClick();
        Intent tip = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tip.getAction());
        assertEquals(a.getString(R.string.redirect_url), tip.getDataString());
        a.findViewById(R.id.alarm_btn_image_view).performClick();
        assertEquals(AlarmSettingActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();

        // A user with no readings yet gets an empty chart.
        in.putExtra("seluser", 0);
        // The same intent with seluser 0 opens the user with no readings. The header is empty, and
        // the container still holds one child, an empty chart.
        c = Robolectric.buildActivity(TemperatureChart.class, in).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) c.get().findViewById(R.id.temperature_text_view)).getText().toString());
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.chart_container)).getChildCount());
        c.pause().stop().destroy();
    }

    private static Dialog openDialog(View v, boolean longPress) {
        if (!longPress) {
            v.performClick();
            return ShadowDialog.getLatestDialog();
        }
        // Long press path: a down event is sent, then the main looper is advanced past the
        // long-press timeout plus 200 ms so the pending long-press callback fires. The dialog is
        // taken before the up event, which is then sent and idled to end the gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        return d;
    }

    // Job 11: add, rename, delete by long press (opened with a reading to file, the release files nothing).
    @Test
    public void usersAddRenameDelete() {
        // The screen is opened with a reading to file. Slot 1 stays hidden until a user is added.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SettingUserEditActivity.class)
                .putExtra("ZERO_FLAG", true).putExtra("ZERO_DATA", 36.5f);
        ActivityController<SettingUserEditActivity> c = Robolectric.buildActivity(SettingUserEditActivity.class, in).setup();
        SettingUserEditActivity a = c.get();
        View slot1 = a.findViewById(R.id.user_edit_relative_layout_1);
        assertEquals(View.GONE, slot1.getVisibility());
        a.findViewById(R.id.add_image_view).performClick();
        assertEquals(1, UserData.listAll(UserData.class).size());
        assertEquals(View.VISIBLE, slot1.getVisibility());

        Dialog d = openDialog(a.findViewById(R.id.user_edit_image_view_1), false);
        ((EditText) d.findViewById(R.id.name_edit_text)).setText("Kim");
        // Renaming writes the new title both to the database and to slot 1's label.
        d.findViewById(R.id.user_name_change_btn_text_view).performClick();
        assertEquals("Kim", ((TextView) a.findViewById(R.id.user_name_text_view_1)).getText().toString());
        assertEquals(1, UserData.find(UserData.class, "title = ?", "Kim").size());

        // A long press on the slot opens the delete dialog. The release after it must not file the
        // pending reading or close the screen, so there are still no Temperature rows.
        d = openDialog(slot1, true);
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(0, Temperature.listAll(Temperature.class).size());
        d.findViewById(R.id.user_delete_btn_text_view).performClick();
        assertEquals(0, UserData.listAll(UserData.class).size());
        assertEquals(View.GONE, slot1.getVisibility());
        c.pause().stop().destroy();
    }

    // Jobs 2 and 4: the exit popup and the measuring guide show again after being dismissed.
    @Test
    public void popupsShowAgain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        DefaultPopup exit = new DefaultPopup(c.get());
        MeasureGuidePopup guide = new MeasureGuidePopup(c.get());
        // Two rounds: in each, both popups are shown, dismissed, and shown again from the same
        // instances.
        for (int i = 0; i < 2; i++) {
            exit.show();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            guide.show();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        c.pause().stop().destroy();
    }

    // Job 11 rules: a 21st user is refused with a toast; an empty name is not saved.
    @Test
    public void usersRefuse21stAndEmptyName() {
        // Twenty users fill every slot, so adding is refused with a toast and the count stays at
        // 20.
        for (int i = 0; i < 20; i++) user("U" + i);
        ActivityController<SettingUserEditActivity> c = Robolectric.buildActivity(SettingUserEditActivity.class).setup();
        SettingUserEditActivity a = c.get();
        a.findViewById(R.id.add_image_view).performClick();
        assertEquals(20, UserData.listAll(UserData.class).size());
        assertEquals(a.getString(R.string.dialog_nomore_user), ShadowToast.getTextOfLatestToast());

        // Slot 20 holds the last user saved, U19. An empty name keeps the dialog open and leaves
        // that title unchanged.
        Dialog d = openDialog(a.findViewById(R.id.user_edit_image_view_20), false);
        ((EditText) d.findViewById(R.id.name_edit_text)).setText("");
        d.findViewById(R.id.user_name_change_btn_text_view).performClick();
        assertTrue(d.isShowing());
        assertEquals(1, UserData.find(UserData.class, "title = ?", "U19").size());
        c.pause().stop().destroy();
    }
}
