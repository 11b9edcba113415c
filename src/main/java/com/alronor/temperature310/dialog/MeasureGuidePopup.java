/*
 * Shows a measurement guide dialog with a start image button and a "never shown" checkbox. The
 * start and background images are chosen once, in the constructor, from the current language. A
 * click on start passes the checkbox state to the listener registered through
 * setConfirmButtonListener. That listener is read at click time. show follows the same steps as
 * DefaultPopup: it creates a fresh dialog each time, detaches and reattaches the view, and shows
 * it only for a live Activity. Unlike DefaultPopup, back and outside taps close this dialog, and
 * they do so without any listener call.
 */
package com.alronor.temperature310.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alronor.temperature310.R;
import com.alronor.temperature310.util.OnSingleClickListener;
import com.alronor.temperature310.util.ScreenUtility;
import com.alronor.temperature310.util.UIHelper;

public class MeasureGuidePopup  {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private View inflatedView;
    private ImageView btnMeasureStart;
    private ImageView bg;
    private CheckBox cbNeverShown;

    private OnClickListener listener;

    public MeasureGuidePopup(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        inflatedView = LayoutInflater.from(context).inflate(R.layout.view_measure_guide_dialog, null);

        cbNeverShown = inflatedView.findViewById(R.id.guide_disable_check);
        btnMeasureStart = inflatedView.findViewById(R.id.btn_measure);
        bg = inflatedView.findViewById(R.id.ic_guide);

        // Only Korean selects these images. Every other language gets the _en variants.
        btnMeasureStart.setImageResource((UIHelper.getCurrentLanguage() == UIHelper.KOREAN) ? R.drawable.ic_measure_guide_start : R.drawable.ic_measure_guide_start_en);
        bg.setImageResource((UIHelper.getCurrentLanguage() == UIHelper.KOREAN) ? R.drawable.ic_measure_guide : R.drawable.ic_measure_guide_en);

        if (btnMeasureStart != null) {
            btnMeasureStart.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        // If the layout has no checkbox, the listener is told the box is checked
                        // (true).
                        listener.onClick(view, dialog, (cbNeverShown == null) ? true : cbNeverShown.isChecked());
                    }
                }
            });
        }
    }

    public void show() {
        int margin = (int) ScreenUtility.convertDpToPixel(context, 25);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );

        // The view keeps the parent of an earlier dialog until it is detached from it.
        if (inflatedView.getParent() != null) {
            ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
        }
        dialog.setView(inflatedView, margin, margin, margin, margin);
        // Dismissal by back key or outside tap does not reach the listener, so the checkbox state
        // is not reported in that case.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The context must be an Activity, or this cast throws ClassCastException.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public MeasureGuidePopup setConfirmButtonListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
        return this;
    }

    /**
     * isCheck carries the "never shown" checkbox state at the moment start was tapped.
     */
    public interface OnClickListener {
        void onClick(View view, AlertDialog dialog, boolean isCheck);
    }
}
