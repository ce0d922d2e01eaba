/*
 * Generic reply envelope that Gson fills from the server's JSON: result holds the payload and
 * errors holds the reported errors, which Application's interceptor checks on every response.
 */
package com.mirotra.customer.core.base.network;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;

import java.util.List;

/**
 * The server's reply envelope: {"result": ..., "errors": [{"code": .., "message": ".."}]}.
 */
public class PosBaseResponse<T> {

    @SerializedName("result")
    public T result;

    @SerializedName("errors")
    public List<PosErrorContainer.PosError> errors;
}
