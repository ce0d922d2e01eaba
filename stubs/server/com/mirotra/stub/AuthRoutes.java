package com.mirotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirotra.stub.PosStubServer.PosError;

import java.time.Instant;
import java.util.*;

/** The stub server's endpoints for accounts, confirmation requests and their codes, tokens, passwords, legal texts. */
public final class AuthRoutes {
    private static final List<String> TYPES = List.of("EMAIL", "SMS", "TELEGRAM", "FLASH_CALL_THEN_SMS");
    /** Per phone: confirmation methods offered (SMS when absent), password; destinations needing a captcha; push tokens. */
    public static final Map<String, List<String>> options = new HashMap<>();
    public static final Set<String> captcha = new HashSet<>();
    public static final Map<String, String> passwords = new HashMap<>(), push = new HashMap<>();
    public static final Map<String, String> legal = new HashMap<>(Map.of("terms", "<h1>Terms of use</h1>",
            "privacy", "<p>Privacy policy</p>", "offer", "<p>Public offer</p>"));
    private static final Map<String, JsonObject> requests = new HashMap<>(), last = new HashMap<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Random random = new Random();
    private static PosStubServer server;

    /** The code of the last confirmation request sent to this phone or email (what the SMS, email or bot tells). */
    public static String code(String destination) {
        synchronized (server) {
            return last.containsKey(destination) ? str(last.get(destination), "code") : null;
        }
    }

    /** The outside confirmation (Telegram bot, answered flash call): the request and its contact become confirmed. */
    public static Object confirm(String id) {
        synchronized (server) {
            JsonObject r = request(id);
            r.addProperty("confirmed", true);
            if (r.has("owner")) {
                ProfileRoutes.confirm(ProfileRoutes.profile(server, str(r, "owner")), contact(str(r, "owner"), str(r, "dest")));
            }
            return null;
        }
    }

    static void install(PosStubServer s) {
        server = s;
        s.on("POST", "account/customer", r -> {
            String phone = str(r.json(), "phone");
            JsonObject c = s.customers.getOrDefault(phone, new JsonObject());
            return obj("phone", phone, "name", str(c, "firstName"), "hasPassword", passwords.containsKey(phone),
                    "isEmailAvailable", email(phone) != null, "confirmationTypes", types(phone));
        });
        s.on("GET", "account/confirmation/options", r -> obj("options", types(r.param("phone"))));
        s.on("POST", "account/confirmation", r -> {
            JsonObject b = r.json();
            String phone = str(b, "phone"), type = str(b, "confirmationType"), dest = "EMAIL".equals(type) ? email(phone) : phone;
            check(dest != null, 0, "No email for " + phone);
            return send(str(b, "requestId"), dest, type, str(b, "captchaToken"), null);
        });
        s.on("GET", "account/confirmation/{id}/status", r -> obj("value", request(r.param("id")).has("confirmed")));
        s.on("POST", "account/contacts", r -> {
            String phone = s.customer(r);
            JsonObject b = r.json(), c = b.has("contact") && b.get("contact").isJsonObject() ? b.getAsJsonObject("contact") : new JsonObject();
            String value = str(c, "contactValue");
            check(value != null, 0, "Contact is empty");
            contact(phone, value);
            return send(UUID.randomUUID().toString(), value, str(b, "confirmationType"), str(b, "captchaToken"), phone);
        });
        s.on("POST", "account/login", r -> tokens(checkCode(r.json())));
        s.on("POST", "account/login/password", r -> {
            String phone = str(r.json(), "phone");
            check(passwords.containsKey(phone) && passwords.get(phone).equals(str(r.json(), "password")), 3, "Wrong phone or password");
            return tokens(phone);
        });
        s.on("POST", "account/password/reset", r -> {
            String password = str(r.json(), "password");
            check(password != null && password.length() >= 6, 0, "The password must have at least 6 characters");
            String phone = checkCode(r.json());
            passwords.put(phone, password);
            return tokens(phone);
        });
        s.on("POST", "account/token/refresh", r -> {
            String rt = str(r.json(), "refreshToken"), phone = rt != null && rt.startsWith("refresh-") ? s.tokens.remove(rt.substring(8)) : null;
            check(phone != null, 2, "Invalid refresh token");
            return tokens(phone);
        });
        s.on("POST", "account/logout", r -> { s.tokens.remove(r.token); return null; });
        s.on("POST", "push/token", r -> { push.put(str(r.json(), "token"), s.customer(r)); return null; });
        s.on("DELETE", "push/token", r -> { push.remove(str(r.json(), "token")); return null; });
        s.on("POST", "stub/confirm/{id}", r -> confirm(r.param("id")));
        s.on("GET", "legal/{type}", r -> {
            check(legal.containsKey(r.param("type")), 0, "No document " + r.param("type"));
            return legal.get(r.param("type"));
        });
    }

    private static JsonObject request(String id) {
        check(requests.containsKey(id), 0, "No confirmation request " + id);
        return requests.get(id);
    }

    /** A resend (same id) keeps the code. */
    private static JsonObject send(String id, String dest, String type, String captchaToken, String owner) {
        check(!captcha.contains(dest) || captchaToken != null && !captchaToken.isEmpty(), 8, "Captcha required");
        check(failures.merge("sent " + dest, 1, Integer::sum) <= 5, 7, "Too many confirmation requests"); // per destination
        type = type == null ? "SMS" : type;
        JsonObject req = requests.get(id);
        if (req == null || !dest.equals(str(req, "dest"))) {
            requests.put(id, req = obj("dest", dest, "code", String.format("%04d", random.nextInt(10000)), "owner", owner));
        }
        last.put(dest, req);
        boolean telegram = type.equals("TELEGRAM");
        return obj("id", id, "method", TYPES.indexOf(type) + 1, "destination", dest, "codeLength", 4, "timeToNextConfirmationMs", 60000,
                "isAvailableToCheckoutIfRequestConfirmed", true, "link", telegram ? "https://t.me/pos_stub_bot?start=" + id : null,
                "code", telegram ? str(req, "code") : null);
    }

    /** The phone, if the code matches its last request (or that was confirmed); 3 wrong codes block it. */
    private static String checkCode(JsonObject body) {
        String phone = str(body, "phone");
        JsonObject req = last.get(phone);
        check(failures.getOrDefault(phone, 0) < 3, 5, "Too many attempts for this phone");
        if (req == null || !req.has("confirmed") && !str(req, "code").equals(str(body, "code"))) {
            failures.merge(phone, 1, Integer::sum);
            throw new PosError(4, "Wrong verification code");
        }
        failures.remove(phone);
        last.remove(phone);
        contact(phone, phone).addProperty("isConfirmed", true);
        return phone;
    }

    private static JsonObject tokens(String phone) {
        String token = server.issueToken(phone);
        return obj("token", token, "tokenExpired", Instant.now().plusSeconds(3600).toString(), "refreshToken", "refresh-" + token,
                "refreshTokenExpired", Instant.now().plusSeconds(30 * 86400).toString());
    }

    private static JsonArray types(String phone) {
        JsonArray a = new JsonArray();
        options.getOrDefault(phone, List.of("SMS")).forEach(t -> a.add(obj("type", t)));
        return a;
    }

    private static String email(String phone) {
        JsonObject c = server.customers.get(phone);
        for (JsonElement e : c != null && c.has("contacts") ? c.getAsJsonArray("contacts") : new JsonArray()) {
            if ("EMAIL".equals(str(e.getAsJsonObject(), "contactType"))) {
                return str(e.getAsJsonObject(), "contactValue");
            }
        }
        return null;
    }

    /** The customer's contact with this value, added unconfirmed when missing (the profile too). */
    private static JsonObject contact(String phone, String value) {
        JsonObject p = ProfileRoutes.profile(server, phone);
        String type = value.contains("@") ? "EMAIL" : "PHONE";
        JsonObject c = ProfileRoutes.find(p, type, value);
        if (c == null) {
            p.getAsJsonArray("contacts").add(c = ProfileRoutes.contact(type, value, false));
        }
        return c;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], PosStubServer.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new PosError(code, message);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
