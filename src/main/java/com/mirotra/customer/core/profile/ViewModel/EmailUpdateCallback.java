package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import nk.t_2;

import zk.l_2;

/**
 * Shared stateless instance. It only logs; a failed update goes to the view model's error handler.
 */
final class EmailUpdateCallback extends p_2 implements l_2 {
    public static final EmailUpdateCallback INSTANCE = new EmailUpdateCallback();

    public final void onSuccess(PosBaseResponse it) {
        Logger.log("Email updated successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return t_2.a;
    }

    EmailUpdateCallback() {
        super(1);
    }
}
