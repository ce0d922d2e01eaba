package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A product image, loaded by its id.
 */
public class ImageDto {
    @SerializedName("imageId")
    public String imageId = "";
}
