/*
 * Stateless singleton run when a binding deletion succeeds. Its invoke casts the emitted item to
 * PosBaseResponse, logs success and returns Unit, as a Kotlin Function1 must. The response body is
 * never read.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

final class BindingDeleteCallback extends Lambda implements Function1 {
    public static final BindingDeleteCallback INSTANCE = new BindingDeleteCallback();

    public final void onSuccess(PosBaseResponse<Object> response) {
        Logger.log("Bindings deleted successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return Unit.INSTANCE;
    }

    BindingDeleteCallback() {
        // Arity 1 is passed to Lambda because invoke takes one argument.
        super(1);
    }
}
