package com.mirotra.customer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.NavigationHelper;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.vo.ShortHistoryOrderVo;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.stub.PosStubServer;
import com.mirotra.stub.ProfileRoutes;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Issue 7: the current order from the start (MENU section) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private PosStubServer server;
    private ActivityController<MainActivity> app;
    private OrderHolderFragment holder;
    private String id;

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    /** A store (store-1's copy with a menu: Roll 5, Soup 7), selected, and its signed-in customer's CASH order of 2 Rolls. */
    private JsonObject order(String id) throws Exception {
        this.id = id;
        server = TestApp.server();
        JsonObject store = server.stores.get("store-1").deepCopy();
        store.addProperty("id", id);
        store.add("menu", JsonParser.parseString("[{menuItemId:'m1',name:'Roll',price:5},{menuItemId:'m2',name:'Soup',price:7}]"));
        server.stores.put(id, store);
        JsonObject o = JsonParser.parseString("{orderId:'" + id + "',storeId:'" + id + "',customer:'+7" + id.hashCode()
                + "',orderType:'TAKE_OUT',orderItems:[{orderItemId:'i1',menuItemId:'m1',name:'Roll',quantity:2,totalPrice:10}],"
                + "paymentInstrument:{paymentType:'CASH'},totalPrice:10}").getAsJsonObject();
        server.orders.put(id, o);
        TestApp.signIn("+7" + id.hashCode());
        Application.getInstance().getSessionManager().setStoreId(id);
        return o;
    }

    private View start(String text) throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        holder = (OrderHolderFragment) app.get().getSupportFragmentManager().findFragmentByTag(MainSection.MENU.tag);
        return shown(text);
    }

    /** Waits until a shown text starts with text. */
    private View shown(String text) throws Exception {
        TestApp.await(() -> find(app.get().getWindow().getDecorView(), text) != null);
        return find(app.get().getWindow().getDecorView(), text);
    }

    /** Waits for the sheet (tag) to show a row starting with text, and taps it. */
    private void tapInSheet(String tag, String text) throws Exception {
        inSheet(tag, text).performClick();
    }

    private View inSheet(String tag, String text) throws Exception {
        TestApp.await(() -> sheet(tag) != null && find(sheet(tag), text) != null);
        return find(sheet(tag), text);
    }

    private View sheet(String tag) {
        DialogFragment f = (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startWithoutStoreOrWithUnknownStoreShowsTheError() throws Exception {
        TestApp.server();
        start("Store not found");
        assertEquals(R.id.error_label, shown("Store not found").getId());
        close();
        Application.getInstance().getSessionManager().setStoreId("gone");
        start("Store gone not found");
    }

    @Test
    public void startShowsCurrentOrderOfSelectedStoreAndOpenOrderAnother() throws Exception {
        order("o7-open");
        start("Roll × 2 — 10");
        for (String text : List.of("Store: Sushi Smile Tverskaya", "Payment: CASH", "Total: 10")) shown(text);
        JsonObject past = server.orders.get("o7-open").deepCopy();
        past.addProperty("orderId", "o7-again");
        past.add("orderItems", JsonParser.parseString("[{orderItemId:'i2',menuItemId:'m2',name:'Soup',quantity:1,totalPrice:7}]"));
        past.add("statusChanges", new JsonArray());
        server.orders.put("o7-again", past);
        NavigationHelper.openOrder(app.get(), "o7-again", OrderDto.OrderType.TAKE_OUT, true, null, false);
        ShadowLooper.idleMainLooper();
        OrderHolderFragment opened = (OrderHolderFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Object[] loaded = new Object[1];
        opened.getPresenter().refreshOrder().subscribe(r -> loaded[0] = r);
        TestApp.await(() -> loaded[0] instanceof ShortHistoryOrderVo);
        shown("Soup × 1 — 7");
        opened.handleBack();
        TestApp.await(() -> app.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == holder);
    }

    @Test
    public void placeOpensMissingPaymentStepThenShowsCashOrderPlaced() throws Exception {
        order("o7-cash").remove("paymentInstrument");
        start("Choose payment");
        tap("Place order");
        tapInSheet("PaymentInstrumentBottomSheet", "CASH");
        shown("Payment: CASH");
        TestApp.await(() -> saved("paymentInstrument"));
        tap("Place order");
        shown("Your order has been placed");
    }

    @Test
    public void placePayOrderChecksItemsContactStoreAndStatusThenStartsPayment() throws Exception {
        JsonObject o = order("o7-pay");
        o.add("paymentInstrument", JsonParser.parseString("{paymentType:'MOBILE',processorType:'WEB_PAYMENT_PROCESSOR'}"));
        o.getAsJsonArray("orderItems").add(JsonParser.parseString("{orderItemId:'i9',menuItemId:'m9',name:'Gone',quantity:1}"));
        start("Gone × 1");
        tap("Place order");
        TestApp.await(() -> shownNot("Gone × 1"));
        JsonObject profile = ProfileRoutes.profile(server, "+7" + id.hashCode());
        profile.addProperty("isDeviceVerified", false);
        tap("Place order");
        TestApp.await(() -> holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment") != null);
        ((DialogFragment) holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment")).dismiss();
        profile.addProperty("isDeviceVerified", true);
        server.stores.get(id).addProperty("closed", true);
        tap("Place order");
        String closed = app.get().getString(R.string.store_with_type_closed_details);
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), closed) != null);
        ShadowDialog.getLatestDialog().dismiss();
        server.stores.get(id).addProperty("closed", false);
        o.addProperty("status", "New");
        int sent = server.log.size();
        tap("Place order");
        TestApp.await(() -> server.log.size() > sent);
        Thread.sleep(500);
        shown("Place order");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.orders.remove(id);
        tap("Place order");
        shown("Order not found");
        o.remove("status");
        server.orders.put(id, o);
        holder.getPresenter().onPlaceOrderClicked();
        TestApp.await(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        assertEquals("o7-pay", shadowOf(app.get()).getNextStartedActivity().getData().toString());
        assertTrue(saved("\"status\":\"New\""));
    }

    private boolean shownNot(String text) {
        return find(app.get().getWindow().getDecorView(), text) == null;
    }

    @Test
    public void editOrderTypeAndAddressFromChooserOrPickerResultSavesToServer() throws Exception {
        order("o7-edit");
        ProfileRoutes.profile(server, "+7" + id.hashCode()).getAsJsonArray("addresses")
                .add(JsonParser.parseString("{id:'a1',name:'Home',latitude:55.75,longitude:37.6}"));
        start("Roll × 2 — 10");
        tap("Delivery");
        tap("Choose delivery address");
        tapInSheet("ChooserBottomSheetDialog", "Home");
        shown("Address: ");
        TestApp.await(() -> saved("deliveryAddressId\":\"a1"));
        assertTrue(saved("DELIVERY"));
        tap("Takeout");
        TestApp.await(() -> !saved("deliveryAddressId") && shownNot("Address: "));
        tap("Delivery");
        holder.onActivityResult(AppConstants.REQUEST_CODE_1405, Activity.RESULT_OK, new Intent().putExtra("extra_profile_address",
                new ProfileAddress(JsonUtils.fromJson("{id:'a2',city:'Moscow',street:'Arbat'}", ProfileAddressDto.class))));
        shown("Address: Moscow, Arbat");
    }

    private boolean saved(String json) {
        return server.orders.get(id).toString().contains(json);
    }

    private void tap(String... texts) throws Exception {
        for (String text : texts) shown(text).performClick();
    }

    private void pop() {
        holder.getChildFragmentManager().popBackStack();
    }

    private void enter(int input, String text, int button) throws Exception {
        TestApp.await(() -> view(input) != null);
        ((TextView) view(input)).setText(text);
        view(button).performClick();
    }

    private void pick(int item) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private View view(int id) {
        View view = app.get().findViewById(id);
        return view != null ? view : ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void editsSaveAndShowThenHolderRoutes() throws Exception {
        order("o7-edit2");
        JsonParser.parseString("{paymentProcessorHash:'h',paymentProcessorType:'WEB_PAYMENT_PROCESSOR',paymentProcessor:{settings:{}},"
                + "supportedPaymentTypes:[{paymentType:'MOBILE',isEnabled:true}]}")
                .getAsJsonObject().entrySet().forEach(e -> server.stores.get(id).add(e.getKey(), e.getValue()));
        JsonArray cards = ProfileRoutes.bindings(server, "+7" + id.hashCode(), id);
        cards.add(JsonParser.parseString("{bindingId:'b1',maskedPan:'**** 4242'}"));
        start("Add promo code").performClick();
        enter(R.id.promo_code_input, "SUSHI", R.id.promo_code_apply);
        shown("Promo code: SUSHI");
        TestApp.await(() -> saved("SUSHI"));
        List<String> got = new ArrayList<>();
        holder.getPresenter().requestPromoCode(got::add);
        enter(R.id.promo_code_input, "OTHER", R.id.promo_code_apply);
        shown("Promo codes");
        pop();
        assertEquals(List.of("OTHER"), got);
        assertFalse(saved("OTHER"));
        tap("Add a comment");
        enter(R.id.edit_text_input, "No wasabi", R.id.edit_text_save);
        tap("Roll × 2");
        pick(1);
        enter(R.id.edit_text_input, "Spicy", R.id.edit_text_save);
        shown("Comment: No wasabi");
        tap("Payment: CASH");
        inSheet("PaymentInstrumentBottomSheet", "**** 4242").performLongClick();
        pick(0);
        TestApp.await(() -> cards.size() == 0 && !saved("paymentInstrument"));
        shown("Choose payment");
        tap("I agree");
        tap("Add options");
        enter(R.id.edit_text_input, "Chopsticks", android.R.id.button1);
        shown("Options: Chopsticks");
        TestApp.await(() -> saved("Chopsticks\"],\"legalAgreementIsChecked\":true") && saved("Spicy") && saved("No wasabi"));
        holder.getPresenter().onGiftsAdded(List.of(JsonUtils.fromJson("{name:'Tea',quantity:1}", GiftItemResponseDto.class)));
        TestApp.await(() -> saved("gifts\":[{"));
        shown("Gift: Tea × 1");
        holder.showMenu();
        tap("Soup — 7");
        TestApp.await(() -> view(R.id.modifiers_confirm) != null);
        holder.handleBack();
        assertFalse(app.get().isFinishing());
        enter(R.id.modifiers_quantity, "3", R.id.modifiers_confirm);
        app.get().findViewById(R.id.menu_cart).performClick();
        shown("Soup × 3 — 7");
        holder.refreshOrder();
        shown("Soup × 3 — 21");
        holder.getPresenter().onSummaryClicked();
        shown("Soup × 3 21");
        shown("Sushi Smile Tverskaya");
        pop();
        tap("Roll × 2");
        pick(0);
        enter(R.id.modifiers_quantity, "4", R.id.modifiers_confirm);
        shown("Roll × 4 — 5");
        holder.refreshOrder();
        shown("Roll × 4 — 20");
        assertTrue(saved("Spicy") && saved("totalPrice\":41"));
        for (String choice : List.of("In 30 minutes", "As soon as possible", "Other date")) {
            tap("Time: ");
            tapInSheet("ChooserBottomSheetDialog", choice);
            TestApp.await(() -> saved("deliveryTime") && shownNot("Time: as soon") != choice.startsWith("As"));
        }
        shown("Takeout time");
        pop();
        tap("Dine-in", "Time: ");
        shown("Reservation time");
        holder.getPresenter().onDeliveryTimeSelected(new Date(172800000L));
        pop();
        TestApp.await(() -> saved("DINE_IN\",\"deliveryTime\":\"1970"));
        tap("Choose table", "1");
        shown("Table: 1");
        TestApp.await(() -> saved("t1-store-1"));
        Thread.sleep(300); // the reload after the save lands first
        TestApp.await(() -> true);
        tap("Number of guests");
        pick(3);
        shown("Guests: 4");
        assertFalse(saved("partySize"));
        tap("Delivery");
        shown("Time: as soon");
        TestApp.await(() -> saved("DELIVERY") && !saved("deliveryTime") && saved("partySize\":4"));
        tap("Store: ", "Sushi Smile Arbat");
        TestApp.await(() -> saved("store-2") && !saved("table") && !saved("SUSHI") && !saved("Chopsticks"));
        shown("Store: Sushi Smile Arbat");
        tap("Choose payment");
        tapInSheet("PaymentInstrumentBottomSheet", "CASH");
        TestApp.await(() -> saved("CASH"));
        tap("Store: ", "Sushi Smile Arbat");
        shown("Choose payment");
        Thread.sleep(300);
        assertTrue(saved("CASH"));
        String names = "";
        for (Runnable show : List.<Runnable>of(() -> holder.showOrderNumber(7, "V7"), () -> holder.showTipPicker(null),
                () -> holder.showServiceType(5))) {
            show.run();
            TestApp.await(() -> true);
            names += holder.getCurrentFragment().getClass().getSimpleName() + " ";
        }
        assertEquals("OrderNumberFragment PaymentAmountFragment TipSelectionFragment ", names);
        holder.showEditOrderTime(null, id, false);
        TestApp.await(() -> sheet("EditOrderTimeBottomSheet") != null);
        holder.showPrivacyPolicy();
        TestApp.await(() -> find(dialog(), "Privacy policy") != null);
        holder.showNetworkError(new java.io.IOException());
        TestApp.await(() -> find(dialog(), "No connection") != null);
        PosAccount.logout();
        holder.onActivityResult(AppConstants.REQUEST_CODE_1403, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName().endsWith("AuthActivity"));
        TestApp.await(() -> PosAccount.getAccount(app.get()) == null);
    }
}
