package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A result that is a list: {"results": [...]}.
 */
public class ListResponse<T> {
    @SerializedName("results")
    public List<T> results;
}
