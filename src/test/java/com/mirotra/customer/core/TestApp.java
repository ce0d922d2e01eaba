package com.mirotra.customer.core;

import android.accounts.Account;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.network.dto.TokenDto;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.stub.PosStubServer;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/** Shared by the tests and the start command: the stub server, and what a screen shows. */
public final class TestApp {

    private static PosStubServer server;

    private TestApp() {
    }

    /** Starts the stub server once and points the app's config at it. */
    public static PosStubServer server() throws IOException {
        if (server == null) {
            server = PosStubServer.start();
        }
        Application.getInstance().getConfig().setBaseUrl(server.baseUrl());
        return server;
    }

    /** Signs the customer with this phone in, as a finished sign-in would: an account holding the server's tokens. */
    public static void signIn(String phone) throws IOException {
        TokenDto tokens = new TokenDto();
        tokens.token = server().issueToken(phone);
        tokens.refreshToken = "refresh-" + tokens.token;
        Application app = Application.getInstance();
        PosAccount.addAccount(new Account(phone, app.getPackageName()), tokens, app);
    }

    /** The texts of the shown text views and Compose nodes under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewRootForTest) {
            collect(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            for (AnnotatedString part : text) {
                texts.add(part.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }

    /** The id of the first confirmation request the app polled since the stub's log had at entries, or null. */
    public static String polled(int at) {
        synchronized (server.log) {
            for (String r : server.log.subList(at, server.log.size())) if (r.endsWith("/status")) return r.split("/")[3];
        }
        return null;
    }

    /** Idles the main looper (where the stub's replies arrive) until done holds; fails after 10 s. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
        }
    }
}
