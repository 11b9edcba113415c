/*
 * Binds a list of surface items to rows inflated from one layout, showing each item's selected or
 * plain icon, its name and a matching text color. Callers fill the backing list with add, addList
 * or clearList and set one click listener that every row shares. Each row's root view carries its
 * item as a tag, so that listener can find out which item was tapped.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Although the list is generic, binding casts every element to SurfaceItem, so only SurfaceItem
 * objects may be added.
 */
public class TemperatureRecyclerViewAdapter<T> extends RecyclerView.Adapter<TemperatureRecyclerViewHolder> {
    Context context;

    ArrayList<T> dataObjList;

    View.OnClickListener onItemClickListener;

    /**
     * The context must not be null, because binding uses it to look up text colors.
     */
    TemperatureRecyclerViewAdapter(Context context, int resId) {
        this.context = context;
        if(dataObjList == null) {
            dataObjList = new ArrayList<>();
        }
    }

    /**
     * None of the list methods notifies the RecyclerView, so rows already shown change only once a
     * notify call or a rebind happens.
     */
    public void add(T object) {
        dataObjList.add(object);
    }

    /**
     * A null list is ignored. The given list's elements are appended after the existing ones.
     */
    public void addList(List<T> dataObjList) {
        if(dataObjList != null) {
            this.dataObjList.addAll(dataObjList);
        }
    }
    public void clearList() {
        if(dataObjList != null) {
            dataObjList.clear();
        }
    }

    /**
     * Returns the live backing list, so changes to it act directly on the adapter's data.
     */
    public ArrayList<T> getObjList() {
        return dataObjList;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so all rows share a single pool of holders.
        return -1;
    }

    @Override
    public TemperatureRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View surfaceItemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_surface_item,
                viewGroup,
                false
        );

        return new TemperatureRecyclerViewHolder(surfaceItemView);
    }

    @Override
    public void onBindViewHolder(TemperatureRecyclerViewHolder holder, int position) {
        // A non-SurfaceItem element makes this cast throw a ClassCastException.
        SurfaceItem item = (SurfaceItem)dataObjList.get(position);
        if(item.isSelected()) {
            holder.surfaceItemImageView.setImageResource(item.getSelectedResId());
            holder.surfaceItemTextView.setText(item.getNameResId());
            holder.surfaceItemTextView.setTextColor(
                    context.getResources().getColor(R.color.surface_item_sel_text_color));
        } else {
            holder.surfaceItemImageView.setImageResource(item.getResId());
            holder.surfaceItemTextView.setText(item.getNameResId());
            holder.surfaceItemTextView.setTextColor(
                    context.getResources().getColor(R.color.surface_item_text_color));
        }
        holder.rootSurfaceItemLinearLayout.setOnClickListener(onItemClickListener);
        // The tag is set on every bind, so a recycled row always points at its current item.
        holder.rootSurfaceItemLinearLayout.setTag(item);
    }

    @Override
    public int getItemCount() {
        // Reports 0 when there is no list, so nothing is bound.
        return (dataObjList != null)?dataObjList.size():0;
    }
}
