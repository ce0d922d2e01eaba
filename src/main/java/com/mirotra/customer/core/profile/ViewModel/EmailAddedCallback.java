package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.helpers.Logger;

import nk.t_2;

import zk.l_2;

//--------------- Callback Objects ---------------
final class EmailAddedCallback extends p_2 implements l_2 {
    /**
     * Shared stateless instance. Success is only logged, and the response content is ignored.
     */
    public static final EmailAddedCallback INSTANCE = new EmailAddedCallback();

    public final void onSuccess(PosBaseResponse it) {
        Logger.log("New email contact added successfully");
    }

    @Override
    public Object invoke(Object p1) {
        onSuccess((PosBaseResponse) p1);
        return t_2.a;
    }

    EmailAddedCallback() {
        super(1);
    }
}
