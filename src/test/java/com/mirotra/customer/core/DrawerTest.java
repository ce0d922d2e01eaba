/*
 * Robolectric tests of MainActivity's drawer and of LocationPickerActivity. The drawer test
 * follows the rows through sign-in, log-out and an account removed from the system settings; the
 * regions test switches the shared AppConfig between multi-region and multi-company and checks the
 * regions list and the check mark of the chosen region; the picker test covers the config that
 * picks the fragment, coordinate input and what back does when the trial is expired. Small helpers
 * open the activity with its drawer open, tap rows by adapter position and read the fragment in
 * the container.
 */
package com.mirotra.customer.core;

import static com.mirotra.customer.core.common.AppConstants.EXTRA_CHOSEN_LOCATION;
import static com.mirotra.customer.core.common.AppConstants.EXTRA_DEFAULT_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.common.activities.LocationPickerActivity;
import com.mirotra.customer.core.common.application.*;
import com.mirotra.customer.core.common.fragments.*;
import com.mirotra.customer.core.common.helpers.AppDataCleaner;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.history.fragments.HistoryListFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.stub.StoreRoutes;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The test server is set up first; EXTRA_SECTION names the section to open, and null leaves
     * the default.
     */
    private static ActivityController<MainActivity> start(String section) throws Exception {
        TestApp.server();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Application.getInstance(), MainActivity.class).putExtra(MainActivity.EXTRA_SECTION, section)).setup();
        ((DrawerLayout) c.get().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling the looper after the drawer opens lets its rows bind before they are read.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static void tap(RecyclerView list, int position) {
        // The row must be laid out, since the holder lookup returns null for an unbound position;
        // idling afterwards lets the tap's work run.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<Integer> shown(RecyclerView list, int viewId) {
        // Adapter positions whose row holds the view and shows it; rows without the view count as
        // not shown, so a separator only under row 1 gives [1].
        return java.util.stream.IntStream.range(0, list.getAdapter().getItemCount()).filter(i -> Optional.<View>ofNullable(list
                .findViewHolderForAdapterPosition(i).itemView.findViewById(viewId)).map(View::isShown).orElse(false)).boxed().toList();
    }

    private static Object screen(FragmentActivity a) {
        // The fragment now in the container stands for the current screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static RecyclerView regions(MainActivity a) throws Exception {
        // The regions fragment's root view is the list; the wait ends once server regions arrive,
        // then idling binds them.
        RecyclerView list = (RecyclerView) ((RegionListFragment) screen(a)).getView();
        TestApp.await(() -> list.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void drawerFollowsSignInOpensSectionsAndLogsOut() throws Exception {
        ActivityController<MainActivity> c = start(null);
        MainActivity a = c.get();
        RecyclerView drawer = a.findViewById(R.id.nav_drawer_list);
        // Logged out, position 2 is Sign in, which starts AuthActivity.
        assertEquals(List.of("Sushi Smile", "Menu", "Sign in"), TestApp.texts(drawer));
        tap(drawer, 2);
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Resuming after sign-in makes the drawer rebuild with the logged-in rows.
        TestApp.signIn("+79161234567");
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Sushi Smile", "Menu", "Order history", "Profile", "Log out"), TestApp.texts(drawer));
        assertEquals(List.of(), shown(drawer, R.id.item_separator)); // only REGIONS has one
        // Position 2 is now Order history, which opens HistoryListFragment and titles the toolbar.
        tap(drawer, 2);
        assertTrue(screen(a) instanceof HistoryListFragment);
        assertEquals("Order history", "" + ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.host_toolbar)).getTitle());

        // The token and the server's session map are read before log-out; position 4 is Log out,
        // which asks for confirmation first.
        String token = PosAccount.getToken();
        Map<String, String> sessions = TestApp.server().tokens;
        tap(drawer, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming brings back the logged-out rows at once, before the server's session is
        // checked.
        assertEquals(List.of("Sushi Smile", "Menu", "Sign in"), TestApp.texts(drawer));
        TestApp.await(() -> !sessions.containsKey(token)); // the server session ended

        // An account removed in the system's settings before Log out is confirmed: a later sign-in still counts.
        TestApp.signIn("+79161234567");
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        tap(drawer, 4);
        // The account is removed after the dialog opens and before it is confirmed.
        android.accounts.AccountManager.get(a).removeAccountExplicitly(PosAccount.getAccount(a));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.signIn("+79161234567");
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        // The drawer shows the logged-in rows again.
        assertEquals(List.of("Sushi Smile", "Menu", "Order history", "Profile", "Log out"), TestApp.texts(drawer));
        c.pause().stop().destroy();
    }

    @Test
    public void regionsSectionListsServerRegionsAndKeepsTheTappedOne() throws Exception {
        TestApp.server();
        AppConfig config = Application.getInstance().getConfig();
        // AppConfig is shared by the application, so the flag is set before the activity starts;
        // Regions then sits at position 1, the one row with a separator.
        config.setMultiRegion(true);
        ActivityController<MainActivity> c = start(null);
        RecyclerView drawer = c.get().findViewById(R.id.nav_drawer_list);
        assertEquals(List.of("Sushi Smile", "Regions", "Menu", "Sign in"), TestApp.texts(drawer));
        assertEquals(List.of(1), shown(drawer, R.id.item_separator));
        tap(drawer, 1);
        RecyclerView regions = regions(c.get());
        assertEquals(List.of("Moscow", "Saint Petersburg"), TestApp.texts(regions));
        // No region carries the check icon until one is tapped; each tap moves it, and the session
        // keeps the tapped region's id.
        assertEquals(List.of(), shown(regions, R.id.common_li_icon));
        tap(regions, 0);
        assertEquals(List.of(0), shown(regions, R.id.common_li_icon));
        tap(regions, 1);
        assertEquals(List.of(1), shown(regions, R.id.common_li_icon));
        assertEquals("spb", Application.getAppComponent().getSessionManager().getRegion().id);
        c.pause().stop().destroy();

        // multi-company: REGIONS shows for the stored region; a new server region is listed
        config.setMultiRegion(false);
        // A store added in a new region makes that region appear; the store is removed once the
        // list has loaded, and the list still shows its region.
        config.setMultiCompany(true);
        StoreRoutes.addStore(TestApp.server(), "store-9", "Sushi Smile Bauman", "kzn", "Kazan", "Baumana", "1", 55.79, 49.12);
        // Starting with the REGIONS section opens the list directly.
        c = start("REGIONS");
        regions = regions(c.get());
        TestApp.server().stores.remove("store-9");
        assertEquals(List.of("Sushi Smile", "Regions", "Menu", "Sign in"), TestApp.texts(c.get().findViewById(R.id.nav_drawer_list)));
        assertEquals(List.of("Moscow", "Saint Petersburg", "Kazan"), TestApp.texts(regions));
        // The check stays on the region tapped earlier, which the session kept.
        assertEquals(List.of(1), shown(regions, R.id.common_li_icon));
        c.pause().stop().destroy();
    }

    private static LocationPickerActivity picker(Intent intent) {
        // Builds and sets up the picker for the intent and returns the activity.
        return Robolectric.buildActivity(LocationPickerActivity.class, intent).setup().get();
    }

    private static Intent pickerIntent() {
        return new Intent(Application.getInstance(), LocationPickerActivity.class);
    }

    private static PosLocation chosen(Activity a) {
        // The picked location comes back as a serializable extra of the result intent.
        return (PosLocation) shadowOf(a).getResultIntent().getSerializableExtra(EXTRA_CHOSEN_LOCATION);
    }

    @Test
    public void pickerFollowsConfigDefaultInputAndTrialOnBack() throws Exception {
        TestApp.server();
        // With the alternative picker on, the activity shows AlternativeLocationPickerFragment;
        // the default location fills the field with six decimals and a semicolon between, 59.9343
        // becoming 59.934300.
        Application.getInstance().getConfig().setUseAlternativeLocationPicker(true);
        LocationPickerActivity a = picker(pickerIntent().putExtra(EXTRA_DEFAULT_LOCATION, new PosLocation(59.9343, 30.3351)));
        assertTrue(screen(a) instanceof AlternativeLocationPickerFragment);
        EditText input = a.findViewById(R.id.location_coordinates);
        assertEquals("59.934300; 30.335100", input.getText().toString());
        // Text that does not parse keeps the picker open and sets the invalid-location error.
        input.setText("north; 91");
        a.findViewById(R.id.location_done).performClick();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.location_invalid), input.getError().toString());
        // Valid input finishes with the location as result.
        input.setText("59.9343; 30.3351");
        a.findViewById(R.id.location_done).performClick();
        assertEquals(30.3351, chosen(a).longitude, 1e-9);

        // Without the trial flag, back finishes the picker and does not move the task back.
        LocationPickerActivity open = picker(pickerIntent());
        open.onBackPressed();
        assertTrue(open.isFinishing());
        assertFalse(shadowOf(open).isTaskMovedToBack());
        // The flag is static, so its value is saved and restored in finally, even when an
        // assertion fails.
        boolean was = AppDataCleaner.isTrialExpired;
        AppDataCleaner.isTrialExpired = true; // no app logic sets it in this slice
        try {
            // With the trial expired, back keeps the picker open and moves the task to the back
            // instead.
            LocationPickerActivity expired = picker(pickerIntent());
            expired.onBackPressed();
            assertFalse(expired.isFinishing());
            assertTrue(shadowOf(expired).isTaskMovedToBack());
        } finally {
            AppDataCleaner.isTrialExpired = was;
        }
    }
}
