/*
 * Robolectric tests of signing in through AuthActivity, opened from MainActivity's drawer and
 * answered by the test server and the static tables in AuthRoutes: an SMS code, wrong codes up to
 * the lockout, a failing captcha, methods confirmed outside the app, a password, the legal texts
 * and password recovery. Each instance draws a new random phone, so server state keyed by phone
 * does not carry between tests. The helpers build on each other, openSignIn then enterPhone then
 * recovery, and every wait goes through waitFor, which also drives Compose so its screens update
 * between polls.
 */
package com.mirotra.customer.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.*;
import androidx.compose.ui.semantics.*;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;
import com.hcaptcha.sdk.HCaptcha;
import com.mirotra.customer.core.auth.*;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.fragments.*;
import com.mirotra.customer.core.common.adapters.CountryCodeAdapter;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.stub.*;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * Kept in fields so tearDown can destroy them; drawer builds main once per test and reuses it.
     */
    private ActivityController<?> main, auth;
    /**
     * The suffix is 1000000 plus a number below 9000000, so it always has seven digits; national
     * drops the first two characters, the plus and the country digit, and is what the phone fields
     * take.
     */
    private final String phone = "+7925" + (1000000 + new Random().nextInt(9000000)), national = phone.substring(2);
    private AuthActivity a;
    /**
     * Set by openSignIn; logins and confirmedOutside read its request log.
     */
    private PosStubServer server;

    @After
    public void tearDown() {
        // Either controller may be null when a test never reached it; auth is destroyed before
        // main.
        for (ActivityController<?> c : Arrays.asList(auth, main)) if (c != null) c.pause().stop().destroy();
        // The captcha failure is static, so it is cleared here or it would fail later tests.
        HCaptcha.failure = null;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // Compose's pending frame runs, else later tests don't recompose
    }

    /** Waits, running Compose's main dispatcher (it keeps the first test's Choreographer, whose frames stop after it). */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // On each poll of TestApp.await, pending snapshot changes are announced and Compose's main
        // dispatcher is run by hand before done is asked.
        TestApp.await(() -> {
            Snapshot.Companion.sendApplyNotifications();
            // The main AndroidUiDispatcher is taken from its coroutine context under the
            // ContinuationInterceptor key.
            Object ui = AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
            // Its private dispatch methods are found by name through reflection: the trampoline
            // one runs queued tasks, the frame one runs frame work with the current nanoTime as
            // frame time; if neither name is found, nothing is run.
            for (Method m : AndroidUiDispatcher.class.getDeclaredMethods()) {
                m.setAccessible(true);
                try {
                    if (m.getName().equals("performTrampolineDispatch")) m.invoke(ui);
                    if (m.getName().equals("performFrameDispatch")) m.invoke(ui, System.nanoTime());
                } catch (ReflectiveOperationException e) {
                    // A failed reflective call fails the test at once instead of leaving the
                    // dispatcher unrun.
                    throw new AssertionError(e);
                }
            }
            return done.getAsBoolean();
        });
    }

    private boolean shows(String text) {
        // All texts of the window are joined with a bar, so the text matches as a substring
        // anywhere on screen, even across two views.
        return String.join("|", TestApp.texts(a.getWindow().getDecorView())).contains(text);
    }

    private static String dialog() {
        // Reads the latest dialog; callers test the start of the joined texts, that is the
        // dialog's first text.
        return String.join("|", TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** MainActivity with its drawer open once the row shows; clicks it if asked. */
    private MainActivity drawer(String row, boolean click) throws Exception {
        // Pausing and resuming the reused activity makes its drawer rows refresh after a sign-in,
        // which the Log out check relies on.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().resume();
        MainActivity m = (MainActivity) main.get();
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView list = m.findViewById(R.id.nav_drawer_list);
        // Only as many texts as the list has child views are compared, and the click takes the
        // child at the row's text index, which assumes one text per row.
        waitFor(() -> TestApp.texts(list).subList(0, list.getChildCount()).contains(row));
        if (click) list.getChildAt(TestApp.texts(list).indexOf(row)).performClick();
        return m;
    }

    private void openSignIn() throws Exception {
        server = TestApp.server();
        // Tapping Sign in only records an intent in Robolectric; the test checks its target and
        // builds AuthActivity from that same intent.
        Intent intent = shadowOf(drawer("Sign in", true)).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        a = (AuthActivity) (auth = Robolectric.buildActivity(AuthActivity.class, intent).setup()).get();
    }

    private void enterPhone() throws Exception {
        openSignIn();
        // The start field gets the number without its prefix; the wait ends once the next
        // fragment, chosen by the server's answer, replaces StartFragment.
        type(R.id.start_phoneInput, national);
        waitFor(() -> !(a.getCurrentFragment() instanceof StartFragment));
    }

    /** Types into the field, then taps the bottom button. */
    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // The bottom button submits whatever fragment is shown, so the same helper serves the
        // phone, code, password and reset forms.
        a.findViewById(R.id.auth_bottomButton).performClick();
    }

    @Test
    public void phoneSignInWithCodeStoresAccountAndDrawerShowsLogout() throws Exception {
        enterPhone();
        // Choosing SMS makes the server create a code, which AuthRoutes.code reads back once it
        // exists.
        a.findViewById(R.id.verification_sms).performClick();
        waitFor(() -> AuthRoutes.code(phone) != null);
        type(R.id.code_entry_input, AuthRoutes.code(phone));
        waitFor(a::isFinishing);
        // A finished activity with RESULT_OK and a Log out row in the drawer show that the account
        // was stored.
        assertEquals(AuthActivity.RESULT_OK, shadowOf(a).getResultCode());
        drawer("Log out", false);
    }

    @Test
    public void noEmailThenWrongCodesThenTooManyAttempts() throws Exception {
        // The customer has an email contact while the phone is entered and loses it before email
        // is chosen, so the email request meets no email and the toast names the phone.
        TestApp.server().customers.put(phone, JsonParser.parseString("{contacts:[{contactType:EMAIL,contactValue:'a@b.c'}]}").getAsJsonObject());
        enterPhone();
        TestApp.server().customers.remove(phone);
        a.findViewById(R.id.verification_email).performClick();
        waitFor(() -> ("No email for " + phone).equals(ShadowToast.getTextOfLatestToast()));
        // Back returns to the choice of method, from which SMS then sends a code.
        a.onBackPressed();
        a.findViewById(R.id.verification_sms).performClick();
        waitFor(() -> AuthRoutes.code(phone) != null);
        for (int i = 1; i <= 4; i++) {
            // sent is the login count expected after this attempt; waiting for it too keeps the
            // previous attempt's message from ending the wait.
            int sent = logins() + 1;
            // Always a wrong code: 1111 when the real code is 0000, else 0000.
            type(R.id.code_entry_input, AuthRoutes.code(phone).equals("0000") ? "1111" : "0000");
            // Attempts one to three show the wrong-code text, the fourth the lockout text.
            boolean last = i == 4;
            waitFor(() -> logins() == sent && shows(last ? "Too many attempts" : "Wrong verification code"));
        }
    }

    private int logins() {
        // The count is made while holding the log's monitor, so appends that synchronize on the
        // same list cannot change it mid-iteration.
        synchronized (server.log) {
            return Collections.frequency(server.log, "POST /account/login");
        }
    }

    @Test
    public void captchaFailureIsToldThenTheShippedKeySendsTheCode() throws Exception {
        // The phone is put in AuthRoutes' captcha set so a captcha is asked for it, and the
        // failure text is what the captcha reports, shown as a toast.
        AuthRoutes.captcha.add(phone);
        HCaptcha.failure = "Captcha failed";
        enterPhone();
        a.findViewById(R.id.verification_sms).performClick();
        waitFor(() -> "Captcha failed".equals(ShadowToast.getTextOfLatestToast()));
        // With the failure cleared, the second SMS request passes the captcha and a code is
        // created.
        HCaptcha.failure = null;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // Compose's pending frame runs, else later tests don't recompose
        a.onBackPressed();
        a.findViewById(R.id.verification_sms).performClick();
        waitFor(() -> AuthRoutes.code(phone) != null);
        // The set is static and shared, so the phone is taken out again.
        AuthRoutes.captcha.remove(phone);
    }

    @Test
    public void telegramSignInEndsOnceConfirmedOutside() throws Exception {
        // The hint is given only up to start=, since the request id that follows is known only
        // while the test runs.
        confirmedOutside("TELEGRAM", "Open https://t.me/pos_stub_bot?start=");
    }

    @Test
    public void phoneCallSignInEndsOnceConfirmedOutside() throws Exception {
        // For a call the hint is the whole message, with the phone in it.
        confirmedOutside("FLASH_CALL_THEN_SMS", "We will call " + phone);
    }

    /** The method's hint shows, its request is polled; once the stub confirms it, signed in with no code typed. */
    private void confirmedOutside(String method, String hint) throws Exception {
        // Offers SMS and the method under test for this phone only.
        AuthRoutes.options.put(phone, List.of("SMS", method));
        enterPhone();
        // The log size before the click marks where TestApp.polled starts looking, so only polls
        // caused by this click count; the third child of the list is the row the test expects for
        // the second option.
        int at = server.log.size();
        ((ViewGroup) a.findViewById(R.id.confirmation_types_list)).getChildAt(2).performClick();
        waitFor(() -> TestApp.polled(at) != null);
        // The shown hint must carry the polled id after start=; the call hint has no start=, so
        // replace leaves it as it is.
        waitFor(() -> shows(hint.replace("start=", "start=" + TestApp.polled(at))));
        // Once the server marks the request confirmed, the app's next poll signs in with no code
        // typed.
        AuthRoutes.confirm(TestApp.polled(at));
        waitFor(a::isFinishing);
        // The system account is named after the phone.
        assertEquals(phone, PosAccount.getAccount(a).name);
    }

    @Test
    public void knownCustomerSignsInWithPassword() throws Exception {
        // A stored password makes the phone a known customer, and the next screen is PinFragment.
        AuthRoutes.passwords.put(phone, "secret1");
        enterPhone();
        // enterPhone already waited for StartFragment to go, so no further wait is needed here.
        assertTrue(a.getCurrentFragment() instanceof PinFragment);
        a.onBackPressed();
        assertTrue(a.getCurrentFragment() instanceof StartFragment);
        // Entering the phone again must lead back to PinFragment.
        type(R.id.start_phoneInput, national);
        waitFor(() -> a.getCurrentFragment() instanceof PinFragment);
        type(R.id.pin_password, "secret2");
        // A wrong password opens a dialog that starts with the error text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialog().startsWith("Wrong phone or password"));
        type(R.id.pin_password, "secret1");
        waitFor(a::isFinishing);
        assertEquals(phone, PosAccount.getAccount(a).name);
    }

    @Test
    public void legalDocumentShowsServerTextElseTheFailure() throws Exception {
        openSignIn();
        // The terms load from the server and show their title.
        a.findViewById(R.id.start_terms).performClick();
        waitFor(() -> shows("Terms of use"));
        a.onBackPressed();
        // Taking the privacy text out of AuthRoutes.legal makes its load fail and the failure
        // string show; it is put back for later tests.
        String text = AuthRoutes.legal.remove("privacy");
        a.findViewById(R.id.start_privacy).performClick();
        waitFor(() -> shows(a.getString(R.string.legal_load_failed)));
        AuthRoutes.legal.put("privacy", text);
    }

    private void recovery() throws Exception {
        AuthRoutes.passwords.put(phone, "oldpass1");
        enterPhone();
        // Forgot on the password screen opens recovery.
        a.findViewById(R.id.pin_forgot).performClick();
        waitFor(() -> a.getCurrentFragment() instanceof PasswordRecoveryFragment);
    }

    @Test
    public void recoverySendsTheOneOptionThenResetChecksFieldsAndSignsIn() throws Exception {
        recovery();
        // With only one option the code is sent at once.
        waitFor(() -> shows("We sent a code to " + phone));
        // The link leads to the reset form, where the code already sent is used.
        assertTrue(click("Choose another way"));
        waitFor(() -> a.getCurrentFragment() instanceof ResetPasswordFragment);
        String code = AuthRoutes.code(phone);
        // Empty phone and code fail as empty, three-letter passwords as too short; errors lists
        // them in field order phone, code, password, confirmation.
        fill("", "", "abc", "abd");
        assertEquals(List.of("Cannot be empty", "Cannot be empty", "At least 6 characters", "At least 6 characters"), errors());
        // With the other fields valid, an empty phone reports an invalid number.
        fill("", code, "secret12", "secret12");
        assertEquals("The phone number is not valid", errors().get(0));
        fill(national, code, "secret12", "secret13");
        assertEquals(List.of("Passwords do not match", "Passwords do not match"), errors());
        // Under the US code the digits form another phone, whose code does not match, so the
        // server rejects it; switching back to RU with the national number then succeeds.
        pick("US");
        fill("2015550123", code, "secret12", "secret12");
        waitFor(() -> dialog().startsWith("Wrong verification code"));
        pick("RU");
        fill(national, code, "secret12", "secret12");
        waitFor(a::isFinishing);
        // The server keeps the new password and the account is signed in.
        assertEquals("secret12", AuthRoutes.passwords.get(phone));
        assertEquals(phone, PosAccount.getAccount(a).name);
    }

    private void fill(String phone, String code, String password, String confirmation) {
        ((EditText) a.findViewById(R.id.phoneInput)).setText(phone);
        ((EditText) a.findViewById(R.id.codeInput)).setText(code);
        ((EditText) a.findViewById(R.id.passwordInput)).setText(password);
        // The confirmation goes last through type, which also submits.
        type(R.id.confirmPasswordInput, confirmation);
    }

    private List<String> errors() {
        List<String> errors = new ArrayList<>();
        // Fixed order of the four layouts; those without an error are left out.
        for (int id : new int[]{R.id.phoneInputLayout, R.id.codeInputLayout, R.id.passwordInputLayout, R.id.confirmPasswordInputLayout}) {
            CharSequence error = ((TextInputLayout) a.findViewById(id)).getError();
            if (error != null) errors.add(error.toString());
        }
        return errors;
    }

    /** Picks the country in the picker's list, whose fast-scroll sections point at their first country. */
    private void pick(String region) {
        a.findViewById(R.id.countryCodePicker).performClick();
        // The country list is the first ListView found in the picker dialog.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        CountryCodeAdapter countries = (CountryCodeAdapter) list.getAdapter();
        Object[] sections = countries.getSections();
        // Each fast-scroll section must point at a country whose name starts with that section's
        // text.
        for (int i = 0; i < sections.length; i++) assertTrue(countries.getItem(countries.getPositionForSection(i)).name.startsWith((String) sections[i]));
        // Scans forward to the first country of the region, so the region must be in the list.
        int at = 0;
        while (!countries.getItem(at).region.equals(region)) at++;
        // Clicking with a null view selects the row; the picker's text must then end with + and
        // that country's dial code.
        list.performItemClick(null, at, at);
        assertTrue(((TextView) a.findViewById(R.id.countryCodePicker)).getText().toString().endsWith("+" + countries.getItem(at).dialCode));
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth first: a view of the type is returned without searching its children, else the
        // first match among the children in order, else null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    @Test
    public void recoveryWithTwoOptionsUsesSelectorTelegramAndResend() throws Exception {
        // Two options make recovery show a chooser instead of sending at once, so the other-way
        // link is absent.
        AuthRoutes.options.put(phone, List.of("SMS", "TELEGRAM"));
        recovery();
        waitFor(() -> shows("How should we confirm " + phone + "?"));
        assertFalse(shows("Choose another way"));
        int at = server.log.size();
        // Choosing the messenger option starts a request that the app polls, and its id appears in
        // the link.
        assertTrue(click("Telegram"));
        waitFor(() -> TestApp.polled(at) != null);
        String link = "https://t.me/pos_stub_bot?start=" + TestApp.polled(at);
        // The hint includes the link and the 60 second wait before a new request.
        waitFor(() -> shows("Open " + link + " in Telegram to get the code. A new request is possible in 60 s."));
        // After confirmation the screen says the phone is confirmed and offers to open the link,
        // which starts an activity with the link as data.
        AuthRoutes.confirm(TestApp.polled(at));
        waitFor(() -> shows(phone + " is confirmed"));
        assertTrue(click("Open Telegram"));
        assertEquals(link, shadowOf(a).getNextStartedActivity().getDataString());
        // Coming back, the screen offers another way, and SMS then sends a code.
        waitFor(() -> shows("Choose another way to confirm " + phone));
        assertTrue(click("SMS"));
        waitFor(() -> shows("We sent a code to " + phone));
    }

    /** Clicks the Compose node showing this text, through its clickable parent. */
    private boolean click(String text) {
        // The Compose root in the fragment container gives the semantics tree; the text gets
        // brackets because the Text property holds a list, which String.valueOf prints as [SMS].
        return click(find(a.findViewById(R.id.fragmentContainer), ViewRootForTest.class).getSemanticsOwner().getUnmergedRootSemanticsNode(), "[" + text + "]");
    }

    private static boolean click(SemanticsNode node, String text) {
        // When this node's text matches, the loop walks from it up through its parents to the
        // first node with an OnClick action and returns that action's result.
        for (SemanticsNode n = node; text.equals(String.valueOf(SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText()))) && n != null; n = n.getParent()) {
            AccessibilityAction<?> action = SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (action != null) return ((Function0<Boolean>) action.getAction()).invoke();
        }
        // Otherwise the children are searched depth first, and the first click made ends the
        // search.
        for (SemanticsNode child : node.getChildren()) if (click(child, text)) return true;
        return false;
    }
}
