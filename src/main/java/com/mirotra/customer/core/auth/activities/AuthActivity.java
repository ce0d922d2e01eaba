/*
 * Hosts the sign-in flow as an activity that swaps auth fragments and implements AuthView, so the
 * injected presenter can drive screens, loading state, errors and the bottom button. Dagger fills
 * the presenter in onCreate, and fragments reach it through getPresenter. The activity finishes
 * with RESULT_CANCELED when an account already exists, and with RESULT_OK once login or contact
 * verification ends. Back navigation from the PIN and confirmation screens pops to the
 * START_SCREEN_TAG entry, and from the reset screen it pops two entries.
 */
package com.mirotra.customer.core.auth.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.fragments.CodeEntryFragment;
import com.mirotra.customer.core.auth.fragments.ConfirmationTypesFragment;
import com.mirotra.customer.core.auth.fragments.PinFragment;
import com.mirotra.customer.core.auth.fragments.PasswordRecoveryFragment;
import com.mirotra.customer.core.auth.fragments.ResetPasswordFragment;
import com.mirotra.customer.core.auth.fragments.StartFragment;
import com.mirotra.customer.core.auth.fragments.VerificationOptionsFragment;
import com.mirotra.customer.core.auth.injection.AuthActivityModule;
import com.mirotra.customer.core.auth.injection.AuthActivityPresenterProvider;
import com.mirotra.customer.core.auth.injection.components.AuthComponent;
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem;
import com.mirotra.customer.core.auth.network.dto.CustomerInfoDto;
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter;
import com.mirotra.customer.core.auth.view.AuthView;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.dependencies.AppComponent;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.LoadingStateManager;
import com.mirotra.customer.core.common.helpers.ThemeUtils;
import com.mirotra.customer.core.common.helpers.ViewAnimationHelper;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.legal.fragments.LegalFragment;
import com.mirotra.customer.core.legal.models.LegalDocType;
import com.mirotra.customer.core.order.fragments.VerifyContactFragment;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

public class AuthActivity extends BaseActivity implements AuthView, AuthActivityPresenterProvider, VerifyContactFragment.VerifyContactListener {
    private static final String TAG = "AuthActivity";
    public static final String EXTRA_TOKEN_TYPE = "com.yumasoft.ypos.sushismile.customer.EXTRA_TOKEN_TYPE";
    /**
     * Read in onCreate: only a non-null error class extra opens the message dialog, which shows
     * the error text extra.
     */
    public static final String EXTRA_ERROR_CLASS = "error_class_simple_name";
    public static final String EXTRA_ERROR_TEXT = "error_text";
    /**
     * Back-stack name given to the PinFragment and ConfirmationTypesFragment entries;
     * onBackPressed pops up to and including the latest entry with this name.
     */
    public static final String START_SCREEN_TAG = "start_screen_tag";

    /**
     * Package-private so AuthActivityMembersInjector can assign it; it stays null until
     * injectDependencies runs in onCreate.
     */
    AuthActivityPresenter presenter;

    private LoadingStateManager loadingController;

    /**
     * Bound in onCreate; hideBottomButton and setBottomButton need onCreate to have run.
     */
    Button bottomButton;

    @Override
    public AuthActivityPresenter getPresenter() {
        return presenter;
    }
    @Override
    protected Fragment createStartFragment() {
        return StartFragment.newInstance();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.auth_a;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Builds the auth component with a module bound to this activity and injects the presenter
     * field.
     */
    protected void injectDependencies(AppComponent applicationComponent) {
        AuthComponent.builder()
                .appComponent(applicationComponent)
                .authActivityModule(new AuthActivityModule(this))
                .build()
                .inject(this);
    }

    /**
     * Forwards the result only to the current fragment and skips the super call, hence the lint
     * suppression; a null current fragment would throw here.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        BaseFragment.hideKeyboard(this);

        Fragment topFragment = getCurrentFragment();
        // Pops two back-stack entries at once, so leaving the reset screen also leaves the entry
        // beneath it.
        if (topFragment instanceof ResetPasswordFragment) {
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().popBackStackImmediate();
        } else if (topFragment instanceof ConfirmationTypesFragment
                || topFragment instanceof PinFragment) {
            // Pops back to and including the START_SCREEN_TAG entry. If no such entry exists,
            // default back handling applies.
            if (!getSupportFragmentManager().popBackStackImmediate(START_SCREEN_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection happens after super.onCreate, so any getPresenter call made during
        // super.onCreate returns null.
        injectDependencies(Application.getAppComponent());

        // Switches between the loading and content views with fade animations; showLoading and
        // hideLoading delegate to it.
        loadingController = new LoadingStateManager.Builder()
                .loadingView(findViewById(R.id.loading_ui))
                .contentView(findViewById(R.id.content_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        bottomButton = findViewById(R.id.auth_bottomButton);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.yp_auth_status_bar_color));

        // finish does not end this method, so the error-dialog check below still runs for an
        // activity that is closing.
        if (PosAccount.getAccount(this) != null) {
            setResult(RESULT_CANCELED);
            finish();
        }

        String errorClassName = getIntent().getStringExtra(EXTRA_ERROR_CLASS);
        if (errorClassName != null) {
            showDialog(DialogHelper.createMessageDialog(this, getIntent().getStringExtra(EXTRA_ERROR_TEXT)));
        }
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    @Override
    public void showLoading() {
        loadingController.showLoading();
    }

    @Override
    public void hideLoading() {
        // Hiding the loading view means showing the content view again.
        loadingController.showContent();
    }

    @Override
    public void showError(Throwable error) {
        showDialog(ErrorHandler.createErrorDialog(error, this));
    }

    @Override
    public void showLegal(LegalDocType type) {
        showFragment(LegalFragment.FACTORY.newInstance(type));
    }

    @Override
    public void onDismissed(boolean isSuccess) {
        // isSuccess is not checked; dismissal always finishes with RESULT_OK.
        finishWithSuccess();
    }

    @Override
    public void showVerificationOptions(boolean isEmailAvailable) {
        showFragment(VerificationOptionsFragment.newInstance(isEmailAvailable));
    }

    @Override
    public void showCodeEntry(String address) {
        showFragment(CodeEntryFragment.newInstance(address));
    }

    @Override
    public void onContactVerified(VerifyContactFragment fragment, boolean cancelled) {
        // Finishes with RESULT_OK even when cancelled is true.
        finishWithSuccess();
    }

    @Override
    public void showCustomerInfo(CustomerInfoDto customerInfoDto) {
        // Added under START_SCREEN_TAG, so back from the PIN screen pops it together with
        // everything above it.
        addFragment(PinFragment.newInstance(customerInfoDto), START_SCREEN_TAG, R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void showRecoveryScreen(String phoneNumber) {
        // The reset screen waits under the recovery screen, whose callbacks pop back to it.
        showFragment(ResetPasswordFragment.newInstance(phoneNumber));
        showFragment(PasswordRecoveryFragment.create(phoneNumber));
    }

    @Override
    public void setDimBackground(boolean dim) {
        // A dimmed background takes its colour from the theme attribute; otherwise it is
        // transparent.
        findViewById(R.id.auth_content)
                .setBackgroundColor(dim
                        ? ThemeUtils.resolveColor(this, R.attr.yp_auth_dim_color)
                        : getResources().getColor(R.color.transparent));
    }

    @Override
    public void showConfirmationTypes(boolean wasEmail, boolean wasPhone, List<ConfirmationTypeItem> confirmationTypes) {
        addFragment(ConfirmationTypesFragment.newInstance(wasEmail, wasPhone, confirmationTypes), START_SCREEN_TAG, R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onContactVerificationRequested(boolean wasEmail, boolean wasPhone, List<ConfirmationTypeItem> types, boolean isNewEmail) {
        // Only a new email opens the verification dialog, which is registered with the base
        // activity; otherwise the flow ends at once with RESULT_OK.
        if (isNewEmail) {
            VerifyContactFragment fragment = VerifyContactFragment.newInstance(true, false);
            fragment.show(getSupportFragmentManager(), "VerifyContactFragment");
            registerDialog(fragment);
        } else {
            finishWithSuccess();
        }
    }

    @Override
    public void hideBottomButton() {
        bottomButton.setVisibility(View.GONE);
    }

    @Override
    public void setBottomButton(String text, View.OnClickListener listener) {
        // Sets the listener and text before the slide-in animation starts, so the button is usable
        // as soon as it appears.
        bottomButton.setOnClickListener(listener);
        bottomButton.setText(text);
        ViewAnimationHelper.animateIn(bottomButton, null, R.anim.slide_from_bottom);
    }
}
