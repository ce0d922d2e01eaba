/*
 * Robolectric test of a first start while logged out: MainActivity is built and set up, its drawer
 * opened, and the drawer list must hold exactly three rows, the app name, the menu section and the
 * sign-in entry, in that order.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsDrawerWithSectionsAndSignInWhileLoggedOut() throws Exception {
        TestApp.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling the main looper lets the drawer list bind its
        // rows before they are read.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();

        assertFalse(PosAccount.isLoggedIn());
        RecyclerView list = activity.findViewById(R.id.nav_drawer_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(List.of(activity.getString(R.string.app_name), activity.getString(R.string.section_menu),
                activity.getString(R.string.sign_in_button)), TestApp.texts(list));
        // Ending the lifecycle keeps the activity from outliving the test.
        controller.pause().stop().destroy();
    }
}
