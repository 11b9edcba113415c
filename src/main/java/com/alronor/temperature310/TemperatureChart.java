/*
 * Full-screen activity that shows one user's temperature history as a line chart. The "seluser"
 * intent extra is an index into the users returned by UserData.listAll. That user's readings are
 * filtered out of all stored temperatures, and the newest one is shown as text. The list is then
 * passed to a ChartTask, whose fetcher builds charts through the shared ChartManager and whose
 * completion callback draws the first chart into the container. On destroy the manager's
 * single-chart data is released.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronor.temperature310.chart.Chart;
import com.alronor.temperature310.chart.ChartManager;
import com.alronor.temperature310.chart.ChartTask;
import com.alronor.temperature310.chart.SingleLineChart;
import com.alronor.temperature310.temperature.Utils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

public class TemperatureChart extends Activity {

    private static final String MONTH_DAY_FORMAT = "MM.dd";
    private static final String HOUR_MINUTE_FORMAT = "HH:mm";
    private final int X_AXIS_MAX = 11;

    private double X_ASIX_CENTER_VALUE =5;

    private int X_TOTAL_COUNT = 0;

    private ViewGroup mGraphicViewLayout;
    private GraphicalView mGraphicalView;

    ImageView alarmBtnImageView;
    ImageView backBtnImageView;

    private ImageView tipBtn;

    private ChartManager mChartManager;
    private Chart mChart;
    List<UserData> userData;

    TextView userTitleView;
    TextView userTemperatureView;


    private Utils mUtils = new Utils();

    List<double[]> values;
    List<String[]> date;

    private String user;

    private String[] titles;

    //사용자의 온도정보를 받아올 리스트
    List<Temperature> allTemp;
    List<Temperature> userTemp;

    /**
     * Position in the UserData.listAll order, not a database id; it stays 0 when there is no
     * intent.
     */
    private int selectUserNum = 0;
    private long userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_temperature_chart);

        Intent getSelectedUser;
        getSelectedUser = getIntent();
        // A null intent keeps index 0. Missing extras end the activity before any view or data
        // setup; a Bundle without the key still yields 0.
        if(getSelectedUser != null) {
            Bundle extras = getSelectedUser.getExtras();
            if(!(extras == null)) {
                selectUserNum = extras.getInt("seluser");
            } else {
                finish();
                return;
            }
        }

        // A single ChartManager is shared, obtained with the application context so it does not
        // hold this activity.
        mChartManager = ChartManager.getInstance(getApplicationContext());

        backBtnImageView = (ImageView)findViewById(R.id.main_menu_btn_image_view);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alarmBtnImageView = (ImageView)findViewById(R.id.alarm_btn_image_view);
        alarmBtnImageView.setImageResource(R.drawable.selector_alarm_btn);
        alarmBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AlarmSettingActivity2.class);
                startActivity(intent);
            }
        });


        mGraphicViewLayout = (ViewGroup)findViewById(R.id.chart_container);

        userTitleView = (TextView)findViewById(R.id.user_text_view);

        userTemperatureView = (TextView)findViewById(R.id.temperature_text_view);

        tipBtn = (ImageView)findViewById(R.id.tip_image_view);
        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUrl  = getResources().getString(R.string.redirect_url);
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(mUrl));
                startActivity(i);
            }
        });

        titles = new String[] { getResources().getString(R.string.body_temperature) };
        userTemp = new ArrayList<>();
        values = new ArrayList<>();
        date = new ArrayList<>();

        userData = UserData.listAll(UserData.class);

        // selectUserNum must be a valid index into the stored users, or get throws
        // IndexOutOfBoundsException.
        userId = userData.get(selectUserNum).getId();

        user = userData.get(selectUserNum).title;


        allTemp = Temperature.listAll(Temperature.class);

        // Filtering happens in memory and keeps the order from listAll. The latest-value read below
        // relies on this, because it treats the last match as the newest reading.
        for(int i=0; i<allTemp.size();i++){
            if(userId == allTemp.get(i).userId) {
                userTemp.add(allTemp.get(i));
            }
        }

        userTitleView.setText(user);
        // A user with no readings has no latest value to show.
        if (userTemp.size() > 0) {
            userTemperatureView.setText(mUtils.rtnTempUnitvalue(userTemp.get(userTemp.size()-1).temperature, true));
        }

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel instead of
        // queueing on AsyncTask's default serial executor.
        new ChartTask.Builder()
                .setListener(new ChartTask.DataFetcher() {
                    @Override
                    public ArrayList<Chart> getData() {
                        return mChartManager.getDataSet(userTemp);
                    }
                })
                .callBackListener(new ChartTask.TaskListener() {
                    @Override
                    public void onComplete(ArrayList<Chart> chartList) {
                        // Only the first chart is drawn, so getDataSet must return at least one
                        // for this user's readings.
                        mChart = chartList.get(0);
                        drawChart();
                    }
                })
                .build()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Only SingleLineChart is accepted; any other Chart type throws. Because the chart's view can
     * already be attached to another parent, it is detached first, otherwise addView would throw
     * IllegalStateException.
     */
    private void drawChart() {

        if(mChart instanceof SingleLineChart) {
            mGraphicalView = (GraphicalView)mChart.getChartView();
            if(mGraphicalView.getParent() != null) {
                ((ViewGroup)mGraphicalView.getParent()).removeView(mGraphicalView);
            }
            mGraphicViewLayout.addView(mGraphicalView);

        }
        else{
            throw new IllegalArgumentException("chart instanceof SingleChart not compatible");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.e("onDestroy");
        // The null check covers the early finish in onCreate, which returns before mChartManager
        // is assigned.
        if(mChartManager != null) mChartManager.removeSingleData();
    }
}
