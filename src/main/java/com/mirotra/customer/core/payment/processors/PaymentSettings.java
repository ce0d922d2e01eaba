package com.mirotra.customer.core.payment.processors;

import com.google.gson.annotations.SerializedName;

/**
 * A store's online payment settings.
 */
public class PaymentSettings {

    public static class Settings {
        /** Online payment is switched off. */
        @SerializedName("disabled")
        public boolean disabled;
        /** Checkout (paying an existing order) is possible. */
        @SerializedName("checkoutEnabled")
        public Boolean checkoutEnabled = Boolean.FALSE;
    }

    @SerializedName("settings")
    public Settings settings = new Settings();
}
