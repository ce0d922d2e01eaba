/*
 * A started service that runs one token removal per start command. It stops itself for that start
 * id once the request succeeds, fails, or turns out not to be needed.
 */
package com.mirotra.customer.core.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;

import rx.Single;

/**
 * Before Android O: removes the device's push token on the server after logout, then stops.
 */
public class PushTokenRemoveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null means no token was saved, so there is nothing to send.
        Single<PosBaseResponse> request = Application.getAppComponent().getPushService().removePushToken();
        if (request == null) {
            stopSelf(startId);
        } else {
            // stopSelf(startId) stops the service only if no newer start arrived in the meantime,
            // so overlapping starts each finish their own request.
            request.subscribe(response -> stopSelf(startId), error -> {
                Logger.logException(error);
                stopSelf(startId);
            });
        }
        // Not sticky: if the process is killed, the system does not restart the service to try
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
