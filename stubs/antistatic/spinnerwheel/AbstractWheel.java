// Stand-in for the android-spinnerwheel library (not served by any registry): a wheel showing the items around the current one.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public abstract class AbstractWheel extends LinearLayout {
    private AbstractWheelTextAdapter mAdapter;
    private int mVisibleItems = 3;
    private boolean mCyclic;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private float mDownY;
    private int mDownItem;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        updateItems();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        updateItems();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    // Out-of-range indexes wrap round on a cyclic wheel and stop at the ends otherwise.
    public void setCurrentItem(int index) {
        // A non-cyclic index outside the items is clamped to the nearest end in this stub, while
        // android-spinnerwheel leaves the current item unchanged for such an index.
        int count = mAdapter != null ? mAdapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            updateItems();
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    // A drag moves the current item by the rows dragged over; dragging up shows the next items.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float rowHeight = Math.max(getHeight() / (float) mVisibleItems, 1);
                // The current item jumps by whole rows as the finger moves. There is no pixel
                // scrolling, fling or settling animation as in the library.
                setCurrentItem(mDownItem + (int) ((mDownY - event.getY()) / rowHeight));
                return true;
            // Scrolling is reported finished as soon as the finger lifts, since no fling follows
            // in this stub.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // One row per visible item, the current one in the middle; rows past the ends of a non-cyclic wheel stay empty.
    private void updateItems() {
        if (mAdapter == null) {
            return;
        }
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = mAdapter.getItemsCount();
        for (int i = 0; i < mVisibleItems; i++) {
            int index = mCurrentItem - mVisibleItems / 2 + i;
            if (mCyclic && count > 0) {
                index = (index % count + count) % count;
            }
            View cached = i < old.length && !(old[i] instanceof Space) ? old[i] : null;
            View item = index >= 0 && index < count ? mAdapter.getItem(index, cached, this) : new Space(getContext());
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
