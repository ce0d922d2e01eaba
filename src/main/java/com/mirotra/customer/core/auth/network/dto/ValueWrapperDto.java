package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A single value in the server's result, e.g. {"value": true}.
 */
public class ValueWrapperDto<T> {

    @SerializedName("value")
    public T value;
}
