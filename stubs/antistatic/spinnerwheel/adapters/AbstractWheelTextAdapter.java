// Stand-in for the android-spinnerwheel library (not served by any registry): makes a wheel's item views from a layout.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    private final Context mContext;
    private final int mItemResourceId;
    private final int mItemTextResourceId;

    // itemTextResource -1 means the item layout itself is the text view.
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mContext = context;
        mItemResourceId = itemResource;
        mItemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
        View text = mItemTextResourceId == -1 ? view : view.findViewById(mItemTextResourceId);
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return view;
    }
}
