/*
 * Robolectric tests of the order-history flow. Each test seeds the stub POS server with two past
 * orders of the signed-in customer and one order of another customer, then uses open to go from
 * MainActivity's drawer to the history list and start HistoryOrderActivity for the tapped order.
 * Assertions read the screen through texts, which merges classic view texts with Compose semantics
 * labels, and act drives Compose by invoking semantics actions directly. await polls a condition
 * while idling the main looper, so server loads are observed without fixed sleeps. close resets
 * the RxJava hooks and destroys both activity controllers after each test.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.*;

import android.app.Service;
import android.content.Intent;
import android.view.*;
import android.widget.ListView;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.*;
import androidx.compose.ui.text.AnnotatedString;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.*;
import com.google.gson.*;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.history.fragments.HistoryListFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.activities.HistoryOrderActivity;
import com.mirotra.customer.core.order.fragments.*;
import com.mirotra.stub.*;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.*;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Both are unquoted-key JSON fragments read by Gson's lenient parser. DAY opens a quoted
     * timestamp up to the hour, so callers append "MM:SS'" to close a created value.
     */
    static final String STORE = "{id:s6,name:Sushi,address:{latitude:55.7,longitude:37.5}}", DAY = "'2024-05-02T12:";
    PosStubServer server;
    /**
     * Hosts the history list and stays alive under the detail activity. Both controllers stay null
     * until open runs, which is why close checks them.
     */
    ActivityController<MainActivity> main;
    ActivityController<HistoryOrderActivity> controller;
    HistoryOrderActivity a;

    @Before
    public void seed() throws Exception {
        // Every order and store lookup in these tests reads the maps of this server instance.
        server = TestApp.server();
        TestApp.signIn("+79990006006");
        // The replace swaps only the closing "}}" of STORE, so reviewQuestions lands in the store
        // object rather than in its address, for example "...longitude:37.5}}" becomes
        // "...longitude:37.5},reviewQuestions:[...]}". q1 is limited to delivery and q2 to
        // dine-in, which lets the review test see only "Hot?" for the delivery order h1.
        server.stores.put("s6", json(STORE.replace("}}", "},reviewQuestions:[{questionId:q1,text:'Hot?',orderTypes:[delivery]},{questionId:q2,text:Clean?,orderTypes:[dinein]}]}")));
        // Appending this ties an order to the signed-in phone. x1 lacks it, so the history list
        // holds two rows, and open waits for exactly that count.
        String mine = ",customer:'+79990006006',store:" + STORE;
        // statusChanges are stored latest first. The first test asserts that Accepted is shown
        // above Delivered, so the screen does not keep the stored order. The order has two
        // services, and that test expects only the one of type '2' on screen.
        server.orders.put("h1", json("{orderId:h1,orderType:DELIVERY,created:" + DAY + "00:00'" + mine + ",deliveryAddress:{latitude:55.8,longitude:37.7},totalPrice:749,"
                + "orderItems:[{name:Roll,note:'no wasabi',quantity:2,image:{imageId:i1}},{name:Soup,quantity:1}],services:[{type:'1',name:Courier},{type:'2',name:Gift}],"
                + "statusChanges:[{created:" + DAY + "40:00',status:Delivered},{created:" + DAY + "00:00',status:Accepted}]}"));
        // A take-out order that already has a rating of 4 and no comment. The old-screen and
        // empty-comment tests use it.
        server.orders.put("h2", json("{orderId:h2,orderType:TAKE_OUT" + mine + ",orderItems:[{name:Udon,quantity:1}],statusChanges:[],orderReview:{rating:4}}"));
        server.orders.put("x1", json("{orderId:x1,customer:'+7000',statusChanges:[]}"));
    }

    @After
    public void close() {
        // Removes the TestScheduler installed by the map test so that later tests get the real
        // computation scheduler.
        RxJavaHooks.reset();
        // The detail activity is torn down before the main activity beneath it, then the looper is
        // idled to flush callbacks posted during destruction.
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pastOrderOpensOverTheListAndBackReturnsToIt() throws Exception {
        open(0);
        await(() -> texts().contains("Roll"));
        assertTrue(top() instanceof OrderHistoryDetailFragment);
        List<String> t = texts();
        assertTrue(t.containsAll(List.of("2 × Roll", "no wasabi", "1 × Soup", "Delivery", "Gift", "749", "Rate your order")));
        assertTrue(!t.contains("Courier") && t.indexOf("Accepted") < t.indexOf("Delivered"));
        // Back finishes only the detail activity, and MainActivity must still show the history
        // list.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(main.get().isFinishing());
        assertTrue(main.get().getCurrentFragment() instanceof HistoryListFragment);
    }

    @Test
    public void oldScreenWhenConfigSaysSo() throws Exception {
        // The flag is set before open so that HistoryOrderActivity chooses the older screen. That
        // screen must still show h2's existing review and its item line.
        Application.getInstance().getConfig().setNewOrderHistory(false);
        open(1);
        await(() -> texts().containsAll(List.of("Your review", "1 × Udon")));
    }

    @Test
    public void deliveryMapFramesStoreAndAddressThenKeepsAndFollowsDriver() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler work, including driver polling, now advances only when the test
        // moves this clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        open(0);
        // Runs the actions due at time zero before the map points are checked.
        clock.triggerActions();
        // The delivery address comes first and the store second.
        await(() -> points().equals("[55.8,37.7, 55.7,37.5]"));
        Map map = find(a.getWindow().getDecorView()).getMap();
        CameraPosition fit = map.getLastFitted(), camera = map.getCameraPosition();
        // The fitted target is the midpoint of the two points: (55.8 + 55.7) / 2 = 55.75 and (37.7
        // + 37.5) / 2 = 37.6.
        assertEquals(new Point(55.75, 37.6), fit.getTarget());
        assertEquals(fit.getTarget(), camera.getTarget());
        // The shown camera keeps the fitted target but uses the fitted zoom multiplied by 0.9.
        assertEquals(fit.getZoom() * 0.9f, camera.getZoom(), 1e-4);
        assertTrue(MapKitFactory.getInstance().isStarted());
        // Each round moves the driver and advances 15 seconds of polling. The placemark list must
        // then consist entirely of new objects, with the driver appended as a third point. The
        // second round repeats 0.01, so a refresh must happen even when the position is unchanged.
        for (double d : new double[]{0.01, 0.01, 0.02}) { // the second poll finds him standing still
            List<PlacemarkMapObject> before = map.getMapObjects().getPlacemarks();
            HistoryRoutes.moveDriver(server, "h1", 55.75 + d, 37.6);
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            await(() -> Collections.disjoint(before, map.getMapObjects().getPlacemarks()) && points().equals("[55.8,37.7, 55.7,37.5, " + (55.75 + d) + ",37.6]"));
        }
        // Driver updates never move the camera away from where the first fit placed it.
        assertEquals(camera, map.getCameraPosition());
        // MapKit is started while the activity is resumed and must stop once the activity is
        // paused and stopped.
        controller.pause().stop();
        assertFalse(MapKitFactory.getInstance().isStarted());
    }

    @Test
    public void reviewSendsRatingAnswersAndCommentThenShowsItReadOnly() throws Exception {
        open(0);
        await(() -> texts().contains("Rate your order"));
        // Rating the order reveals the store's review questions for this order type, so only the
        // delivery question appears.
        act("Star 4", 0, null);
        await(() -> texts().contains("Hot?"));
        assertFalse(texts().contains("Clean?"));
        // act matches a clickable node when either it or a descendant carries the label.
        // Containers therefore match alongside the star itself, and nth 2 picks the third such
        // node in tree order.
        act("Star 5", 2, null);
        act("Add a comment", 0, "Hot");
        act("Submit", 0, null);
        await(() -> texts().contains("Your review"));
        JsonObject h1 = server.orders.get("h1");
        // The server keeps the overall rating and comment in orderReview and the per-question
        // ratings separately in reviewAnswers.
        assertEquals("{\"rating\":4,\"comment\":\"Hot\"}[{\"questionId\":\"q1\",\"rating\":5}]", "" + h1.get("orderReview") + h1.get("reviewAnswers"));
        // Once the review is submitted, tapping a star neither reopens the form nor brings back
        // the questions, and the saved comment stays visible.
        act("Star 1", 0, null);
        await(() -> texts().contains("Hot"));
        assertFalse(texts().contains("Submit") || texts().contains("Hot?"));
    }

    @Test
    public void reviewWithoutCommentShowsAnEmptyComment() throws Exception {
        open(1);
        await(() -> texts().contains("Your review"));
        act("Star 1", 0, null);
        // Only text fields carry this property, so the assertion below expects exactly one field,
        // and its text must be empty when the review has no comment.
        SemanticsPropertyKey<?> field = SemanticsProperties.INSTANCE.getEditableText();
        await(() -> nodes(null, new ArrayList<>()).stream().anyMatch(n -> n.getConfig().contains(field)));
        assertEquals(List.of(""), nodes(null, new ArrayList<>()).stream().filter(n -> n.getConfig().contains(field)).map(n -> "" + n.getConfig().get(field)).toList());
    }

    @Test
    public void repeatOpensTheOrderScreenWithThePastItemsOrShowsFailure() throws Exception {
        open(0);
        await(() -> texts().contains("Repeat order"));
        // Without h1 on the server the repeat request fails, so the failure text must appear. The
        // order is put back before the second attempt.
        JsonObject past = server.orders.remove("h1");
        act("Repeat order", 0, null);
        await(() -> texts().contains("Failed to repeat the order."));
        server.orders.put("h1", past);
        act("Repeat order", 0, null);
        // The repeat replaces the top fragment with an OrderHolderFragment whose orderViewType
        // argument equals 1.
        await(() -> top() instanceof OrderHolderFragment h && h.getArguments().getInt("orderViewType") == 1);
        // The repeated order becomes the customer's current order and exists on the server with
        // status OPEN.
        assertEquals("OPEN", server.orders.get(assertMerged()).get("status").getAsString());
        assertEquals(assertMerged(), top().getArguments().getString("order_id"));
        await(() -> texts().stream().anyMatch(t -> t.startsWith("Roll × 2")));
    }

    @Test
    public void statusMessageToTheMessagingServiceUpdatesTheOpenOrder() throws Exception {
        open(0);
        await(() -> texts().contains("Delivered"));
        // Refunded exists only on the server, so seeing it on screen shows that the push message
        // made the screen reload the order.
        server.orders.get("h1").getAsJsonArray("statusChanges").add(json("{created:" + DAY + "50:00',status:Refunded}"));
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(a.getPackageName());
        // The messaging service is found in the manifest through the Firebase messaging action
        // rather than by class name. It is then created through Robolectric and fed a message
        // carrying the order id and a status field.
        Class<?> service = Class.forName(a.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        ((FirebaseMessagingService) Robolectric.buildService((Class<? extends Service>) service).create().get())
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("orderId", "h1").addData("status", "7").build());
        await(() -> texts().contains("Refunded"));
    }

    /** Opens Order history from the drawer and taps the past order at index. */
    void open(int index) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        ((RecyclerView) m.findViewById(R.id.nav_drawer_list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Waits until the history list exists and holds this customer's two orders.
        await(() -> m.findViewById(R.id.history_list) instanceof ListView l && l.getCount() == 2);
        ListView list = m.findViewById(R.id.history_list);
        list.performItemClick(list.getChildAt(index), index, index);
        // Robolectric does not start activities by itself, so the detail activity is built from
        // the intent that MainActivity recorded.
        controller = Robolectric.buildActivity(HistoryOrderActivity.class, Shadows.shadowOf(m).getNextStartedActivity()).setup();
        a = controller.get();
    }

    Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Checks that the current order is the server's repeat merged with the past order; gives its id. */
    String assertMerged() {
        // The repeated order must carry h1's first item note, store id and order type, which shows
        // that the server's repeat was merged with the past order.
        String id = Application.getInstance().getOrderRepository().getCurrentOrderId();
        var o = Application.getInstance().getCurrentOrder().getLocalOrder(id);
        assertEquals("no wasabi s6 DELIVERY", o.orderItems.get(0).note + " " + o.store.id + " " + o.orderType);
        return id;
    }

    /** The placemarks on the map stand-in as "lat,lon". */
    String points() {
        List<String> p = new ArrayList<>();
        // Called for its side effect: measuring and laying out every Compose root first so that
        // the map view exists before the search.
        nodes(null, new ArrayList<>());
        MapView map = find(a.getWindow().getDecorView());
        for (PlacemarkMapObject m : map == null ? List.<PlacemarkMapObject>of() : map.getMap().getMapObjects().getPlacemarks()) {
            p.add(m.getGeometry().getLatitude() + "," + m.getGeometry().getLongitude());
        }
        // The result looks like "[55.8,37.7, 55.7,37.5]".
        return p.toString();
    }

    /**
     * Depth-first search that returns the first MapView among the children before checking v
     * itself, or null when there is none. A matching child is searched twice.
     */
    static MapView find(View v) {
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            if (find(g.getChildAt(i)) != null) return find(g.getChildAt(i));
        }
        return v instanceof MapView m ? m : null;
    }

    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds. A timeout reports the current screen texts to
        // help diagnose the failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out " + texts());
            // Each round runs 20 ms of main-looper time, so delayed posts eventually fire even
            // though no real time passes on the looper.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Every window's texts: its views' and its Compose nodes' labels. */
    static List<String> texts() {
        List<String> out = new ArrayList<>();
        // Classic view texts come first, then the Compose labels from every window.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) out.addAll(TestApp.texts(root));
        for (SemanticsNode n : nodes(null, new ArrayList<>())) out.add(label(n));
        return out;
    }

    /** The node's text, content description or field text. */
    static String label(SemanticsNode n) {
        SemanticsProperties p = SemanticsProperties.INSTANCE;
        for (SemanticsPropertyKey<?> k : List.of(p.getText(), p.getContentDescription(), p.getEditableText())) {
            Object t = SemanticsConfigurationKt.getOrNull(n.getConfig(), k);
            // The Text property holds a list of strings, of which only the first is used. Text
            // wins over content description, which wins over field text, and a node with none of
            // these yields "".
            if (t != null) return t instanceof List<?> l ? l.get(0).toString() : t.toString();
        }
        return "";
    }

    /** The Compose nodes under v (all windows' when null), laid out first (Robolectric does not draw). */
    static List<SemanticsNode> nodes(Object v, List<SemanticsNode> out) {
        // A null argument starts from every window root.
        if (v == null) WindowManagerGlobal.getInstance().getWindowViews().forEach(root -> nodes(root, out));
        // Robolectric does not draw, so each Compose root is measured and laid out here before its
        // semantics are read.
        if (v instanceof ViewRootForTest r) r.measureAndLayoutForTest();
        // The unmerged tree keeps child labels as separate nodes, which is what act needs in order
        // to find a label under a clickable container.
        if (v instanceof ViewRootForTest r) nodes(r.getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) nodes(g.getChildAt(i), out);
        // Pre-order traversal: each node is added before its children, so indexes follow tree
        // order.
        if (v instanceof SemanticsNode n) out.add(n);
        if (v instanceof SemanticsNode n) n.getChildren().forEach(c -> nodes(c, out));
        return out;
    }

    /** Clicks (or, with text, types into) the nth node that holds the label itself or in a child. */
    @SuppressWarnings("unchecked")
    static void act(String label, int nth, String text) {
        // Clicking uses OnClick, while typing uses SetText. The raw cast lets either key be used
        // as the same type.
        SemanticsPropertyKey<AccessibilityAction<?>> key = (SemanticsPropertyKey) (text == null ? SemanticsActions.INSTANCE.getOnClick() : SemanticsActions.INSTANCE.getSetText());
        List<SemanticsNode> hits = new ArrayList<>();
        for (SemanticsNode n : nodes(null, new ArrayList<>())) {
            // The node's own subtree includes the node itself, so a node also matches on its own
            // label.
            if (n.getConfig().contains(key) && nodes(n, new ArrayList<>()).stream().anyMatch(c -> label.equals(label(c)))) hits.add(n);
        }
        // Fails with an index error when fewer than nth + 1 nodes match.
        Object f = hits.get(nth).getConfig().get(key).getAction();
        if (text == null) ((kotlin.jvm.functions.Function0<Boolean>) f).invoke();
        else ((kotlin.jvm.functions.Function1<AnnotatedString, Boolean>) f).invoke(new AnnotatedString(text, List.of(), List.of()));
        // Publishes the state changes made by the action so that recomposition is scheduled, and
        // the looper is then idled to let it run.
        Snapshot.Companion.sendApplyNotifications();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
