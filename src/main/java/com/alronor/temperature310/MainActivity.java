package com.alronor.temperature310;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alronor.temperature310.Common.CustomViewPager;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.connect.ConnectState;
import com.alronor.temperature310.connect.StateCallback;
import com.alronor.temperature310.dialog.DefaultPopup;
import com.alronor.temperature310.dialog.MeasureGuidePopup;
import com.alronor.temperature310.manual.UserManualActivity;
import com.alronor.temperature310.temperature.TempReadThread;
import com.alronor.temperature310.temperature.Utils;
import com.alronor.temperature310.usb.EventListener;
import com.alronor.temperature310.usb.UsbConstant;
import com.alronor.temperature310.usb.UsbControllor;
import com.alronor.temperature310.util.BackpressCloseHandler;
import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main screen: the body (page 0) and surface pages, and the dongle readers (audio jack or USB
 * serial) whose readings reach the pages through IBleInfoInterface. Construction has no side
 * effects, since the readers create their own instances only to call returnIBleInforInterfaceCb.
 */
public class MainActivity extends AppCompatActivity implements EventListener {

    public static Activity activity = null;
    public static CustomViewPager viewPager;
    /** True once the tone or clips are set up; TempReadThread reads it. */
    public static boolean sound_flag = false;

    // Each callback with the MainActivity its fragment is attached to.
    private static final Map<IBleInfoInterface, MainActivity> mIBleInfoInterfaces = new LinkedHashMap<>();

    public enum Connected { True, False }

    public View rootView;
    public Uri mUri;
    public String batteryValue;

    private int mObjectIndex;
    private volatile boolean mUsbConnected = false;
    private volatile boolean mAudioConnected = false;
    private TempReadThread mTempReadThread;
    private Utils mUtils;
    private UsbControllor mUsbControllor;
    private BackpressCloseHandler mBackpressCloseHandler = new BackpressCloseHandler(this);

    // SUCCESS comes with every audio reading; DISCONNECT when the reading thread ends.
    private StateCallback mStateCallback = state -> mAudioConnected = (state == ConnectState.SUCCESS);

    // Counts PTDCommon.selfTimerCNT up to 3, one step per interval, then starts the body measurement.
    private Handler mSelfTimerHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == PTDCommon.SELF_TIMER_MSG) {
            PTDCommon.selfTimerCNT++;
            if (PTDCommon.selfTimerCNT < 3) {
                onSelfTimerStart();
            } else {
                getBodyFragment().start_body_measure();
            }
        }
        return true;
    });

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            L.i(":::usb " + action + " " + device);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                connectUsb(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mUsbControllor.onSerialDisconnect();
                mUsbConnected = false;
            } else if (UsbConstant.INTENT_ACTION_GRANT_USB.equals(action)
                    && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connectUsb(device);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        SchemeActivity.rootActivity = this;
        rootView = findViewById(android.R.id.content);
        mUri = getIntent().getData() != null ? getIntent().getData() : (Uri) getIntent().getParcelableExtra("EXTRA_URI");

        final MainFragmentTab[] tabs = MainFragmentTab.values();
        final ImageView[] tabViews = {(ImageView) findViewById(R.id.main_tab_body), (ImageView) findViewById(R.id.main_tab_surface)};
        for (int i = 0; i < tabs.length; i++) {
            tabViews[i].setImageResource(tabs[i].getIcon());
        }
        tabViews[0].setSelected(true);

        viewPager = (CustomViewPager) findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position].newFragmentInstance();
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setSelected(i == position);
                }
            }
        });

        findViewById(R.id.main_setting_button).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.main_record_button).setOnClickListener(v -> startActivity(new Intent(this, TemperatureUserRecordActivity.class)));
        findViewById(R.id.main_map_button).setOnClickListener(v -> startActivity(new Intent(this, NMapViewerSearchActivity.class)));
        findViewById(R.id.main_manual_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, UserManualActivity.class);
            intent.putExtra("user_manual_url", getString(R.string.user_manual_url));
            startActivity(intent);
        });
        findViewById(R.id.main_send_button).setOnClickListener(v -> getBodyFragment().showSendDiag());

        // Headset unplug stops the tone and clears the coefficients.
        mUtils = new Utils();
        registerReceiver(mUtils, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        mUsbControllor = UsbControllor.getInstance();
        mUsbControllor.setEventListener(this);
        IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(UsbConstant.INTENT_ACTION_GRANT_USB);
        registerReceiver(mUsbReceiver, usbFilter);
        for (UsbDevice device : ((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList().values()) {
            connectUsb(device);
        }
    }

    /**
     * Opens the device's port when the custom prober knows it; without permission it asks first,
     * and the grant broadcast brings it back here.
     */
    private void connectUsb(UsbDevice device) {
        UsbSerialDriver driver = UsbConstant.getCustomProber().probeDevice(device);
        if (driver == null) return;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(device)) {
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, new Intent(UsbConstant.INTENT_ACTION_GRANT_USB), 0));
            return;
        }
        try {
            mUsbControllor.onSerialConnect(this, usbManager.openDevice(device), driver.getPorts().get(UsbConstant.USB_PORT), UsbConstant.USB_BAUD_RATE);
        } catch (IOException e) {
            L.e(":::usb connect fail " + e.getMessage());
        }
    }

    private TemperatureMainBodyFragment getBodyFragment() {
        // FragmentPagerAdapter's tag for page 0.
        return (TemperatureMainBodyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
    }

    public Connected getUsbConnectState() {
        // PTDCommon.ConnectionStatus goes false when the headset is pulled.
        return (mUsbConnected || (mAudioConnected && PTDCommon.ConnectionStatus)) ? Connected.True : Connected.False;
    }

    /**
     * With USB connected the readings already flow. Otherwise this starts the audio reader and the
     * power tone; false while RECORD_AUDIO is not granted or another app holds the microphone.
     * start is not used: both calls of a measurement do the same.
     */
    public boolean startGettingTemperature(int config, boolean start) {
        TempReadThread.set_smconfig(config);
        if (mUsbConnected) return true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PTDCommon.PERMIT_ALRONOR_TEMPER_RECORD_AUDIO);
            return false;
        }

        if (mTempReadThread == null) {
            // Created here, on the main thread: its reading handler runs on this thread's looper.
            mTempReadThread = new TempReadThread(this);
            mTempReadThread.setStateCallback(mStateCallback);
            mTempReadThread.start();
        }

        // The tone powers the dongle; it starts again after a headset unplug.
        if (!PTDCommon.ConnectionStatus) {
            if (!sound_flag) {
                Utils.setplaySound2(this);
                sound_flag = true;
            }
            PTDCommon.ConnectionStatus = true;
            mAudioConnected = false;
            // playSound2 blocks (it waits for the reading thread, or sleeps), so not on this thread.
            new Thread(() -> mUtils.playSound2(0)).start();
        }

        if (PTDCommon.RECORING_USED_BY) {
            showExitPopup(PTDCommon.EXIT_POPUP_USEDRECORD);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PTDCommon.PERMIT_ALRONOR_TEMPER_RECORD_AUDIO
                && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showExitPopup(PTDCommon.EXIT_POPUP_PERMIT);
        }
    }

    /**
     * type is PTDCommon.EXIT_POPUP_PERMIT or EXIT_POPUP_USEDRECORD. Confirm closes the app the way
     * BackpressCloseHandler does; cancel only closes the popup.
     */
    private void showExitPopup(int type) {
        L.i(":::showExitPopup " + type);
        new DefaultPopup(this).setButtonListener(new DefaultPopup.OnClickListener() {
            @Override
            public void onComfirm(View view, AlertDialog dialog) {
                dialog.dismiss();
                setResult(1);
                finish();
            }

            @Override
            public void onCancel(View view, AlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public void showMeasureGuidePopup(MeasureGuidePopup.OnClickListener listener) {
        new MeasureGuidePopup(this).setConfirmButtonListener(listener).show();
    }

    public void onSelfTimerStart() {
        mSelfTimerHandler.sendEmptyMessageDelayed(PTDCommon.SELF_TIMER_MSG, PTDCommon.SELF_TIMER_MSG_INTERVAL);
    }

    public void setObject(int materialIndex) {
        mObjectIndex = materialIndex;
    }

    public void setIBleInfoInterfaceCb(IBleInfoInterface cb) {
        mIBleInfoInterfaces.put(cb, this);
    }

    public void unsetIBleInfoInterfaceCb(IBleInfoInterface cb) {
        mIBleInfoInterfaces.remove(cb);
    }

    /**
     * Hands one reading to every callback registered by the running MainActivity (a deep link can
     * open a second one over the first). The list is static, so any instance works.
     */
    public void returnIBleInforInterfaceCb(float objectTemp, float ambientTemp, float ambientSlope, float humanTemp) {
        for (Map.Entry<IBleInfoInterface, MainActivity> cb : mIBleInfoInterfaces.entrySet()) {
            if (cb.getValue() == activity) {
                cb.getKey().getTemperature(objectTemp, ambientTemp, ambientSlope, humanTemp);
            }
        }
    }

    @Override
    public void onConnect() {
        mUsbConnected = true;
    }

    @Override
    public void onDisconnect() {
        mUsbConnected = false;
    }

    @Override
    public void onSerialIoError(Exception e) {
        L.e(":::onSerialIoError " + e.getMessage());
        mUsbConnected = false;
    }

    @Override
    public void onReadData(byte[] readData) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    public void onBackPressed() {
        mBackpressCloseHandler.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mSelfTimerHandler.removeMessages(PTDCommon.SELF_TIMER_MSG);
        if (mTempReadThread != null) {
            mTempReadThread.unStateCallback();
            mTempReadThread.interrupt();
            mTempReadThread = null;
        }
        if (sound_flag) {
            Utils.stopSound2();
            sound_flag = false;
        }
        PTDCommon.ConnectionStatus = false;
        mUsbControllor.setEventListener(null);
        mUsbControllor.onSerialDisconnect();
        unregisterReceiver(mUtils);
        unregisterReceiver(mUsbReceiver);
        if (SchemeActivity.rootActivity == this) SchemeActivity.rootActivity = null;
        if (activity == this) activity = null;
        super.onDestroy();
    }
}
