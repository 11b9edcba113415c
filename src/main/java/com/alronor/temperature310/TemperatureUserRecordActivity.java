/*
 * Shows every stored user in a full-screen list, locked to portrait or reverse portrait by a saved
 * preference. Tapping a user opens the chart screen only if at least one temperature record
 * carries that user's id; otherwise a warning toast appears. The adapter displays the same list
 * object that the click handler indexes, so a row position maps directly to a user. The menu
 * button closes the screen.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alronor.temperature310.sharedpref.TemperaturePreference;

import java.util.List;

public class TemperatureUserRecordActivity extends AppCompatActivity {

    private String TAG = TemperatureUserRecordActivity.class.getSimpleName();

    private ListView mUserListView;
    private List<UserData> mUserDatas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_temperature_record);

        // A stored screen position of 0 keeps normal portrait; any other value flips the display
        // to reverse portrait.
        if (TemperaturePreference.get().get_SCREEN_POSITION() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        L.d("[Record]onCreate");
        // Users are read from the database only here in onCreate, and the adapter and click
        // handler both use this one list.
        mUserDatas = UserData.listAll(UserData.class);
        mUserListView = (ListView) findViewById(R.id.userlistview);
        UserListAdapter uls = new UserListAdapter(this, mUserDatas);
        mUserListView.setAdapter(uls);

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                L.d("[Record]onItemClick");
                L.i(":mUserDatas: " + String.valueOf(mUserDatas));
                long userId = mUserDatas.get(position).getId();
                int flag = 0;
                // Scans every temperature record and sets flag to 1 if any belongs to this user,
                // without stopping at the first match; for example, user id 3 with records for
                // user ids 1, 3 and 3 gives flag 1.
                final List<Temperature> listAll = Temperature.listAll(Temperature.class);
                for (int i = 0; i < listAll.size(); i++) {
                    if (userId == listAll.get(i).userId) {
                        flag = 1;
                    }
                }
                if (flag == 0) {
                    Toast.makeText(getApplicationContext(), R.string.chart_no_select_body_warning, Toast.LENGTH_SHORT).show();
                    listAll.clear();
                    return;
                }
                listAll.clear();
                Intent intent = new Intent(getApplicationContext(), TemperatureChart.class);
                // The chart activity receives the list position, not the database id, under the
                // key "seluser".
                intent.putExtra("seluser", position);
                startActivity(intent);
            }
        });

        ImageView mainMenuBtnImageView = (ImageView) findViewById(R.id.main_menu_btn_image_view);
        mainMenuBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * 유저 리스트를 Adapter 관리
     */
    private class UserListAdapter extends BaseAdapter {

        private List<UserData> mList;
        private List<ImageView> mButtonList;
        private Context mContext;
        private LayoutInflater mInflater = null;
        /**
         * Overwritten on each getView call, so it only points at the row currently being bound.
         */
        private ViewHolder holder;

        public UserListAdapter() {
            super();
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, so getCount and getView
         * follow its current contents.
         */
        public UserListAdapter(Context context, List<UserData> preDatas) {
            mContext = context;
            mList = preDatas;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its views are found once and stored in its tag; recycled rows reuse that stored
            // holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_list_adapter_inflate_layout, parent, false);

                holder = new ViewHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
                holder.button = (ImageView) convertView.findViewById(R.id.user_record_image_btn);
                convertView.setTag(holder);
            } else {
                holder = (UserListAdapter.ViewHolder) convertView.getTag();
            }

            // Only the user's title is written to the row for this position.
            holder.userName.setText(mList.get(position).title);

            return convertView;
        }

        private class ViewHolder {
            TextView userName;
            ImageView button;
        }
    }
}
