package com.mirotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The stub server's endpoints for past orders, reviews, ratings, repeat, delivery tracking, item images. A past
 * order: an order with "statusChanges" and the caller as "customer"; its "driver" {name, latitude, longitude}, its
 * "reviewAnswers". A repeat adds an OPEN current order (OrderRoutes' shape). Stores hold "reviewQuestions"
 * [{questionId, text, orderTypes: [filter values]}].
 */
public final class HistoryRoutes {

    private HistoryRoutes() {
    }

    /** The courier's app reporting a new position for the order. */
    public static void moveDriver(PosStubServer s, String orderId, double latitude, double longitude) {
        synchronized (s) {
            JsonObject driver = obj(s.orders.get(orderId), "driver");
            driver.addProperty("latitude", latitude);
            driver.addProperty("longitude", longitude);
        }
    }

    static void install(PosStubServer s) {
        s.on("GET", "orders/history", r -> {
            String phone = s.customer(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : s.orders.values()) if (o.has("statusChanges") && phone.equals(str(o, "customer"))) list.add(o);
            list.sort(Comparator.comparing((JsonObject o) -> java.util.Objects.toString(str(o, "created"), "")).reversed());
            return list;
        });
        s.on("GET", "orders/{orderId}/history", r -> past(s, r, r.param("orderId")));
        s.on("GET", "orders/{orderId}/status", r -> str(past(s, r, r.param("orderId")), "status"));
        s.on("GET", "orders/{orderId}/delivery", r -> {
            JsonObject driver = obj(past(s, r, r.param("orderId")), "driver");
            JsonObject details = new JsonObject();
            details.add("name", driver.get("name"));
            if (driver.has("latitude")) {
                JsonObject coordinate = new JsonObject();
                coordinate.add("latitude", driver.get("latitude"));
                coordinate.add("longitude", driver.get("longitude"));
                obj(details, "driverLocation").add("coordinate", coordinate);
            }
            JsonObject result = new JsonObject();
            result.add("driverDetails", details);
            return result;
        });
        s.on("GET", "orders/review-questions", r -> {
            s.customer(r);
            JsonObject store = s.stores.get(r.param("storeId"));
            if (store == null) throw new PosStubServer.PosError(0, "Store not found");
            JsonArray result = new JsonArray();
            for (JsonElement q : arr(store, "reviewQuestions")) {
                JsonObject question = q.getAsJsonObject();
                JsonArray types = arr(question, "orderTypes");
                if (types.isEmpty() || types.toString().contains("\"" + r.param("orderType") + "\"")) {
                    JsonObject copy = question.deepCopy();
                    copy.remove("orderTypes");
                    result.add(copy);
                }
            }
            return result;
        });
        s.on("POST", "orders/{orderId}/review", r -> {
            JsonObject order = past(s, r, r.param("orderId"));
            JsonObject body = r.json();
            if (order.has("orderReview") && order.get("orderReview").isJsonObject()) {
                throw new PosStubServer.PosError(11, "The order has a review already");
            }
            for (JsonElement answer : arr(body, "answers")) rating(answer.getAsJsonObject());
            JsonObject review = new JsonObject();
            review.addProperty("rating", rating(body));
            review.add("comment", body.get("comment"));
            order.add("orderReview", review);
            order.add("reviewAnswers", arr(body, "answers"));
            return true;
        });
        s.on("POST", "orders/{orderId}/rating", r -> {
            JsonObject order = past(s, r, r.param("orderId"));
            int rating = rating(r.json());
            obj(order, "orderReview").addProperty("rating", rating);
            return true;
        });
        s.on("POST", "orders/repeat", r -> {
            JsonObject past = past(s, r, str(r.json(), "orderId"));
            JsonObject order = new JsonObject();
            order.addProperty("orderId", UUID.randomUUID().toString());
            order.addProperty("customer", str(past, "customer"));
            JsonObject store = obj(past, "store");
            order.addProperty("storeId", str(store, "id"));
            order.addProperty("status", "OPEN");
            order.add("orderType", past.get("orderType"));
            order.add("deliveryAddress", past.get("deliveryAddress"));
            JsonArray items = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : arr(past, "orderItems")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("orderItemId", UUID.randomUUID().toString());
                if (item.has("totalPrice")) total = total.add(item.get("totalPrice").getAsBigDecimal());
                items.add(item);
            }
            order.add("orderItems", items);
            order.addProperty("totalPrice", total);
            s.orders.put(str(order, "orderId"), order);
            JsonObject result = order.deepCopy();
            result.add("store", s.stores.getOrDefault(str(store, "id"), store).deepCopy());
            return result;
        });
        s.on("GET", "images/{imageId}", r -> {
            String id = r.param("imageId");
            if (!s.orders.values().toString().contains("\"imageId\":\"" + id + "\"")) {
                throw new PosStubServer.PosError(0, "Image not found");
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, new Color(id.hashCode()).getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new PosStubServer.PosError(0, e.getMessage());
            }
            return Base64.getEncoder().encodeToString(png.toByteArray());
        });
    }

    /** The caller's past order with this id. */
    private static JsonObject past(PosStubServer s, PosStubServer.Request r, String orderId) {
        String phone = s.customer(r);
        JsonObject order = orderId == null ? null : s.orders.get(orderId);
        if (order == null || !order.has("statusChanges") || !phone.equals(str(order, "customer"))) {
            throw new PosStubServer.PosError(0, "Order not found");
        }
        return order;
    }

    private static int rating(JsonObject o) {
        int rating = o.has("rating") ? o.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5) throw new PosStubServer.PosError(0, "Rating must be 1 to 5");
        return rating;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The object under key, added empty when missing. */
    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
