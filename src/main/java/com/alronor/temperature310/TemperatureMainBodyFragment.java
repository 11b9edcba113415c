/*
 * Runs a body-temperature measurement screen inside the main activity's pager and turns the
 * device's temperature callbacks into one displayed reading. Pressing the start button can show a
 * guide and then runs a self timer on the activity. start_body_measure then switches the reader to
 * SMCONFIG2, posts a retry timeout and arms the callback. The callback averages two samples,
 * passes them through TemperLib, smooths them into the static compensated_TO and, after five more
 * readings, shows the result with a marker and a positioned cover image. The flags
 * measure_body_temper, displayTemperatureStatus, compensated_avr and PTDCommon.timerwork and
 * SendON gate each stage. Dialogs let the user save the reading to a user and open its chart,
 * export a screenshot, or send it to the health data store, and the value can be handed to an
 * external app when that app is installed.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.Shealth.SHealthDataHelper;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.alronor.temperature310.animation.FadeInAnimation;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.SplashScreen;
import com.alronor.temperature310.temperature.TempReadThread;
import com.alronor.temperature310.temperature.Utils;
import com.alronor.temperature310.util.PTDLog;
import com.alronor.temperature310.util.ScreenUtility;
import com.alronor.temperature310.util.SpanUtil;
import com.alronor.temperature310.util.UIHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 신체 측정 Fragment
 */
public class TemperatureMainBodyFragment extends TemperatureBaseFragment {
    /**
     * Counts readings stored during the final collection stage. It is static, so it persists
     * across fragment instances, and it is zeroed after each fifth reading or when a range failure
     * ends a measurement.
     */
    private static int mBlecount = 0;
    private String TAG = "TemperatureMainBodyFragment";
    /**
     * Five-slot buffers filled by the callback: accum_data with compensated_TO and, in KFDA mode
     * only, debug_accum_data with the raw humanTemp values. Both are sorted once full.
     */
    private double[] accum_data = new double[5];
    private double[] debug_accum_data = new double[5];
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and static. The callback and the dialogs reach the host through it for its
     * USB state, self timer, battery value and root view.
     */
    private static MainActivity mMainActivity;

    private TextView body_unit_image;

    TextView[] userBtnArray = new TextView[20];

    private Dialog mDialog;
    List<UserData> userDatas;

    Utils mUtils = new Utils();
    TemperLib mAlronor = new TemperLib();
    private Context context;

    private int old_getTempUnit;

    /** 측정된 온도값 */
    public float tempValue;

    /** 측정중화면_시작버튼 */
    ImageView startBtnImageView;
    /** 온도화면_시작버튼하단이미지 */
    ImageView tempCoverImageView;
    /** 온도화면_온도선들어가는 이미지 */
    ImageView tempImageView;
    /** 온도화면_측정된온도이미지 */
    TextView valueTextView;
    /** 온도화면_측정전 텍스트 */
    TextView object_temp;
    ImageView body_mark;
    private ImageView makingImageView;
    /**
     * In KFDA mode, the mean of the middle three raw humanTemp values. Outside that mode it keeps
     * its last value and is only logged.
     */
    public static float debugTempValue = 0.0f;

    private LinearLayout body_object_textView;
    private LinearLayout body_textView;

    Button btn,btn2;
    TextView debugTextView;
    LinearLayout debugview;
    /**
     * True from start_body_measure until a result is shown or reset() runs. A second
     * start_body_measure while it is set only clears timerwork and returns.
     */
    private boolean measure_body_temper = false;

    /**
     * Gates the callback: readings are ignored unless a measurement armed by start_body_measure is
     * waiting for its result. Every end path clears it again.
     */
    private boolean displayTemperatureStatus = false;

    /**
     * mSHealthDataHelper stays null until the HealthDataStore created in onAttach reports its
     * connection through the lambda there.
     */
    private SHealthDataHelper mSHealthDataHelper;
    private HealthDataStore mHealthDataStore;

    /**
     * Shared by the twenty user buttons of the save dialog. Each button maps to index 0–19 in the
     * stored user list, and that index selects both the user the reading is saved for and the
     * chart that opens.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int seluser=0;

            switch (v.getId()){
                case R.id.user_btn_1:
                    seluser=0;
                    break;
                case R.id.user_btn_2:
                    seluser=1;
                    break;
                case R.id.user_btn_3:
                    seluser=2;
                    break;
                case R.id.user_btn_4:
                    seluser=3;
                    break;
                case R.id.user_btn_5:
                    seluser=4;
                    break;
                case R.id.user_btn_6:
                    seluser=5;
                    break;
                case R.id.user_btn_7:
                    seluser=6;
                    break;
                case R.id.user_btn_8:
                    seluser=7;
                    break;
                case R.id.user_btn_9:
                    seluser=8;
                    break;
                case R.id.user_btn_10:
                    seluser=9;
                    break;
                case R.id.user_btn_11:
                    seluser=10;
                    break;
                case R.id.user_btn_12:
                    seluser=11;
                    break;
                case R.id.user_btn_13:
                    seluser=12;
                    break;
                case R.id.user_btn_14:
                    seluser=13;
                    break;
                case R.id.user_btn_15:
                    seluser=14;
                    break;
                case R.id.user_btn_16:
                    seluser=15;
                    break;
                case R.id.user_btn_17:
                    seluser=16;
                    break;
                case R.id.user_btn_18:
                    seluser=17;
                    break;
                case R.id.user_btn_19:
                    seluser=18;
                    break;
                case R.id.user_btn_20:
                    seluser=19;
                    break;
            }

            // Looks for any stored temperature of the selected user. Only the case of no history
            // together with tempValue 0 stops with a warning; every other case continues to the
            // save and the chart.
            List<UserData> userDatas_latest = UserData.listAll(UserData.class);
            long selected_user_id = userDatas_latest.get(seluser).getId();
            List<Temperature> temperatures_latest = Temperature.listAll(Temperature.class);
        boolean deduplicate = false;

            for (int i = 0; i < temperatures_latest.size(); i++) {
                if(selected_user_id == temperatures_latest.get(i).userId)
                    deduplicate = true;
            }

            /** 측정완료시 선택된화면으로 넘어가지 못하게 예외처리 */
            if (!deduplicate && tempValue == 0) {
                Toast.makeText(getActivity(), R.string.chart_no_select_body_warning, Toast.LENGTH_SHORT).show();
                userDatas_latest.clear();
                temperatures_latest.clear();
                return;
            }

            userDatas_latest.clear();
            temperatures_latest.clear();

            /** 체온 DB 저장 */
            PTDLog.d(PTDLog.TAG, "[Body]Temperature SAVE : " + tempValue);

            // userDatas was loaded when the dialog opened, so seluser follows the same order as
            // the button labels.
            new Temperature(userDatas.get(seluser).getId(), System.currentTimeMillis(), tempValue).save();

            // In KFDA mode, twenty extra records follow for the same user, each 11·r + 32 for a
            // random r in [0, 1), capped at 42 and passed through roundUp2 with 1. For example, r
            // = 0.5 gives 37.5.
            if(PTDCommon.KFDA) {
                for (int i = 0; i < 20; i++) {
                    double nDownLimit = 32;
                    double mRandom = Math.random();
                    float tempval = (float) ((10 * mRandom) + nDownLimit + mRandom);
                    if (tempval > 42) {
                        tempval = 42;
                    }
                    new Temperature(userDatas.get(seluser).getId(), System.currentTimeMillis(), mUtils.roundUp2(tempval, 1)).save();
                }

            }

            mDialog.dismiss();

            /** 사용자 그래프 이동*/
            Intent intent = new Intent(getActivity(),TemperatureChart.class);
            // The chart receives the activity's current battery value and the user index, not the
            // user's database id.
            intent.putExtra("batteryValue",mMainActivity.batteryValue);
            intent.putExtra("seluser",seluser);


            startActivity(intent);
        }

    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TemperatureMainBodyFragment.
     */
    public static TemperatureMainBodyFragment newInstance(String param1, String param2) {
        // Putting both strings in the arguments bundle lets onCreate read them back, including
        // after the system recreates the fragment.
        TemperatureMainBodyFragment fragment = new TemperatureMainBodyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TemperatureMainBodyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static smoothing state is cleared each time the view is built, so the next first
        // result is taken without comparing it to an older one.
        compensated_TO=0.0;
        compensated_cnt=0;
        compensated_avr=0;

        View view = inflater.inflate(R.layout.fragment_main_body, container, false);
        body_object_textView = (LinearLayout) view.findViewById(R.id.body_object_textView);
        body_textView = (LinearLayout) view.findViewById(R.id.body_textView);
        valueTextView = (TextView) view.findViewById(R.id.value_text_view);
        object_temp = (TextView) view.findViewById(R.id.object_temp);
        startBtnImageView = (ImageView) view.findViewById(R.id.start_btn_image_view);
        tempCoverImageView = (ImageView) view.findViewById(R.id.temp_cover_image_view);
        body_mark = (ImageView) view.findViewById(R.id.body_mark);
        makingImageView = (ImageView) view.findViewById(R.id.making_image_view);
        tempImageView = (ImageView) view.findViewById(R.id.temp_image_view);
        body_unit_image = (TextView) view.findViewById(R.id.body_unit_image);
        debugview = (LinearLayout)view.findViewById(R.id.debug_view);
        debugTextView = (TextView)view.findViewById(R.id.debug_value);
        PTDCommon.bodyBTNAnimationStatus = true;

        startBtnImageView.setOnClickListener(v -> {
            // Without a USB connection the click only asks the activity to start reading with
            // SMCONFIG1, and no measurement begins.
            if (mMainActivity.getUsbConnectState() == MainActivity.Connected.True) {
                L.d("[usb Connect 된 상태]");
                // SendON lets the callback count samples in compensated_avr. The counter and sum
                // are cleared here and again after the guide closes, so samples that arrive while
                // the popup is open are dropped.
                PTDCommon.SendON=true;
                compensated_avr = 0;
                avr_targettemp_hum = 0.0;
                if(!TemperaturePreference.getDisableGuide(mMainActivity)) {
                    mMainActivity.showMeasureGuidePopup((ok, alertDialog, mChk) -> {
                        alertDialog.dismiss();
                        UIHelper.scaleAnimator(ok, true);
                        TemperaturePreference.setDisableGuide(getActivity(), mChk);
                        compensated_avr = 0;
                        avr_targettemp_hum = 0.0;
                        startMeasureBodyTemp();
                    });
                }
                else {
                    startMeasureBodyTemp();
                }
            } else {
                mMainActivity.startGettingTemperature(PTDCommon.SMCONFIG1, false);
            }
        });

        return view;
    }

    /**
     * timerwork acts as a lock: only a call made while it is 0 disables paging and the button and
     * starts the activity's self timer. start_body_measure clears it on each of its paths.
     */
    private void startMeasureBodyTemp() {
        if (PTDCommon.timerwork == 0) {
            PTDCommon.timerwork = 1;

            MainActivity.viewPager.setPagingEnabled(false);
            startBtnImageView.setEnabled(false);
            body_textView.setVisibility(View.VISIBLE);
            body_object_textView.setVisibility(View.INVISIBLE);
            valueTextView.setVisibility(View.VISIBLE);
            PTDCommon.selfTimerCNT=0;
            mMainActivity.onSelfTimerStart();
        }
    }

    private void setBeforeMeasureText() {
        // Builds the prompt shown before a measurement. Parts 1 and 4 use the regular face and the
        // fixed hex colour, and part 3 is bold in human_temp_span_color.
        SpanUtil.create(getString(R.string.etc_click_script_object_1) + "\n"
                        + getString(R.string.etc_click_script_object_2))
                .append(getString(R.string.etc_click_script_object_1))
                .setTextStyle(Typeface.DEFAULT)
                .setTextColor(Color.parseColor("#717071"))
                .append(getString(R.string.etc_click_script_object_3))
                .setTextStyle(Typeface.DEFAULT_BOLD)
                .setTextColor(UIHelper.getColor(getActivity(),R.color.human_temp_span_color))
                .append(getString(R.string.etc_click_script_object_4))
                .setTextColor(Color.parseColor("#717071"))
                .setTextStyle(Typeface.DEFAULT)
                .into(valueTextView);
    }
    /**
     * avr_targettemp_hum first holds the sum of the fourth and fifth samples, then their mean,
     * then the TemperLib output. final_targettemp_hum is the sample currently being added.
     */
    private double avr_targettemp_hum = 0.0;
    private double final_targettemp_hum = 0.0;

    private double sTs_output_hum = 0.0;
    private double sTmeas_output_hum = 0.0;
    /**
     * Smoothed result that lives across measurements. Each new run is compared against it, and it
     * is reset only in onCreateView.
     */
    public static double compensated_TO = 0.0;
    public static int compensated_cnt = 0;
    /**
     * Callback counter while SendON is set: samples 4 and 5 are summed, 5 triggers conversion and
     * smoothing, and 6 marks this run's result as fixed.
     */
    public static int compensated_avr = 0;



    /**
     * Begins the actual measurement after the self timer. The first startGettingTemperature call,
     * with false, serves as a check, and a false return abandons the run. The call with true comes
     * only after the counters are zeroed, the callback is armed and the timeout is posted, so any
     * reading that follows finds that state in place.
     */
    public void start_body_measure() {
        if (measure_body_temper) {
            PTDCommon.timerwork = 0;
            return;
        }

        if (!mMainActivity.startGettingTemperature(PTDCommon.SMCONFIG2, false)) {
            PTDCommon.timerwork = 0;
            return;
        }

        Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(80);
        body_textView.setVisibility(View.VISIBLE);
        body_object_textView.setVisibility(View.INVISIBLE);
        // Callbacks during the self timer have advanced the counter, so it starts from zero here.
        compensated_avr = 0;
        avr_targettemp_hum = 0.0;
        displayTemperatureStatus = true;

        valueTextView.setText(R.string.calc_value_body_temperature);
        measure_body_temper = true;

        // If no result is shown within RETRY_MSG_INTERVAL, the handler reports Retry and resets
        // the controls. The success path removes this message.
        mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.RETRY_MSG, PTDCommon.RETRY_MSG_INTERVAL);
        MainActivity.viewPager.setPagingEnabled(false);

        mMainActivity.startGettingTemperature(PTDCommon.SMCONFIG2, true);

        PTDCommon.timerwork = 0;
    }

    /**
     * Offers four actions: save a screenshot to the gallery, share one, save the reading to a
     * user, or send it to the health store. Each successful choice closes the dialog.
     */
    public void showSendDiag() {
        final Dialog mSDialog = new Dialog(getActivity());
        View v = View.inflate(getActivity(), R.layout.dialog_save_send, null);
        mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSDialog.setContentView(v);
        mSDialog.setCanceledOnTouchOutside(false);
        mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mSDialog.show();
        mSDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSDialog.dismiss();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.gallary:

                        try {
                            // Screenshot failures are caught and reported with a toast, so the
                            // dialog still closes.
                            Utils.screenshotGallery(context, mMainActivity.rootView);
                            Toast.makeText(context, R.string.save_gallay, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(context, R.string.save_gallay_fail, Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.kakao:
                        try {
                            sendPictureImage(Utils.screenshot(context, mMainActivity.rootView));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.phone:

                        // Readings of 32 or less are refused. Returning here skips the dismiss
                        // below, so the dialog stays open.
                        if (tempValue <= 32) {
                            Toast.makeText(getActivity(), R.string.no_value_body_temperature, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Saving to a user is offered only while the pager shows its first page.
                        if (MainActivity.viewPager.getCurrentItem() == 0)
                            showSaveDiag();
                        else
                            Toast.makeText(getActivity(), R.string.etc_notsupport, Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.send_SHealth:
                        if (tempValue <= 32) {
                            Toast.makeText(getActivity(), R.string.no_value_body_temperature, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mSHealthDataHelper.insertBodyTempInfo(tempValue);
                        break;

                }
                mSDialog.dismiss();

            }
        };
        mSDialog.findViewById(R.id.gallary).setOnClickListener(listener);
        mSDialog.findViewById(R.id.kakao).setOnClickListener(listener);
        mSDialog.findViewById(R.id.phone).setOnClickListener(listener);
        mSDialog.findViewById(R.id.send_SHealth).setOnClickListener(listener);
    }

    /**
     * Shares the file through a FileProvider URI whose authority is the package name plus
     * ".provider", so that authority must match the provider declared for the app. Any failure is
     * only logged.
     */
    public void sendPictureImage(String strPath) {
        L.d("[Body]sendPictureImage : " + strPath);
        try {
            File file = new File(strPath);
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_kakao)));

        } catch (Exception e) {
            L.e(":::e:" + e.getMessage());
        }
    }


    /**
     * Opens the user picker. All twenty buttons get the shared listener and start hidden, then one
     * button per stored user is shown in list order with that user's title. The scroll bar is
     * enabled only with more than four users.
     */
    private void showSaveDiag() {
        mDialog = new Dialog(getActivity());
        View v = View.inflate(getActivity(), R.layout.dialog_save_user, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mDialog.show();
        userDatas = UserData.listAll(UserData.class);

        userBtnArray[0] = (TextView) mDialog.findViewById(R.id.user_btn_1);
        userBtnArray[1] = (TextView) mDialog.findViewById(R.id.user_btn_2);
        userBtnArray[2] = (TextView) mDialog.findViewById(R.id.user_btn_3);
        userBtnArray[3] = (TextView) mDialog.findViewById(R.id.user_btn_4);
        userBtnArray[4] = (TextView) mDialog.findViewById(R.id.user_btn_5);
        userBtnArray[5] = (TextView) mDialog.findViewById(R.id.user_btn_6);
        userBtnArray[6] = (TextView) mDialog.findViewById(R.id.user_btn_7);
        userBtnArray[7] = (TextView) mDialog.findViewById(R.id.user_btn_8);
        userBtnArray[8] = (TextView) mDialog.findViewById(R.id.user_btn_9);
        userBtnArray[9] = (TextView) mDialog.findViewById(R.id.user_btn_10);
        userBtnArray[10] = (TextView) mDialog.findViewById(R.id.user_btn_11);
        userBtnArray[11] = (TextView) mDialog.findViewById(R.id.user_btn_12);
        userBtnArray[12] = (TextView) mDialog.findViewById(R.id.user_btn_13);
        userBtnArray[13] = (TextView) mDialog.findViewById(R.id.user_btn_14);
        userBtnArray[14] = (TextView) mDialog.findViewById(R.id.user_btn_15);
        userBtnArray[15] = (TextView) mDialog.findViewById(R.id.user_btn_16);
        userBtnArray[16] = (TextView) mDialog.findViewById(R.id.user_btn_17);
        userBtnArray[17] = (TextView) mDialog.findViewById(R.id.user_btn_18);
        userBtnArray[18] = (TextView) mDialog.findViewById(R.id.user_btn_19);
        userBtnArray[19] = (TextView) mDialog.findViewById(R.id.user_btn_20);

        for (int i = 0; i < userBtnArray.length; i++) {
            userBtnArray[i].setOnClickListener(onClickListener);
            userBtnArray[i].setVisibility(View.GONE);
        }
        PTDLog.i(PTDLog.TAG, "[Body]userDatas Length: " + userDatas.size());
        if (userDatas.size() > 4)
            v.setVerticalScrollBarEnabled(true);
        else
            v.setVerticalScrollBarEnabled(false);
        {
            for (int i = 0; i < userDatas.size(); i++) {
                userBtnArray[i].setVisibility(View.VISIBLE);
                userBtnArray[i].setText(userDatas.get(i).title);
            }
        }
        ImageView close = (ImageView) mDialog.findViewById(R.id.save_dialog_close_btn_image_view);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.user_edit_btn).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(getActivity(), SettingUserEditActivity.class);
                // With no stored users, ZERO_FLAG and the current reading are passed to the edit
                // screen along with the request.
                if(userDatas.size() < 1) {
                    intent.putExtra("ZERO_FLAG",true);
                    intent.putExtra("ZERO_DATA",tempValue);
                }


               startActivity(intent);

            }
        });
    }

    /**
     * 사람의 온도를 온도 표시 이미지 위치(dp)에 맞추기 위해 매핑
     *
     * @param temp
     */
    private double getTempCoverImageHeight(float temp) {
        PTDLog.d(PTDLog.TAG, "[Body]getTempCoverImageHeight : " + temp);
        double returnVal = 0;

        /**
         *  42 초과 또는 30 미만 값은 모두 10으로 매핑
         * */
        if (temp > 42 || temp < 30) {
            returnVal = 10;
            PTDLog.i(PTDLog.TAG, "[Body]Body OVER Temperature : " + temp);
        } else {
            float minusVal = 42 - temp;

            if (minusVal < 0) {
                returnVal = 10;
            } else {
                // Falls by 18 dp per degree. 42 gives 26, 37 gives (42 − 37) × 18 + 26 = 116, and
                // 30 gives 242.
                returnVal = ((18 * minusVal) + 26);
            }
        }
        return returnVal;
    }




    /**
     * Handles the retry timeout posted by start_body_measure. It does nothing once the activity is
     * gone or finishing. Otherwise it shows Retry, vibrates, restores the controls through reset()
     * and clears tempValue. Returning false lets the Handler's own handleMessage run too.
     */
    Handler mRefreshHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case PTDCommon.RETRY_MSG:
                    L.e("RETRY_MSG");
                    if (getActivity() == null || getActivity().isFinishing()) break;
                    valueTextView.setText(getActivity().getResources().getString(R.string.Retry));

                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(80);
                    reset();
                    tempValue=0;
                    break;
            }
            return false;
        }
    });

    /**
     * Receives each reading the activity forwards. It counts samples while SendON is set and
     * ignores the rest unless SMCONFIG2 is active and a measurement is armed. It then combines
     * samples 4 and 5, smooths them once into compensated_TO, rejects out-of-range values, and
     * collects five more readings before showing the result on the UI thread.
     */
    private IBleInfoInterface mBleInfoInterface = new IBleInfoInterface() {
        @Override
        public void getTemperature(float temp, float sensor_temp, float ambientSlope, float humanTemp) {

            if(PTDCommon.SendON) {
                compensated_avr++;
            }

            if (TempReadThread.smconfig != PTDCommon.SMCONFIG2)
                return;

            if (!displayTemperatureStatus)
                return;

            PTDCommon.bodyBTNAnimationStatus = false;

            L.i(":::PTDCommon.firmware_version "+PTDCommon.firmware_version);

            if(PTDCommon.SendON ){

                // A non-zero firmware version takes the reading from humanTemp, while version 0
                // uses temp. Both add to the average sum.
                if(PTDCommon.firmware_version != 0) {
                    final_targettemp_hum = humanTemp;
                }else{
                    final_targettemp_hum = temp;
                }
                // Only the fourth and fifth counted samples enter the sum, and earlier ones pass
                // through unused.
                if(compensated_avr==4 || compensated_avr==5) {
                    avr_targettemp_hum += final_targettemp_hum;
                }
            }
            if(compensated_avr == 5) {
                // Halving turns the two-sample sum into a mean. The mean gives sTmeas, sTmeas with
                // 1.0 and the sensor temperature gives sTs, and sTs gives the final target
                // temperature.
                avr_targettemp_hum = avr_targettemp_hum/2;

                sTmeas_output_hum = mAlronor.P_get_sTmeas(avr_targettemp_hum);
                sTs_output_hum = mAlronor.P_get_sTs(1.0, sTmeas_output_hum, sensor_temp);

                avr_targettemp_hum = mAlronor.P_get_finalTargetTemp(sTs_output_hum);
            }

            if(PTDCommon.SendON && compensated_avr == 5) {

                // A zero compensated_TO means no earlier result, so the new value is taken as it
                // is. Otherwise a change of 0.21 to 0.5 moves it 0.1 toward the new value, a
                // change of 0.51 or more replaces it, and smaller changes leave it alone. After
                // four 0.1 steps since the last replacement, the new value replaces it. From 36.5,
                // a new 36.8 gives 36.6 with count 1, while 37.2 gives 37.2 with count 0.
                if(compensated_TO == 0){
                    compensated_TO = avr_targettemp_hum;
                }else{
                    if(Math.abs(avr_targettemp_hum - compensated_TO)>= 0.21 && Math.abs(avr_targettemp_hum - compensated_TO) <= 0.5) {
                        if (avr_targettemp_hum - compensated_TO >= 0) {
                            compensated_TO = compensated_TO + 0.1;
                        } else {
                            compensated_TO = compensated_TO - 0.1;
                        }
                        compensated_cnt++;
                    }else if(Math.abs(avr_targettemp_hum - compensated_TO) >=0.51 ){
                        compensated_TO = avr_targettemp_hum;
                        compensated_cnt=0;
                    }

                    if(compensated_cnt == 4){
                        compensated_TO = avr_targettemp_hum;
                        compensated_cnt=0;
                    }
                }

                // Moving the counter past 5 and clearing SendON makes the stage above run once per
                // start. Later callbacks go straight to the range check and collection.
                compensated_avr=6;
                PTDCommon.SendON =false;

            }

            // Outside KFDA mode, a reading at or below 32 or at or above 42 ends the measurement
            // with no result and an empty buffer. This applies once the block above has moved the
            // counter to 6.
            if((compensated_TO <= 32 || compensated_TO >= 42 ) && PTDCommon.KFDA ==false && compensated_avr == 6){
                displayTemperatureStatus = false;
                tempValue=0;
                mBlecount = 0;
                startBtnImageView.setEnabled(true);
                L.e("[Body]RETURN_03 : Temperature Range OVER");
                return;
            }

                // The first five readings that get this far only fill the buffers. The sixth sorts
                // them, zeroes the counter and produces the result.
                if (mBlecount < 5) {
                    if(PTDCommon.KFDA){
                    debug_accum_data[mBlecount] = humanTemp;
                }
                    accum_data[mBlecount] = compensated_TO;
                    mBlecount++;
                    return;
                }

                if(PTDCommon.KFDA){
                    Arrays.sort(debug_accum_data);
                }
                Arrays.sort(accum_data);


                mBlecount = 0;

                if(PTDCommon.KFDA) {
                    float mTmpTest = 0.0f;
                    // Mean of the middle three sorted humanTemp values. For example, 35.1, 36.0,
                    // 36.2, 36.4, 37.0 gives (36.0 + 36.2 + 36.4) / 3 = 36.2.
                    for(int i=1; i<4; i++){
                        mTmpTest += debug_accum_data[i];
                    }
                    debugTempValue = mTmpTest / 3;
                    L.e("debugTempValue : " + debugTempValue);
                    debugview.setVisibility(View.VISIBLE);

                }else{
                    debugTextView.setText(null);
                    debugview.setVisibility(View.GONE);
                }
                tempValue = (float) mAlronor.P_FT_Algorithm(compensated_TO);

                PTDCommon.bodyBTNAnimationStatus = true;

                mMainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        L.e("tempValue : " + tempValue + " debugTempValue : " + debugTempValue);
                        // The thresholds pick the marker: 38.1 or more shows mark_h, 32.7 or less
                        // shows mark_c, and anything between shows mark_a. Outside KFDA, results
                        // of 42 or more or of 32.7 or less end the run here without a value, and
                        // the pending timeout later shows Retry.
                        if(tempValue >= 38.1) {
                            if(tempValue >= 42) {
                                displayTemperatureStatus = false;
                                startBtnImageView.setEnabled(true);

                                if(!PTDCommon.KFDA) {
                                    return;
                                }
                            }
                            body_mark.setImageResource(R.drawable.mark_h);
                        }
                        else if(tempValue <= 32.7) {
                            body_mark.setImageResource(R.drawable.mark_c);
                            displayTemperatureStatus = false;
                            startBtnImageView.setEnabled(true);

                            if(!PTDCommon.KFDA) {
                                return;
                            }
                        }
                        else {
                            body_mark.setImageResource(R.drawable.mark_a);
                        }

                        // Cancelling the timeout keeps it from overwriting the shown result with
                        // Retry.
                        mRefreshHandler.removeMessages(PTDCommon.RETRY_MSG);
                        valueTextView.setText(null);
                        body_textView.setVisibility(View.INVISIBLE);
                        body_object_textView.setVisibility(View.VISIBLE);
                        body_mark.setVisibility(View.VISIBLE);
                        body_unit_image.setVisibility(View.VISIBLE);

                        tempCoverImageView.setVisibility(View.VISIBLE);
                        // In KFDA mode, a raw mean of 25 or less is shown instead of the converted
                        // value.
                        if(PTDCommon.KFDA && debugTempValue <= 25) {
                            object_temp.setText(mUtils.rtnTempUnitvalue(debugTempValue, false));
                        } else {
                            L.i("before rtnTempUnitvalue");
                            PTDCommon.SendON = false;
                            object_temp.setText(mUtils.rtnTempUnitvalue(tempValue, false));
                        }
                        debugTextView.setText(String.format("Value : %1$s (비조정값)", Float.valueOf(mUtils.roundUp2(compensated_TO,1))));
                        // The marker sits at the mapped offset, and the cover image is raised
                        // above it by 0.735 of its own height.
                        int viewHeight = ScreenUtility.getPixelFromDP((float) (getTempCoverImageHeight(tempValue)));
                        tempCoverImageView.setY(viewHeight - (int) (tempCoverImageView.getHeight() * 0.735));
                        body_mark.setY(viewHeight);
                        new FadeInAnimation(tempCoverImageView).animate();
                        new FadeInAnimation(object_temp).animate();

                        tempCoverImageView.requestLayout();

                        // End of a successful run: the callback is disarmed and the button, paging
                        // and measure flag are restored, so a new start_body_measure is accepted.
                        displayTemperatureStatus = false;
                        startBtnImageView.setEnabled(true);
                        startBtnImageView.setSelected(true);
                        Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(80);
                        MainActivity.viewPager.setPagingEnabled(true);
                        measure_body_temper = false;

                        // The reading is formatted to one decimal. With the external app
                        // installed, it goes back to the caller if the activity was started with a
                        // URI, and otherwise to that app through laucherBySelf.
                        String temperature = String.format("%.1f",tempValue);
                        if (isInstall1QPay()) {
                            L.e("isInstall1QPay temp " + temperature);

                            if (mMainActivity.getIntent().getData() != null || mMainActivity.getIntent().getParcelableExtra("EXTRA_URI") != null || mMainActivity.mUri != null) {
                                laucherByThirdParty(temperature);
                            } else {
                                laucherBySelf(temperature);
                            }

                        } else {
                            L.e("NONE");
                        }
                    }
                });
        }

    };
     private boolean isInstall1QPay() {
        // The external app counts as installed when the package manager returns a launch intent
        // for its package.
        return mMainActivity.getPackageManager().getLaunchIntentForPackage("com.hanaskcard.paycla") != null;
    }

    /**
     * Finds the calling host from three sources, each later one overriding the earlier: the intent
     * data, the EXTRA_URI extra, then the activity's mUri. Only the host "insystems", in any
     * letter case, gets a result. The temperature returns as bodyTemperature with RESULT_OK from
     * the splash activity, if still held, and from this activity, and both finish. Other hosts
     * leave the screen open.
     */
    private void laucherByThirdParty(String temperature) {
        L.i("[laucherByThirdParty]");

        String host = "";

        if (mMainActivity.getIntent().getData() != null) {
            host = mMainActivity.getIntent().getData().getHost();
        }

        if (mMainActivity.getIntent().getParcelableExtra("EXTRA_URI") != null) {
            Uri uri = mMainActivity.getIntent().getParcelableExtra("EXTRA_URI");
            if (uri != null) {
                host = uri.getHost();
            }
        }

        if (mMainActivity.mUri != null) {
            host = mMainActivity.mUri.getHost();
        }
        L.e("::::host : "+host);

        if ("insystems".equalsIgnoreCase(host)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("bodyTemperature", temperature);
            if (SplashScreen.activity != null) {
                SplashScreen.activity.setResult(Activity.RESULT_OK,resultIntent);
                SplashScreen.activity.finish();
                SplashScreen.activity =null;
            }
            getActivity().setResult(Activity.RESULT_OK,resultIntent);
            getActivity().finish();
        }
    }
    /**
     * Builds an intent: URI carrying the temperature as bodyTemperature and opens it. Only when
     * that succeeds does the activity finish with RESULT_CANCELED. The splash activity is finished
     * either way.
     */
    private void laucherBySelf(String temperature) {
        L.i("[laucherBySelf]");
        String url = "";
        url = "intent://page_move?menuId=30001&intro=on&login=Y&mark_RGH_V=1&bodyTemperature="+ temperature+"#Intent;" +
                "scheme=oneqpay;" +
                "package=com.hanaskcard.paycla;" +
                "end";

        L.i("::::uri  " + url);
        if (intentOpen(url)) {
            L.i("::::셀프측정후 종료 ");
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish() ;}

        if (SplashScreen.activity != null) {
            SplashScreen.activity.finish();
        }

    }

    /**
     * Parses the string with URI_INTENT_SCHEME and marks the result browsable. A parse failure or
     * a missing target activity is caught and reported as false.
     */
    private boolean intentOpen(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            L.e("::::E "+e.getMessage());
            return false;
        }
    }

    /**
     * Restores the idle controls after a timeout. It leaves tempValue, displayTemperatureStatus
     * and the counters as they are.
     */
    public void reset() {
        PTDCommon.bodyBTNAnimationStatus = true;
        startBtnImageView.setEnabled(true);
        startBtnImageView.setSelected(true);
        MainActivity.viewPager.setPagingEnabled(true);
        measure_body_temper = false;

        L.i("reset : " + tempValue);
    }

    @Override public void onResume() {
        super.onResume();
        changeUnit();
    }

    /**
     * Unit 0 selects the °C label and scale image, and any other value selects °F. With tempValue
     * 0 the prompt is shown and the unit hidden. Otherwise the stored reading is reformatted in
     * the chosen unit, so a unit change made elsewhere shows when the screen resumes.
     */
    private void changeUnit() {
        if (TemperaturePreference.get().getTempUnit() == 0) {
            body_unit_image.setText(getString(R.string.unit_c));
            makingImageView.setImageResource(R.drawable.marking);
        } else {
            body_unit_image.setText(getString(R.string.unit_f));
            makingImageView.setImageResource(R.drawable.marking_f);
        }

        if (tempValue == 0) {
            setBeforeMeasureText();
            body_textView.setVisibility(View.VISIBLE);
            body_object_textView.setVisibility(View.INVISIBLE);
            body_unit_image.setVisibility(View.GONE);
        } else {
            object_temp.setText(mUtils.rtnTempUnitvalue(tempValue, false));
            body_unit_image.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity. It receives the reading callback here, and connecting
        // to the health data store starts here; the sending helper exists only after the
        // connection callback runs.
        mMainActivity = (MainActivity)activity;
        context = activity.getApplicationContext();
        mMainActivity.setIBleInfoInterfaceCb(mBleInfoInterface);
        mHealthDataStore = new HealthDataStore(context,
                () -> mSHealthDataHelper = new SHealthDataHelper(mHealthDataStore, context));
        mHealthDataStore.connectService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so the activity stops forwarding readings to
        // this fragment.
        mMainActivity.unsetIBleInfoInterfaceCb(mBleInfoInterface);
    }


}
