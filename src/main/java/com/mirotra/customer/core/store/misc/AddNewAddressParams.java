package com.mirotra.customer.core.store.misc;

import com.mirotra.customer.core.store.network.dtos.DeliveryZoneDto;

import java.io.Serializable;
import java.util.List;

/**
 * What the add-address screen needs: the store's country and the zones the address must lie in.
 */
public class AddNewAddressParams implements Serializable {
    public String countryCode;
    public List<DeliveryZoneDto> deliveryZones;
}
