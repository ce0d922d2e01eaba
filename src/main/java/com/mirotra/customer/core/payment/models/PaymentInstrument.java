/*
 * Gson maps the four fields by their serialized names. The two-argument constructor makes a
 * saved-card instrument, fixed to MOBILE with the web payment processor. create builds one for a
 * payment type and keeps the given processor only for MOBILE. toString gives the row text in the
 * instrument list.
 */
package com.mirotra.customer.core.payment.models;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.models.PaymentProcessorType;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

/**
 * How an order is paid: a payment type, and for online payment the processor and maybe a saved
 * card (id = binding id, alias = masked card number).
 */
public class PaymentInstrument {
    @SerializedName("id")
    public String id;
    @SerializedName("paymentType")
    public OrderDto.PaymentType paymentType;
    @SerializedName("processorType")
    public PaymentProcessorType processorType;
    @SerializedName("alias")
    public String alias;

    public PaymentInstrument() {
    }

    public PaymentInstrument(String id, String alias) {
        this.id = id;
        this.alias = alias;
        this.paymentType = OrderDto.PaymentType.MOBILE;
        this.processorType = PaymentProcessorType.WEB_PAYMENT_PROCESSOR;
    }

    public static PaymentInstrument create(OrderDto.PaymentType paymentType, PaymentProcessorType processorType) {
        PaymentInstrument instrument = new PaymentInstrument();
        instrument.paymentType = paymentType;
        // Any type other than MOBILE gets DISABLED_PROCESSOR, whatever processor was passed.
        instrument.processorType = paymentType == OrderDto.PaymentType.MOBILE ? processorType : PaymentProcessorType.DISABLED_PROCESSOR;
        return instrument;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Cards show their alias, and other instruments show the payment type's enum name. An
        // instrument with neither shows an empty string.
        if (alias != null) {
            return alias;
        }
        return paymentType != null ? paymentType.name() : "";
    }
}
