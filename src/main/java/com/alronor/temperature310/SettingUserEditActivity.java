/*
 * Shows up to 20 fixed user rows from the layout and lets the user add, rename and delete users
 * stored in the database. update() reloads the whole user list, shows one row per user in list
 * order and hides the rest, so row i always stands for userDatas.get(i) after each change. The
 * long-press and edit-icon handlers write the chosen user's id into the shared userId field before
 * opening a dialog, and that dialog's buttons act on the id when pressed. When started with the
 * ZERO_FLAG extra set, tapping the first row saves the passed temperature for that user and moves
 * on to the chart screen.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.util.PTDLog;

import java.util.List;

public class SettingUserEditActivity extends AppCompatActivity
{
	private String TAG = SettingUserEditActivity.class.getSimpleName();
	LinearLayout backBtnImageView;
	ImageView addImageView;
	InputMethodManager imm;
	TextView toolbarTitleTextView;

	/**
	 * Filled by update() in the order listAll returns, so index i matches slot i of the three view
	 * arrays; it stays null until the first update() runs from onResume.
	 */
	List<UserData> userDatas;

	/**
	 * Id of the user picked by the last long press or edit tap; the dialog buttons read it when
	 * they are pressed, and it is reset to 0 before each lookup so an unmatched view leaves 0.
	 */
	private long userId;
	/**
	 * Set from the ZERO_FLAG and ZERO_DATA extras; while the flag is true, a tap on the first row
	 * records tempValue as a new reading for that user.
	 */
	private boolean isZeroDateFlag = false;
	private float tempValue = 0;

	/**
	 * Three parallel arrays of 20 slots, filled in onCreate, where index i of each array holds the
	 * views of the same row.
	 */
	RelativeLayout[] userEditRelativeLayoutArrays = new RelativeLayout[20];
	TextView[] userNameTextViewArrays = new TextView[20];
	ImageView[] userEditImageViewArrays = new ImageView[20];

	/**
	 * Maps the long-pressed row to its list index, for example user_edit_relative_layout_3 gives
	 * userDatas.get(2), stores that user's id, then opens a delete confirmation dialog.
	 */
	View.OnLongClickListener onDeleteClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			userId = 0;

			switch (view.getId())
			{
				case R.id.user_edit_relative_layout_1:
					userId = userDatas.get(0).getId();
					break;
				case R.id.user_edit_relative_layout_2:
					userId = userDatas.get(1).getId();
					break;
				case R.id.user_edit_relative_layout_3:
					userId = userDatas.get(2).getId();
					break;
				case R.id.user_edit_relative_layout_4:
					userId = userDatas.get(3).getId();
					break;
				case R.id.user_edit_relative_layout_5:
					userId = userDatas.get(4).getId();
					break;
				case R.id.user_edit_relative_layout_6:
					userId = userDatas.get(5).getId();
					break;
				case R.id.user_edit_relative_layout_7:
					userId = userDatas.get(6).getId();
					break;
				case R.id.user_edit_relative_layout_8:
					userId = userDatas.get(7).getId();
					break;
				case R.id.user_edit_relative_layout_9:
					userId = userDatas.get(8).getId();
					break;
				case R.id.user_edit_relative_layout_10:
					userId = userDatas.get(9).getId();
					break;
				case R.id.user_edit_relative_layout_11:
					userId = userDatas.get(10).getId();
					break;
				case R.id.user_edit_relative_layout_12:
					userId = userDatas.get(11).getId();
					break;
				case R.id.user_edit_relative_layout_13:
					userId = userDatas.get(12).getId();
					break;
				case R.id.user_edit_relative_layout_14:
					userId = userDatas.get(13).getId();
					break;
				case R.id.user_edit_relative_layout_15:
					userId = userDatas.get(14).getId();
					break;
				case R.id.user_edit_relative_layout_16:
					userId = userDatas.get(15).getId();
					break;
				case R.id.user_edit_relative_layout_17:
					userId = userDatas.get(16).getId();
					break;
				case R.id.user_edit_relative_layout_18:
					userId = userDatas.get(17).getId();
					break;
				case R.id.user_edit_relative_layout_19:
					userId = userDatas.get(18).getId();
					break;
				case R.id.user_edit_relative_layout_20:
					userId = userDatas.get(19).getId();
					break;
			}
			// The dialog gets the activity as its context, and the transparent window background
			// lets the inflated layout draw its own shape.
			Dialog dialog = new Dialog(SettingUserEditActivity.this);
			View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_list_delete, null);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();

			dialog.findViewById(R.id.user_delete_btn_text_view).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					PTDLog.e(PTDLog.TAG, "[Edit]DELTE UserID: " + userId);
					L.d("userId : "+ userId);
					// Deletes the stored row, then update() reloads the list so later users shift
					// up; deleting the second of three users leaves two rows, and the former third
					// user now sits in slot 2.
					UserData.findById(UserData.class, userId).delete();
					update();
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.user_delete_cancle_btn_text_view).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});

			// Returning true consumes the long press, so the slot's click does not also fire on
			// release.
			return true;
		}
	};

	/**
	 * Edit-icon tap: finds the user by the same index mapping as the long press, reads both title
	 * and id, then opens a rename dialog prefilled with the current title.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			PTDLog.d(PTDLog.TAG, "[UserEdit]EDIT ID: " + view.getId());

			// Fallback values, kept only when the tapped view matches no case.
			String title = "USER 1";
			userId = 0;

			switch (view.getId())
			{
				case R.id.user_edit_image_view_1:
					title = userDatas.get(0).title;
					userId = userDatas.get(0).getId();
					break;
				case R.id.user_edit_image_view_2:
					title = userDatas.get(1).title;
					userId = userDatas.get(1).getId();
					break;
				case R.id.user_edit_image_view_3:
					title = userDatas.get(2).title;
					userId = userDatas.get(2).getId();
					break;
				case R.id.user_edit_image_view_4:
					title = userDatas.get(3).title;
					userId = userDatas.get(3).getId();
					break;
				case R.id.user_edit_image_view_5:
					title = userDatas.get(4).title;
					userId = userDatas.get(4).getId();
					break;
				case R.id.user_edit_image_view_6:
					title = userDatas.get(5).title;
					userId = userDatas.get(5).getId();
					break;
				case R.id.user_edit_image_view_7:
					title = userDatas.get(6).title;
					userId = userDatas.get(6).getId();
					break;
				case R.id.user_edit_image_view_8:
					title = userDatas.get(7).title;
					userId = userDatas.get(7).getId();
					break;
				case R.id.user_edit_image_view_9:
					title = userDatas.get(8).title;
					userId = userDatas.get(8).getId();
					break;
				case R.id.user_edit_image_view_10:
					title = userDatas.get(9).title;
					userId = userDatas.get(9).getId();
					break;
				case R.id.user_edit_image_view_11:
					title = userDatas.get(10).title;
					userId = userDatas.get(10).getId();
					break;
				case R.id.user_edit_image_view_12:
					title = userDatas.get(11).title;
					userId = userDatas.get(11).getId();
					break;
				case R.id.user_edit_image_view_13:
					title = userDatas.get(12).title;
					userId = userDatas.get(12).getId();
					break;
				case R.id.user_edit_image_view_14:
					title = userDatas.get(13).title;
					userId = userDatas.get(13).getId();
					break;
				case R.id.user_edit_image_view_15:
					title = userDatas.get(14).title;
					userId = userDatas.get(14).getId();
					break;
				case R.id.user_edit_image_view_16:
					title = userDatas.get(15).title;
					userId = userDatas.get(15).getId();
					break;
				case R.id.user_edit_image_view_17:
					title = userDatas.get(16).title;
					userId = userDatas.get(16).getId();
					break;
				case R.id.user_edit_image_view_18:
					title = userDatas.get(17).title;
					userId = userDatas.get(17).getId();
					break;
				case R.id.user_edit_image_view_19:
					title = userDatas.get(18).title;
					userId = userDatas.get(18).getId();
					break;
				case R.id.user_edit_image_view_20:
					title = userDatas.get(19).title;
					userId = userDatas.get(19).getId();
					break;
			}

			L.d("측정 기록에서 선택한 유저 id 값 : " + userId);
			Dialog dialog = new Dialog(SettingUserEditActivity.this);
			View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_edit_user_name, null);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			final EditText nameEditText = dialog.findViewById(R.id.name_edit_text);
			nameEditText.setText(title);
			TextView changeButton = dialog.findViewById(R.id.user_name_change_btn_text_view);
			// Puts the cursor after the prefilled name, so typing appends to it.
			nameEditText.setSelection(nameEditText.length());

			nameEditText.requestFocus();
			// Focus plus the forced toggle brings up the keyboard as soon as the dialog shows;
			// both dialog buttons hide it again through the edit text's window token.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			changeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// An empty name is refused with a toast and the dialog stays open; any
					// non-empty text, spaces included, is saved as it is.
					if (nameEditText.getText().length() > 0)
					{
						// Reloads the user by the id stored when the dialog opened, overwrites its
						// title, saves it, and update() then redraws all names.
						UserData data = UserData.findById(UserData.class, userId);
						data.title = nameEditText.getText().toString();
						data.save();
						update();
						imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
						dialog.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "이름을 입력해주세요.", Toast.LENGTH_LONG).show();
					}
				}
			});

			dialog.findViewById(R.id.user_name_cancle_btn_text_view).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
					dialog.dismiss();
				}
			});

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		L.e("SettingUserEditActivity  onCreate");
		// The fullscreen flag is set before setContentView, so the layout is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_setting_user_edit);

		// Without these extras isZeroDateFlag stays false and tempValue stays 0, so the first
		// row's tap handler does nothing.
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle data = intent.getExtras();
			if (data != null)
			{
				isZeroDateFlag = data.getBoolean("ZERO_FLAG");
				tempValue = data.getFloat("ZERO_DATA");
			}
		}

        // A stored screen position of 1 turns this screen to reverse portrait; any other value
        // keeps the default orientation.
        if (TemperaturePreference.get().get_SCREEN_POSITION() == 1)
        {
            // reverse portrait screen
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		toolbarTitleTextView= findViewById(R.id.toolbar_title_text_view);
		backBtnImageView = findViewById(R.id.main_menu_btn_image_view);
		addImageView = findViewById(R.id.add_image_view);

        toolbarTitleTextView.setText(R.string.user);
		addImageView.setImageResource(R.drawable.selector_add_btn);

		getApplication().getApplicationContext();
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Binds slot i of each view array to the i-th id of the matching id list; all three lists
		// hold their 20 ids in the same row order.
		for (int i = 0; i < 20; i++)
		{
			int id[] = getUserEditLayoutID();
			int nameID[] = getNameTextArray();
			int imageID[] = getUserImage();

			userEditRelativeLayoutArrays[i] = findViewById(id[i]);
			userNameTextViewArrays[i] = findViewById(nameID[i]);
			userEditImageViewArrays[i] = findViewById(imageID[i]);
		}

		backBtnImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		addImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Adding stops at PTDCommon.MAX_USER_NUM users; below that, a new user with the
				// default name string is saved and update() shows it in the next free row.
				if (userDatas.size() >= PTDCommon.MAX_USER_NUM)
				{
					Toast.makeText(getApplicationContext(), R.string.dialog_nomore_user, Toast.LENGTH_LONG).show();
				}
				else
				{
					for (int i = 0; i < userDatas.size(); i++)
					{
						L.d("title : " + userDatas.get(i).title + ", ID: " + userDatas.get(i).getId());
					}
					new UserData(getResources().getString(R.string.user_string)).save();
					update();
				}
			}
		});

		// Only the first row gets a tap handler; the other rows respond only to long presses and
		// to their edit icons.
		userEditRelativeLayoutArrays[0].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isZeroDateFlag)
				{
					// Saves the reading against the first listed user with the current time in
					// milliseconds, opens the chart with seluser 0, and closes this screen so back
					// does not return here.
					Temperature inputData = new Temperature(userDatas.get(0).getId(), System.currentTimeMillis(), tempValue);
					inputData.save();

					Intent intent = new Intent(getApplicationContext(), TemperatureChart.class);
					intent.putExtra("seluser", 0);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Re-attaches the listeners and hides all 20 rows, then shows and names one row per loaded
	 * user. Listeners go on hidden rows too, so a row that appears later already responds; three
	 * users leave rows 1 to 3 visible and rows 4 to 20 gone.
	 */
	private void update()
	{
		userDatas = UserData.listAll(UserData.class);

		for (int i = 0; i < userEditRelativeLayoutArrays.length; i++)
		{
			userEditRelativeLayoutArrays[i].setOnLongClickListener(onDeleteClickListener);

			userEditImageViewArrays[i].setOnClickListener(onClickListener);

			userEditRelativeLayoutArrays[i].setVisibility(View.GONE);
		}

		for (int i = 0; i < userDatas.size(); i++)
		{
			userEditRelativeLayoutArrays[i].setVisibility(View.VISIBLE);
			userNameTextViewArrays[i].setText(userDatas.get(i).title);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		PTDLog.d(PTDLog.TAG, "[UserEdit]onResume");

		// Runs on every resume, including right after onCreate, so userDatas is loaded before any
		// row or the add button can be pressed, and changes made on other screens show up.
		update();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		PTDLog.d(PTDLog.TAG, "[UserEdit]onPause");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		PTDLog.d(PTDLog.TAG, "[UserEdit]onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			// The settings item is consumed here with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row container ids in slot order; index i here must match index i in getNameTextArray and
	 * getUserImage.
	 */
	private int[] getUserEditLayoutID()
	{
		return new int[]{
				R.id.user_edit_relative_layout_1,
				R.id.user_edit_relative_layout_2,
				R.id.user_edit_relative_layout_3,
				R.id.user_edit_relative_layout_4,
				R.id.user_edit_relative_layout_5,
				R.id.user_edit_relative_layout_6,
				R.id.user_edit_relative_layout_7,
				R.id.user_edit_relative_layout_8,
				R.id.user_edit_relative_layout_9,
				R.id.user_edit_relative_layout_10,
				R.id.user_edit_relative_layout_11,
				R.id.user_edit_relative_layout_12,
				R.id.user_edit_relative_layout_13,
				R.id.user_edit_relative_layout_14,
				R.id.user_edit_relative_layout_15,
				R.id.user_edit_relative_layout_16,
				R.id.user_edit_relative_layout_17,
				R.id.user_edit_relative_layout_18,
				R.id.user_edit_relative_layout_19,
				R.id.user_edit_relative_layout_20,
		};
	}

	/**
	 * Name text ids in the same slot order as the row containers.
	 */
	private int[] getNameTextArray()
	{
		return new int[]{
				R.id.user_name_text_view_1,
				R.id.user_name_text_view_2,
				R.id.user_name_text_view_3,
				R.id.user_name_text_view_4,
				R.id.user_name_text_view_5,
				R.id.user_name_text_view_6,
				R.id.user_name_text_view_7,
				R.id.user_name_text_view_8,
				R.id.user_name_text_view_9,
				R.id.user_name_text_view_10,
				R.id.user_name_text_view_11,
				R.id.user_name_text_view_12,
				R.id.user_name_text_view_13,
				R.id.user_name_text_view_14,
				R.id.user_name_text_view_15,
				R.id.user_name_text_view_16,
				R.id.user_name_text_view_17,
				R.id.user_name_text_view_18,
				R.id.user_name_text_view_19,
				R.id.user_name_text_view_20
		};
	}

	/**
	 * Edit icon ids in the same slot order; onClickListener's cases rely on this order to map an
	 * icon to its list index.
	 */
	private int[] getUserImage()
	{
		return new int[]{
				R.id.user_edit_image_view_1,
				R.id.user_edit_image_view_2,
				R.id.user_edit_image_view_3,
				R.id.user_edit_image_view_4,
				R.id.user_edit_image_view_5,
				R.id.user_edit_image_view_6,
				R.id.user_edit_image_view_7,
				R.id.user_edit_image_view_8,
				R.id.user_edit_image_view_9,
				R.id.user_edit_image_view_10,
				R.id.user_edit_image_view_11,
				R.id.user_edit_image_view_12,
				R.id.user_edit_image_view_13,
				R.id.user_edit_image_view_14,
				R.id.user_edit_image_view_15,
				R.id.user_edit_image_view_16,
				R.id.user_edit_image_view_17,
				R.id.user_edit_image_view_18,
				R.id.user_edit_image_view_19,
				R.id.user_edit_image_view_20
		};
	}
}
