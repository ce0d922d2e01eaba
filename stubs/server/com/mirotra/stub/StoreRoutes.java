package com.mirotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stub server's endpoints for regions and stores; a store's "region" ({id, name}) makes the regions list. */
public final class StoreRoutes {

    private StoreRoutes() {
    }

    static void install(PosStubServer server) {
        addStore(server, "store-1", "Sushi Smile Tverskaya", "msk", "Moscow", "Tverskaya", "7", 55.7601, 37.6186);
        addStore(server, "store-2", "Sushi Smile Arbat", "msk", "Moscow", "Arbat", "12", 55.7494, 37.5912);
        addStore(server, "store-3", "Sushi Smile Nevsky", "spb", "Saint Petersburg", "Nevsky", "28", 59.9343, 30.3351);
        server.on("GET", "regions", r -> {
            Map<String, JsonElement> regions = new LinkedHashMap<>();
            for (JsonObject store : server.stores.values()) {
                if (store.has("region")) {
                    regions.putIfAbsent(store.getAsJsonObject("region").get("id").getAsString(), store.get("region"));
                }
            }
            return regions.values();
        });
        server.on("GET", "stores/{storeId}", r -> store(server, r.param("storeId")).deepCopy());
        server.on("GET", "stores", r -> {
            List<JsonObject> all = new ArrayList<>(server.stores.values());
            JsonObject tracked = r.param("storeId") == null ? null : server.stores.get(r.param("storeId"));
            if (tracked != null) {
                all.remove(tracked);
                all.add(0, tracked);
            }
            int offset = number(r.param("offset"), 0);
            int end = Math.min(all.size(), offset + number(r.param("limit"), all.size()));
            JsonArray results = new JsonArray();
            for (JsonObject store : all.subList(Math.min(offset, end), end)) {
                JsonObject less = new JsonObject();
                for (String key : new String[]{"id", "name", "address"}) {
                    less.add(key, store.get(key).deepCopy());
                }
                results.add(less);
            }
            JsonObject page = new JsonObject();
            page.add("results", results);
            return page;
        });
    }

    /** The store with this id; an error (code 0) when the server has none. */
    public static JsonObject store(PosStubServer server, String id) {
        JsonObject store = id == null ? null : server.stores.get(id);
        if (store == null) {
            throw new PosStubServer.PosError(0, "Store " + id + " not found");
        }
        return store;
    }

    /** Adds a restaurant (cash and card, no online payment, one table, a delivery zone around it, a small menu) in the region. */
    public static JsonObject addStore(PosStubServer server, String id, String name, String regionId, String regionName,
                                      String street, String house, double lat, double lng) {
        String zone = String.format(java.util.Locale.US, "[{'latitude':%f,'longitude':%f},{'latitude':%f,'longitude':%f},"
                + "{'latitude':%f,'longitude':%f},{'latitude':%f,'longitude':%f}]",
                lat - .05, lng - .08, lat - .05, lng + .08, lat + .05, lng + .08, lat + .05, lng - .08);
        JsonObject store = JsonParser.parseString(("{'id':'" + id + "','name':'" + name + "','type':'1',"
                + "'address':{'id':'a-" + id + "','countryCode':'RU','city':'" + regionName + "','street':'" + street
                + "','house':'" + house + "','latitude':" + lat + ",'longitude':" + lng + "},"
                + "'tenant':{'tenantId':'tenant-1','name':'Sushi Smile','bitSettings':0,'currency':'RUB'},"
                + "'showFutureMenu':false,'closed':false,'changed':false,'deliveryDuration':3600000,"
                + "'deliveryZones':[{'id':'zone-" + id + "','name':'" + street + "','polygon':" + zone + "}],"
                + "'menu':[{'menuItemId':'roll','name':'Roll','price':5},{'menuItemId':'soup','name':'Soup','price':7}],"
                + "'floorPlans':[{'floorPlanId':'hall-" + id + "','name':'Hall','tables':[{'tableId':'t1-" + id + "','name':'1'}]}],"
                + "'supportedPaymentTypes':[{'paymentType':'CASH','isEnabled':true},{'paymentType':'CARD','isEnabled':true}],"
                + "'paymentProcessorHash':null,'paymentProcessorType':'DISABLED_PROCESSOR',"
                + "'paymentProcessor':{'settings':{'disabled':true,'checkoutEnabled':false}},"
                + "'region':{'id':'" + regionId + "','name':'" + regionName + "'}}").replace('\'', '"')).getAsJsonObject();
        server.stores.put(id, store);
        return store;
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }
}
