/*
 * Extends RecyclerView only so that a NullPointerException thrown by the base stopScroll is caught
 * and ignored. The three constructors pass straight to RecyclerView, so this view can be created
 * from code or from layout XML.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TemperatureRecyclerView extends RecyclerView {
    public TemperatureRecyclerView(Context context) {
        super(context);
    }

    public TemperatureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void stopScroll() {
        try {
            // Any other exception type still propagates to the caller.
            super.stopScroll();
        } catch (NullPointerException e) {
            // a NullPointerException from RecyclerView.stopScroll is ignored
        }
    }
}
