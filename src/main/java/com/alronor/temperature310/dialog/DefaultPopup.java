/*
 * Builds a two-button dialog from a layout that is inflated once per popup. The constructor wires
 * the confirm and cancel buttons through OnSingleClickListener. Each click looks up the listener
 * at click time, so setButtonListener can be called before or after show. Each show call creates a
 * new AlertDialog, moves the same inflated view into it and shows it only while the Activity is
 * not finishing. The listener receives the dialog from the latest show call, and it must dismiss
 * that dialog itself because back and outside taps are disabled.
 */
package com.alronor.temperature310.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alronor.temperature310.R;
import com.alronor.temperature310.util.OnSingleClickListener;
import com.alronor.temperature310.util.ScreenUtility;

public class DefaultPopup  {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private View inflatedView;
    private Button btnConfirm;
    private Button btnCancel;

    private OnClickListener listener;

    public DefaultPopup(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        inflatedView = LayoutInflater.from(context).inflate(R.layout.popup_default, null);

        btnConfirm = inflatedView.findViewById(R.id.popup_default_confirm_button);
        btnCancel = inflatedView.findViewById(R.id.popup_default_cancel_button);

        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (listener != null) {
                    listener.onComfirm(view, dialog);
                }
            }
        });

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (listener != null) {
                    listener.onCancel(view, dialog);
                }
            }
        });

    }

    public void show() {
        // The inset is 25 dp converted to pixels for this screen's density and is applied on all
        // four sides of the view.
        int margin = (int) ScreenUtility.convertDpToPixel(context, 25);
        dialog = builder.create();
        // A ColorDrawable of 0 is a fully transparent colour, so only the layout's own background
        // is drawn.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );

        // The view keeps the parent of an earlier dialog until it is detached from it.
        if (inflatedView.getParent() != null) {
            ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
        }
        dialog.setView(inflatedView, margin, margin, margin, margin);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The context must be an Activity, or this cast throws ClassCastException.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public DefaultPopup setButtonListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
        return this;
    }

    /**
     * Both callbacks receive the clicked button and the dialog from the most recent show call.
     */
    public interface OnClickListener {
        void onComfirm(View view, AlertDialog dialog);
        void onCancel(View view, AlertDialog dialog);
    }
}
