/*
 * Gson fills this table record's id and display name from the JSON fields tableId and name.
 */
package com.mirotra.customer.core.common.network.dtos;

import com.google.gson.annotations.SerializedName;

public class TableDto {
    @SerializedName("tableId")
    public String tableId;
    @SerializedName("name")
    public String name;
}
