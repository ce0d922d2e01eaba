/*
 * A WorkManager job that asks PushService for the removal request and, if a token was saved,
 * subscribes to it, logging both outcomes.
 */
package com.mirotra.customer.core.common.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;

import rx.Single;

/**
 * Removes the device's push token on the server after logout. The request is sent without
 * waiting for its answer.
 */
public class PushTokenRemoveWorker extends Worker {

    public PushTokenRemoveWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Null means no token was stored, so there is nothing to remove.
        Single<PosBaseResponse> request = Application.getAppComponent().getPushService().removePushToken();
        if (request != null) {
            request.subscribe(response -> Logger.d("PushTokenRemoveWorker", "push token removed"), Logger::logException);
        }
        // Success is reported on every path, so WorkManager does not retry this job even if the
        // request later fails.
        return Result.success();
    }
}
