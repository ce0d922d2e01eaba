/*
 * Hosts the location-picker screen and picks its fragment from a config flag. While a static trial
 * flag is set, pressing back sends the task to the background instead of leaving the screen.
 */
package com.mirotra.customer.core.common.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.fragments.AlternativeLocationPickerFragment;
import com.mirotra.customer.core.common.fragments.LocationPickerFragment;
import com.mirotra.customer.core.common.helpers.AppDataCleaner;

public class LocationPickerActivity extends BaseActivity {
    private static final String TAG = "LocationPickerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        if (AppDataCleaner.isTrialExpired) {
            // moveTaskToBack(true) moves the whole task behind other apps even when this activity
            // isn't the task's root, so back doesn't return to an earlier screen of the app.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment createFragment() {
        if (Application.getInstance().getConfig().useAlternativeLocationPicker()) {
            return AlternativeLocationPickerFragment.newInstance();
        } else {
            return LocationPickerFragment.newInstance();
        }
    }
}
