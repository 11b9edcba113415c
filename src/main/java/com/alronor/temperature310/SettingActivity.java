/*
 * Settings screen for a temperature app that loads stored values from the TemperaturePreference
 * singleton into pickers, switches and labels, then writes each user change straight back through
 * three shared listeners that dispatch on view id. Calibration controls (two moving-average
 * windows, m_00, m_11, threshold and a force checkbox) stay invisible unless the static
 * PTDCommon.KFDA flag is set, which tapping the version text more than six times does. Picker
 * ranges and displayed values must be set before their stored values are applied, and most
 * listeners are attached only after the initial values so that restoring the screen does not write
 * back or show toasts.
 */
package com.alronor.temperature310;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.Utils;
import com.alronor.temperature310.util.PTDLog;

/**
 * Has no save step: every control commits its value the moment it changes, so leaving the screen
 * by any route keeps what was chosen.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Moving-average window picker for the object reading, limited to 3..20 in onCreate and
     * persisted through setObjectMAVR.
     */
    private NumberPicker objectMAVR;
    private TextView objectMAVRText;
    private TextView ambientMAVRText;
    private NumberPicker ambientMAVR;
    /**
     * The m_00 picker works on indexes 0..49 that stand for 0.02..1.0 in steps of 0.02; the m_11
     * picker works on indexes 0..10 that stand for 0..100 in steps of 10.
     */
    private NumberPicker m_00Picker;
    private NumberPicker m_11Picker;
    private TextView m_00Text;
    private TextView m_11Text;
    private TextView ThresholdText;

    private Button Thresholdbutton;
    private EditText ThresholdInputBox;
    private CheckBox pTD200_Fcheck;
    private TextView pTD200_fText;
    private Switch sw_switch;
    private TextView setting_mode,switchHelpscrip;

    /**
     * Passed on as the "batteryValue" extra when the edit screen is opened.
     */
    String batteryValue;

    private TextView settingVersion;

    RelativeLayout settingQuestionRelativeLayout;
    RelativeLayout settingEditRelativeLayout;

    TextView settingMapTextView;
    ImageView settingMapImageView;
    TextView settingTempTextView;
    ImageView settingTempImageView;
    LinearLayout backBtnImageView;

    private String TAG = "SettingActivity";

    /**
     * Number of taps on the version text; it is never reset, so taps add up for the life of this
     * activity.
     */
    private int count;

    // 버전 정보를 가져오기 위해
    Utils mUtils = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is inflated into a window that already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);

        // Stored position 1 flips the screen upside down; any other value keeps the default
        // orientation.
        if(TemperaturePreference.get().get_SCREEN_POSITION() == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        PTDLog.d(PTDLog.TAG, "[Setting]onCreate");

        settingQuestionRelativeLayout = (RelativeLayout) findViewById(R.id.setting_question_relative_layout);
        settingEditRelativeLayout = (RelativeLayout) findViewById(R.id.setting_edit_relative_layout);

        objectMAVRText = (TextView) findViewById(R.id.objectMAVRText);
        ambientMAVRText = (TextView) findViewById(R.id.ambientMAVRText);
        objectMAVR = (NumberPicker) findViewById(R.id.objectMAVR);
        ambientMAVR = (NumberPicker) findViewById(R.id.ambientMAVR);

        m_00Text = (TextView) findViewById(R.id.m00Text);
        m_11Text = (TextView) findViewById(R.id.m11Text);
        m_00Picker = (NumberPicker) findViewById(R.id.m00Picker);
        m_11Picker = (NumberPicker) findViewById(R.id.m11Picker);

        ThresholdText = (TextView) findViewById(R.id.Threshold);
        Thresholdbutton = (Button)findViewById(R.id.Thresholdbutton);
        ThresholdInputBox = (EditText)findViewById(R.id.ThresholdInputBox);

        settingVersion = (TextView) findViewById(R.id.setting_ver);

        sw_switch = (Switch) findViewById(R.id.sw_switch);
        switchHelpscrip = (TextView) findViewById(R.id.switchHelpscrip);

        setting_mode = (TextView) findViewById(R.id.setting_Mode);

        pTD200_Fcheck = (CheckBox) findViewById(R.id.PTD200_Fcheck);
        pTD200_fText = (TextView) findViewById(R.id.PTD200_fText);

        // Hides or shows the calibration controls according to the current KFDA flag before any
        // values are loaded.
        if (!PTDCommon.KFDA) showComponent(false);
        else showComponent(true);

        // Picker UI
        objectMAVR.setMaxValue(20);
        // Min and max are set before setDisplayedValues because NumberPicker needs the label array
        // to cover the whole range: 50 labels for 0..49 and 11 labels for 0..10.
        ambientMAVR.setMaxValue(20);
        objectMAVR.setMinValue(3);
        ambientMAVR.setMinValue(3);
        m_00Picker.setMaxValue(49);
        m_11Picker.setMaxValue(10);
        m_00Picker.setMinValue(0);
        m_11Picker.setMinValue(0);

        m_00Picker.setDisplayedValues(new String[]{"0.02","0.04","0.06","0.08","0.1","0.12","0.14","0.16","0.18","0.2","0.22","0.24","0.26","0.28","0.3"
                ,"0.32","0.34","0.36","0.38","0.4","0.42","0.44","0.46","0.48","0.5","0.52","0.54","0.56","0.58","0.6","0.62","0.64","0.66","0.68","0.7","0.72","0.74","0.76",
                "0.78","0.8","0.82","0.84","0.86","0.88","0.9","0.92","0.94","0.96","0.98","1"});
        m_11Picker.setDisplayedValues(new String[]{"0","10","20","30","40","50","60","70","80","90","100"});

        double temp = TemperaturePreference.get().get_m_00();

        // Inverse of the listener's (index+1)/50 mapping; for example a stored 0.3 gives 0.3*50-1
        // = 14, which is the "0.3" label, and rounding absorbs floating-point results such as
        // 13.9999.
        int pos = (int) Math.round(((temp * 50) - 1));

        Log.d(TAG, "m00Picker newVal : " + pos + " m00Picker newVal : " + TemperaturePreference.get().get_m_00());
        m_00Picker.setValue(pos);

        // Integer division turns the stored value into a picker index, so 30 gives index 3 (label
        // "30") and a stored 35 would also land on 3.
        int tempInt = (TemperaturePreference.get().get_m_11()/10);
        m_11Picker.setValue(tempInt);

        objectMAVR.setValue(TemperaturePreference.get().getObjectMAVR());
        ambientMAVR.setValue(TemperaturePreference.get().getAmbientMAVR());

        // Stored 1 means MP3 sound and 0 means tone, matching the listener; the switch is set here
        // before its listener is attached, so opening the screen shows no restart toast.
        if(TemperaturePreference.get().get_SOUND_SEL() == 1){
            sw_switch.setChecked(true);
        }else{
            sw_switch.setChecked(false);
        }


        settingQuestionRelativeLayout.setOnClickListener(onClickListener);
        settingEditRelativeLayout.setOnClickListener(onClickListener);
        Thresholdbutton.setOnClickListener(onClickListener);
        setting_mode.setOnClickListener(onClickListener);

        sw_switch.setOnCheckedChangeListener(onCheckListener);
        // This listener is attached before the checkbox is set below, so the initial setChecked
        // passes through onCheckListener and writes the same value back into
        // PTDCommon.PTD200_FORCE.
        pTD200_Fcheck.setOnCheckedChangeListener(onCheckListener);

        // Mirrors the process-wide static flag, which this screen does not persist.
        if (PTDCommon.PTD200_FORCE) {
            pTD200_Fcheck.setChecked(true);
        } else {
            pTD200_Fcheck.setChecked(false);
        }

        if (PTDCommon.KFDA) showComponent(true);
        else showComponent(false);

        // Besides showing versions, this text is the hidden tap target that unlocks the
        // calibration controls.
        settingVersion.setText("Firmware Ver : " + mUtils.getFirmwareVer()
                + "\nApp Ver : " + mUtils.getAppVersion(this)
                + "\nDevice : " + Build.MODEL
                + "\nAndroid Ver : " + Build.VERSION.RELEASE);

        // Shows the stored threshold as an integer; it is saved only when the button is pressed,
        // not while typing.
        ThresholdInputBox.setText(String.valueOf(TemperaturePreference.get().get_THRESHOLD()));

        settingVersion.setOnClickListener(onClickListener);

        // Attached after the initial setValue calls so loading the screen does not trigger writes
        // to the preferences.
        objectMAVR.setOnValueChangedListener(onValueChangeListener);
        ambientMAVR.setOnValueChangedListener(onValueChangeListener);
        m_00Picker.setOnValueChangedListener(onValueChangeListener);
        m_11Picker.setOnValueChangedListener(onValueChangeListener);

        settingTempTextView = (TextView) findViewById(R.id.setting_temp_text_view);
        settingTempImageView = (ImageView) findViewById(R.id.setting_temp_image_view);
        settingTempImageView.setOnClickListener(onClickListener);

        // Stored unit 0 is Celsius and any other value Fahrenheit; the same two switch drawables
        // are reused for the map switch below.
        if (TemperaturePreference.get().getTempUnit() == 0) {       // 저장 되어 있는 값이 섭씨 일 경우
            settingTempImageView.setImageResource(R.drawable.btn_switch_c);
            settingTempTextView.setText("|   ˚C");
        } else {
            settingTempImageView.setImageResource(R.drawable.btn_switch_f);
            settingTempTextView.setText("|   ˚F");
        }

        settingMapTextView = (TextView) findViewById(R.id.setting_map_title_text_view);
        settingMapImageView = (ImageView) findViewById(R.id.setting_map_image_view);
        settingMapImageView.setOnClickListener(onClickListener);

        // Map mode 0 shows the first map label and any other value the second; the click handler
        // flips between exactly 0 and 1.
        if (TemperaturePreference.get().getMapMode() == 0) {    // 저장 되어 있는 값이 basic 일 경우
            settingMapImageView.setImageResource(R.drawable.btn_switch_c);
            settingMapTextView.setText(getResources().getString(R.string.activity_setting_map_google));
        } else {
            settingMapImageView.setImageResource(R.drawable.btn_switch_f);
            settingMapTextView.setText(getResources().getString(R.string.activity_setting_map_naver));
        }

        backBtnImageView = (LinearLayout) findViewById(R.id.main_menu_btn_image_view);
        // Closing needs no save because each control has already written its value.
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the 13 calibration views keep their layout space while
     * hidden and the rest of the screen does not shift when they appear.
     */
    void showComponent(boolean value) {
        if (!value) {
            objectMAVRText.setVisibility(View.INVISIBLE);
            ambientMAVRText.setVisibility(View.INVISIBLE);
            objectMAVR.setVisibility(View.INVISIBLE);
            ambientMAVR.setVisibility(View.INVISIBLE);
            m_00Text.setVisibility(View.INVISIBLE);
            m_11Text.setVisibility(View.INVISIBLE);
            m_00Picker.setVisibility(View.INVISIBLE);
            m_11Picker.setVisibility(View.INVISIBLE);
            ThresholdText.setVisibility(View.INVISIBLE);
            Thresholdbutton.setVisibility(View.INVISIBLE);
            ThresholdInputBox.setVisibility(View.INVISIBLE);
            pTD200_Fcheck.setVisibility(View.INVISIBLE);
            pTD200_fText.setVisibility(View.INVISIBLE);
        } else {
            objectMAVRText.setVisibility(View.VISIBLE);
            ambientMAVRText.setVisibility(View.VISIBLE);
            objectMAVR.setVisibility(View.VISIBLE);
            ambientMAVR.setVisibility(View.VISIBLE);
            m_00Text.setVisibility(View.VISIBLE);
            m_11Text.setVisibility(View.VISIBLE);
            m_00Picker.setVisibility(View.VISIBLE);
            m_11Picker.setVisibility(View.VISIBLE);
            ThresholdText.setVisibility(View.VISIBLE);
            Thresholdbutton.setVisibility(View.VISIBLE);
            ThresholdInputBox.setVisibility(View.VISIBLE);
            pTD200_Fcheck.setVisibility(View.VISIBLE);
            pTD200_fText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves both the sound switch and the force checkbox, chosen by view id.
     */
    CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.sw_switch:
                    if(isChecked){
                        PTDLog.d(PTDLog.TAG, "[Setting]SOUND SET TO MP3");
                        TemperaturePreference.get().set_SOUND_SEL(1);
                    }else{
                        PTDLog.d(PTDLog.TAG, "[Setting]SOUND SET TO TONE");
                        TemperaturePreference.get().set_SOUND_SEL(0);
                    }
                    // The toast asks the user to restart the program after either sound choice.
                    Toast.makeText(SettingActivity.this, "[SKC] 프로그램을 재시작하세요", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.PTD200_Fcheck:
                    if (isChecked) {
                        // Changes only the static in-memory flag; it is not written to
                        // TemperaturePreference here.
                        PTDCommon.PTD200_FORCE = true;
                    } else {
                        PTDCommon.PTD200_FORCE = false;
                    }
                    break;
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_question_relative_layout:

                    String mailAddress = getResources().getString(R.string.email_address);
                    // A mailto URI with ACTION_SENDTO limits the chooser to e-mail apps, addressed
                    // to the string resource email_address.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",mailAddress, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "Contents.");
                    startActivity(Intent.createChooser(intent, "Send Email"));

                    break;
                case R.id.setting_edit_relative_layout:
                    PTDLog.d(PTDLog.TAG, "[Setting]EDIT");
                    Intent editIntent = new Intent(getApplicationContext(), SettingUserEditActivity.class);
                    editIntent.putExtra("batteryValue", batteryValue);
                    startActivity(editIntent);
                    break;
                case R.id.setting_map_image_view:
                    // Each toggle reads the stored value rather than the on-screen state, flips
                    // it, and updates image, label and preference together so they stay in step.
                    if(TemperaturePreference.get().getMapMode() == 0) {
                        settingMapImageView.setImageResource(R.drawable.btn_switch_f);
                        settingMapTextView.setText(getResources().getString(R.string.activity_setting_map_naver));
                        TemperaturePreference.get().setKeyMapMode(1);
                    } else {
                        settingMapImageView.setImageResource(R.drawable.btn_switch_c);
                        settingMapTextView.setText(getResources().getString(R.string.activity_setting_map_google));
                        TemperaturePreference.get().setKeyMapMode(0);
                    }
                    break;
                case R.id.setting_temp_image_view:
                    PTDLog.d(PTDLog.TAG, "[Setting]Temp UNIT");
                    if(TemperaturePreference.get().getTempUnit() == 0) {
                        settingTempImageView.setImageResource(R.drawable.btn_switch_f);
                        settingTempTextView.setText("|   ˚F");
                        TemperaturePreference.get().setKeyTempUnit(1);
                    } else {
                        settingTempImageView.setImageResource(R.drawable.btn_switch_c);
                        settingTempTextView.setText("|   ˚C");
                        TemperaturePreference.get().setKeyTempUnit(0);
                    }
                    break;
                case R.id.setting_ver:
                    // The seventh tap is the first with count over six; once KFDA is true, every
                    // later tap re-shows the controls at once. KFDA is static, so it stays set for
                    // the rest of the process.
                    count++;
                    if (count > 6 || PTDCommon.KFDA) {
                        PTDCommon.KFDA = true;
                        showComponent(true);
                    }
                    break;
                case R.id.Thresholdbutton:
                    int thr;
                    // Integer.valueOf throws NumberFormatException for empty text, non-digits and
                    // numbers beyond int range; break then leaves the switch with nothing saved.
                    try {
                        thr = Integer.valueOf(ThresholdInputBox.getText().toString());
                    } catch (NumberFormatException e) {
                        // empty or non-numeric input is ignored
                        break;
                    }
                    // Zero and negative thresholds are dropped silently, with no toast.
                    if(thr > 0) {
                        TemperaturePreference.get().set_THRESHOLD(thr);
                        Toast.makeText(SettingActivity.this, "Threshold Set to " + thr, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Converts each picker index back to the stored unit before saving; the moving-average pickers
     * store their value unchanged.
     */
    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.objectMAVR:
                    TemperaturePreference.get().setObjectMAVR(newVal);
                    break;
                case R.id.ambientMAVR:
                    TemperaturePreference.get().setAmbientMAVR(newVal);
                    break;
                case R.id.m00Picker:
                    // Index 14 gives 15/50 = 0.3 and index 49 gives 50/50 = 1.0; the double cast
                    // keeps the division from truncating to 0.
                    TemperaturePreference.get().set_m_00((double) (newVal+1) / 50);
                    Log.d(TAG, "m00Picker newVal : " + newVal + " m00Picker get_m_00 : " + TemperaturePreference.get().get_m_00());
                    break;
                case R.id.m11Picker:
                    // Index 3 is stored as 30, matching the labels "0".."100".
                    TemperaturePreference.get().set_m_11(newVal * 10);
                    break;
            }
        }
    };

    /**
     * The action_settings item is consumed with no further action; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
