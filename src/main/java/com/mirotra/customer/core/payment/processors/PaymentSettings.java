/*
 * Gson target for a store's payment settings. When the settings key is absent, the initial object
 * reads as enabled with checkout off.
 */
package com.mirotra.customer.core.payment.processors;

import com.google.gson.annotations.SerializedName;

/**
 * A store's online payment settings.
 */
public class PaymentSettings {

    public static class Settings {
        @SerializedName("disabled")
        public boolean disabled;
        @SerializedName("checkoutEnabled")
        public Boolean checkoutEnabled = Boolean.FALSE;
    }

    @SerializedName("settings")
    public Settings settings = new Settings();
}
