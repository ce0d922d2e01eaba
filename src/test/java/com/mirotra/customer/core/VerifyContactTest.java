package com.mirotra.customer.core;

import static org.junit.Assert.*;

import android.view.*;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.*;
import androidx.compose.ui.text.AnnotatedString;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.fragments.*;
import com.mirotra.customer.core.order.viewModel.*;
import com.mirotra.stub.*;
import com.yumasoft.ypos.sushismile.customer.R;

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
    private final List<ActivityController<?>> started = new ArrayList<>();
    private OrderHolderFragment holder;
    private PosStubServer server;
    private VerifyContactFragment f;

    @After
    public void finish() {
        started.forEach(c -> c.pause().stop().destroy());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // Compose's pending frame runs, else later tests don't recompose
    }

    private <A extends android.app.Activity> A start(Class<A> type, android.content.Intent intent) {
        started.add(Robolectric.buildActivity(type, intent).setup());
        ShadowLooper.idleMainLooper();
        return type.cast(started.get(started.size() - 1).get());
    }

    private void reopen() {
        holder.showVerifyContact();
        holder.getChildFragmentManager().executePendingTransactions();
        f = (VerifyContactFragment) holder.getChildFragmentManager().findFragmentByTag("VerifyContactFragment");
    }

    /** Signed in with an unconfirmed phone; the order screen (menu) asks to verify it, as its presenter does on CONTACT_NOT_VERIFIED. */
    private void open(String phone, String... options) throws Exception {
        if (options.length > 0) AuthRoutes.options.put(phone, List.of(options));
        server = TestApp.server();
        TestApp.signIn(phone);
        contact(phone).addProperty("isConfirmed", false);
        holder = (OrderHolderFragment) start(MainActivity.class, null).getSupportFragmentManager().findFragmentByTag(MainSection.MENU.tag);
        reopen();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        TestApp.await(() -> idle() && done.getAsBoolean());
    }

    private static boolean idle() {
        Snapshot.Companion.sendApplyNotifications();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return true;
    }

    private List<String> texts() {
        root(f.getDialog().getWindow().getDecorView());
        return TestApp.texts(f.getDialog().getWindow().getDecorView());
    }

    private void awaitText(String text) throws InterruptedException {
        await(() -> f.getDialog() != null && texts().stream().anyMatch(t -> t.contains(text)));
    }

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
        return t != null && t.stream().anyMatch(s -> s.getText().equals(text)) || n.getChildren().stream().anyMatch(c -> has(c, text));
    }

    private static <T> T action(SemanticsNode n, SemanticsPropertyKey<?> key, String text) {
        for (SemanticsNode c : n.getChildren()) if (action(c, key, text) != null) return action(c, key, text);
        AccessibilityAction<?> a = (AccessibilityAction<?>) n.getConfig().getOrElseNullable((SemanticsPropertyKey<Object>) key, () -> null);
        return a != null && has(n, text) ? (T) a.getAction() : null;
    }

    /** Clicks the innermost node showing text, or types code into the field so labelled. */
    private void act(String text, String... code) {
        SemanticsNode root = root(f.getDialog().getWindow().getDecorView());
        if (code.length == 0) ((kotlin.jvm.functions.Function0<?>) action(root, SemanticsActions.INSTANCE.getOnClick(), text)).invoke();
        else ((kotlin.jvm.functions.Function1<AnnotatedString, ?>) action(root, SemanticsActions.INSTANCE.getSetText(), text)).invoke(new AnnotatedString(code[0], List.of()));
        idle();
    }

    private VerifyContactViewModel vm() {
        return new ViewModelProvider(f, new VerifyContactViewModelFactory(f)).get(VerifyContactViewModel.class);
    }

    private com.google.gson.JsonObject contact(String phone) {
        return ProfileRoutes.profile(server, phone).getAsJsonObject("defaultContact");
    }

    private boolean confirmed(String phone) {
        return contact(phone).get("isConfirmed").getAsBoolean();
    }

    private void enterCode(String phone, String code) throws InterruptedException {
        awaitText("Enter the code we sent by SMS to " + phone);
        await(() -> AuthRoutes.code(phone) != null && !vm().isSending());
        act("Code", code != null ? code : AuthRoutes.code(phone));
        act("Confirm");
    }

    @Test
    public void openingShowsLoadingThenThePhonesOptionsAndSmsConfirmsIt() throws Exception {
        open("+79160000401", "SMS", "TELEGRAM", "FLASH_CALL_THEN_SMS");
        assertEquals(Boolean.TRUE, vm().getLoadingFlagView().getValue());
        assertEquals(List.of(), texts());
        awaitText("How should we confirm +79160000401?");
        assertEquals(List.of("Confirm your phone", "How should we confirm +79160000401?", "SMS", "Telegram", "Phone call", "Close"), texts());
        act("SMS");
        enterCode("+79160000401", null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed("+79160000401"));
    }

    @Test
    public void smsWithTheOnlyOptionConfirmsTheContactAndTellsTheActivity() throws Exception {
        server = TestApp.server();
        MainActivity main = start(MainActivity.class, null);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.nav_drawer_list);
        list.getChildAt(list.getChildCount() - 1).performClick(); // sign in
        TestApp.signIn("+79160000402");
        AuthActivity auth = start(AuthActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        auth.onContactVerificationRequested(false, false, List.of(), true); // a new email was given
        ShadowLooper.idleMainLooper();
        f = (VerifyContactFragment) auth.getSupportFragmentManager().findFragmentByTag("VerifyContactFragment");
        enterCode("+79160000402", null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed("+79160000402"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void telegramAndFlashCallCloseOnceConfirmedOutside() throws Exception {
        String phone = "+79160000404";
        open(phone, "TELEGRAM", "FLASH_CALL_THEN_SMS");
        for (String method : new String[]{"Telegram", "Phone call"}) {
            awaitText(method);
            act(method);
            VerifyContactViewModel vm = vm();
            await(() -> vm.getConfirmationRequest() != null && Boolean.TRUE.equals(vm.getPollingActive().getValue()));
            String id = vm.getConfirmationRequest().getConfirmationId();
            awaitText(method.equals("Telegram") ? AuthRoutes.code(phone) : "We are calling " + phone);
            if (method.equals("Telegram")) assertEquals("https://t.me/pos_stub_bot?start=" + id, vm.getConfirmationRequest().getLink());
            AuthRoutes.confirm(id);
            await(() -> f.getDialog() == null);
            assertEquals(Boolean.FALSE, vm.getPollingActive().getValue());
            assertTrue(confirmed(phone));
            contact(phone).addProperty("isConfirmed", false);
            reopen();
        }
    }

    @Test
    public void captchaResendsWithTokenAndWrongCodeShowsInline() throws Exception {
        String phone = "+79160000405";
        AuthRoutes.captcha.add(phone);
        Application.getInstance().getConfig().setCaptchaKey("site-key");
        int sent = TestApp.server().log.size();
        open(phone);
        await(() -> AuthRoutes.code(phone) != null);
        assertEquals(2, server.log.subList(sent, server.log.size()).stream().filter("POST /account/contacts"::equals).count());
        enterCode(phone, AuthRoutes.code(phone).equals("0000") ? "1111" : "0000");
        awaitText("Wrong verification code");
        assertFalse(confirmed(phone));
        enterCode(phone, null);
        await(() -> f.getDialog() == null);
        assertTrue(confirmed(phone));
    }

    @Test
    public void tooManyRequestsShowTheErrorAndBackResetsOrCloses() throws Exception {
        String phone = "+79160000406";
        open(phone);
        await(() -> AuthRoutes.code(phone) != null && !vm().isSending());
        for (int i = 0; i < 5; i++) {
            int sent = server.log.size();
            act("Send a new code");
            if (i < 4) await(() -> !vm().isSending() && server.log.size() > sent);
        }
        await(() -> "Too many confirmation requests".equals(ShadowToast.getTextOfLatestToast()));
        vm().setForceSms(true);
        act("Back");
        awaitText("How should we confirm " + phone + "?");
        vm().setForceSms(false);
        act("SMS");
        awaitText("Enter the code we sent by SMS to " + phone);
        act("Back");
        await(() -> f.getDialog() == null);
    }
}
