package com.mirotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirotra.stub.PosStubServer.PosError;
import com.mirotra.stub.PosStubServer.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The current order (load, save, move, release, check-store), menus (a store's "menu"), tenant, delivery zones and
 * times. An order keeps "customer" (phone; null while anonymous) and "status": OPEN (or none) while editable; sent
 * for payment it becomes a past order ("New", "statusChanges").
 */
final class OrderRoutes {

    private OrderRoutes() {
    }

    static void install(PosStubServer s) {
        s.on("GET", "orders/current", r -> {
            String storeId = r.param("storeId"), owner = owner(s, r);
            if (storeId == null || storeId.isEmpty()) return null;
            StoreRoutes.store(s, storeId);
            for (JsonObject o : s.orders.values()) {
                if (owner != null && owner.equals(str(o, "customer")) && storeId.equals(str(o, "storeId")) && isOpen(o)) return out(s, o);
            }
            JsonObject o = json(Map.of("orderId", UUID.randomUUID().toString(), "storeId", storeId, "orderType", "TAKE_OUT", "status", "OPEN"));
            o.addProperty("customer", owner);
            s.orders.put(str(o, "orderId"), o);
            return out(s, o);
        });
        s.on("GET", "orders/{orderId}", r -> out(s, order(s, r, false)));
        s.on("PUT", "orders", r -> save(s, r, !"false".equals(r.param("draft"))));
        s.on("POST", "orders/{orderId}/release", r -> s.orders.remove(r.param("orderId"), order(s, r, true)));
        s.on("GET", "orders/{orderId}/check-store", r -> {
            order(s, r, true);
            return !bool(StoreRoutes.store(s, r.param("storeId")), "closed");
        });
        s.on("GET", "stores/{storeId}/menu", r -> arr(StoreRoutes.store(s, r.param("storeId")), "menu"));
        s.on("GET", "stores/{storeId}/delivery-times", r -> {
            long from = System.currentTimeMillis() + StoreRoutes.store(s, r.param("storeId")).get("deliveryDuration").getAsLong();
            for (String key : new String[]{"deliveryTime", "estimatedDeliveryTime"}) {
                from = Math.max(from, r.param(key) != null ? Long.parseLong(r.param(key)) : 0);
            }
            List<Date> times = new ArrayList<>();
            for (int i = 1; i <= 8; i++) times.add(new Date((from / 900000 + i) * 900000));
            return times;
        });
        s.on("GET", "tenant", r -> tenant(s, null));
        s.on("POST", "tenant/delivery-zones", r -> {
            String tenantId = str(tenant(s, str(r.json(), "tenantId")), "tenantId");
            JsonArray results = new JsonArray();
            for (JsonObject store : s.stores.values()) {
                for (JsonElement z : tenantId.equals(str(store.getAsJsonObject("tenant"), "tenantId")) ? arr(store, "deliveryZones") : new JsonArray()) {
                    JsonObject zone = z.getAsJsonObject().deepCopy();
                    StringBuilder polygon = new StringBuilder();
                    for (JsonElement p : zone.getAsJsonArray("polygon")) {
                        polygon.append(p.getAsJsonObject().get("latitude")).append(',').append(p.getAsJsonObject().get("longitude")).append(';');
                    }
                    zone.addProperty("polygon", polygon.toString());
                    results.add(zone);
                }
            }
            return Map.of("results", results);
        });
    }

    /** Saves the whole order (new without orderId; the caller claims it), moves it to newStoreId, gives new lines an id, prices the items by the menu. */
    private static JsonObject save(PosStubServer s, Request r, boolean draft) {
        JsonObject body = r.json(), o = body.deepCopy();
        String id = str(body, "orderId"), storeId = str(body, "newStoreId");
        if (id != null) order(s, r, true);
        if (storeId == null) {
            storeId = body.has("store") ? str(body.getAsJsonObject("store"), "id") : str(body, "storeId");
        }
        JsonObject store = StoreRoutes.store(s, storeId);
        if (!draft && bool(store, "closed")) throw new PosError(10, "The store is closed");
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : arr(o, "orderItems")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("orderItemId")) item.addProperty("orderItemId", UUID.randomUUID().toString());
            for (JsonElement m : arr(store, "menu")) {
                JsonObject menuItem = m.getAsJsonObject();
                if (menuItem.get("menuItemId").equals(item.get("menuItemId")) && !bool(item, "isGift")) {
                    String amount = item.has("weight") && bool(menuItem, "weightable") ? "weight" : "quantity";
                    item.addProperty("totalPrice", menuItem.get(menuItem.has("priceWithPromo") ? "priceWithPromo" : "price")
                            .getAsBigDecimal().multiply(item.has(amount) ? item.get(amount).getAsBigDecimal() : BigDecimal.ONE));
                }
            }
            total = item.has("totalPrice") ? total.add(item.get("totalPrice").getAsBigDecimal()) : total;
        }
        o.remove("store");
        o.remove("newStoreId");
        o.addProperty("orderId", id != null ? id : UUID.randomUUID().toString());
        o.addProperty("storeId", storeId);
        o.addProperty("totalPrice", total);
        o.addProperty("customer", owner(s, r));
        o.addProperty("status", draft ? "OPEN" : "New");
        if (!draft) {
            o.add("created", json(new Date()));
            o.add("statusChanges", json(List.of(Map.of("created", o.get("created"), "status", "New"))));
        }
        s.orders.put(str(o, "orderId"), o);
        return out(s, o);
    }

    /** The order as the app reads it: with its store. */
    private static JsonObject out(PosStubServer s, JsonObject order) {
        JsonObject o = order.deepCopy(), store = s.stores.get(str(order, "storeId"));
        o.add("store", store != null ? store.deepCopy() : json(Map.of("id", str(order, "storeId"))));
        return o;
    }

    /** The caller's order of the request (a body's orderId first); with open, one still editable. */
    private static JsonObject order(PosStubServer s, Request r, boolean open) {
        String id = r.json().has("orderId") ? str(r.json(), "orderId") : r.param("orderId");
        JsonObject o = id == null ? null : s.orders.get(id);
        String customer = o == null ? null : str(o, "customer");
        if (o == null || customer != null && !customer.equals(owner(s, r))) throw new PosError(0, "Order not found");
        if (open && !isOpen(o)) throw new PosError(11, "Invalid order status");
        return o;
    }

    private static boolean isOpen(JsonObject o) {
        return str(o, "status") == null || "OPEN".equals(str(o, "status"));
    }

    /** The tenant of the stores (of the first store when id is null). */
    private static JsonObject tenant(PosStubServer s, String id) {
        for (JsonObject store : s.stores.values()) {
            JsonElement tenant = store.get("tenant");
            if (tenant != null && (id == null || id.equals(str(tenant.getAsJsonObject(), "tenantId")))) return tenant.getAsJsonObject();
        }
        throw new PosError(0, "Tenant not found");
    }

    private static <T extends JsonElement> T json(Object o) {
        return (T) PosStubServer.GSON.toJsonTree(o);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The caller's phone; null without a valid token (an anonymous cart). */
    private static String owner(PosStubServer s, Request r) {
        return r.token == null ? null : s.tokens.get(r.token);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }
}
