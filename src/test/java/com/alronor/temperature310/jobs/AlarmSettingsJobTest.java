/*
 * Drives AlarmSettingActivity2 and SettingActivity under Robolectric and checks their effects
 * through shadows. The checks cover scheduled alarms, the boot receiver's enabled state, toasts,
 * the posted notification, started intents and values stored in TemperaturePreference. The alarm
 * tests set the wheels and click one button, then fire the alarm or send BOOT_COMPLETED
 * themselves. The settings tests click views and call picker listeners directly. The PTDCommon
 * flags are static and shared across tests, so they are cleared before and after each test.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alronor.temperature310.AlarmSettingActivity2;
import com.alronor.temperature310.BootReceiver;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.R;
import com.alronor.temperature310.SettingActivity;
import com.alronor.temperature310.SettingUserEditActivity;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import antistatic.spinnerwheel.AbstractWheel;

/** Jobs 12 (alarm) and 13 (settings). */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsJobTest {
    /**
     * Each test instance takes the application Robolectric sets up for that test, and every system
     * service below comes from it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Running both before and after keeps KFDA and PTD200_FORCE, which
     * hiddenSettingsAndThresholdCheck turns on, from leaking into other tests whatever order they
     * run in.
     */
    @Before
    @After
    public void statics() {
        PTDCommon.KFDA = false;
        PTDCommon.PTD200_FORCE = false;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the alarm screen, turns the wheels to h:m:s and presses the set/dismiss button. */
    private static ActivityController<AlarmSettingActivity2> setAlarm(int h, int m, int s) {
        ActivityController<AlarmSettingActivity2> c = Robolectric.buildActivity(AlarmSettingActivity2.class).setup();
        int[] ids = {R.id.hour, R.id.min, R.id.sec};
        int[] v = {h, m, s};
        // Item index v is read as the value v. For example, setAlarm(0, 1, 5) selects 0 h, 1 min
        // and 5 s, which the first test expects as a 65 000 ms alarm.
        for (int i = 0; i < 3; i++) ((AbstractWheel) c.get().findViewById(ids[i])).setCurrentItem(v[i]);
        // The same button both sets and dismisses; its label shows which action the next click
        // takes.
        c.get().findViewById(R.id.btn_alarm_set).performClick();
        return c;
    }

    private int bootReceiver() {
        // Reads the receiver's enabled-state constant. The tests expect ENABLED while an alarm is
        // pending and DISABLED after dismiss.
        return ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, BootReceiver.class));
    }

    private void boot() {
        // setPackage limits delivery to this app's receivers. The idle lets the receiver run
        // before the caller inspects the alarm list.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ctx.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    // Job 12: set 0:01:05, countdown, the alarm's notification, dismiss.
    @Test
    public void alarmSetCountdownNotifyDismiss() {
        ActivityController<AlarmSettingActivity2> c = setAlarm(0, 1, 5);
        AlarmSettingActivity2 a = c.get();
        assertEquals(a.getString(R.string.alarm_setting_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.alarm_dismiss), text(a, R.id.btn_alarm_set));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 0:01:05 is 65 s, so the trigger is 65 000 ms after the clock at scheduling. The paused
        // clock has not moved since, so elapsedRealtime still equals that moment.
        assertEquals(SystemClock.elapsedRealtime() + 65_000, alarm.triggerAtTime);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());
        // Idling two seconds advances the clock and runs the countdown's posted updates. The
        // window 00:00:50 to 00:01:03 allows for the exact number of ticks, and the fixed-width
        // format makes string comparison order by time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String left = text(a, R.id.count_time_text_view);
        assertTrue(left, left.compareTo("00:00:50") > 0 && left.compareTo("00:01:03") <= 0);

        // fireAlarm delivers the alarm's PendingIntent. The idle lets the receiver post
        // notification id 1, whose text must be the doodle_alert string.
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(ctx.getString(R.string.doodle_alert), n.extras.getString(Notification.EXTRA_TEXT));

        // The second click on the same button is dismiss. It must cancel the alarm, restore the
        // set label, zero the countdown and disable the boot receiver.
        a.findViewById(R.id.btn_alarm_set).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(a.getString(R.string.alarm_setting), text(a, R.id.btn_alarm_set));
        assertEquals("00:00:00", text(a, R.id.count_time_text_view));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver());
        c.pause().stop().destroy();
    }

    // Job 12 rules: all-zero is ignored; a reboot sets a pending alarm again; Dismiss on a reopened screen cancels it (slip 10).
    @Test
    public void alarmZeroRebootAndDismissAfterReopen() {
        ActivityController<AlarmSettingActivity2> c = setAlarm(0, 0, 0);
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(c.get().getString(R.string.alarm_setting), text(c.get(), R.id.btn_alarm_set));
        c.pause().stop().destroy();

        // A one-hour alarm is set and the screen closed, so the pending alarm must outlive the
        // activity.
        setAlarm(1, 0, 0).pause().stop().destroy();
        // Unlike peekNextScheduledAlarm, this call removes the entry, so the next peek sees only
        // what the boot handling schedules.
        alarms().getNextScheduledAlarm(); // the reboot clears the alarm manager
        boot();
        long left = alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        // The range allows for the time used since scheduling: the remaining time must lie within
        // 100 s below the full 3 600 000 ms of one hour.
        assertTrue(left > 3_500_000 && left <= 3_600_000);

        // A freshly built screen must pick up the pending alarm, because its first click is
        // expected to dismiss rather than set.
        c = Robolectric.buildActivity(AlarmSettingActivity2.class).setup();
        c.get().findViewById(R.id.btn_alarm_set).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        // After dismiss, a further boot must schedule nothing.
        boot();
        assertNull(alarms().peekNextScheduledAlarm());
        c.pause().stop().destroy();
    }

    // Job 13: unit (as every screen shows it, also after a rotation), map app, sound select, question e-mail, edit users.
    @Test
    public void settingsTogglesAndLinks() {
        // The intent comes from the main screen's settings button via ScreensJobTest.fromMain, and
        // the same intent then builds SettingActivity.
        Intent in = ScreensJobTest.fromMain(R.id.main_setting_button);
        assertEquals(SettingActivity.class.getName(), in.getComponent().getClassName());
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, in).setup();
        SettingActivity a = c.get();
        // The same call gives °C before the tap and °F after it, so the unit is taken at call
        // time: 36.5 × 9/5 + 32 = 97.7.
        assertEquals("36.5\u02daC", new Utils().rtnTempUnitvalue(36.5f, true));
        a.findViewById(R.id.setting_temp_image_view).performClick();
        assertEquals("|   \u02daF", text(a, R.id.setting_temp_text_view));
        assertEquals("97.7\u02daF", new Utils().rtnTempUnitvalue(36.5f, true));
        // The old instance is destroyed, so a is fetched again, and the °F label must come back
        // from the saved state.
        c.recreate(); // a rotation: the screen is built again from its saved state
        a = c.get();
        assertEquals("|   \u02daF", text(a, R.id.setting_temp_text_view));

        a.findViewById(R.id.setting_map_image_view).performClick();
        // One tap on the map image stores mode 1, and the title switches with it.
        assertEquals(1, TemperaturePreference.get().getMapMode());
        assertEquals(a.getString(R.string.activity_setting_map_naver), text(a, R.id.setting_map_title_text_view));
        a.findViewById(R.id.sw_switch).performClick();
        assertEquals(1, TemperaturePreference.get().get_SOUND_SEL());

        a.findViewById(R.id.setting_question_relative_layout).performClick();
        // The question row starts a chooser that wraps an ACTION_SENDTO mailto intent. The address
        // is checked as the URI's scheme-specific part.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(a.getString(R.string.email_address), mail.getData().getSchemeSpecificPart());
        a.findViewById(R.id.setting_edit_relative_layout).performClick();
        assertEquals(SettingUserEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }

    /**
     * NumberPicker.setValue does not notify the value-change listener, so the listener the screen
     * registered is called here with the old and new values.
     */
    private static void pick(SettingActivity a, int id, int v) {
        NumberPicker p = a.findViewById(id);
        int old = p.getValue();
        p.setValue(v);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, v);
    }

    // Job 13 rules: seven taps reveal the hidden settings; pickers store; a non-numeric or zero threshold is refused.
    @Test
    public void hiddenSettingsAndThresholdCheck() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        View ver = a.findViewById(R.id.setting_ver);
        View set = a.findViewById(R.id.Thresholdbutton);
        // Six taps, one short of seven, must leave the threshold button invisible, which shows the
        // count is exact.
        for (int i = 0; i < 6; i++) ver.performClick();
        assertEquals(View.INVISIBLE, set.getVisibility());
        ver.performClick();
        assertEquals(View.VISIBLE, set.getVisibility());
        assertTrue(PTDCommon.KFDA);

        pick(a, R.id.objectMAVR, 7);
        pick(a, R.id.m00Picker, 9);
        pick(a, R.id.m11Picker, 3);
        assertEquals(7, TemperaturePreference.get().getObjectMAVR());
        assertEquals(0.2, TemperaturePreference.get().get_m_00(), 1e-9);
        assertEquals(30, TemperaturePreference.get().get_m_11());
        a.findViewById(R.id.PTD200_Fcheck).performClick();
        assertTrue(PTDCommon.PTD200_FORCE);

        EditText box = a.findViewById(R.id.ThresholdInputBox);
        // Neither "abc" nor "0" may replace the stored 2000 or show a toast. "1500" then shows
        // that the same button does store a valid number.
        for (String s : new String[]{"abc", "0"}) {
            box.setText(s);
            set.performClick();
        }
        assertEquals(2000, TemperaturePreference.get().get_THRESHOLD());
        assertEquals(0, ShadowToast.shownToastCount());
        box.setText("1500");
        set.performClick();
        assertEquals(1500, TemperaturePreference.get().get_THRESHOLD());
        c.pause().stop().destroy();
    }
}
