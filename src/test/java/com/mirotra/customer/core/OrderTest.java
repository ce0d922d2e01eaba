package com.mirotra.customer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.NavigationHelper;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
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

import java.util.List;

/** Issue 7: the current order from the start (MENU section) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private PosStubServer server;
    private ActivityController<MainActivity> app;
    private OrderHolderFragment holder;

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    /** A store (store-1's copy with a menu: Roll 5, Soup 7), selected, and its signed-in customer's CASH order of 2 Rolls. */
    private JsonObject order(String id) throws Exception {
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

    private void start(String text) throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        holder = (OrderHolderFragment) app.get().getSupportFragmentManager().findFragmentByTag(MainSection.MENU.tag);
        shown(text);
    }

    /** Waits until a shown text starts with text. */
    private View shown(String text) throws Exception {
        TestApp.await(() -> find(app.get().getWindow().getDecorView(), text) != null);
        return find(app.get().getWindow().getDecorView(), text);
    }

    /** Waits for the sheet (tag) to show a row starting with text, and taps it. */
    private void tapInSheet(String tag, String text) throws Exception {
        TestApp.await(() -> sheet(tag) != null && find(sheet(tag), text) != null);
        find(sheet(tag), text).performClick();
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
        server.orders.put("o7-again", past);
        NavigationHelper.openOrder(app.get(), "o7-again", OrderDto.OrderType.TAKE_OUT, true, null, false);
        shown("Soup × 1 — 7");
    }

    @Test
    public void placeOpensMissingPaymentStepThenShowsCashOrderPlaced() throws Exception {
        order("o7-cash").remove("paymentInstrument");
        start("Choose payment");
        shown("Place order").performClick();
        tapInSheet("PaymentInstrumentBottomSheet", "CASH");
        shown("Payment: CASH");
        TestApp.await(() -> server.orders.get("o7-cash").has("paymentInstrument"));
        shown("Place order").performClick();
        shown("Your order has been placed");
    }

    @Test
    public void placePayOrderChecksItemsContactStoreAndStatusThenStartsPayment() throws Exception {
        JsonObject o = order("o7-pay");
        o.add("paymentInstrument", JsonParser.parseString("{paymentType:'MOBILE',processorType:'WEB_PAYMENT_PROCESSOR'}"));
        o.getAsJsonArray("orderItems").add(JsonParser.parseString("{orderItemId:'i9',menuItemId:'m9',name:'Gone',quantity:1}"));
        start("Gone × 1");
        shown("Place order").performClick();
        TestApp.await(() -> shownNot("Gone × 1"));
        JsonObject profile = ProfileRoutes.profile(server, "+7" + "o7-pay".hashCode());
        profile.addProperty("isDeviceVerified", false);
        shown("Place order").performClick();
        TestApp.await(() -> holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment") != null);
        ((DialogFragment) holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment")).dismiss();
        profile.addProperty("isDeviceVerified", true);
        server.stores.get("o7-pay").addProperty("closed", true);
        shown("Place order").performClick();
        String closed = app.get().getString(R.string.store_with_type_closed_details);
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), closed) != null);
        ShadowDialog.getLatestDialog().dismiss();
        server.stores.get("o7-pay").addProperty("closed", false);
        o.addProperty("status", "New");
        int sent = server.log.size();
        shown("Place order").performClick();
        TestApp.await(() -> server.log.size() > sent);
        Thread.sleep(500);
        shown("Place order");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.orders.remove("o7-pay");
        shown("Place order").performClick();
        shown("Order not found");
        o.remove("status");
        server.orders.put("o7-pay", o);
        holder.getPresenter().onPlaceOrderClicked();
        TestApp.await(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        assertEquals("o7-pay", shadowOf(app.get()).getNextStartedActivity().getData().toString());
        assertEquals("New", server.orders.get("o7-pay").get("status").getAsString());
    }

    private boolean shownNot(String text) {
        return find(app.get().getWindow().getDecorView(), text) == null;
    }

    @Test
    public void editOrderTypeAndAddressFromChooserOrPickerResultSavesToServer() throws Exception {
        order("o7-edit");
        ProfileRoutes.profile(server, "+7" + "o7-edit".hashCode()).getAsJsonArray("addresses")
                .add(JsonParser.parseString("{id:'a1',name:'Home',latitude:55.75,longitude:37.6}"));
        start("Roll × 2 — 10");
        shown("Delivery").performClick();
        shown("Choose delivery address").performClick();
        tapInSheet("ChooserBottomSheetDialog", "Home");
        shown("Address: ");
        TestApp.await(() -> server.orders.get("o7-edit").toString().contains("\"deliveryAddressId\":\"a1\""));
        assertEquals("DELIVERY", server.orders.get("o7-edit").get("orderType").getAsString());
        shown("Takeout").performClick();
        TestApp.await(() -> !server.orders.get("o7-edit").has("deliveryAddressId") && shownNot("Address: "));
        shown("Delivery").performClick();
        holder.onActivityResult(AppConstants.REQUEST_CODE_1405, Activity.RESULT_OK, new Intent().putExtra("extra_profile_address",
                new ProfileAddress(JsonUtils.fromJson("{id:'a2',city:'Moscow',street:'Arbat'}", ProfileAddressDto.class))));
        shown("Address: Moscow, Arbat");
    }

    @Test
    public void refreshSyncsOrderWithServerAndSummaryShowsStore() throws Exception {
        order("o7-sync");
        start("Roll × 2 — 10");
        server.stores.get("o7-sync").getAsJsonArray("menu").get(0).getAsJsonObject().addProperty("price", 6);
        holder.refreshOrder();
        shown("Roll × 2 — 12");
        shown("Total: 12");
        holder.getPresenter().onSummaryClicked();
        shown("Roll × 2 12");
        shown("Sushi Smile Tverskaya");
    }
}
