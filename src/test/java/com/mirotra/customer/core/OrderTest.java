/*
 * Robolectric tests of building and placing the current order from MainActivity against the stub
 * POS server. Each test calls start to sign a customer in and pick a store. Views are then driven
 * by a visible text prefix through tap, shown and find, or by id through click, enter and view,
 * and a showing dialog is searched before the fragment container. Results are checked on the
 * server side through saved and sent, which scan the stored orders of this test's phone. close
 * destroys the MainActivity controller after each test, and some tests also call it mid-test to
 * restart the app.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.common.activities.LocationPickerActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.stub.PosStubServer;
import com.mirotra.stub.ProfileRoutes;
import com.mirotra.stub.StoreRoutes;
import com.mirotra.stub.payment.PaymentPageActivity;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The current order as a new customer makes it from MainActivity's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private PosStubServer server;
    private ActivityController<MainActivity> app;
    /**
     * saved and sent match stored orders only against this phone, so seeded orders of other
     * customers are ignored.
     */
    private String phone;

    @After
    public void close() {
        // Tests that restart call this themselves and then reassign app. The After run then
        // destroys the newer controller.
        app.pause().stop().destroy();
    }

    /** A signed-in customer without a selected store starts the app, picks the store from the list it is offered. */
    private void start(String phone, String store) throws Exception {
        server = TestApp.server();
        this.phone = phone;
        TestApp.signIn(phone);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // The store is picked by its name from the offered list. The "Store: " label then confirms
        // the selection.
        tap(store);
        shown("Store: " + store);
    }

    /** Opens the menu, adds each item (one of each), back to the order. */
    private void add(String... items) throws Exception {
        // Each item opens the modifiers screen, which is confirmed with defaults, so every item is
        // added once. The cart button leads back to the order.
        tap("Menu");
        for (String item : items) {
            tap(item);
            click(R.id.modifiers_confirm);
        }
        click(R.id.menu_cart);
    }

    private View shown(String text) throws Exception {
        // A one-element array lets the polling lambda hand back the view it found.
        View[] found = new View[1];
        TestApp.await(() -> (found[0] = find(text)) != null);
        return found[0];
    }

    /** A shown text starting with text: in the dialog in front, else in the section's screen. */
    private View find(String text) {
        // Prefix matching lets "Store: " find the store row whatever store is selected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return view != null ? view : find(app.get().findViewById(R.id.fragmentContainer), text);
    }

    private static View find(View view, String text) {
        // Only shown TextViews count. Children are searched depth-first in child order, and the
        // first match wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void tap(String... texts) throws Exception {
        // The texts are waited for and tapped in sequence, which chains steps such as opening a
        // chooser and then picking its entry.
        for (String text : texts) shown(text).performClick();
    }

    private View view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : app.get().findViewById(id);
    }

    private void click(int id) throws Exception {
        // Waits until the view both exists and is shown, since a view can exist while still
        // hidden.
        TestApp.await(() -> view(id) != null && view(id).isShown());
        view(id).performClick();
    }

    private void enter(int input, String text, int button) throws Exception {
        TestApp.await(() -> view(input) != null);
        ((TextView) view(input)).setText(text);
        click(button);
    }

    /** Whether the server holds this customer's order with json in it. */
    private boolean saved(String json) {
        // Matching works on substrings of the serialized JSON, so callers pass exact fragments
        // such as "\"totalPrice\":22", including the quotes.
        return server.orders.values().stream().anyMatch(o -> o.toString().contains("\"customer\":\"" + phone + "\"") && o.toString().contains(json));
    }

    private void pick(int item) {
        // Item indexes start at zero, so pick(3) in the guests list gives "Guests: 4".
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    /** A store that takes online payment (MOBILE, a web payment processor) and has the seeded stores' menu. */
    private static JsonObject onlineStore() throws Exception {
        // The payment fields are merged into the added store's object by copying each entry of the
        // parsed object.
        JsonObject store = StoreRoutes.addStore(TestApp.server(), "store-online", "Sushi Smile Online", "msk", "Moscow", "Online", "1", 55.7, 37.6);
        JsonParser.parseString("{paymentProcessorHash:'h',paymentProcessorType:'WEB_PAYMENT_PROCESSOR',paymentProcessor:{settings:{}},"
                + "supportedPaymentTypes:[{paymentType:'MOBILE',isEnabled:true},{paymentType:'CASH',isEnabled:true}]}").getAsJsonObject().entrySet()
                .forEach(e -> store.add(e.getKey(), e.getValue()));
        return store;
    }

    private void drawer(String row) {
        RecyclerView list = app.get().findViewById(R.id.nav_drawer_list);
        // Only rows that are currently laid out are searched, and every row containing the text is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.texts(list.getChildAt(i)).contains(row)) list.getChildAt(i).performClick();
        }
    }

    @Test
    public void newUserPicksStoreAndAStoreChangeStaysSelectedWithItsTenantPoints() throws Exception {
        start("+79990001101", "Sushi Smile Arbat");
        // Points are added on the server under the tenant key after sign-in, and the profile must
        // show them after the restart.
        ProfileRoutes.points(server, phone).addProperty("tenant-1", 120);
        tap("Store: ", "Sushi Smile Tverskaya");
        // A store change is written to the customer's order on the server.
        TestApp.await(() -> saved("\"storeId\":\"store-1\""));
        // The app is rebuilt from scratch, so the store label below must come from saved state.
        close();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        shown("Store: Sushi Smile Tverskaya");
        drawer("Profile");
        shown("Points: 120");
    }

    @Test
    public void menuAddsTwoItemsAndAQuantityChangeEditsTheLineInAMultiCompanyBuild() throws Exception {
        // The flag is set before start so that the whole flow runs as a multi-company build.
        Application.getInstance().getConfig().setMultiCompany(true);
        start("+79990001102", "Sushi Smile Arbat");
        add("Roll — 5", "Soup — 7");
        shown("Soup × 1 — 7");
        tap("Roll × 1 — 5");
        // The first action in the line's dialog leads to the modifiers screen, where the quantity
        // is edited.
        pick(0);
        enter(R.id.modifiers_quantity, "3", R.id.modifiers_confirm);
        shown("Roll × 3 — 15");
        // The total is 3 × 5 + 7 = 22, so the quantity change edited the existing line instead of
        // adding one.
        TestApp.await(() -> saved("\"totalPrice\":22")); // one Roll line of 3 and the Soup
    }

    @Test
    public void cashOrderIsPlacedOnTheServerAndListedInOrderHistory() throws Exception {
        start("+79990001103", "Sushi Smile Arbat");
        add("Roll — 5");
        // The privacy policy opens in a dialog, which is dismissed before the order is placed.
        tap("Choose payment", "CASH", "Privacy policy");
        shown("By placing an order");
        ShadowDialog.getLatestDialog().dismiss();
        tap("Place order");
        View screen = app.get().findViewById(R.id.fragmentContainer);
        // The placed order's text ends in its status line. Its first line is the label that must
        // later appear in Order history.
        TestApp.await(() -> TestApp.texts(screen).stream().anyMatch(text -> text.endsWith("\nStatus: New")));
        assertTrue(saved("\"status\":\"New\""));
        String id = TestApp.texts(screen).stream().filter(text -> text.endsWith("New")).findFirst().get().split("\n")[0];
        tap("Order history");
        shown(id);
    }

    @Test
    public void cardOrderPaidOnlineIsSentAndReachesThePaymentPageAfterASavedCardIsRemoved() throws Exception {
        // The online store is added before start so that it appears in the offered list.
        onlineStore();
        start("+79990001104", "Sushi Smile Online");
        // The bindings array is the server's live list, so adding a card here makes the app show
        // it. The long click followed by pick(0) must empty the list.
        JsonArray cards = ProfileRoutes.bindings(server, phone, "store-online");
        cards.add(JsonParser.parseString("{bindingId:'b1',maskedPan:'**** 4242'}"));
        add("Roll — 5");
        tap("Choose payment");
        shown("**** 4242").performLongClick();
        pick(0);
        TestApp.await(() -> cards.size() == 0);
        tap("Choose payment", "MOBILE", "Place order");
        // peek waits without consuming the intent, and the get that follows consumes it.
        TestApp.await(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        Intent payment = shadowOf(app.get()).getNextStartedActivity();
        assertEquals("com.mirotra.stub.payment.PaymentPageActivity", payment.getComponent().getClassName());
        // The payment page intent carries the order id as its data, and that order must already be
        // on the server with status New.
        assertTrue(saved("\"orderId\":\"" + payment.getDataString() + "\"") && saved("\"status\":\"New\""));
        ActivityController<PaymentPageActivity> page = Robolectric.buildActivity(PaymentPageActivity.class, payment).setup();
        shadowOf(app.get()).receiveResult(payment, shadowOf(page.get()).getResultCode(), null);
        shown("The order is not paid"); // the stand-in always answers unpaid
        tap("Pay again");
        TestApp.await(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        Intent again = shadowOf(app.get()).getNextStartedActivity();
        // Pay again reuses the same order id instead of sending a new order.
        assertEquals(payment.getDataString(), again.getDataString());
        shadowOf(app.get()).receiveResult(again, shadowOf(page.get()).getResultCode(), null);
        tap("Cancel");
        // After Cancel, the screen shows the sent order rather than a current order.
        shown("Order " + payment.getDataString()); // the sent order's status, no longer the current order
        assertEquals(1, sent());
        close();
        // After the restart, the new current order must not contain the earlier Roll line.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        add("Soup — 7");
        shown("Soup × 1 — 7");
        assertEquals(null, find("Roll × "));
        tap("Choose payment", "CASH", "Place order");
        TestApp.await(() -> sent() == 2);
    }

    private long sent() {
        // Counts this customer's orders whose status is New, which is what placing an order leaves
        // on the server.
        return server.orders.values().stream().filter(o -> o.toString().contains("\"customer\":\"" + phone + "\"")
                && o.toString().contains("\"status\":\"New\"")).count();
    }

    @Test
    public void placingDropsUnknownItemsAsksForVerificationAndStopsAtAClosedStoreOrAGoneOrder() throws Exception {
        onlineStore();
        // This order's second line refers to a menu item id that the store's menu does not have,
        // and the first placement must drop that line.
        TestApp.server().orders.put("o-rules", JsonParser.parseString("{orderId:'o-rules',storeId:'store-online',customer:'+79990001109',"
                + "status:'OPEN',orderType:'TAKE_OUT',orderItems:[{orderItemId:'i1',menuItemId:'roll',name:'Roll',quantity:1},"
                + "{orderItemId:'i9',menuItemId:'gone',name:'Gone',quantity:1}],paymentInstrument:{paymentType:'MOBILE'}}").getAsJsonObject());
        start("+79990001109", "Sushi Smile Online");
        tap("Place order");
        TestApp.await(() -> find("Gone × 1") == null);
        JsonObject profile = ProfileRoutes.profile(server, phone);
        // An unverified device makes placing show a dialog instead of sending the order.
        profile.addProperty("isDeviceVerified", false);
        tap("Place order");
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        profile.addProperty("isDeviceVerified", true);
        // The store is marked closed on the server, so placing must show the closed-store text.
        server.stores.get("store-online").addProperty("closed", true);
        tap("Place order");
        shown(app.get().getString(R.string.store_with_type_closed_details));
        ShadowDialog.getLatestDialog().dismiss();
        server.stores.get("store-online").addProperty("closed", false);
        // With the order gone from the server, placing must report that it was not found.
        server.orders.remove("o-rules");
        tap("Place order");
        shown("Order not found");
    }

    @Test
    public void orderScreenEditsAreSavedAndAStoreChangeResetsTheStoreBoundOnes() throws Exception {
        start("+79990001108", "Sushi Smile Arbat");
        add("Roll — 5");
        tap("Add promo code");
        enter(R.id.promo_code_input, "SUSHI", R.id.promo_code_apply);
        shown("Promo code: SUSHI");
        tap("Add a comment");
        enter(R.id.edit_text_input, "No wasabi", R.id.edit_text_save);
        tap("Roll × 1");
        // The second action in the line's dialog opens a text input for the item's note.
        pick(1);
        enter(R.id.edit_text_input, "Spicy", R.id.edit_text_save);
        tap("Add options");
        // Options are saved with the dialog's positive button rather than a save button.
        enter(R.id.edit_text_input, "Chopsticks", android.R.id.button1);
        shown("Options: Chopsticks");
        tap("Time: ", "In 30 minutes");
        // A chosen time is saved as deliveryTime and replaces the as-soon label.
        TestApp.await(() -> saved("deliveryTime") && find("Time: as soon") == null);
        tap("Time: ", "As soon as possible");
        shown("Time: as soon");
        tap("Dine-in", "Choose table", "1");
        shown("Table: 1");
        tap("Number of guests");
        pick(3);
        shown("Guests: 4");
        // Choosing a table saves its id in the store-bound form "t1-store-2".
        TestApp.await(() -> saved("SUSHI") && saved("No wasabi") && saved("Spicy") && saved("Chopsticks") && saved("t1-store-2"));
        tap("Delivery");
        // Switching to delivery keeps the party size but drops the chosen delivery time.
        TestApp.await(() -> saved("DELIVERY") && saved("partySize\":4") && !saved("deliveryTime"));
        tap("Store: ", "Sushi Smile Tverskaya");
        // A store change drops the table, promo code and options, which are bound to the store.
        TestApp.await(() -> saved("store-1") && !saved("table") && !saved("SUSHI") && !saved("Chopsticks"));
        shown("Store: Sushi Smile Tverskaya");
    }

    @Test
    public void deliveryAddressIsPickedInTheZoneTwiceAndRefusedOutside() throws Exception {
        start("+79990001105", "Sushi Smile Arbat");
        tap("Delivery", "Choose delivery address");
        // Latitude 0 is outside the zone and must be refused, while 55.75 is inside it.
        pickAddress("0", "55.75");
        shown("Address: 55.75, 37.6");
        TestApp.await(() -> saved("\"latitude\":55.75"));
        tap("Address: ");
        pickAddress(null, "55.76");
        shown("Address: 55.76, 37.6");
    }

    /** Taps Add address in the chooser, in the picker enters a point outside the zone (if any), then inside it. */
    private void pickAddress(String outside, String inside) throws Exception {
        tap("Add address");
        // Consumes the picker intent that the chooser started, so the picker can be built from it
        // and answered.
        Intent request = shadowOf(app.get()).getNextStartedActivity();
        ActivityController<LocationPickerActivity> picker = Robolectric.buildActivity(LocationPickerActivity.class, request).setup();
        for (String latitude : outside != null ? List.of(outside, inside) : List.of(inside)) {
            ((TextView) picker.get().findViewById(R.id.location_latitude)).setText(latitude);
            ((TextView) picker.get().findViewById(R.id.location_longitude)).setText("37.6");
            picker.get().findViewById(R.id.location_done).performClick();
            // The picker finishes only for the point inside the zone and stays open after a
            // refusal.
            assertEquals(latitude.equals(inside), picker.get().isFinishing());
        }
        if (outside != null) assertEquals("This address is outside the delivery zone", ShadowToast.getTextOfLatestToast());
        // The picker's result is fed back for the original request so that the chooser receives
        // the picked address.
        shadowOf(app.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        picker.destroy();
    }

    @Test
    public void backOnCommentPromoCodeAndMenuReturnsToTheOrder() throws Exception {
        start("+79990001106", "Sushi Smile Arbat");
        for (String row : List.of("Add a comment", "Add promo code", "Menu")) {
            tap(row);
            // Each row either replaces the order screen or, for Menu, shows the cart button. Back
            // must return to the order screen with its title restored without finishing the
            // activity.
            TestApp.await(() -> find("Place order") == null || view(R.id.menu_cart) != null);
            app.get().onBackPressed();
            TestApp.await(() -> find("Place order") != null && view(R.id.menu_cart) == null);
            assertFalse(app.get().isFinishing());
            assertEquals("Order details", "" + ((Toolbar) app.get().findViewById(R.id.app_toolbar)).getTitle());
        }
    }

    @Test
    public void anEditMadeWhileASaveIsAnsweredIsKeptForTheNextSave() throws Exception {
        start("+79990001107", "Sushi Smile Arbat");
        tap("Delivery");
        // Clicked without waiting, so the agreement changes while the Delivery save is still
        // unanswered.
        find("I agree").performClick(); // before the Delivery save's answer can land
        TestApp.await(() -> saved("DELIVERY"));
        tap("Add options");
        enter(R.id.edit_text_input, "Chopsticks", android.R.id.button1);
        // The later save must carry both the options and the agreement, which shows that the edit
        // made during the earlier save was not lost.
        TestApp.await(() -> saved("Chopsticks\"],\"legalAgreementIsChecked\":true"));
    }
}
