package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A confirmation request created by the server. confirmationId and confirmationStatus are the
 * same fields as id and method.
 */
public class ConfirmationRequestDto {

    @SerializedName("id")
    public String id;
    /** Server method/status code, mapped through ConfirmationStatus.fromValue. */
    @SerializedName("method")
    public int method;
    @SerializedName("destination")
    public String destination;
    @SerializedName("codeLength")
    public int codeLength;
    @SerializedName("timeToNextConfirmationMs")
    public long timeToNextConfirmationMs;
    @SerializedName("isAvailableToCheckoutIfRequestConfirmed")
    public boolean isAvailableToCheckoutIfRequestConfirmed;
    /** Link or message to open for a Telegram confirmation. */
    @SerializedName("link")
    public String link;
    /** Code to send in a Telegram confirmation. */
    @SerializedName("code")
    public String code;

    public String getConfirmationId() {
        return id;
    }

    public int getConfirmationStatus() {
        return method;
    }
}
