/*
 * Runs a countdown alarm screen: three cyclic wheels pick hours (0–23), minutes and seconds
 * (0–59), and one button switches between setting and dismissing. On set, TimeSet saves the wheel
 * values to TemperaturePreference, the end time (now plus the chosen duration) is stored as the
 * alarm start time, the duration in seconds goes to AlarmReceiver.setAlarm, and AlarmCountTimer
 * shows the remaining time once a second. On reopening, init restores the wheels from the saved
 * values and resumes the countdown if a non-zero end time is stored. A stored end time of 0 means
 * no alarm, and TimeSet.initialization returns every saved value, wheel and the label to zero.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.util.PTDLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmSettingActivity2 extends AppCompatActivity implements View.OnClickListener{
	private static final int HOUR_ARRAYS_LEN = 24;
	private static final int MIN_SEC_ARRAYS_LEN = 60;
	private AbstractWheel mHoursWheel;
	private AbstractWheel mMinuteWheel;
	private AbstractWheel mSecondWheel;
	/**
	 * setAbstractWheel fills this with 0..23, so a wheel position equals its value.
	 */
	private int[] mHourArrays = new int[HOUR_ARRAYS_LEN];
	/**
	 * The minute and second wheels share this one array; it is filled twice with the same 0..59
	 * values.
	 */
	private int[] mMinSecArrays = new int[MIN_SEC_ARRAYS_LEN];
	/**
	 * Replaced on each setAbstractWheel call, so after findMakeId it holds the seconds wheel's
	 * adapter.
	 */
	private TimeArrayAdapter mTimeAdapter;
	private Button mAlarmSetBtn;
	private TextView toolbarTitleTextView;
    private TextView mRemainingTextView;

    private AlarmReceiver mAlarmReceiver;
    private TimeSet mTimeSet;
    /**
     * Null until startAalarmCountTimer finds time left; onDestroy cancels it so ticks stop once
     * the screen is gone.
     */
    private AlarmCountTimer mAlarmCountTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_alarm_setting3);

		toolbarTitleTextView = (TextView) findViewById(R.id.toolbar_title_text_view);
		toolbarTitleTextView.setText(R.string.activity_setting_alarm);

		mAlarmReceiver = new AlarmReceiver();

		LinearLayout backButton = (LinearLayout) findViewById(R.id.main_menu_btn_image_view);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// findMakeId must run before init, because init sets wheel positions and setAalramView
		// writes to the button and label that findMakeId looks up.
		findMakeId();
		init();

	}

	private void findMakeId(){
		mAlarmSetBtn = (Button) findViewById(R.id.btn_alarm_set);
		mAlarmSetBtn.setOnClickListener(this);
        mRemainingTextView = (TextView) findViewById(R.id.count_time_text_view);
		mHoursWheel = (AbstractWheel) findViewById(R.id.hour);
		mHoursWheel.addChangingListener(changedListener);  
		mHoursWheel.addScrollingListener(hourScrollListener);
		
		mMinuteWheel = (AbstractWheel) findViewById(R.id.min);
		mMinuteWheel.addChangingListener(changedListener);  
		mMinuteWheel.addScrollingListener(minScrollListener);  
		
		mSecondWheel = (AbstractWheel) findViewById(R.id.sec);
		mSecondWheel.addChangingListener(changedListener);  
		mSecondWheel.addScrollingListener(secScrollListener);
		
		setAbstractWheel(mHoursWheel,mHourArrays);
		setAbstractWheel(mMinuteWheel,mMinSecArrays);
		setAbstractWheel(mSecondWheel,mMinSecArrays);
	}
	
	private void init(){
        // The TimeSet constructor reads the last saved hour, minute and second, so the wheels
        // reopen on the previous choice.
        mTimeSet = new TimeSet();
        mHoursWheel.setCurrentItem(mTimeSet.getHour());
        mMinuteWheel.setCurrentItem(mTimeSet.getMin());
        mSecondWheel.setCurrentItem(mTimeSet.getSec());
        // An end time of 0 is the marker for no alarm pending.
        if(TemperaturePreference.get().getAlarmStartTime() == 0){
            setAalramView(false);
        }else{
            setAalramView(true);
            // If the stored end time has already passed, startAalarmCountTimer resets everything
            // instead of counting.
            startAalarmCountTimer();
        }
	}
	
	@Override  
    protected void onDestroy() {  
      super.onDestroy();
      if(mAlarmCountTimer != null){
    	  mAlarmCountTimer.cancel();  
    	  mAlarmCountTimer = null;
      }
    }    	

	/**
	 * Writes each index into the array, so a length of 24 gives 0..23; three rows are visible and
	 * the wheel is cyclic, so scrolling past 23 wraps to 0.
	 */
	public void setAbstractWheel(AbstractWheel mWheel,final int[] mWheelArrays){
		for(int i=0; i< mWheelArrays.length;i++){
			mWheelArrays[i] = i;
	 	}
		mTimeAdapter = new TimeArrayAdapter(this,mWheelArrays);

		mWheel.setViewAdapter(mTimeAdapter);
		mWheel.setVisibleItems(3);
		mWheel.setCyclic(true);
	}
	
	/**
	 * Draws each row in getItem as a two-digit number, e.g. 5 becomes "05"; getItemText returns an
	 * empty string, so the visible text comes only from getItem.
	 */
	private class TimeArrayAdapter extends AbstractWheelTextAdapter {
		  TextView weekday;
		  int[] time;
		  Map<Integer, TextView> textViewList;
		 
		protected TimeArrayAdapter(Context context,int[] time) {
		    super(context, R.layout.time_picker_custom, -1);
		    this.time = time;
		    textViewList = new HashMap<Integer, TextView>();
		}
		 
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
		    View view = super.getItem(index, cachedView, parent);
		     
		    weekday = (TextView) view.findViewById(R.id.time);
		    weekday.setTextColor(0xFF1180DB);
		    weekday.setText(String.format("%02d", time[index]));
		    weekday.setTextSize(60);
		     
		    return view;
		}
		 
		@Override
		public int getItemsCount() {
		    return time.length;
		}
		 
		@Override
		public CharSequence getItemText(int index) {
		    return "";
		}

		public void setCurrentTextColor(int color) {
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(mAlarmSetBtn)){
			// The button label selects the mode: while it reads alarm_setting a press starts an
			// alarm, otherwise it dismisses the current one.
			if(mAlarmSetBtn.getText().equals(getString(R.string.alarm_setting))){
				if(mTimeSet != null){
					mTimeSet.setTime(mHoursWheel.getCurrentItem(), mMinuteWheel.getCurrentItem(), mSecondWheel.getCurrentItem());
				}
				
				// A duration of 00:00:00 is ignored: nothing is saved as an end time and the view
				// stays in set mode.
				if(isZeroCount()){
				  return;	
				}
				
				setAalramView(true);

				// The end time is absolute, e.g. 1 h 2 m 3 s adds 3723000 ms to the current time;
				// init later measures from it.
				long alarmTime = Calendar.getInstance().getTimeInMillis() + convertAlarmTimeMillisecond();

                TemperaturePreference.get().setAlarmStartTime(alarmTime);

                // getTime reads the values setTime just wrote to the preferences, so the 1 h 2 m 3
                // s example passes 3723 seconds.
                mAlarmReceiver.setAlarm(this,mTimeSet.getTime());
			    startAalarmCountTimer();
				Toast.makeText(getApplicationContext(),R.string.alarm_setting_msg, Toast.LENGTH_SHORT).show();
			}else{
                // Dismiss cancels the receiver, stops the countdown and clears every saved value,
                // including the end time, so init will not resume it.
                mAlarmReceiver.cancelAlarm(this);
				setAalramView(false);
				mAlarmCountTimer.cancel();
                mTimeSet.initialization();
			}
		}
	}
	
	/**
	 * Both branches make the remaining-time label visible; only the button text differs.
	 */
	private void setAalramView(boolean isAlarm){
    	if(isAlarm){
    		mAlarmSetBtn.setText(R.string.alarm_dismiss);
    		mRemainingTextView.setVisibility(View.VISIBLE);
    	}else{
    		mAlarmSetBtn.setText(R.string.alarm_setting);
    		mRemainingTextView.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Reads the wheels directly, so it sees the current selection even before TimeSet is updated.
	 */
	private boolean isZeroCount(){
		if(mHoursWheel.getCurrentItem()== 0 && mMinuteWheel.getCurrentItem()== 0 && mSecondWheel.getCurrentItem()==0){
            return true;
		}else{
			return false;
		}
	}
	
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

		}
    };
  
    OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {  
        public void onScrollingStarted(AbstractWheel wheel) {  
  
        }  
  
        public void onScrollingFinished(AbstractWheel wheel) { 
        }  
    };  
    
    OnWheelScrollListener minScrollListener = new OnWheelScrollListener() {  
        public void onScrollingStarted(AbstractWheel wheel) {  
  
        }  
  
        public void onScrollingFinished(AbstractWheel wheel) { 
        }  
    };  
    
    OnWheelScrollListener secScrollListener = new OnWheelScrollListener() {  
        public void onScrollingStarted(AbstractWheel wheel) {  
  
        }  
  
        public void onScrollingFinished(AbstractWheel wheel) { 
        }  
    };
    
    
    private void startAalarmCountTimer(){
    	// Remaining time is the stored end minus now plus 100 ms, e.g. an end 5000 ms away gives
    	// 5100; a result of zero or less means the alarm ran out, so the state is reset to set
    	// mode.
    	long diffTime = TemperaturePreference.get().getAlarmStartTime() - Calendar.getInstance().getTimeInMillis() + 100;
        PTDLog.d(PTDLog.TAG,"diffTime"+ diffTime);
    	if(diffTime > 0){
    		// Ticks every 1000 ms until the remaining time is used up.
    		mAlarmCountTimer = new AlarmCountTimer(diffTime, 1000);
    		mAlarmCountTimer.start();
    	}else{
    		mTimeSet.initialization();
    		setAalramView(false);
    	}
    }
    
    
    
    private class AlarmCountTimer extends CountDownTimer{

		public AlarmCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		   // Splits whole seconds into fields, e.g. 3723500 ms gives 3723 s, then 1 h, 2 m, 3 s
		   // and the text "01:02:03".
		   long ss = millisUntilFinished / 1000;
           int hh = (int) (ss / 3600);
           int mm = (int) ((ss % 3600) / 60);
           int sec = (int) (ss % 60);
           final String reMainingTime = String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", sec);
           PTDLog.d(PTDLog.TAG,"reMainingTime : "+ reMainingTime);

            // Posts the label update to the UI thread; the null check skips it if the view is
            // absent.
            AlarmSettingActivity2.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mRemainingTextView != null){
                        mRemainingTextView.setText(reMainingTime.toString());
                    }

                }
            });
        }

		@Override
		public void onFinish() {
			PTDLog.d(PTDLog.TAG,"onFinish");
			// When the countdown ends, the saved values, wheels and label are reset to zero and
			// the button returns to set mode.
			mAlarmCountTimer.cancel();
			
			if(mTimeSet != null){
				mTimeSet.initialization();
			}
			setAalramView(false);
		}
    }
    
    /**
     * Field initializers read the saved values from TemperaturePreference when the object is
     * created; setTime updates both the fields and the preferences.
     */
    private class TimeSet{
    	int hour = TemperaturePreference.get().getAlarmHour();
    	int min = TemperaturePreference.get().getAlarmMin();
    	int sec = TemperaturePreference.get().getAlarmSec();
    	
    	public TimeSet(){}
    	
    	public void setTime(int hour,int min,int sec){
    		this.hour = hour;
    		this.min = min;
    		this.sec = sec;

    		TemperaturePreference.get().setAlarmHour(hour);
            TemperaturePreference.get().setAlarmMin(min);
            TemperaturePreference.get().setAlarmSec(sec);
    	}
    	
    	/**
    	 * Returns the saved duration in seconds, read from the preferences rather than from the
    	 * fields.
    	 */
    	public int getTime(){
            return (TemperaturePreference.get().getAlarmHour() * 3600) + (TemperaturePreference.get().getAlarmMin() * 60) + (TemperaturePreference.get().getAlarmSec());
    	}
    	
    	/**
    	 * Also moves the wheels and resets the label, so it needs the views that findMakeId looks
    	 * up.
    	 */
    	public void initialization(){
            TemperaturePreference.get().setAlarmHour(0);
            TemperaturePreference.get().setAlarmMin(0);
            TemperaturePreference.get().setAlarmSec(0);
            TemperaturePreference.get().setAlarmStartTime(0);
    		mHoursWheel.setCurrentItem(0);
	        mMinuteWheel.setCurrentItem(0);
	        mSecondWheel.setCurrentItem(0);
	        mRemainingTextView.setText("00:00:00");
    	}

		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}

		public int getSec() {
			return sec;
		}

		public void setSec(int sec) {
			this.sec = sec;
		}
    }

    /**
     * Uses the TimeSet fields that setTime updated; e.g. 0 h 1 m 30 s gives 90 seconds, returned
     * as 90000 ms.
     */
    private long convertAlarmTimeMillisecond(){
        long millisecond = (mTimeSet.getHour() * 3600) + (mTimeSet.getMin() * 60) + (mTimeSet.getSec());
        millisecond = millisecond  *  1000;
        return  millisecond;
    }
}
