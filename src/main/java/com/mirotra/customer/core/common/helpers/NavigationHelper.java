/*
 * Moves between the app's screens and hands intents to other apps. A section opens in place when
 * the activity is a HostActivity, and otherwise through MainActivity by section name. Orders need
 * a BaseActivity to host their fragment. Intents to other apps go through startOutside, so a
 * missing handler shows a toast instead of throwing.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.activities.LocationPickerActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.fragments.RegionListFragment;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.history.fragments.HistoryListFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.profile.fragments.ProfileFragment;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.stub.payment.PaymentPageActivity;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Opens the app's screens and outside apps. Activity arguments may be null (a detached
 * fragment's getActivity()); then nothing happens.
 */
public final class NavigationHelper {
    private NavigationHelper() {
    }

    /**
     * Builds a new fragment for each section and returns null for any other value, so callers must
     * handle null. The menu gets an order holder for the session's store with no order id.
     */
    public static Fragment createSectionFragment(MainSection section) {
        switch (section) {
            case MENU:
                return OrderHolderFragment.newInstance(null,
                        Application.getAppComponent().getSessionManager().getStoreId(), 1, false, null, false);
            case REGIONS:
                return new RegionListFragment();
            case HISTORY:
                return HistoryListFragment.newInstance();
            case PROFILE:
                return ProfileFragment.newInstance();
            default:
                return null;
        }
    }

    public static void openMainSection(Activity activity, MainSection section) {
        if (activity == null) {
            return;
        }
        // Inside a HostActivity the section switches in place. Elsewhere CLEAR_TOP with SINGLE_TOP
        // closes activities above an existing MainActivity, and that instance receives the section
        // name instead of a new copy being created.
        if (activity instanceof HostActivity) {
            ((HostActivity) activity).openSection(section, true);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_SECTION, section.name());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    public static void openSignIn(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AuthActivity.class));
        }
    }

    public static void openOrder(Activity activity, String orderId, OrderDto.OrderType orderType,
                                 boolean repeatOrder, String vdId, boolean openCheckout) {
        // An activity that cannot show fragments, or null, is ignored.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) activity).showFragment(OrderHolderFragment.newInstance(orderId,
                Application.getAppComponent().getSessionManager().getStoreId(), 1, repeatOrder, vdId, openCheckout));
    }

    public static void openHelp(Activity activity) {
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.help_title)
                    .setMessage(R.string.help_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW.
     */
    public static void openWebPage(Activity activity, String url, boolean goBackOnLoad) {
        if (activity != null && url != null) {
            startOutside(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openAppSettings(Activity activity) {
        if (activity != null) {
            startOutside(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    /**
     * The picker's result returns to this activity under REQUEST_CODE_ADD_ADDRESS. The params
     * carry the delivery zones that LocationPickerFragment.deliver checks.
     */
    public static void openAddAddress(BaseActivity activity, AddNewAddressParams params) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, LocationPickerActivity.class)
                    .putExtra(AppConstants.ARG_ADD_NEW_ADDRESS_PARAMS, params), AppConstants.REQUEST_CODE_ADD_ADDRESS);
        }
    }

    public static void openErrorPage(Activity activity, String title, String message, boolean closeable,
                                     String vdId, boolean fatal) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(closeable);
        // Only a fatal error closes the activity on OK; otherwise OK only dismisses the dialog.
        // closeable decides whether back can also dismiss it.
        builder.setPositiveButton(android.R.string.ok, fatal ? (d, w) -> activity.finish() : null);
        builder.show();
    }

    public static void openDirections(Activity activity, String lat, String lng, boolean showRoute) {
        if (activity == null || lat == null) {
            return;
        }
        // Latitude "55.75" and longitude "37.61" give "geo:0,0?q=55.75,37.61". Without a
        // longitude, the latitude text alone becomes the query.
        String point = lng == null || lng.isEmpty() ? lat : lat + "," + lng;
        startOutside(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + point)));
    }

    public static Intent createPaymentIntent(Context context, String payload, PaymentInstrument instrument) {
        // The explicit class sends this intent to PaymentPageActivity inside the app, with the
        // payload as its data URI. The instrument is passed by id only.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload), context, PaymentPageActivity.class);
        if (instrument != null) {
            intent.putExtra(AppConstants.EXTRA_PAYMENT_INSTRUMENT, instrument.getId());
        }
        return intent;
    }

    /**
     * ActivityNotFoundException means no installed app handles the intent. The user sees a toast,
     * and the caller goes on.
     */
    private static void startOutside(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
