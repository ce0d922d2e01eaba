/*
 * The card list sits one level below result, so callers read response.result.results. Gson leaves
 * results null when the key is absent.
 */
package com.mirotra.customer.core.payment.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.payment.network.dtos.BindingResponseDto;

import java.util.List;

/**
 * The user's saved cards for one store: {"result": {"results": [...]}}.
 */
public class GetPaymentProcessorBindingsResponse extends PosBaseResponse<GetPaymentProcessorBindingsResponse.Inner> {

    public static class Inner {
        @SerializedName("results")
        public List<BindingResponseDto> results;
    }
}
