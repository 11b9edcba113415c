/*
 * Holds the root layout, image view and text view of one list row, found once by id so a
 * RecyclerView adapter can rebind a reused row without searching again.
 */
package com.alronor.temperature310;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TemperatureRecyclerViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout rootSurfaceItemLinearLayout;
    public ImageView surfaceItemImageView;
    public TextView surfaceItemTextView;

    /**
     * Each cast assumes the row layout holds that id as that view type.
     */
    public TemperatureRecyclerViewHolder(View itemView) {
        super(itemView);
        rootSurfaceItemLinearLayout = (LinearLayout) itemView.findViewById(R.id.root_surface_item_linear_layout);
        surfaceItemImageView = (ImageView) itemView.findViewById(R.id.surface_item_image_view);
        surfaceItemTextView = (TextView) itemView.findViewById(R.id.surface_item_text_view);
    }
}
