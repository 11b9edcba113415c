/*
 * Shows a seven-page swipeable tutorial full screen, with a row of dot indicators and an opt-out
 * checkbox row that appears only on the last page. onCreate reads an optional Uri from the
 * launching intent, binds the indicator views, syncs the checkbox with the stored tutorial-disable
 * flag and passes the Uri to the pager adapter, which gives it only to the last page's fragment.
 * Every page selection calls setTutorialUI to redraw the dots and show or hide the checkbox row,
 * and onCreate calls it once itself to draw the first page.
 */
package com.alronor.temperature310.tutorial;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alronor.temperature310.L;
import com.alronor.temperature310.R;
import com.alronor.temperature310.sharedpref.TemperaturePreference;

import java.util.HashMap;
import java.util.Map;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Page count: it sizes the indicator array and sets the offscreen limit and the adapter count,
     * while the adapter's position 6 and setTutorialUI's threshold of 5 both assume this value is
     * 7.
     */
    private static final int TUTORIAL_VIWEPAGER_CNT = 7;
    private ImageView mImageButtons[] = new ImageView[TUTORIAL_VIWEPAGER_CNT];
    private ViewPager mViewPager;
    private TutorialAdapter mTutorialAdapter;
    /**
     * Fragment cache keyed by page position; the adapter constructor creates it and getItem fills
     * it lazily.
     */
    private Map<Integer, Fragment> mTutorialFragmentMap;
    private LinearLayout mCheckboxLayout;
    private CheckBox tutorialDisableCheck;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);
        // Null when the launching intent has no such extra; the null is then passed on unchanged
        // to the final page.
        uri = getIntent().getParcelableExtra("EXTRA_URI");
        L.i(":::uri : " + uri);

        // indicator image ids are consecutive, starting at Imageindex1
        for (int i = 0,id = R.id.Imageindex1; i < mImageButtons.length; i++) {
            mImageButtons[i] = (ImageView)findViewById(id++);
        }

        mCheckboxLayout = (LinearLayout) findViewById(R.id.check_layout);
        tutorialDisableCheck = (CheckBox) findViewById(R.id.tutorial_disable_check);

        // A stored value above 0 means the tutorial is disabled.
        if (TemperaturePreference.get().getTutorialDisable() > 0) tutorialDisableCheck.setChecked(true);
        else tutorialDisableCheck.setChecked(false);

        // Attached only after the initial setChecked, so restoring the state does not write it
        // back to the preference.
        tutorialDisableCheck.setOnCheckedChangeListener(mTutorialCheckListener);

        mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        // A limit of 7 with 7 pages keeps every page fragment alive while swiping, so pages are
        // not rebuilt.
        mViewPager.setOffscreenPageLimit(TUTORIAL_VIWEPAGER_CNT);
        mTutorialAdapter = new TutorialAdapter(getSupportFragmentManager(),uri);
        mViewPager.setAdapter(mTutorialAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTutorialUI();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not report the initial page through onPageSelected, so the first page is
        // drawn here.
        setTutorialUI();
    }

    private void setTutorialUI() {
        int currentPosition = mViewPager.getCurrentItem();
        indicatorCircle(currentPosition);
        // Positions run 0 to 6, so only the last page (6) shows the opt-out checkbox.
        if(currentPosition > 5) {
            mCheckboxLayout.setVisibility(View.VISIBLE);
        }else {
            mCheckboxLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes 1 when checked and 0 when cleared, matching the greater-than-zero test used when
     * restoring the state.
     */
    private CompoundButton.OnCheckedChangeListener mTutorialCheckListener = (buttonView, isChecked) -> {
        if(isChecked) {
            TemperaturePreference.get().setTutorialDisable(1);
        }else {
            TemperaturePreference.get().setTutorialDisable(0);
        }
    };

    /**
     * Lights only the dot at the given index: position 2 turns dot 2 on and the other six off; a
     * position outside 0 to 6 leaves all dots off.
     */
    private void indicatorCircle(int position){
        if(mImageButtons != null && mImageButtons.length > 0) {
            for (int i = 0; i < mImageButtons.length; i++) {
                if (i == position) mImageButtons[i].setImageResource(R.drawable.dot_on);
                else mImageButtons[i].setImageResource(R.drawable.dot_off);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class TutorialAdapter extends FragmentPagerAdapter {
        private Uri mUri;

        public TutorialAdapter(FragmentManager fm,Uri mUri) {
            super(fm);
            // Each new adapter replaces the activity's map, so its cache starts empty.
            mTutorialFragmentMap = new HashMap<>();
            this.mUri = mUri;
        }

        @Override
        public Fragment getItem(int position) {
            if(mTutorialFragmentMap != null) {
                if(!mTutorialFragmentMap.containsKey(position)) {
                    // The last page gets the final fragment with the Uri; pages 0 to 5 get an
                    // image page built from the position alone.
                    if(position == 6) {
                        mTutorialFragmentMap.put(position,TutorialFinalFragment.newInstance(position, mUri));
                    } else {
                        mTutorialFragmentMap.put(position, TutorialFragment.newInstance(position));
                    }
                    return mTutorialFragmentMap.get(position);
                }
            }
            // Reached only when the map is null or already holds this position.
            return null;
        }

        @Override
        public int getCount() {
            return TUTORIAL_VIWEPAGER_CNT;
        }
    }


}
