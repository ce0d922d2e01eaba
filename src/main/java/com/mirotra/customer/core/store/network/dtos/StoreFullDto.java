/*
 * Gson target for the full store record, adding store type, tenant, floor plans, accepted payment
 * types, payment processor, delivery zones and flags to StoreLessDto's id, name and address.
 * getDeliveryZones and getPaymentProcessor never return null: a missing zone list becomes an empty
 * one and a missing processor a disabled one. getPaymentSettings hands back that same processor.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.models.PaymentProcessorType;
import com.mirotra.customer.core.payment.processors.PaymentProcessor;
import com.mirotra.customer.core.payment.processors.PaymentSettings;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A store with everything an order needs: tenant, zones, payment and floor plans.
 */
public class StoreFullDto extends StoreLessDto {

    public enum StoreType {
        /**
         * Gson reads the type from the values 1 and 2; each constant carries the string resource
         * of its shown name.
         */
        @SerializedName("1") RESTAURANT(R.string.store_type_restaurant),
        @SerializedName("2") SHOP(R.string.store_type_shop);

        private final int nameRes;

        StoreType(int nameRes) {
            this.nameRes = nameRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    /**
     * Fields with initializers keep them when the JSON omits the field: RESTAURANT, empty lists
     * and the disabled processor type.
     */
    @SerializedName("type")
    public StoreType type = StoreType.RESTAURANT;
    @SerializedName("tenant")
    public TenantLessDto tenant;
    @SerializedName("showFutureMenu")
    public boolean showFutureMenu;
    @SerializedName("floorPlans")
    public List<FloorPlanDto> floorPlans = new ArrayList<>();
    @SerializedName("supportedPaymentTypes")
    public List<SupportedPaymentTypeDto> supportedPaymentTypes = new ArrayList<>();
    @SerializedName("paymentProcessorHash")
    public String paymentProcessorHash;
    @SerializedName("paymentProcessorType")
    public PaymentProcessorType paymentProcessorType = PaymentProcessorType.DISABLED_PROCESSOR;
    @SerializedName("paymentProcessor")
    public PaymentProcessor paymentProcessor;
    @SerializedName("deliveryZones")
    public List<DeliveryZoneDto> deliveryZones;
    @SerializedName("deliveryDuration")
    public long deliveryDuration;
    @SerializedName("changed")
    public boolean changed;
    @SerializedName("closed")
    public boolean closed;

    public List<DeliveryZoneDto> getDeliveryZones() {
        // A null field gives a fresh empty list on each call, so items added to it are not stored.
        return deliveryZones != null ? deliveryZones : new ArrayList<>();
    }

    public long getDeliveryDuration() {
        return deliveryDuration;
    }

    public PaymentProcessor getPaymentProcessor() {
        // Built once with its settings marked disabled and kept, so later calls return the same
        // object and changes to it persist.
        if (paymentProcessor == null) {
            paymentProcessor = new PaymentProcessor();
            paymentProcessor.settings.disabled = true;
        }
        return paymentProcessor;
    }

    public PaymentSettings getPaymentSettings() {
        return getPaymentProcessor();
    }

    public boolean isChanged() {
        return changed;
    }
}
