package com.alronor.temperature310;

import androidx.fragment.app.Fragment;

/**
 * Common type of the main screen's tab fragments, as built by MainFragmentTab.
 */
public class TemperatureBaseFragment extends Fragment {
}
