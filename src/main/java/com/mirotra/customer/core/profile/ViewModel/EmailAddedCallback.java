/*
 * Success handler for adding an email contact. ProfileViewModel passes the shared INSTANCE to its
 * subscription, which hands each emitted item to invoke; invoke casts it, logs and returns Unit.
 * The response content is ignored.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

//--------------- Callback Objects ---------------
final class EmailAddedCallback extends Lambda implements Function1 {
    public static final EmailAddedCallback INSTANCE = new EmailAddedCallback();

    public final void onSuccess(PosBaseResponse response) {
        Logger.log("New email contact added successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return Unit.INSTANCE;
    }

    EmailAddedCallback() {
        super(1);
    }
}
