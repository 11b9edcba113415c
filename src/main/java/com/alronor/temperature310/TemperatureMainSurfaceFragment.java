/*
 * Runs a surface temperature measurement screen: the user picks a material, which sets an
 * emissivity value, then starts or stops a measurement through the hosting MainActivity. Readings
 * arrive through an IBleInfoInterface callback, pass through a TemperLib correction chain using
 * that emissivity, and update the value text and the circular gauge. Start and stop share one
 * toggle that flips static PTDCommon flags, and those flags also gate whether the callback shows
 * anything. onAttach must run before onCreateView, because it stores the activity and application
 * context that view setup and the adapter use, and it registers the callback that onDetach
 * removes.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.TempReadThread;
import com.alronor.temperature310.temperature.Utils;
import com.alronor.temperature310.util.PTDLog;
import com.alronor.temperature310.util.UIHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The views are filled in onCreateView. selectItemIndex, ems_value and ambient_on carry the chosen
 * material from the type listener to the start call and the reading callback.
 */
public class TemperatureMainSurfaceFragment extends TemperatureBaseFragment {
    private String TAG = TemperatureMainSurfaceFragment.class.getSimpleName();
    private MainActivity mMainActivity;

    public AnimationDrawable rocketAnimation;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    TextView valueTextView;
    private TextView valueSurfaceView;
    RecyclerView surfaceItemRecyclerView;

    /**
     * Written by the reading callback on the KFDA path and read by the logging thread it starts,
     * so it is a field rather than a local.
     */
    private float final_targettemp_sm2;

    CircularSeekBar seekBar;
    CircleProgress mCircleProgress;

    private RelativeLayout object_gauge_bg;
    public LinearLayout object_object_textView;
    public LinearLayout object_textView;
    private ImageView object_unit_image;

    public  Button surfaceStartButton;
    public ImageButton mBtnSurFaceStart;
    public ImageButton mBtnSurFaceStop;

    public ImageView mMeasureButtonTip;
    public LinearLayout mViewStopContainer;

    private float tempValue = 0;
    private int progressValue = 0;
    /**
     * Static, so every instance of this fragment shares one emissivity. onCreateView resets it to
     * 1.0 whenever the view is built.
     */
    private static double ems_value = 1;

    private Context context;

    CountDownTimer countDownTimer;
    /**
     * Static wheel position, kept between popups and fragment instances. It is passed to
     * setSeletion when the popup opens and rewritten whenever the wheel reports a selection.
     */
    private static int curentItem = 3;
    private Vibrator vibrator;
    private View rootView;
    private int selectItemIndex;

    TemperatureRecyclerViewAdapter temperatureRecyclerViewAdapter;

    /**
     * When true, the callback shows the ambient reading instead of the emissivity-corrected object
     * reading.
     */
    private boolean ambient_on = false;

    List<SurfaceItem> itemList = new ArrayList<>();

    // temperature lib
    TemperLib mTemperLib = new TemperLib();
    Utils mUtils = new Utils();

    /**
     * These four arrays run in parallel: index i is the same measure type in each, and that index
     * is selectItemIndex. For example, 3 is EMS, 4 is Normal and 7 is Ambient. Their lengths must
     * stay equal, because changeMeasureTypeIcon walks one array's length and indexes the others
     * with it.
     */
    private int[] measureTypeContainerId = {
            R.id.view_met_container, R.id.view_pla_container, R.id.view_woo_container,
            R.id.view_ems_container, R.id.view_nom_container, R.id.view_wat_container,
            R.id.view_win_container, R.id.view_tem_container
    };
    private int[] measureTypeIconId = {
            R.id.ic_met, R.id.ic_pla, R.id.ic_woo,
            R.id.ic_mes, R.id.ic_nom, R.id.ic_wat,
            R.id.ic_win, R.id.ic_tem
    };
    private int[] measureNonSelectedDrawable = {
            R.drawable.meterial_met, R.drawable.meterial_pla, R.drawable.meterial_woo,
            R.drawable.meterial_ems, R.drawable.meterial_nom, R.drawable.meterial_wat,
            R.drawable.meterial_win, R.drawable.meterial_tem
    };
    private int[] measureSelectedDrawable = {
            R.drawable.meterial_met_on, R.drawable.meterial_pla_on, R.drawable.meterial_woo_on,
            R.drawable.meterial_ems_on, R.drawable.meterial_nom_on, R.drawable.meterial_wat_on,
            R.drawable.meterial_win_on, R.drawable.meterial_tem_on
    };

    /**
     * Ambient and EMS leave ems_value as it is. EMS sets it later from the wheel popup, and
     * Ambient turns ambient_on on.
     */
    private View.OnClickListener measureSelectedTypeListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each case sets selectItemIndex to the container's position in
                    // measureTypeContainerId, so changeMeasureTypeIcon highlights the matching
                    // icon. An unknown id only logs and then re-highlights the previous index.
                    switch (v.getId()) {
                        case R.id.view_met_container:
                            L.d("[Surface]Metal");
                            ems_value = 0.32;
                            selectItemIndex = 0;
                            ambient_on = false;
                            break;
                        case R.id.view_pla_container:
                            L.d("[Surface]Plastic");
                            ems_value = 0.91;
                            selectItemIndex = 1;
                            ambient_on = false;
                            break;
                        case R.id.view_woo_container:
                            L.d("[Surface]Wood");
                            ems_value = 0.93;
                            selectItemIndex = 2;
                            ambient_on = false;
                            break;
                        case R.id.view_ems_container:
                            L.d("[Surface]EMS");
                            // The popup is only shown here. ems_value changes later, when the
                            // wheel reports a selection, so until then the previous emissivity
                            // stays in effect.
                            showpopup();
                            selectItemIndex = 3;
                            ambient_on = false;
                            break;
                        case R.id.view_nom_container:
                            L.d("[Surface]Normal");
                            ems_value = 1.0;
                            selectItemIndex = 4;
                            ambient_on = false;
                            break;
                        case R.id.view_wat_container:
                            L.d("[Surface]Water");
                            ems_value = 0.93;
                            selectItemIndex = 5;
                            ambient_on = false;
                            break;
                        case R.id.view_win_container:
                            L.d("[Surface]Glass");
                            ems_value = 0.85;
                            selectItemIndex = 6;
                            ambient_on = false;
                            break;
                        case R.id.view_tem_container:
                            L.d("[Surface]Ambient");
                            selectItemIndex = 7;
                            ambient_on = true;
                            break;
                        default :
                            L.d("[Surface]NONE");
                            break;
                    }
                    L.i(":::selectItemIndex : " + selectItemIndex);
                    changeMeasureTypeIcon(selectItemIndex);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance, and the framework restores them when the fragment is
        // recreated.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_main_surface, container, false);
        valueTextView = rootView.findViewById(R.id.value_text_view);
        valueSurfaceView = rootView.findViewById(R.id.surface_debug);
        surfaceItemRecyclerView = rootView.findViewById(R.id.surface_item_recycler_view);
        object_textView = rootView.findViewById(R.id.object_textView);
        object_object_textView = rootView.findViewById(R.id.object_object_textView);
        object_unit_image = rootView.findViewById(R.id.object_unit_image);
        object_gauge_bg = rootView.findViewById(R.id.object_gauge_bg);

        // A grid of four columns per row.
        GridLayoutManager gm = new GridLayoutManager(getContext(), 4);

        surfaceItemRecyclerView.setLayoutManager(gm);
        surfaceItemRecyclerView.setHasFixedSize(true);
        surfaceItemRecyclerView.setItemViewCacheSize(10);

        if(temperatureRecyclerViewAdapter == null) {
            // context is the application context stored in onAttach, which runs earlier. The
            // adapter is made only once per fragment instance and reused when the view is rebuilt.
            temperatureRecyclerViewAdapter = new TemperatureRecyclerViewAdapter(context,0);
        }
        surfaceItemRecyclerView.setAdapter(temperatureRecyclerViewAdapter);
        // Index 4 is Normal, with Normal's emissivity.
        selectItemIndex = 4;
        ems_value = 1.0;

        int i =0;
        // Every container shares the one listener, which tells the types apart by view id.
        while (i<measureTypeContainerId.length) {
            rootView.findViewById(measureTypeContainerId[i]).setOnClickListener(measureSelectedTypeListener);
            i++;
        }

        // Needs context from onAttach. The vibrator gives short feedback when a measurement starts
        // or stops.
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        mCircleProgress = rootView.findViewById(R.id.circle_progress);
        mBtnSurFaceStart = rootView.findViewById(R.id.surface_start_button);
        mBtnSurFaceStop = rootView.findViewById(R.id.surface_stop_button);
        mMeasureButtonTip = rootView.findViewById(R.id.measure_tip);
        mViewStopContainer = rootView.findViewById(R.id.view_stop_container);
        seekBar = rootView.findViewById(R.id.circularSeekBar);
        // Touches on the seek bar are consumed in onViewCreated, so the user cannot change this
        // value.
        seekBar.setProgress(220);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeMeasureTypeIcon(selectItemIndex);
        this.mMeasureButtonTip.setImageResource(
                UIHelper.getCurrentLanguage() == UIHelper.KOREAN ?
                        R.drawable.ic_surface_guide : R.drawable.ic_surface_guide_en
        );
        // Returning true consumes every touch, so the seek bar only displays and cannot be
        // dragged.
        seekBar.setOnTouchListener((v, event) -> true);
        this.mBtnSurFaceStart.setOnClickListener(v -> {
            start_object_measure();
        });
        // The stop button shows only while measuring, so this shared toggle takes its stop branch
        // here.
        this.mBtnSurFaceStop.setOnClickListener( v-> {
            start_object_measure();
        });

    }

    // Highlight the icon of the selected measure type
    private void changeMeasureTypeIcon(int selectedIndex) {
        // Sets every icon, not just the newly chosen one, so the previous highlight is cleared
        // without tracking which one it was.
        int i = 0;
        while (i < measureTypeIconId.length) {
            if (i == selectedIndex) {
                ((ImageView)rootView.findViewById(measureTypeIconId[i])).setImageResource(measureSelectedDrawable[i]);
            } else {
                ((ImageView)rootView.findViewById(measureTypeIconId[i])).setImageResource(measureNonSelectedDrawable[i]);
            }
            i ++;
        }
    }

    // Surface measure start, or stop when already measuring
    public void start_object_measure() {


        // surfaceMeasureStatus is the toggle state. While it is false this call starts a
        // measurement, and while it is true it stops one.
        if(!PTDCommon.surfaceMeasureStatus) {
            this.progressValue = 0;
            // The selected index goes to the activity before the request, so the device side knows
            // the material.
            mMainActivity.setObject(selectItemIndex);
            boolean bt = mMainActivity.startGettingTemperature(PTDCommon.SMCONFIG1, false);
            // If the activity refuses to start, the method returns before any flag or view is
            // touched, and the screen stays idle.
            if (!bt){
                return;
            }

            // Paging is turned off so the user cannot swipe away mid-measurement.
            // stopSufaceMeasure turns it back on.
            MainActivity.viewPager.setPagingEnabled(false);

            // displayTemperatureStatus gates the reading callback: values are shown only while it
            // is true.
            PTDCommon.displayTemperatureStatus = true;
            PTDCommon.surfaceMeasureStatus = true;

            this.mMeasureButtonTip.setImageResource(
                    UIHelper.getCurrentLanguage() == UIHelper.KOREAN ?
                            R.drawable.ic_surface_guide_stop : R.drawable.ic_surface_guide_stop_en
            );
            this.mBtnSurFaceStart.setVisibility(View.GONE);
            this.mViewStopContainer.setVisibility(View.VISIBLE);
            object_object_textView.setVisibility(View.VISIBLE);
            object_textView.setVisibility(View.INVISIBLE);
            // Set to 1 on start and cleared to 0 in stopSufaceMeasure.
            PTDCommon.timerwork = 1;
            vibrator.vibrate(80);
        } else {
            stopSufaceMeasure();
        }
    }

    /**
     * Undoes each change the start branch made: it clears the flags, re-enables paging, and
     * restores the start button, the guide image and the text views.
     */
    private void stopSufaceMeasure() {
        PTDCommon.displayTemperatureStatus = false;
        PTDCommon.surfaceMeasureStatus = false;
        PTDCommon.timerwork = 0;
        MainActivity.viewPager.setPagingEnabled(true);
        this.mMeasureButtonTip.setImageResource(
                UIHelper.getCurrentLanguage() == UIHelper.KOREAN ?
                        R.drawable.ic_surface_guide : R.drawable.ic_surface_guide_en
        );
        this.mViewStopContainer.setVisibility(View.INVISIBLE);
        object_object_textView.setVisibility(View.INVISIBLE);
        this.mBtnSurFaceStart.setVisibility(View.VISIBLE);
        object_textView.setVisibility(View.VISIBLE);
        vibrator.vibrate(50);
    }

    @Override
    public void onResume() {
        super.onResume();
        PTDLog.d(PTDLog.TAG, "[Surface]onResume");
        // Runs on every resume, so a unit changed elsewhere shows up on return. A preference of 0
        // shows the Celsius image and any other value shows Fahrenheit.
        if(TemperaturePreference.get().getTempUnit() == 0){
			object_unit_image.setImageResource(R.drawable.unit_c);
        } else {
			object_unit_image.setImageResource(R.drawable.unit_f);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PTDLog.d(PTDLog.TAG, "[Surface]onPause");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast fails.
        mMainActivity = (MainActivity)activity;
        context = activity.getApplicationContext();
        // The activity holds this callback until onDetach removes it. That keeps the activity from
        // calling into a detached fragment.
        mMainActivity.setIBleInfoInterfaceCb(mBleInfoInterface);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity.unsetIBleInfoInterfaceCb(mBleInfoInterface);
    }


    /**
     * Stores both values in the arguments bundle, where onCreate reads them back.
     */
    public static TemperatureMainSurfaceFragment newInstance(String param1, String param2) {
        TemperatureMainSurfaceFragment fragment = new TemperatureMainSurfaceFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    private IBleInfoInterface mBleInfoInterface = new IBleInfoInterface() {

        @Override
        public void getTemperature(float objectTemp, float ambientTemp, float ambientSlope, float humanTemp) {
            // A reading is used only when the read thread is in SMCONFIG1, display is on, and
            // objectTemp lies strictly between -10 and 198. For example, exactly 198 fails and
            // takes the else branch.
            if(TempReadThread.smconfig == PTDCommon.SMCONFIG1 && PTDCommon.displayTemperatureStatus
                && !(objectTemp <= -10 || objectTemp >= 198)){

                // Raw objectTemp is turned into a measured value, corrected with ems_value and
                // ambientTemp, then converted to the final target temperature.
                float sTmeas = (float) mTemperLib.P_get_sTmeas(objectTemp);
                float sTs = (float) mTemperLib.P_get_sTs(ems_value, sTmeas, ambientTemp);
                float final_targettemp_sm1 = (float) mTemperLib.P_get_finalTargetTemp(sTs);
                // The KFDA path repeats the chain from humanTemp with emissivity fixed at 1.0.
                // It keeps the result in a field so the logging thread can read it.
                if (PTDCommon.KFDA) {
                    float krsTmeas = (float) mTemperLib.P_get_sTmeas(humanTemp);
                    float krsTs = (float) mTemperLib.P_get_sTs(1.0, krsTmeas, ambientTemp);
                    final_targettemp_sm2 = (float) mTemperLib.P_get_finalTargetTemp(krsTs);
                }

                if (!ambient_on) {
                    // The corrected object temperature is rounded with precision argument 1 before
                    // display. The gauge tick reads this same field.
                    tempValue =  mUtils.roundUp2(final_targettemp_sm1, 1);
                } else {
                    // Ambient mode shows ambientTemp directly, with no emissivity correction.
                    tempValue =  mUtils.roundUp2(ambientTemp, 1);
                }

                valueTextView.setText(mUtils.rtnTempUnitvalue(tempValue, false));
                if(PTDCommon.KFDA) {
                    valueSurfaceView.setText("PRate : "+ PTDCommon.PRate);
                    if(PTDCommon.KFDA) {
                        // The request runs on its own thread because Android rejects network
                        // access on the main thread. It reads values from the callback's
                        // parameters and from final_targettemp_sm2.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String tmp;
                                try {
                                    // The request URL is the address resource followed by the
                                    // second resource, formatted with the temperatures, PRate,
                                    // THRESH and device and version details.
                                    tmp = getResources().getString(R.string.sendlog_cloud_addr) + getResources().getString(
                                            R.string.sendlog_cloud_date,
                                            final_targettemp_sm1,
                                            final_targettemp_sm2,
                                            ambientTemp,
                                            PTDCommon.PRate,
                                            PTDCommon.THRESH,
                                            Build.MODEL,
                                            mUtils.getAppVersion(getContext()),
                                            mUtils.getFirmwareVer(),
                                            Build.VERSION.RELEASE);

                                    URL mURL = new URL(tmp);
                                    Log.d(PTDLog.TAG, mURL.toString());
                                    // Opening the stream sends the request. The response is never
                                    // read, and the stream is closed at once.
                                    mURL.openStream().close();
                                } catch (Exception e) {
                                    // Any failure, including a bad URL or no network, is printed
                                    // and dropped, so the displayed reading is unaffected.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

                // Each accepted reading starts its own one-second timer that ticks every 100 ms.
                // Each tick reads the tempValue field, so it shows the latest reading.
                countDownTimer = new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        progressValue = (int)tempValue + 20;
                        if(mCircleProgress.getVisibility() == View.INVISIBLE) {
                            mCircleProgress.setVisibility(View.VISIBLE);
                        }
                        L.e(">>>>>tempValue = " + tempValue + ", progressValue = " + progressValue);

                        float roundupTemp = tempValue;
                        roundupTemp += 10.0f;
                        L.e("last data = " + roundupTemp);
                        // The gauge value is (tempValue + 10) / 210 * 64, cut to an int. For
                        // example, 32.0 gives 42 / 210 * 64 = 12.8, which becomes 12. The accepted
                        // range -10 to 198 maps to about 0 to 63.
                        mCircleProgress.setSecondaryProgress((int)(roundupTemp / 210f * 64f));
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            } else{
                // Only out-of-range readings while display is on show the out-of-range text. A
                // reading from another config leaves the text as it is.
                if((objectTemp <= -10 || objectTemp >= 198) && PTDCommon.displayTemperatureStatus) {
                    valueTextView.setText(R.string.temp_oob);
                }
            }
        }
    };

    // EMS material selection popup
    public void showpopup() {
        final Dialog mSDialog = new Dialog(getActivity());
        View wv = View.inflate(getActivity(), R.layout.wheel_view, null);
        mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSDialog.setContentView(wv);
        mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The wheel's item order is what the index-based cases in onSelected rely on. Reordering
        // these strings changes which emissivity each name gets.
        String[] emsData = {getResources().getString(R.string.asbestos),
                            getResources().getString(R.string.asphalt),
                            getResources().getString(R.string.basalt),
                            getResources().getString(R.string.ceramic),
                            getResources().getString(R.string.clay),
                            getResources().getString(R.string.concrete),
                            getResources().getString(R.string.cloth),
                            getResources().getString(R.string.gravel),
                            getResources().getString(R.string.ice),
                            getResources().getString(R.string.limestone),
                            getResources().getString(R.string.paint),
                            getResources().getString(R.string.paper),
                            getResources().getString(R.string.rubber),
                            getResources().getString(R.string.sand),
                            getResources().getString(R.string.snow),
                            getResources().getString(R.string.soil)};
        WheelView wheelView = wv.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(emsData));
        wheelView.setSeletion(curentItem);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The index is shifted up by one before matching. For example, selectedIndex 3
                // hits case 4 and sets 0.7. Shifted values with no case, such as 1, leave
                // ems_value unchanged.
                switch (selectedIndex + 1) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 13:
                    case 14:
                    case 17:
                        ems_value = 0.95;
                        break;
                    case 4:
                        ems_value = 0.7;
                        break;
                    case 10:
                    case 11:
                    case 12:
                        ems_value = 0.98;
                        break;
                    case 15:
                    case 16:
                        ems_value = 0.9;
                        break;
                    default:
                       break;
                }
                // This value is stored one below selectedIndex and passed to setSeletion the next
                // time the popup opens.
                curentItem = selectedIndex - 1;
            }
        });

        mSDialog.show();
        // The close button only dismisses the dialog. Any emissivity was already applied in
        // onSelected as the wheel moved.
        mSDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSDialog.dismiss();
            }
        });
    }

}
