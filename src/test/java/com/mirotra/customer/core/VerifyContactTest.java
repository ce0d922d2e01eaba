/*
 * Robolectric tests of the phone-confirmation dialog shown when placing an order. open() signs in
 * a phone with an unconfirmed contact and creates a store and order just for that phone. It then
 * picks the store from the list, clicks Place order, and waits for VerifyContactFragment. The
 * helpers read and drive the dialog's Compose content through its semantics tree. act() clicks a
 * node or types into a field, and await() pushes Compose snapshots and advances the main looper
 * before each check. Each test then follows one confirmation path and checks the stub's
 * defaultContact, device flag or the placed-order message.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.*;

import android.view.*;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.*;
import androidx.compose.ui.text.AnnotatedString;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.fragments.*;
import com.mirotra.stub.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VerifyContactTest {
    /**
     * Every activity started by a test, destroyed in finish().
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private OrderHolderFragment holder;
    private PosStubServer server;
    private VerifyContactFragment f;
    /**
     * The stub log's size before Place order; TestApp.polled(at) looks only at the requests made
     * after that point.
     */
    private int at;

    @After
    public void finish() {
        started.forEach(c -> c.pause().stop().destroy());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // Compose's pending frame runs, else later tests don't recompose
    }

    /**
     * Idles after setup so the activity's first posted work runs, then returns the activity just
     * added.
     */
    private <A extends android.app.Activity> A start(Class<A> type, android.content.Intent intent) {
        started.add(Robolectric.buildActivity(type, intent).setup());
        ShadowLooper.idleMainLooper();
        return type.cast(started.get(started.size() - 1).get());
    }

    /**
     * Signed in with an unconfirmed phone on an unverified device, and a CASH order of a Roll at a store with a menu (picked
     * from the stores list, as a new user picks it); Place order asks to verify the phone. at: the stub's log size before.
     */
    private void open(String phone, String... options) throws Exception {
        // Confirmation options are registered only when a test passes some.
        if (options.length > 0) AuthRoutes.options.put(phone, List.of(options));
        server = TestApp.server();
        TestApp.signIn(phone);
        contact(phone).addProperty("isConfirmed", false);
        ProfileRoutes.profile(server, phone).addProperty("isDeviceVerified", false);
        // Example: "+79160000401" gives "vc79160000401-". This string is the store's id and name
        // and the order's id, so each test's store is unique on the shared server and can be found
        // by its text.
        String id = "vc" + phone.substring(1) + "-";
        StoreRoutes.addStore(server, id, id, "msk", "Moscow", "Arbat", "1", 55.75, 37.6);
        server.orders.put(id, JsonParser.parseString("{orderId:'" + id + "',storeId:'" + id + "',customer:'" + phone
                + "',orderType:'TAKE_OUT',orderItems:[{orderItemId:'i1',menuItemId:'roll',name:'Roll',quantity:1,totalPrice:5}],"
                + "paymentInstrument:{paymentType:'CASH'},totalPrice:5}").getAsJsonObject());
        MainActivity main = start(MainActivity.class, null);
        holder = (OrderHolderFragment) main.getSupportFragmentManager().findFragmentByTag(MainSection.MENU.tag);
        await(() -> find(main.getWindow().getDecorView(), id) != null);
        find(main.getWindow().getDecorView(), id).performClick(); // the store, from the list a start without one offers
        // Taken after the store is picked and before Place order, so only confirmation-flow
        // requests come after it.
        at = server.log.size();
        await(() -> find(main.getWindow().getDecorView(), "Place order") != null);
        find(main.getWindow().getDecorView(), "Place order").performClick();
        // The lambda also assigns f once the fragment is found.
        await(() -> (f = (VerifyContactFragment) holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment")) != null);
    }

    /**
     * Depth-first search for the first shown TextView whose text starts with the given prefix;
     * returns null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (find(((ViewGroup) view).getChildAt(i), text) != null) return find(((ViewGroup) view).getChildAt(i), text);
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // idle() always returns true, so it only applies Compose state and advances the looper 20
        // ms before each check.
        TestApp.await(() -> idle() && done.getAsBoolean());
    }

    private static boolean idle() {
        // Sends pending snapshot writes, so Compose schedules the recomposition they need.
        Snapshot.Companion.sendApplyNotifications();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return true;
    }

    private List<String> texts() {
        // Calls root() for its measure-and-layout step, so the semantics tree is current before
        // the texts are read.
        root(f.getDialog().getWindow().getDecorView());
        return TestApp.texts(f.getDialog().getWindow().getDecorView());
    }

    private void awaitText(String text) throws InterruptedException {
        // Checks the dialog first, because texts() dereferences it.
        await(() -> f.getDialog() != null && texts().stream().anyMatch(t -> t.contains(text)));
    }

    /**
     * Returns the first Compose root found depth-first, or null if the view has none.
     */
    private static SemanticsNode root(View view) {
        if (view instanceof ViewRootForTest) {
            ((ViewRootForTest) view).measureAndLayoutForTest();
            return ((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode();
        }
        SemanticsNode n = null;
        for (int i = 0; n == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            n = root(((ViewGroup) view).getChildAt(i));
        return n;
    }

    private static boolean has(SemanticsNode n, String text) {
        List<AnnotatedString> t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        // && binds tighter than ||, so a node matches by its own text or by any descendant's.
        return t != null && t.stream().anyMatch(s -> s.getText().equals(text)) || n.getChildren().stream().anyMatch(c -> has(c, text));
    }

    private static <T> T action(SemanticsNode n, SemanticsPropertyKey<?> key, String text) {
        // Tries children first, so the innermost node that has both the action and the text wins
        // over an ancestor that also has them.
        for (SemanticsNode c : n.getChildren()) if (action(c, key, text) != null) return action(c, key, text);
        AccessibilityAction<?> a = (AccessibilityAction<?>) n.getConfig().getOrElseNullable((SemanticsPropertyKey<Object>) key, () -> null);
        return a != null && has(n, text) ? (T) a.getAction() : null;
    }

    /** Clicks the innermost node showing text, or types code into the field so labelled. */
    private void act(String text, String... code) {
        SemanticsNode root = root(f.getDialog().getWindow().getDecorView());
        // If no node matches, action returns null and the invoke throws.
        if (code.length == 0) ((kotlin.jvm.functions.Function0<?>) action(root, SemanticsActions.INSTANCE.getOnClick(), text)).invoke();
        else ((kotlin.jvm.functions.Function1<AnnotatedString, ?>) action(root, SemanticsActions.INSTANCE.getSetText(), text)).invoke(new AnnotatedString(code[0], List.of()));
        // Lets the state change made by the action recompose before the next step.
        idle();
    }

    private JsonObject contact(String phone) {
        return ProfileRoutes.profile(server, phone).getAsJsonObject("defaultContact");
    }

    private boolean confirmed(String phone) {
        return contact(phone).get("isConfirmed").getAsBoolean();
    }

    private void enterCode(String phone, String code) throws InterruptedException {
        // Waits both for the SMS prompt and for the stub to have issued a code for this phone.
        awaitText("Enter the code we sent by SMS to " + phone);
        await(() -> AuthRoutes.code(phone) != null);
        // A null code types the real issued code; otherwise the given code is typed.
        act("Code", code != null ? code : AuthRoutes.code(phone));
        act("Confirm");
    }

    @Test
    public void placeOrderAsksForThePhonesOptionsAndSmsConfirmsIt() throws Exception {
        open("+79160000401", "SMS", "TELEGRAM", "FLASH_CALL_THEN_SMS");
        awaitText("How should we confirm +79160000401?");
        // The option list is shown in the registered order, under the labels SMS, Telegram and
        // Phone call.
        assertEquals(List.of("Confirm your phone", "How should we confirm +79160000401?", "SMS", "Telegram", "Phone call", "Close"), texts());
        act("SMS");
        enterCode("+79160000401", null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed("+79160000401"));
    }

    @Test
    public void telegramConfirmedOutsideVerifiesTheDeviceAndTheOrderIsPlaced() throws Exception {
        String phone = "+79160000404";
        open(phone, "TELEGRAM");
        // Waits until the app polls a confirmation status, then confirms that request on the stub,
        // outside the dialog.
        await(() -> TestApp.polled(at) != null);
        // The dialog shows the issued code while it waits.
        awaitText(AuthRoutes.code(phone));
        AuthRoutes.confirm(TestApp.polled(at));
        await(() -> f.getDialog() == null);
        assertTrue(ProfileRoutes.profile(server, phone).get("isDeviceVerified").getAsBoolean());
        await(() -> find(holder.requireActivity().getWindow().getDecorView(), "Your order has been placed") != null);
    }

    @Test
    public void phoneCallTurnsToTheSmsTextAfterSmsInsteadWhoseCodeConfirms() throws Exception {
        String phone = "+79160000403";
        open(phone, "FLASH_CALL_THEN_SMS");
        awaitText("We are calling " + phone);
        act("Send the code by SMS");
        enterCode(phone, null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed(phone));
    }

    @Test
    public void captchaResendsWithTokenAndWrongCodeShowsInline() throws Exception {
        String phone = "+79160000405";
        AuthRoutes.captcha.add(phone);
        // Taken before open(), so the count below also covers the requests made while the order is
        // opened.
        int sent = TestApp.server().log.size();
        open(phone);
        await(() -> AuthRoutes.code(phone) != null);
        // The contact request is sent exactly twice: the captcha answer triggers a second send.
        assertEquals(2, server.log.subList(sent, server.log.size()).stream().filter("POST /account/contacts"::equals).count());
        // Picks a code that is sure to differ from the issued one: "1111" if the real code is
        // "0000", else "0000".
        enterCode(phone, AuthRoutes.code(phone).equals("0000") ? "1111" : "0000");
        awaitText("Wrong verification code");
        // A wrong code leaves the contact unconfirmed; entering the real code afterwards confirms
        // it.
        assertFalse(confirmed(phone));
        enterCode(phone, null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed(phone));
    }
}
