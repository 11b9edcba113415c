/*
 * Shows a search box and seven category tiles, and turns any tap on them into a search text that
 * is handed to an external map app as a geo query. The stored map mode picks which map app package
 * the intent is pinned to. For the second app, the activity first checks that the app can handle
 * the intent; if not, it shows a dialog that can open that app's store listing. A full-screen
 * progress overlay, held in mDialogFrame, blocks touches, the back key and the back icon while it
 * is attached.
 */
package com.alronor.temperature310;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alronor.temperature310.sharedpref.TemperaturePreference;

import java.util.List;

public class NMapViewerSearchActivity extends AppCompatActivity {
    private String TAG = "NMapViewerSearchActivity";

    private RelativeLayout mDialogFrame;

    ImageView backBtnImageView;
    RelativeLayout nmapEmergencyRelativeLayout, nmapPediatricsRelativeLayout, nmapInternalMedicineRelativeLayout, nmapUniversityHospitalRelativeLayout,
            nmapOtolaryngologyRelativeLayout, nmapHealthCenterRelativeLayout, nmapPharmacyRelativeLayout;
    private ImageView searchGo;
    private EditText searchEdit;

    /**
     * One listener serves all seven tiles and the search button, and the clicked view's id picks
     * the text. An id not in the switch leaves the text empty, and the map intent is still sent
     * with an empty query.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            String searchString = "";
            switch (view.getId()){
                case R.id.search_go:
                    // The typed text is used as entered, with no trimming or empty check.
                    searchString = searchEdit.getText().toString();
                    break;
                case R.id.nmap_emergency_relative_layout:
                    searchString = getString(R.string.emergency);
                    break;
                case R.id.nmap_pediatrics_relative_layout:
                    searchString = getString(R.string.pediatrics);
                    break;
                case R.id.nmap_internal_medicine_relative_layout:
                    searchString = getString(R.string.internal_medicine);
                    break;
                case R.id.nmap_university_hospital_relative_layout:
                    searchString = getString(R.string.university_hospital);
                    break;
                case R.id.nmap_otolaryngology_relative_layout:
                    searchString = getString(R.string.otolaryngology);
                    break;
                case R.id.nmap_health_center_relative_layout:
                    searchString = getString(R.string.public_health_center);
                    break;
                case R.id.nmap_pharmacy_relative_layout:
                    searchString = getString(R.string.pharmacy);
                    break;
                default:
                    break;
            }

            // Map mode 0 selects the first app; every other stored value falls through to the
            // second branch.
            Boolean otherMap = TemperaturePreference.get().getMapMode() == 0;
            if(otherMap){
                // geo:0,0 with a q parameter asks the map app to search for the text rather than
                // show a point. The text is appended URI-encoded, e.g. "geo:0,0?q=" followed by
                // the encoded pharmacy string.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" +Uri.encode(searchString));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Setting the package limits the view intent to that one app rather than letting
                // the system offer a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }else{
                Uri uri = Uri.parse("geo:0,0?q=" +Uri.encode(searchString));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The browsable category is added to this intent before it is checked with the
                // package manager and started.
                mapIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                mapIntent.setPackage("com.nhn.android.nmap");
                PackageManager packageManager = getPackageManager();
                // MATCH_DEFAULT_ONLY counts only activities that would accept the intent from
                // startActivity, so an empty list means the pinned app cannot take it, most often
                // because it is not installed.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    startActivity(mapIntent);
                }else{
                    // The dialog is not cancelable, so it closes only through one of its two
                    // buttons.
                    new AlertDialog.Builder(NMapViewerSearchActivity.this).setMessage(getResources().getString(R.string.activity_request_naver_map_install))
                            .setPositiveButton("확인", (dialog, which) -> {
                                dialog.dismiss();
                                try {
                                    // The market URI asks the device's store app for the listing
                                    // of the same package that the intent was pinned to.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nmap")));
                                } catch (ActivityNotFoundException e) {
                                    // No app store is installed, so there is nothing to open.
                                }
                            })
                            .setNegativeButton("취소", (dialog, which) -> {
                                dialog.dismiss();
                            }).setCancelable(false).show();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //상단바를 없애기 위한 플래그
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nmapview_search);

        // A stored screen position of 1 flips the activity to reverse portrait; any other value
        // keeps the orientation from the manifest and layout.
        if (TemperaturePreference.get().get_SCREEN_POSITION() == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        nmapEmergencyRelativeLayout = findViewById(R.id.nmap_emergency_relative_layout);
        nmapPediatricsRelativeLayout = findViewById(R.id.nmap_pediatrics_relative_layout);
        nmapInternalMedicineRelativeLayout = findViewById(R.id.nmap_internal_medicine_relative_layout);
        nmapUniversityHospitalRelativeLayout = findViewById(R.id.nmap_university_hospital_relative_layout);
        nmapOtolaryngologyRelativeLayout = findViewById(R.id.nmap_otolaryngology_relative_layout);
        nmapHealthCenterRelativeLayout = findViewById(R.id.nmap_health_center_relative_layout);
        nmapPharmacyRelativeLayout = findViewById(R.id.nmap_pharmacy_relative_layout);
        searchEdit = findViewById(R.id.search_edit);
        // Moves the cursor to the end of any text the layout puts in the box, so typing appends to
        // it.
        searchEdit.setSelection(searchEdit.length());
        searchGo = findViewById(R.id.search_go);

        nmapEmergencyRelativeLayout.setOnClickListener(onClickListener);
        nmapPediatricsRelativeLayout.setOnClickListener(onClickListener);
        nmapInternalMedicineRelativeLayout.setOnClickListener(onClickListener);
        nmapUniversityHospitalRelativeLayout.setOnClickListener(onClickListener);
        nmapOtolaryngologyRelativeLayout.setOnClickListener(onClickListener);
        nmapHealthCenterRelativeLayout.setOnClickListener(onClickListener);
        nmapPharmacyRelativeLayout.setOnClickListener(onClickListener);
        searchGo.setOnClickListener(onClickListener);

        backBtnImageView = findViewById(R.id.main_menu_btn_image_view);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the progress overlay is attached, the back icon is ignored, matching
                // onBackPressed.
                if (mDialogFrame != null) {

                    return;
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets a menu be shown, but nothing is ever added to it.
        return true;
    }

    /**
     * Inflates the overlay with the decor view as parent for its layout params but does not attach
     * it during inflation, then adds it over the whole window. The null check means repeated calls
     * never stack a second overlay.
     */
    private void showProgress() {

        L.d("showProgress");

        if (mDialogFrame == null) {

            ViewGroup overallViewGroup = (ViewGroup) getWindow().getDecorView();

            LayoutInflater inflater = LayoutInflater.from(this);

            mDialogFrame = (RelativeLayout) inflater.inflate(R.layout.progress_layout, overallViewGroup, false);

            // Returning true consumes every touch on the overlay, so views underneath receive no
            // taps while it is shown.
            mDialogFrame.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            overallViewGroup.addView(mDialogFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the overlay from whatever parent holds it and clears the field. Clearing is what
     * re-enables back handling and lets the next showProgress build a fresh overlay.
     */
    private void hideProgress() {

        L.d("hideProgress");

        if (mDialogFrame != null) {

            ViewGroup dialogParentFrame = (ViewGroup) mDialogFrame.getParent();

            if (dialogParentFrame != null) {
                dialogParentFrame.removeView(mDialogFrame);
            }

            mDialogFrame = null;
        }
    }

    @Override
    public void onBackPressed() {

        // Back presses are swallowed while the overlay is attached, so the activity cannot be left
        // mid-progress.
        if (mDialogFrame != null) {
            return;
        }

        super.onBackPressed();
    }


}
