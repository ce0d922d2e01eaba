/*
 * Gson target for one floor plan; tables starts empty, so it is not null when the JSON leaves it
 * out.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.dtos.TableDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A floor plan of a store and its tables.
 */
public class FloorPlanDto {
    @SerializedName("floorPlanId")
    public String floorPlanId;
    @SerializedName("name")
    public String name;
    @SerializedName("tables")
    public List<TableDto> tables = new ArrayList<>();
}
