package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server knows about the customer behind a phone number.
 */
public class CustomerInfoDto implements Serializable {

    @SerializedName("phone")
    public String phone;
    @SerializedName("name")
    public String name;
    /** True when the customer exists and can log in with a password. */
    @SerializedName("hasPassword")
    public boolean hasPassword;
    @SerializedName("isEmailAvailable")
    public boolean isEmailAvailable;
    @SerializedName("confirmationTypes")
    public List<ConfirmationTypeItem> confirmationTypes = new ArrayList<>();
}
