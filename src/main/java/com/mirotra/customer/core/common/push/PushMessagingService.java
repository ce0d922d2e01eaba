package com.mirotra.customer.core.common.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;

/**
 * The app's Firebase messaging service: an order-status message (data "orderId", "status") goes to
 * the screens watching that order.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Gson gson = new Gson();
        PushRegistry.getInstance().dispatch(gson.fromJson(gson.toJsonTree(message.getData()), OrderStatusChangedPayload.class));
    }
}
