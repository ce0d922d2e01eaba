/*
 * A Gson-mapped item with an id, an amount, a name and a type, which picks a label to show and
 * offers two kinds of equality. displayName falls back to string resources when the name is empty
 * or the type is missing. equals and hashCode use itemId and type, while isSameItem also compares
 * the amount.
 */
package com.mirotra.customer.core.order.network.dtos;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;

public class ServiceItemDto {

    @SerializedName("itemId")
    public String itemId;
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public ServiceItemType type;

    /**
     * A DELIVERY item always shows its resource label and ignores name. Other types, and a missing
     * type, show name unless it is null or empty; then they fall back to the type's label or to
     * the unknown-type string. Example: PROMO_ITEM with name "" yields the promo-item resource
     * string.
     */
    public String displayName(Context context) {
        if (type == null) {
            return TextUtils.isEmpty(name) ? context.getString(R.string.service_type_unknown) : name;
        } else if (type == ServiceItemType.DELIVERY) {
            return context.getString(type.nameRes);
        } else {
            return TextUtils.isEmpty(name) ? context.getString(type.nameRes) : name;
        }
    }

    // Like equals, but the amount has to match as well
    public boolean isSameItem(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceItemDto that = (ServiceItemDto) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        // BigDecimal.equals is scale-sensitive, so amounts 1.0 and 1.00 count as different items
        // here.
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;

        return type == that.type;
    }


    /**
     * The amount is left out, so two entries that differ only in price are equal; hashCode hashes
     * the same two fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceItemDto that = (ServiceItemDto) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = itemId != null ? itemId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public enum ServiceItemType {
        /**
         * Gson maps the JSON values "1" and "2" to these constants; an unmatched value leaves type
         * null, which displayName handles.
         */
        @SerializedName("1") DELIVERY(R.string.service_type_delivery),
        @SerializedName("2") PROMO_ITEM(R.string.service_type_promoItem);

        /**
         * String resource id that displayName shows as the label.
         */
        public final int nameRes;

        ServiceItemType(int nameRes) {
            this.nameRes = nameRes;
        }
    }

}
