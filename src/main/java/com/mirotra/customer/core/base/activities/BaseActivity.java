package com.mirotra.customer.core.base.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.AnimRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.application.dependencies.AppComponent;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. With a layout (getLayoutResId() != 0) onCreate sets it and, on first
 * creation, puts createStartFragment() in R.id.fragmentContainer. Activities without a layout
 * call initContent(), which makes a bare container for createFragment().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<DialogFragment> dialogFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            if (savedInstanceState == null) {
                addStartFragment(createStartFragment());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProgressHelper.attach(this);
    }

    @Override
    protected void onDestroy() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        dialogFragments.clear();
        super.onDestroy();
    }

    protected void initContent() {
        if (findViewById(R.id.fragmentContainer) == null) {
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragmentContainer);
            setContentView(container);
        }
        if (getCurrentFragment() == null) {
            addStartFragment(createFragment());
        }
    }

    private void addStartFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(getFragmentContainerId(), fragment)
                    .commit();
        }
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected Fragment createFragment() {
        return null;
    }

    protected Fragment createStartFragment() {
        return createFragment();
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    protected String getLogTag() {
        return getScreenName();
    }

    protected void injectDependencies(AppComponent appComponent) {
    }

    protected int getFragmentContainerId() {
        return findViewById(R.id.fragmentContainer) != null ? R.id.fragmentContainer : android.R.id.content;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment, String backStackName, @AnimRes int enter, @AnimRes int exit) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, enter, exit)
                .add(getFragmentContainerId(), fragment)
                .addToBackStack(backStackName)
                .commitAllowingStateLoss();
    }

    public void showDialog(Dialog dialog) {
        if (dialog == null || isFinishing()) {
            return;
        }
        dialogs.add(dialog);
        dialog.show();
    }

    public void registerDialog(DialogFragment dialogFragment) {
        dialogFragments.add(dialogFragment);
    }

    public void showLogoutError(PosErrorContainer error) {
        if (error != null) {
            showDialog(ErrorHandler.createErrorDialog(error, this));
        }
    }
}
