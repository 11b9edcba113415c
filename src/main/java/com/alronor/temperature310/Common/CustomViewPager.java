/*
 * A ViewPager whose swiping can be turned off with setPagingEnabled, in which case it neither
 * intercepts nor handles touches. On each intercept check it tells a registered inner ViewPager to
 * block parent interception, and it treats any RecyclerView under a drag as scrollable so that
 * drag stays with the list.
 */
package com.alronor.temperature310.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean enabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int childId;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (childId > 0) {
            ViewPager child = (ViewPager) findViewById(childId);
            if (child != null) {
                // this will disallow the intercept of the parent viewpager.
                child.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (this.enabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    /**
     * set the childs viewpager id
     * @param id the childs viewpager id
     */
    public void setChildId(int id) {
        childId = id;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true claims the RecyclerView can scroll by dx, so the pager leaves that drag
        // to it.
        if (v instanceof RecyclerView) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the base touch handling is swallowed and reported as
        // not handled.
        try {
            if (this.enabled) {
                return super.onTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
