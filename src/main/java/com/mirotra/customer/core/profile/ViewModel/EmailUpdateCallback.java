/*
 * Success handler for an email contact update. The shared, stateless INSTANCE is given to
 * ProfileViewModel's subscription; invoke casts the item to PosBaseResponse, logs a fixed message
 * and returns Unit.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

final class EmailUpdateCallback extends Lambda implements Function1 {
    public static final EmailUpdateCallback INSTANCE = new EmailUpdateCallback();

    public final void onSuccess(PosBaseResponse response) {
        Logger.log("Email updated successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return Unit.INSTANCE;
    }

    EmailUpdateCallback() {
        super(1);
    }
}
