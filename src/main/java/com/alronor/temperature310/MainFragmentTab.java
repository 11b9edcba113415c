/*
 * Lists the two main tabs, each with its drawable icon and a factory for its fragment.
 * newFragmentInstance builds the fragment and stores the tab constant itself in the fragment's
 * arguments under "baseFragment", so the fragment can tell which tab created it. Both tabs use the
 * same icon.
 */
package com.alronor.temperature310;

import android.os.Bundle;

public enum MainFragmentTab {
    TAB1(R.drawable.selector_tab_icon) {
        @Override
        public TemperatureBaseFragment newInstance() {
        	return new TemperatureMainBodyFragment();
        }
    }, TAB2(R.drawable.selector_tab_icon) {
        @Override
        public TemperatureBaseFragment newInstance() {
            return new TemperatureMainSurfaceFragment();
        }
    };

    private int icon = 0;

    MainFragmentTab(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    protected abstract TemperatureBaseFragment newInstance();

    public TemperatureBaseFragment newFragmentInstance() {

    	TemperatureBaseFragment fragment = newInstance();

        Bundle b = new Bundle();
        // Enum constants are Serializable, so the tab can go into the Bundle as it is.
        b.putSerializable("baseFragment", this);
        fragment.setArguments(b);

        return fragment;
    }
}
