/*
 * Shows the app's preference screen by inflating the preferences XML resource into the fragment
 * once it is created.
 */
package com.software.dsp.videosPUBG;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings content that SettingsFragment places in its container.
 */
public class SettingsContentFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
