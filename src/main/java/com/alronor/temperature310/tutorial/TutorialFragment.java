/*
 * One image page of the tutorial, for pager positions 0 to 5. newInstance stores the position in
 * the arguments, onCreate reads it back (defaulting to 0), and onCreateView inflates the layout
 * and calls onUpdateUI to choose a background drawable for that position by the device language.
 * Only the image view is changed here; the title, content and line views are looked up but left as
 * inflated.
 */
package com.alronor.temperature310.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alronor.temperature310.R;

import java.util.Locale;

public class TutorialFragment extends Fragment {

	/**
	 * These values match pager positions 0 to 5; position 6 is served by the final fragment
	 * instead.
	 */
	public static final int BODY_TEMP = 0;
	public static final int OBJECT_TEMP = 1;
	public static final int HISTORY = 2;
	public static final int ALARM = 3;
	public static final int SEARCHING = 4;
	public static final int SHARING = 5;

	private View mRootView;
	private ImageView mLineImageView;
	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private int mPosition;

	public static TutorialFragment newInstance(int position) {
		TutorialFragment f = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the page falls back to position 0.
		mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.tutorial_fragment_layout,container,false);
		mImageView = (ImageView) mRootView.findViewById(R.id.tutorial_image_view);
		mLineImageView = (ImageView) mRootView.findViewById(R.id.tutorial_title_line);
		mTitleTextView = (TextView) mRootView.findViewById(R.id.tutorial_title_view);
		mContentTextView = (TextView) mRootView.findViewById(R.id.tutorial_text_view);
		// Must run after mImageView is bound above, since onUpdateView writes to it.
		onUpdateUI(mPosition);
		return mRootView;
	}

	private void onUpdateUI(int position){
		// Each case picks the plain drawable when the default locale's language is "ko" and the
		// "_en" variant otherwise; a position outside 0 to 5 matches no case and leaves the image
		// unset.
		switch(position){
			case BODY_TEMP:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_1);
				}else {
					onUpdateView(R.drawable.tutorial_1_en);
				}

				break;
			case OBJECT_TEMP:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_2);
				}else {
					onUpdateView(R.drawable.tutorial_2_en);
				}
				break;
			case HISTORY:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_3);
				}else {
					onUpdateView(R.drawable.tutorial_3_en);
				}
				break;
			case ALARM:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_4);
				}else {
					onUpdateView(R.drawable.tutorial_4_en);
				}
				break;
			case SEARCHING:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_5);
				}else {
					onUpdateView(R.drawable.tutorial_5_en);
				}

				break;
			// Both language branches use the same drawable for this page.
			case SHARING:
				if(Locale.getDefault().getLanguage().equals("ko")){
					onUpdateView(R.drawable.tutorial_5_1);
				}else {
					onUpdateView(R.drawable.tutorial_5_1);
				}

				break;
		}
	}

	/**
	 * The drawable is set as the view's background, not its image source.
	 */
	private void onUpdateView(int res){
		mImageView.setBackgroundResource(res);
	}


}
