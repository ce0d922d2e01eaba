package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirmation methods available for a phone.
 */
public class ConfirmationOptionsDto {

    @SerializedName("options")
    public List<ConfirmationTypeItem> options = new ArrayList<>();
}
