package com.alronor.temperature310.animation;

import android.view.View;

/**
 * Makes the view visible and fades it in from transparent to opaque.
 */
public class FadeInAnimation {

    private static final long DURATION = 500;

    private View view;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }
}
