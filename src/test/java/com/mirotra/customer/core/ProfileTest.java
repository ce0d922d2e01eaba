/*
 * Robolectric tests that drive MainActivity's profile screen against the shared stub server. Each
 * test signs a phone in, edits that phone's live JSON objects on the server, and opens the profile
 * from the drawer. It then waits with TestApp.await until the screen, ProfileStorage or the
 * server's objects show the expected result. signIn must run before requests(), because it sets
 * the server field. open() must run before text, type or click, because it creates the controller
 * they read.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.main.activities.MainActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by signIn; requests() reads its log, so it needs a sign-in first.
     */
    private PosStubServer server;
    /**
     * Built on the first open() and reused after that, so a second open() works on the same
     * activity; close() destroys it after each test.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // Stays null when a test never opened the profile.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Returns the stub's live profile for the phone, so a test can change it before opening and
     * read it after a save to see what the app sent.
     */
    private JsonObject signIn(String phone) throws Exception {
        server = TestApp.server();
        TestApp.signIn(phone);
        return ProfileRoutes.profile(server, phone);
    }

    /** Opens the profile from the drawer, as a user would; a second call reopens it (a refresh). */
    private void open() {
        // setup() runs create, start and resume, so the drawer views exist before they are looked
        // up.
        if (controller == null) controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Lets the drawer list bind its rows before they are scanned.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.nav_drawer_list);
        // Clicks every row whose texts include the profile section title; if no row matches,
        // nothing is clicked (the multi-company test relies on this).
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestApp.texts(list.getChildAt(i)).contains(activity.getString(R.string.section_profile))) list.getChildAt(i).performClick();
        // Runs the work the click posted, so the profile fragment is shown and has started
        // loading.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts the view to TextView, so the id must name one.
     */
    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Only calls setText; the screen reads the field when a save button is clicked.
     */
    private void type(int id, String text) {
        ((TextView) controller.get().findViewById(id)).setText(text);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    /**
     * Collects EMAIL contact values in array order and skips other contact types.
     */
    private static List<String> emails(JsonObject profile) {
        List<String> emails = new ArrayList<>();
        for (JsonElement c : profile.getAsJsonArray("contacts"))
            if (c.getAsJsonObject().get("contactType").getAsString().equals("EMAIL")) emails.add(c.getAsJsonObject().get("contactValue").getAsString());
        return emails;
    }

    /** Profile saves the app has had answered. */
    private static long saves() {
        // Counts for the whole test: the names save makes it 1, and the later birth-date save
        // makes it 2.
        return ShadowLog.getLogs().stream().filter(l -> "Profile updated successfully".equals(l.msg)).count();
    }

    private int requests(String request) {
        // Counts entries equal to the whole request line, such as "GET /payment/bindings", while
        // holding the log's monitor, as TestApp.polled also does.
        synchronized (server.log) {
            return Collections.frequency(server.log, request);
        }
    }

    @Test
    public void loadShowsProfileWithPointsAndStoresIt() throws Exception {
        JsonObject p = signIn("+79990000501");
        p.addProperty("firstName", "Anna");
        p.addProperty("lastName", "Petrova");
        p.addProperty("birthDate", "1990-05-17T00:00:00");
        p.getAsJsonArray("contacts").add(JsonParser.parseString("{contactType:'EMAIL',contactValue:'anna@mail.test',loginUse:false,isConfirmed:true}"));
        p.getAsJsonArray("addresses").add(JsonParser.parseString("{id:'a1',name:'Home',city:'Moscow',street:'Tverskaya',house:'7',apartment:'12',latitude:55.76,longitude:37.61}"));
        ProfileRoutes.points(server, "+79990000501").addProperty("", 120);
        open();
        // The first name appearing means the load reply has been applied to the views.
        TestApp.await(() -> text(R.id.profile_first_name).equals("Anna"));
        // Worked example: the birth date "1990-05-17T00:00:00" shows as "17.05.1990", and the
        // address joins name, street, house, apartment and city with ", ".
        assertEquals(List.of("Points: 120", "Petrova", "anna@mail.test", "17.05.1990", "Home, Tverskaya, 7, 12, Moscow"), List.of(text(R.id.profile_points),
                text(R.id.profile_last_name), text(R.id.profile_email), text(R.id.profile_birth_date), text(R.id.profile_addresses)));
        assertEquals("Anna", ProfileStorage.get().firstName);
    }

    @Test
    public void editSavesNamesBirthDateAndEmailContactOnServer() throws Exception {
        JsonObject p = signIn("+79990000502");
        open();
        // "Points: 0" means the load has finished for a phone with no points set, so typing is not
        // done on a screen still loading.
        TestApp.await(() -> text(R.id.profile_points).equals("Points: 0"));
        type(R.id.profile_first_name, "Ivan");
        type(R.id.profile_last_name, "Petrov");
        click(R.id.profile_save_name);
        assertEquals(1, ProfileStorage.get().contacts.size()); // no EMAIL contact exists, so none goes with the names
        TestApp.await(() -> saves() == 1);
        // Reads the server's live profile object to check that the names arrived.
        assertEquals("Ivan Petrov", p.get("firstName").getAsString() + " " + p.get("lastName").getAsString());
        assertEquals("Ivan", ProfileStorage.get().firstName);

        type(R.id.profile_email, "ivan@mail.test");
        click(R.id.profile_save_email);
        TestApp.await(() -> emails(p).equals(List.of("ivan@mail.test")));
        // Index 1, because the profile already held one contact (see the size check above) and the
        // new email is appended after it; it is stored unconfirmed.
        assertFalse(p.getAsJsonArray("contacts").get(1).getAsJsonObject().get("isConfirmed").getAsBoolean());
        type(R.id.profile_email, "ivan2@mail.test");
        click(R.id.profile_save_email);
        TestApp.await(() -> emails(p).equals(List.of("ivan2@mail.test")));
        // The server no longer has the contact: the update is answered "does not exist" and the app adds it.
        p.getAsJsonArray("contacts").remove(1);
        type(R.id.profile_email, "ivan3@mail.test");
        click(R.id.profile_save_email);
        TestApp.await(() -> emails(p).equals(List.of("ivan3@mail.test")));
        type(R.id.profile_email, "ivan4@mail.test");
        click(R.id.profile_save_email);
        TestApp.await(() -> emails(p).equals(List.of("ivan4@mail.test")));

        click(R.id.profile_edit_birth_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (1991, 2, 3) is 3 March 1991; the server gets
        // "1991-03-03T00:00:00" and the screen shows "03.03.1991".
        dialog.updateDate(1991, 2, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for 2 because the earlier names save was the first; the email saves left the count
        // at 1, or this wait would time out.
        TestApp.await(() -> saves() == 2);
        // toString() of a JSON string keeps its quotes.
        assertEquals("\"1991-03-03T00:00:00\"", p.get("birthDate").toString());
        assertEquals("03.03.1991", text(R.id.profile_birth_date));
        assertEquals(List.of("ivan4@mail.test"), emails(p)); // the added ivan3 contact replaced the refused one
    }

    @Test
    public void cardsOfTrackedStoreFirstWithLocationLeaveTheListWhenDeletedElseNoRequest() throws Exception {
        signIn("+79990000505");
        // Takes the first store in the server's map; its cards are keyed by phone and store id.
        JsonObject first = server.stores.values().iterator().next();
        JsonArray cards = ProfileRoutes.bindings(server, "+79990000505", first.get("id").getAsString());
        cards.add(JsonParser.parseString("{bindingId:'b3',maskedPan:'2200 **** 0505'}"));
        cards.add(JsonParser.parseString("{bindingId:'b4',maskedPan:'5500 **** 0004'}"));
        open();
        // The cards are listed one per line in the order they were added.
        TestApp.await(() -> text(R.id.profile_cards).equals("2200 **** 0505\n5500 **** 0004"));
        TestApp.await(() -> text(R.id.profile_card_status).equals(controller.get().getString(R.string.profile_has_card)));
        // Each delete removes the top card, first 2200 and then 5500.
        click(R.id.profile_delete_card);
        TestApp.await(() -> text(R.id.profile_cards).equals("5500 **** 0004"));
        click(R.id.profile_delete_card);
        // The card must also be gone from the server's array, not only from the screen.
        TestApp.await(() -> text(R.id.profile_cards).isEmpty() && cards.size() == 0);
        // The server is started once and shared by every test, so the address is copied here and
        // put back in finally.
        JsonObject address = first.getAsJsonObject("address"), saved = address.deepCopy();
        try {
            // Zero coordinates make the store fail the app's check, so it logs instead of asking
            // for cards.
            address.addProperty("latitude", 0);
            address.addProperty("longitude", 0);
            // Counts before reopening, so an equal count afterwards proves no bindings request was
            // sent.
            int asked = requests("GET /payment/bindings");
            open();
            TestApp.await(() -> ShadowLog.getLogsForTag("fetchBindings").size() == 1);
            assertEquals("No valid store ID found", ShadowLog.getLogsForTag("fetchBindings").get(0).msg);
            assertEquals(asked, requests("GET /payment/bindings"));
        } finally {
            first.add("address", saved);
        }
    }

    @Test
    public void expiredTokenIsRefreshedSilentlyAndARefusedRefreshLogsOut() throws Exception {
        signIn("+79990000506").addProperty("firstName", "Olga");
        String token = PosAccount.getToken();
        // Marking the current token as expired forces a refresh on the next load; the new token
        // must differ from the old one.
        server.expired.add(token);
        open();
        TestApp.await(() -> text(R.id.profile_first_name).equals("Olga"));
        assertNotEquals(token, PosAccount.getToken());
        // Drops the refreshed token from the server; reopening must then end with no account and
        // an intent that restarts the app with the "key start application" extra set.
        server.tokens.remove(PosAccount.getToken());
        open();
        TestApp.await(() -> PosAccount.getAccount(controller.get()) == null);
        assertTrue(shadowOf(controller.get().getApplication()).getNextStartedActivity().getBooleanExtra("key start application", false));
    }

    @Test
    public void multiCompanyDrawerHidesProfileWithoutASourceForTheSubscriptionCheck() throws Exception {
        signIn("+79990000507");
        // With multi-company on, the drawer lists Log out but no Profile row, so open() finds
        // nothing to click.
        Application.getInstance().getConfig().setMultiCompany(true);
        open();
        List<String> rows = TestApp.texts(controller.get().findViewById(R.id.nav_drawer_list));
        assertTrue(rows.contains("Log out") && !rows.contains("Profile"));
    }
}
