/*
 * Last tutorial page: shows a language-dependent background and a start button. newInstance stores
 * the page position and an optional Uri in the arguments, and onCreate reads them back. Clicking
 * the button seeds default user records on the first app start, then opens MainActivity with the
 * same Uri and finishes the hosting activity, which removes the tutorial from the back stack.
 */
package com.alronor.temperature310.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.UserData;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.util.UIHelper;

public class TutorialFinalFragment extends Fragment {

    private View mRootView;
    private Button mStartActivityButton;
    private int mPosition;
    private ImageView ivBg;
    private Uri mUri;

    public static TutorialFinalFragment newInstance(int position, Uri uri) {
        TutorialFinalFragment f = new TutorialFinalFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("EXTRA_URI", uri);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the position falls back to 0 and the Uri to null.
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        mUri = getArguments() != null ? (Uri) getArguments().getParcelable("EXTRA_URI") : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tutorial_final_fragment_layout,container,false);
        mStartActivityButton = (Button) mRootView.findViewById(R.id.app_start_button);
        ivBg = (ImageView) mRootView.findViewById(R.id.iv_bg);
        mStartActivityButton.setOnClickListener(mStartActivityClickListener);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs in onViewCreated because ivBg is only bound in onCreateView; Korean gets tutorial_6
        // and any other language the English variant.
        if (UIHelper.getCurrentLanguage() == UIHelper.KOREAN)
            ivBg.setBackgroundResource(R.drawable.tutorial_6);
        else
            ivBg.setBackgroundResource(R.drawable.tutorial_6_en);
    }

    private View.OnClickListener mStartActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoMainActivity();
        }
    };

    void gotoMainActivity() {
        intentMainActivity();
    }

    /**
     * User data is written before MainActivity is started, so the records already exist when it
     * starts; finishing the host afterwards keeps back from returning to the tutorial.
     */
    private void intentMainActivity() {
        setUserData();
        Intent in = new Intent(getActivity(),MainActivity.class);
        // Forwards the Uri received from the tutorial activity, which is null if none was given.
        in.putExtra("EXTRA_URI", mUri);
        startActivity(in);
        getActivity().finish();
    }

    private void setUserData() {
        // A stored value of 0 marks the first start: four user records, each named from the same
        // string resource, are saved, and the flag is then set to 1 so later clicks skip this
        // block.
        if(TemperaturePreference.get().getKeyAppStart() == 0) {
            UserData savedUserData = new UserData(getResources().getString(R.string.user_string));
            savedUserData.save();
            savedUserData = new UserData(getResources().getString(R.string.user_string));
            savedUserData.save();
            savedUserData = new UserData(getResources().getString(R.string.user_string));
            savedUserData.save();
            savedUserData = new UserData(getResources().getString(R.string.user_string));
            savedUserData.save();
            TemperaturePreference.get().setKeyAppStart(1);
        }
    }

}
