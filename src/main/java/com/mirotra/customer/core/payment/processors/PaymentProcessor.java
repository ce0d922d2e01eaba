/*
 * Adds card handling to the payment settings it inherits. getInstruments returns the customer's
 * saved cards at a store as PaymentInstruments. When settings.disabled is set, it returns an empty
 * list without any request. removeInstrument deletes a card by its id. Both make a new BindingsApi
 * on each call.
 */
package com.mirotra.customer.core.payment.processors;

import com.mirotra.customer.core.auth.network.BindingsApi;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.network.dtos.BindingResponseDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.util.ArrayList;
import java.util.List;

import rx.Single;

/**
 * A store's online payment processor: its settings and the customer's saved cards there.
 */
public class PaymentProcessor extends PaymentSettings {

    public Single<List<PaymentInstrument>> getInstruments(StoreFullDto store) {
        if (settings.disabled) {
            return Single.just(new ArrayList<>());
        }
        return new BindingsApi().getBindingsRequest(store.id).map(response -> {
            List<PaymentInstrument> instruments = new ArrayList<>();
            // A null response, result or results yields an empty list rather than an error.
            if (response != null && response.result != null && response.result.results != null) {
                for (BindingResponseDto binding : response.result.results) {
                    PaymentInstrument instrument = binding.toPaymentInstrument();
                    // Bindings without an id come back as null and are dropped.
                    if (instrument != null) {
                        // Replaces the web processor set by the constructor with the store's own
                        // processor type.
                        instrument.processorType = store.paymentProcessorType;
                        instruments.add(instrument);
                    }
                }
            }
            return instruments;
        });
    }

    public Single<PosBaseResponse<Object>> removeInstrument(PaymentInstrument instrument, String storeId, String processorHash) {
        return new BindingsApi().deleteBindingRequest(instrument.getId(), storeId, processorHash);
    }
}
