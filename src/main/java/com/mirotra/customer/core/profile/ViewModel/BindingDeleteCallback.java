package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import nk.t_2;

import zk.l_2;

/**
 * Shared stateless instance. The response body is never read; success is only logged.
 */
final class BindingDeleteCallback extends p_2 implements l_2 {
    public static final BindingDeleteCallback INSTANCE = new BindingDeleteCallback();

    public final void onSuccess(PosBaseResponse<Object> response) {
        Logger.log("Bindings deleted successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return t_2.a;
    }

    BindingDeleteCallback() {
        super(1);
    }
}
