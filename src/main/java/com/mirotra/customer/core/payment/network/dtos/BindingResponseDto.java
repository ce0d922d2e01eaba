package com.mirotra.customer.core.payment.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.payment.models.PaymentInstrument;

/**
 * A card saved with the store's payment processor.
 */
public class BindingResponseDto {

    @SerializedName("bindingId")
    public String bindingId;
    @SerializedName("maskedPan")
    public String maskedPan;

    // Null for a binding without id, which can't be paid with or deleted.
    public PaymentInstrument toPaymentInstrument() {
        if (bindingId == null) {
            return null;
        }
        return new PaymentInstrument(bindingId, maskedPan);
    }
}
