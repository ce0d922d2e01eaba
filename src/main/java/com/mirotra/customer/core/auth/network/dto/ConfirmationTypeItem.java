package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One confirmation method the server offers for a phone.
 */
public class ConfirmationTypeItem implements Serializable {

    @SerializedName("type")
    public ConfirmationTypeEnum type;

    public ConfirmationTypeItem() {
    }

    public ConfirmationTypeItem(ConfirmationTypeEnum type) {
        this.type = type;
    }
}
