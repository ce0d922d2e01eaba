/*
 * Hosts the order screens of one order, either its live flow or its history detail, and carries
 * out on screen what the injected presenter asks for. onCreate reads the arguments, may take the
 * vd id from a cached store entry, builds the order component with this fragment as the view and
 * injects the presenter. onViewCreated then wires the toolbar and the loading, content and error
 * views before asking the presenter to load the order, so view callbacks that touch them need the
 * view to exist. Most view methods either open a screen, dialog or sheet, or pass the call on to
 * the child OrderFragment when it is attached. Activity results and system Back are routed through
 * here, and child screens reach the presenter through presenterOf.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirotra.customer.core.auth.SmsRetrieverReceiver;
import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.browse.fragments.StoreListOnMapFragment;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DeviceUtils;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.LoadingStateManager;
import com.mirotra.customer.core.common.helpers.NavigationHelper;
import com.mirotra.customer.core.common.helpers.PreferencesHelper;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.misc.ChooserOption;
import com.mirotra.customer.core.common.models.CachedStoreInfo;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.StringUtils;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.dialogs.ChooserBottomSheetDialog;
import com.mirotra.customer.core.order.injection.components.OrderComponent;
import com.mirotra.customer.core.order.model.ItemOptions;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.order.presenters.OrderHolderActions;
import com.mirotra.customer.core.order.presenters.OrderHolderView;
import com.mirotra.customer.core.order.presenters.OrderPresenterArgs;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.payment.fragments.PaymentInstrumentBottomSheet;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.models.PaymentResult;
import com.mirotra.customer.core.store.fragments.MenuFragment;
import com.mirotra.customer.core.store.fragments.MenuItemFragment;
import com.mirotra.customer.core.store.fragments.ModifiersFragment;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Serves both as the presenter's view and as the target of order actions, and also receives
 * results from the modifiers screen and from contact verification.
 */
public class OrderHolderFragment extends BaseHolderFragment implements OrderHolderView, OrderHolderActions, ModifiersFragment.ModifiersListener,
        VerifyContactFragment.VerifyContactListener {

    /**
     * Also returned as the screen name from getScreenName.
     */
    private static final String TAG = "OrderHolderFragment";
    /**
     * Injected in onCreate and still null before it; onActivityResult and onContactVerified check
     * for null, while the other uses assume injection has already happened.
     */
    @Inject
    OrderHistoryView presenter;
    private Toolbar toolbar;
    /**
     * Built in onViewCreated, so every method that shows loading, content or error must run after
     * the view exists.
     */
    private LoadingStateManager loadingStateManager;
    private TextView errorLabel;
    /**
     * 0 selects history detail mode; onCreate reads it from the arguments and uses 1 when the key
     * is absent.
     */
    private int orderViewType;
    /**
     * Comes from the arguments or, failing that, from a cached store entry less than a day old; it
     * is passed to the presenter and to the error page.
     */
    private String vdId;
    private boolean openCheckout = false;
    /**
     * Created enabled; handleBack switches it off for a moment so that a Back it cannot use
     * reaches the activity instead of coming back here.
     */
    private final OnBackPressedCallback back = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            handleBack();
        }
    };

    /**
     * Returns null both when no fragment carries the tag and when the tagged fragment is of
     * another type, which is why every caller checks for null.
     */
    private OrderFragment findOrderFragment() {
        Fragment orderFragment = findFragmentByTag("OrderFragment");
        if (orderFragment instanceof OrderFragment) {
            return (OrderFragment) orderFragment;
        } else {
            return null;
        }
    }

    /**
     * Only accepts the detail screen type that matches the app config flag: with new history on,
     * an old-style HistoryOrderDetailFragment stored under the same tag gives null, and the other
     * way round as well.
     */
    private Fragment findOrderHistoryDetailFragment() {
        boolean useNewHistory = Application.getInstance().getAppConfig().isNewOrderHistory();
        Fragment orderFragment = findFragmentByTag("OrderHistoryDetailFragment");
        if (orderFragment != null) {
            if (useNewHistory) {
                if (orderFragment instanceof OrderHistoryDetailFragment)
                    return orderFragment;
            } else if (orderFragment instanceof com.mirotra.customer.core.history.fragments.HistoryOrderDetailFragment)
                return orderFragment;
        }
        return null;
    }

    /**
     * The keys written here are the ones read back in onCreate and showInitialScreen, so renaming
     * one on either side breaks that argument. layoutIdArg carries the holder layout resource.
     */
    public static OrderHolderFragment newInstance(String orderId, String storeId, int orderViewType, boolean doRepeatOrder, String vdId,
                                                  boolean openCheckout) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_fragments_holder);
        args.putString("order_id", orderId);
        args.putString("store_id", storeId);
        args.putInt("orderViewType", orderViewType);
        args.putBoolean("repeat_order", doRepeatOrder);
        args.putString("vd_id", vdId);
        args.putBoolean("open_checkout", openCheckout);
        OrderHolderFragment fragment = new OrderHolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the parent fragment manager and its R.id.fragmentContainer, not this fragment's
     * children. It returns early when the container already holds the detail screen, so repeated
     * calls never stack copies. The named back stack entry lets the screen be popped by name, and
     * commitAllowingStateLoss allows the commit after state is saved, at the price of the
     * transaction not being restored.
     */
    private void showOrderHistoryDetail(String orderId) {
        FragmentManager fm = getParentFragmentManager();
        Fragment orderHistoryFragment = fm.findFragmentById(R.id.fragmentContainer);
        boolean useNewHistory = Application.getInstance().getAppConfig().isNewOrderHistory();
        if (orderHistoryFragment != null && "OrderHistoryDetailFragment".equals(orderHistoryFragment.getTag())) return;
        // The config flag chooses between the two detail screen types, and both are stored under
        // the same tag.
        Fragment fr = useNewHistory ? OrderHistoryDetailFragment.FACTORY.newInstance(orderId) : com.mirotra.customer.core.history.fragments.HistoryOrderDetailFragment.FACTORY.create(orderId);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fr, "OrderHistoryDetailFragment");
        fragmentTransaction.addToBackStack("OrderHistoryDetailFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void onHistoryOrderSelected(HistoryOrderVo historyOrder) {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.showHistoryOrder(historyOrder);
        }
    }

    //region Toolbar UI
    public void setToolbarAction(ImageView button) {
        // Clearing the area first keeps at most one action button in it, and the layout params pin
        // that button to the top end of the toolbar.
        ViewGroup toolbarGroup = toolbar.findViewById(R.id.toolbarArea);
        toolbarGroup.removeAllViews();
        toolbarGroup.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        toolbarGroup.addView(button);
    }
    //endregion

    @Override
    public void showInitialScreen() {
        // Nothing happens before the fragment is ready or without arguments, and the loading state
        // then stays as it was.
        if (!isFragmentReady()) return;
        Bundle args = getArguments();
        if (args == null) return;
        boolean showOrderHistoryDetail = args.getInt("orderViewType") == 0;
        String title = getString(R.string.orderDetailsTitle);
        // Uses -1 to mean no number, so the numbered title appears only in history mode and only
        // when the arguments carry an order_number.
        long orderNumber = args.getLong("order_number", -1);

        String orderId = args.getString("order_id");
        setToolbarTitle(showOrderHistoryDetail && orderNumber != -1 ?
                getString(R.string.order_details_with_number, orderNumber) : title);

        // With no current child in history mode, the detail goes to the parent container. If the
        // current child is not the order screen, the screen for the mode is added, or the stack is
        // popped back to an existing one. If the order screen is already current, only the title
        // and the content view change.
        Fragment currentFragment = getCurrentFragment();
        boolean useNewHistory = Application.getInstance().getAppConfig().isNewOrderHistory();
        if (currentFragment == null && showOrderHistoryDetail) {
            showOrderHistoryDetail(orderId);
        } else if (!(currentFragment instanceof OrderFragment)) {
            if (showOrderHistoryDetail) {
                if (findOrderHistoryDetailFragment() == null) {
                    Fragment fr = useNewHistory ? OrderHistoryDetailFragment.FACTORY.newInstance(orderId) : com.mirotra.customer.core.history.fragments.HistoryOrderDetailFragment.FACTORY.create(orderId);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, fr, "OrderHistoryDetailFragment");
                    fragmentTransaction.addToBackStack("OrderHistoryDetailFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    // Flag 0 pops only the entries above the named one, so the existing detail
                    // screen ends up on top and no second copy is created.
                    getChildFragmentManager().popBackStack("OrderHistoryDetailFragment", 0);
                }
            } else if (findOrderFragment() == null) {
                replaceFragment(OrderFragment.newInstance(openCheckout), "OrderFragment");
            } else {
                // Pops back to the existing order screen in the same way instead of adding a new
                // one.
                getChildFragmentManager().popBackStack("OrderFragment", 0);
            }
        }

        // Reached on every path that passes the early returns, so the content replaces the loading
        // view.
        loadingStateManager.showContent();
    }

    @Override
    public void showPrivacyPolicy() {
        showDialog(DialogHelper.createPrivacyPolicyDialog(requireContext(),
                getString(R.string.legal_privacy_policy_title),
                getString(R.string.legal_privacy_policy_alert_dialog), null));
    }

    @Override
    public void showVerifyContact() {
        // The tag set here is the one onActivityResult uses to pass the SMS consent result to this
        // dialog.
        VerifyContactFragment verifyContactFragment = VerifyContactFragment.newInstance(false, true);
        verifyContactFragment.show(getChildFragmentManager(), "VerifyContactFragment");
        showFragmentDialog(verifyContactFragment);
    }

    @Override
    public void showMenu() {
        // getHost is null when the fragment is not attached to a host, and then nothing is shown.
        if (getHost() == null) return;
        // Replaces the content of fragmentHolder, the same view loadingStateManager shows as
        // content, and adds no back stack entry; handleBack removes this menu itself.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentHolder, MenuFragment.newInstance(), MainSection.MENU.tag)
                .commitAllowingStateLoss();

        loadingStateManager.showContent();
    }

    public void clearToolbarView() {
        ViewGroup toolbarGroup = toolbar.findViewById(R.id.toolbarArea);
        toolbarGroup.removeAllViews();
    }

    @Override
    public void onOrderUpdated(OrderVo updatedOrder) {
        // Clears the preferences cache before the order screen reloads, and hands the updated
        // order straight to the status screen when that is the current child.
        PreferencesHelper.clearCache();
        BaseFragment orderFragment = findOrderFragment();

        if (orderFragment != null) {
            orderFragment.reload();
        }

        if (getCurrentFragment() instanceof OrderStatusFragment) {
            ((OrderStatusFragment) getCurrentFragment()).setOrder(updatedOrder);
        }
    }

    public void setToolbarTitleRes(int titleRes) {
        toolbar.setTitle(titleRes);
    }

    @Override
    public void showPromoCodes(List<String> blockedPromoCodes, boolean forceNewCart) {
        // A promo code list already on the stack is brought back to the top by popping to it, not
        // added a second time.
        if (findFragmentByTag("PromoCodesListFragment") != null) {
            getChildFragmentManager().popBackStack("PromoCodesListFragment", 0);
            return;
        }
        addFragment(PromoCodesListFragment.newInstance(blockedPromoCodes, forceNewCart), "PromoCodesListFragment");
    }

    @Override
    public void showPaymentInstrumentPicker() {
        // requireFragmentManager is the manager this fragment belongs to, not its child manager,
        // so the sheet is shown at the same level as this holder.
        PaymentInstrumentBottomSheet.newInstance().show(requireFragmentManager(), "PaymentInstrumentBottomSheet");
    }

    @Override
    public void showStoreListOnMap(ProfileAddress address) {
        // Any progress indicator and the loading view are cleared before the map shows, and an
        // existing map screen is popped back to rather than added again.
        ProgressHelper.hideAll();
        loadingStateManager.showContent();
        if (findFragmentByTag("StoreListOnMapFragment") != null) {
            popBackStackTo("StoreListOnMapFragment");
            return;
        }
        showFragment(StoreListOnMapFragment.newInstance(), "StoreListOnMapFragment");
    }

    @Override
    public void openHelp() {
        NavigationHelper.openHelp(getActivity());
    }

    @Override
    public void showDatePicker(String title, String subtitle, Date defaultDate) {
        showScreen(DateTimePickerFragment.newInstance(title, subtitle, defaultDate));
    }

    @Override
    public void showOrderNumber(Integer orderNumber, String vdFriendlyId) {
        showScreen(OrderNumberFragment.newInstance(orderNumber, vdFriendlyId));
    }

    @Override
    public void openWebPage(String url, boolean goBackOnLoad) {
        NavigationHelper.openWebPage(getActivity(), url, goBackOnLoad);
    }

    @Override
    public void showEditOrderTime(Date date, String orderId, boolean callBack) {
        EditOrderTimeBottomSheet.newInstance(date, orderId, callBack).show(requireFragmentManager(), "EditOrderTimeBottomSheet");
    }

    @Override
    public void showOrderNotPaid() {
        // Pay again asks the presenter to retry the payment, while cancel only closes the dialog.
        showDialog(new AlertDialog.Builder(requireContext()).setMessage(R.string.order_not_paid)
                .setPositiveButton(R.string.order_pay_again, (d, w) -> presenter.onRetryPayment())
                .setNegativeButton(android.R.string.cancel, null).create());
    }

    @Override
    public void showOrderStatus() {
        showFullScreen(OrderStatusFragment.newInstance());
    }

    @Override
    public void showEditText(String description, boolean limitDescription) {
        showScreen(EditTextFragment.newInstance(description, limitDescription, null));
    }

    @Override
    public void openAppSettings() {
        NavigationHelper.openAppSettings(getActivity());
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void addMenuItem(MenuItemVo menuItemVo, BigDecimal itemWeight, ItemOptions options, String itemUnit, String orderItemId) {
        presenter.addMenuItem(menuItemVo, itemWeight, options, itemUnit, orderItemId);
    }

    @Override
    public void showChooser(List<ChooserItem> data) {
        ChooserBottomSheetDialog.newInstance(data).show(requireFragmentManager(), "ChooserBottomSheetDialog");
    }

    @Override
    public void showTipPicker(BigDecimal amount) {
        showScreen(PaymentAmountFragment.newInstance(amount));
    }

    @Override
    public void showOptionsSheet(List<ChooserOption> options) {
        showDialog(DialogHelper.createOptionsDialog(options, getContext()));
    }

    @Override
    public void openPartySize(Integer partySize) {
        // Always offers sizes 1 to 10. Each loop step copies i into the effectively final size the
        // lambda captures, so choosing the third option calls onPartySizeSelected(3).
        List<ChooserOption> sizes = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            int size = i;
            sizes.add(new ChooserOption(String.valueOf(size), d -> presenter.onPartySizeSelected(size)));
        }
        showOptionsSheet(sizes);
    }

    @Override
    public void openAdditionalOptions() {
        // The text is split on a comma followed by any number of spaces: "a, b,c" gives ["a", "b",
        // "c"], and an empty field gives a list with one empty string.
        EditText input = new EditText(requireContext());
        input.setId(R.id.edit_text_input);
        showDialog(new AlertDialog.Builder(requireContext()).setTitle(R.string.order_p_options_none).setView(input)
                .setPositiveButton(R.string.edit_text_save, (d, w) -> presenter.onOptionsSelected(List.of(input.getText().toString().split(", *"))))
                .create());
    }

    @Override
    public void openAddAddress(AddNewAddressParams address) {
        NavigationHelper.openAddAddress(getBaseActivity(), address);
    }

    @Override
    public void showLoadingState() {
        loadingStateManager.showLoading();
    }

    @Override
    public void showFloorPlan(String title, boolean openFromMenu) {
        addFragment(FloorPlanFragment.newInstance(title, openFromMenu), "FloorPlanFragment");
    }

    @Override
    public void showNetworkError(Throwable throwable) {
        // The dialog is built from the throwable, with this fragment passed as its second
        // argument.
        showDialog(ErrorHandler.createNetworkErrorDialog(throwable, this));
    }

    @Override
    public void showServiceType(Integer tip) {
        showScreen(TipSelectionFragment.newInstance(tip));
    }

    @Override
    public void showError(Throwable error) {
        // After a StoreNotFoundException, showStoreListOnMap switches back to the content view, so
        // the error view set here is replaced at once.
        loadingStateManager.showError();
        errorLabel.setText(ErrorHandler.getErrorInfo(error, this).getMessage());
        // Without a selected store, the stores list is offered.
        if (error instanceof StoreNotFoundException) showStoreListOnMap(null);
    }

    @Override
    public void refreshOrder() {
        // Forwarded to the order screen only while it is attached; otherwise nothing happens.
        OrderFragment fragment = findOrderFragment();

        if (fragment != null) {
            fragment.refreshOrder();
        }
    }

    @Override
    public void onHistoryOrderChanged(HistoryOrderVo order) {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.onHistoryOrderChanged(order);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // A message that StringUtils.isEmpty treats as empty opens no error page.
        if (!StringUtils.isEmpty(message)) {
            NavigationHelper.openErrorPage(requireActivity(), null, message, true, vdId, false);
        }
    }

    @Override
    public void editOrderItem(OrderItem lineItem, StoreFullDto currentStore, MenuItemDto menuItemDto) {
        // Phones push a ModifiersFragment with the menu item serialized to JSON by Gson, the store
        // currency, and the line's weight and item. Tablets add a MenuItemFragment with no
        // container under the tag that handleBack looks for. That path uses plain commit, which
        // throws if it runs after state is saved.
        if (!DeviceUtils.isTablet()) {
            pushFragment(ModifiersFragment.newInstance(JsonUtils.getGson().toJson(menuItemDto),
                    currentStore.tenant.currency, lineItem.weight, lineItem), "ModifiersFragment");
        } else {
            MenuItemFragment fragment = MenuItemFragment.newInstance(JsonUtils.getGson().toJson(menuItemDto),
                    currentStore, lineItem, null);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(fragment, "MenuItemFragment").commit();

        }
    }

    @Override
    public void refreshOrderItems(OrderVo updatedOrder) {
        // Forwarded to the order screen only while it is attached.
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.refreshOrderItems(updatedOrder);
        }
    }

    /**
     * Leaving table selection first reloads the floor plan's tables, so they reflect any change.
     * While a MenuItemFragment is visible, back never reaches the activity. The menu is rebuilt
     * only when the current child is the MenuFragment. Otherwise the menu closes, or a sub-screen
     * returns to the one below it; only the order screen itself passes back to the activity.
     */
    @Override
    public void handleBack() {
        Fragment currentFragment = getCurrentFragment();
        // The tables are reloaded before the back step below, so this happens on the same Back
        // that leaves table selection.
        if (currentFragment instanceof TableSelectionFragment) {
            Fragment floorPlanFragment = findFragmentByTag("FloorPlanFragment");
            if (floorPlanFragment instanceof FloorPlanFragment) {
                ((FloorPlanFragment) floorPlanFragment).reloadTables();
            }
        }
        Fragment menuItemFragment = findFragmentByTag("MenuItemFragment");
        // While the item screen is visible, Back does nothing unless the menu is current, and then
        // the menu is replaced with a fresh one.
        if (menuItemFragment != null && menuItemFragment.isVisible()) {
            if (currentFragment instanceof MenuFragment) {
                replaceFragmentWithTag(MenuFragment.newInstance(), MainSection.MENU.tag);
            }
        } else if (currentFragment instanceof MenuFragment) {
            getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        } else if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        } else {
            // Without the disable, the activity's onBackPressed would dispatch to this same
            // callback again and call handleBack in a loop; re-enabling afterwards restores
            // handling for the next Back.
            back.setEnabled(false);
            requireActivity().onBackPressed();
            back.setEnabled(true);
        }
    }

    @Override
    public void openDirections(String lat, String lng) {
        NavigationHelper.openDirections(getActivity(), lat, lng, true);
    }

    @Override
    public void showAddPromoCode() {
        // The toolbar action is cleared and the title set before the screen opens; the back stack
        // listener from onCreate puts the order title back once the order screen is current again.
        clearToolbarView();
        setToolbarTitleRes(R.string.promo_code_add_title);
        showScreen(PromoCodeAddFragment.newInstance());
    }

    @Override
    public OrderHistoryView getPresenter() {
        return presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment page's answer, paid or not, goes to the presenter.
        if (requestCode == AppConstants.REQUEST_CODE_PAYMENT) {
            // A payment result is delivered whatever the result code, with paid true only for
            // RESULT_OK.
            presenter.onPaymentResult(new PaymentResult(presenter.getOrderId(), resultCode == Activity.RESULT_OK));
        }
        // The other results are checked separately and in this order, and only RESULT_OK results
        // are acted on.
        if (requestCode == AppConstants.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            presenter.onLoginResult();
        }
        // The SMS consent result goes to the VerifyContactFragment shown by this fragment's child
        // manager, if it is still attached.
        if (requestCode == SmsRetrieverReceiver.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            Fragment verifyContactFragment = getChildFragmentManager().findFragmentByTag("VerifyContactFragment");

            if (verifyContactFragment != null) {
                verifyContactFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // The address and 1412 results need both an injected presenter and RESULT_OK. An address
        // result without the extra_profile_address extra is reported as not selected.
        if (presenter != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == AppConstants.REQUEST_CODE_ADD_ADDRESS) {
                ProfileAddress address = data.getParcelableExtra("extra_profile_address");
                if (address == null) {
                    presenter.onAddressNotSelected();
                } else {
                    presenter.onAddressSelected(address);
                }
            } else if (requestCode == AppConstants.REQUEST_CODE_1412) {
                presenter.onRequest1412Result();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps run in this order: read the arguments with their defaults, settle vdId, build
        // the component and inject the presenter, then register the back handling, which calls
        // into the presenter through handleBack.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String orderId = null;
        String storeId = null;
        boolean repeatOrder = false;
        if (args != null) {
            orderId = args.getString("order_id", null);
            storeId = args.getString("store_id", null);
            orderViewType = args.getInt("orderViewType", 1);
            repeatOrder = args.getBoolean("repeat_order", false);
            vdId = args.getString("vd_id", null);
            openCheckout = args.getBoolean("open_checkout", false);
        }

        // The cache is only consulted when no vd id was passed and a store id is known; its
        // entries are keyed by store id and hold CachedStoreInfo as JSON.
        if (StringUtils.isEmpty(vdId) && !StringUtils.isEmpty(storeId)) {
            String storeLastInfoJSON = PreferencesHelper.getPreferences().getString(storeId, "");
            if (!StringUtils.isEmpty(storeLastInfoJSON)) {
                CachedStoreInfo info = JsonUtils.fromJson(storeLastInfoJSON, CachedStoreInfo.class);
                Date currentDate = new Date();
                // The cached vd id is reused only while it is less than 24 hours old
                if (TimeUnit.MILLISECONDS.toHours(info.getLastUpdated().getTime()) + 24L <= TimeUnit.MILLISECONDS.toHours(currentDate.getTime())) {
                    PreferencesHelper.clearCache();
                } else {
                    vdId = info.getVdId();
                }
            }
        }

        OrderComponent.Builder componentBuilder = OrderComponent.factory().create(Application.getInstance());
        // The presenter receives this fragment as its view and a history flag that is true exactly
        // when orderViewType is 0.
        OrderPresenterArgs presenterArgs = new OrderPresenterArgs(this, orderId, storeId, orderViewType == 0,
                repeatOrder, vdId);
        componentBuilder.presenterArgs(presenterArgs).build().inject(this);
        // In live mode system Back goes to handleBack.
        if (orderViewType != 0) requireActivity().getOnBackPressedDispatcher().addCallback(this, back);
        // A sub-screen (the promo code entry) sets its own title; the order screen's comes back with it.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            // The listener checks the top child after every back stack change, whether that came
            // from a push or a pop.
            if (getCurrentFragment() instanceof OrderFragment) setToolbarTitle(getString(R.string.orderDetailsTitle));
        });
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the base class destroys the fragment.
        presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar and loadingStateManager are set before presenter.loadOrder below, so view
        // callbacks from that load find them in place.
        toolbar = view.findViewById(R.id.app_toolbar);
        errorLabel = view.findViewById(R.id.error_label);
        loadingStateManager = new LoadingStateManager.Builder()
                .setLoadingView(view.findViewById(R.id.holder_loadingUi))
                .setContentView(view.findViewById(R.id.fragmentHolder))
                .setErrorView(view.findViewById(R.id.holder_errorUi))
                .setCheckoutLoadingView(view.findViewById(R.id.order_checkoutLoadingUi))
                .setFadeInAnimation(R.anim.new_fade_in)
                .setFadeOutAnimation(R.anim.new_fade_out)
                .build();
        getHostActivity().setSupportActionBar(toolbar);

        // Shows the host's checkout when the arguments ask for it, before the order has loaded.
        if (openCheckout) {
            getHostActivity().showCheckout();
        }

        requireActivity().setTitle(R.string.shopping_cart);

        // No children means a first creation, so the order is loaded. Restored children skip the
        // load, and the checkout is hidden unless the menu is the current child.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            presenter.loadOrder(openCheckout);
        } else if (!(this.getCurrentFragment() instanceof MenuFragment)) {
            getHostActivity().hideCheckout();
        }
    }

    @Override
    public void setCheckoutEnabled(boolean enabled) {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.setCheckoutEnabled(enabled);
        }
    }

    @Override
    public void setOrderEditable(boolean enabled) {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.setOrderEditable(enabled);
        }
    }

    @Override
    public void reloadOrderView() {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null) {
            fragment.reloadOrderView();
        }
    }

    @Override
    public void hideLoadingState() {
        loadingStateManager.showContent();
    }

    @Override
    public void showStoreSearch(String query) {
        showScreen(StoreSearchFragment.newInstance(query));
    }

    @Override
    public void showStoreClosed(StoreFullDto store) {
        showDialog(DialogHelper.createStoreClosedDialog(this,
                getString(R.string.store_with_type_closed_title, getString(store.type.getNameRes())),
                getString(R.string.store_with_type_closed_details)));
    }

    @Override
    public void showOrderSummary(OrderDto orderDto, StoreFullDto storeFullDto) {
        showScreen(OrderSummaryFragment.newInstance(orderDto, storeFullDto));
    }

    @Override
    public void replaceWithSlideAnimation(Fragment fragment) {

        // Works on the activity's fragment manager, not this holder's children. The back stack
        // entry is unnamed, so Back undoes the replacement with the reverse slide.
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations
                (R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);

        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void editNotes(String orderNotes, String orderId, boolean callBack) {
        pushFragment(EditTextFragment.newInstance(orderNotes, callBack, orderId), "EditNotesFragment");
    }

    @Override
    public void openHistory() {
        NavigationHelper.openMainSection(getActivity(), MainSection.HISTORY);
    }

    @Override
    public void startPaymentFlow(String payload, PaymentInstrument paymentInstrument) {
        // Without a host activity no payment is started. The result later arrives in
        // onActivityResult under REQUEST_CODE_PAYMENT, and the host is told after the launch.
        HostActivity host = getHostActivity();
        if (host == null) return;

        startActivityForResult(NavigationHelper.createPaymentIntent(host, payload, paymentInstrument), AppConstants.REQUEST_CODE_PAYMENT);

        host.onPaymentStarted();
    }

    /**
     * A verified contact lets the checkout go on; otherwise the checkout is reset so it can be
     * started again.
     */
    @Override
    public void onContactVerified(@NonNull VerifyContactFragment fragment, boolean codeSent) {
        // Nothing happens when no presenter has been injected.
        if (presenter == null) return;
        if (codeSent) {
            presenter.onPlaceOrderClicked();
        } else {
            presenter.onDismissed();
        }
    }

    /**
     * The presenter of the order holder that (directly or through its activity) shows the given
     * screen; null when there is none.
     */
    public static OrderHistoryView presenterOf(Fragment fragment) {
        // Walks up the parent chain nearest first, so a nested holder wins over an outer one.
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof OrderHolderFragment) return ((OrderHolderFragment) parent).presenter;
        }
        if (fragment.getActivity() != null) {
            // Falls back to the activity's top-level fragments and returns the first holder in
            // that list.
            for (Fragment f : fragment.getActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof OrderHolderFragment) return ((OrderHolderFragment) f).presenter;
            }
        }
        return null;
    }
}
