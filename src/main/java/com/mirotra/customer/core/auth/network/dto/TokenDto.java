package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Access and refresh tokens with their expiry times (ISO-8601 strings).
 */
public class TokenDto {

    @SerializedName("token")
    public String token;
    @SerializedName("tokenExpired")
    public String tokenExpired;
    @SerializedName("refreshToken")
    public String refreshToken;
    @SerializedName("refreshTokenExpired")
    public String refreshTokenExpired;
}
