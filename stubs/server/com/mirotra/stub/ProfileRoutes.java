package com.mirotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stub server's endpoints for profiles, contacts, points, card status and card bindings. */
public final class ProfileRoutes {
    static final String NO_CONTACT = "Contact with this value does not exist";

    private ProfileRoutes() {
    }

    /** The customer's profile (ProfileDto shape), created or completed (phone as the confirmed login contact) where missing. */
    public static JsonObject profile(PosStubServer server, String phone) {
        JsonObject o = server.customers.computeIfAbsent(phone, p -> new JsonObject());
        if (!o.has("phone")) o.addProperty("phone", phone);
        if (!o.has("contacts")) o.add("contacts", new JsonArray());
        JsonObject c = find(o, "PHONE", phone);
        if (c == null) {
            o.getAsJsonArray("contacts").add(c = contact("PHONE", phone, true));
            c.addProperty("isConfirmed", true);
        }
        if (!o.has("defaultContact")) o.add("defaultContact", c);
        if (!o.has("isDeviceVerified")) o.add("isDeviceVerified", c.get("isConfirmed"));
        if (!o.has("addresses")) o.add("addresses", new JsonArray());
        return o;
    }

    /** The customer's loyalty points per tenant id ("" = default tenant): tenantId -> value. */
    public static JsonObject points(PosStubServer server, String phone) {
        return child(profile(server, phone), "points");
    }

    /** The customer's saved cards at the store: [{bindingId, maskedPan}], mutable. */
    public static JsonArray bindings(PosStubServer server, String phone, String storeId) {
        JsonObject all = child(profile(server, phone), "bindings");
        if (!all.has(storeId)) all.add(storeId, new JsonArray());
        return all.getAsJsonArray(storeId);
    }

    /** The confirmation code last sent to the customer's contact, or null. */
    public static String code(PosStubServer server, String phone, String value) {
        JsonElement c = child(profile(server, phone), "codes").get(value);
        return c == null ? null : c.getAsString();
    }

    /** The contact becomes confirmed; confirming the default contact verifies the device too. */
    static void confirm(JsonObject p, JsonObject c) {
        c.addProperty("isConfirmed", true);
        JsonObject d = p.getAsJsonObject("defaultContact");
        if (d != null && str(c, "contactValue").equals(str(d, "contactValue"))) {
            d.addProperty("isConfirmed", true);
            p.addProperty("isDeviceVerified", true);
        }
    }

    static JsonObject child(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonObject());
        return o.getAsJsonObject(name);
    }

    static JsonObject contact(String type, String value, boolean loginUse) {
        JsonObject c = new JsonObject();
        c.addProperty("contactType", type);
        c.addProperty("contactValue", value);
        c.addProperty("loginUse", loginUse);
        c.addProperty("isConfirmed", false);
        return c;
    }

    static JsonObject find(JsonObject p, String type, String value) {
        for (JsonElement e : p.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (type != null && type.equals(str(c, "contactType")) && value != null && value.equals(str(c, "contactValue"))) return c;
        }
        return null;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // The profile as the app sees it: without the stub's own bookkeeping.
    static JsonObject dto(JsonObject p) {
        JsonObject o = p.deepCopy();
        for (String k : new String[]{"points", "bindings", "codes", "sent"}) o.remove(k);
        return o;
    }

    static JsonObject add(PosStubServer server, String phone, JsonObject body) {
        JsonObject p = profile(server, phone);
        String type = str(body, "contactType"), value = str(body, "contactValue");
        if (type == null || blank(value)) throw new PosStubServer.PosError(0, "Contact value is empty");
        JsonObject c = find(p, type, value);
        if (c == null) {
            p.getAsJsonArray("contacts").add(c = contact(type, value, false));
            newCode(p, value);
        }
        return c;
    }

    static void newCode(JsonObject p, String value) {
        child(p, "codes").addProperty(value, String.format("%04d", new java.util.Random().nextInt(10000)));
    }

    static void install(PosStubServer server) {
        server.on("GET", "profile", r -> dto(profile(server, server.customer(r))));
        server.on("PUT", "profile", r -> {
            String phone = server.customer(r);
            JsonObject p = profile(server, phone), body = r.json();
            for (String f : new String[]{"firstName", "lastName", "birthDate"}) p.add(f, body.get(f));
            for (JsonElement e : body.has("contacts") ? body.getAsJsonArray("contacts") : new JsonArray())
                if ("EMAIL".equals(str(e.getAsJsonObject(), "contactType")) && !blank(str(e.getAsJsonObject(), "contactValue"))) add(server, phone, e.getAsJsonObject());
            return dto(p);
        });
        server.on("GET", "profile/points", r -> {
            String tenant = r.param("tenantId");
            JsonObject result = new JsonObject();
            result.add("value", points(server, server.customer(r)).get(tenant == null ? "" : tenant));
            return result;
        });
        server.on("POST", "profile/contacts", r -> add(server, server.customer(r), r.json()));
        server.on("PUT", "profile/contacts", r -> {
            JsonObject body = r.json(), c = find(profile(server, server.customer(r)), str(body, "contactType"), r.param("oldValue"));
            if (c == null) throw new PosStubServer.PosError(0, NO_CONTACT);
            c.add("contactValue", body.get("contactValue"));
            c.addProperty("isConfirmed", false);
            return c;
        });
        server.on("POST", "profile/contacts/code", r -> {
            String phone = server.customer(r);
            JsonObject body = r.json(), p = profile(server, phone), sent = child(p, "sent");
            String value = str(body, "contactValue");
            if (find(p, str(body, "contactType"), value) == null) throw new PosStubServer.PosError(0, NO_CONTACT);
            int n = sent.has(value) ? sent.get(value).getAsInt() : 0;
            if (n >= 2 && str(body, "captchaResponse") == null) throw new PosStubServer.PosError(8, "Captcha required");
            sent.addProperty(value, n + 1);
            newCode(p, value);
            return true;
        });
        server.on("POST", "profile/contacts/confirmation", r -> {
            String phone = server.customer(r);
            JsonObject body = r.json(), p = profile(server, phone);
            String value = str(body, "contactValue");
            JsonObject c = find(p, str(body, "contactType"), value);
            if (c == null) throw new PosStubServer.PosError(0, NO_CONTACT);
            String code = code(server, phone, value);
            if (str(body, "code") == null || !str(body, "code").equals(code) && !str(body, "code").equals(AuthRoutes.code(value))) throw new PosStubServer.PosError(4, "Wrong verification code");
            child(p, "codes").remove(value);
            confirm(p, c);
            return true;
        });
        server.on("GET", "profile/card", r -> {
            for (java.util.Map.Entry<String, JsonElement> e : child(profile(server, server.customer(r)), "bindings").entrySet())
                if (e.getValue().getAsJsonArray().size() > 0) return true;
            return false;
        });
        server.on("GET", "payment/bindings", r -> {
            JsonObject result = new JsonObject();
            result.add("results", bindings(server, server.customer(r), r.param("storeId")));
            return result;
        });
        server.on("DELETE", "payment/bindings/{bindingId}", r -> {
            JsonArray list = bindings(server, server.customer(r), r.param("storeId"));
            for (int i = 0; i < list.size(); i++)
                if (r.param("bindingId").equals(str(list.get(i).getAsJsonObject(), "bindingId"))) return list.remove(i);
            throw new PosStubServer.PosError(0, "Binding not found");
        });
    }
}
