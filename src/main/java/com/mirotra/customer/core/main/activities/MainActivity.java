package com.mirotra.customer.core.main.activities;

import android.content.Intent;
import android.os.Bundle;

import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.models.MainSection;

/**
 * The launcher. Opens the menu section, or the section named in EXTRA_SECTION. After a forced
 * logout PosAccount restarts it with KEY_START_APPLICATION and, for a server error, the error's
 * class name and text, which are shown in a dialog.
 */
public class MainActivity extends HostActivity {
    public static final String EXTRA_SECTION = "main_section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openSection(sectionOf(getIntent()), false);
            showStartError(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openSection(sectionOf(intent), false);
        showStartError(intent);
    }

    private static MainSection sectionOf(Intent intent) {
        String name = intent.getStringExtra(EXTRA_SECTION);
        return name != null ? MainSection.valueOf(name) : MainSection.MENU;
    }

    private void showStartError(Intent intent) {
        if (intent.getBooleanExtra(AppConstants.KEY_START_APPLICATION, false)) {
            Logger.log("MainActivity restarted after logout");
        }
        if (intent.getStringExtra(AppConstants.ERROR_CLASS_SIMPLE_NAME) != null) {
            showDialog(DialogHelper.createMessageDialog(this, intent.getStringExtra(AppConstants.ERROR_CODE)));
        }
    }
}
