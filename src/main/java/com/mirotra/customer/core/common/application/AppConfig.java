/*
 * Holds the app's settings in one mutable object, which Application builds in onCreate from the
 * base_url resource and fills with the captcha key. Every other field starts with a fixed default
 * and can be changed through its setter. Readers get the current value on each call, so a change
 * shows up the next time the setting is read.
 */
package com.mirotra.customer.core.common.application;

/**
 * The app's settings. The server's base URL comes from the string resource base_url and may be
 * changed at run time.
 */
public class AppConfig {

    /**
     * Application's interceptor reads this on every request, so setBaseUrl redirects all calls
     * from the next one without rebuilding the HTTP client.
     */
    private String baseUrl;
    private String defaultRegion = "RU";
    private String mapKitApiKey = "";
    private String captchaKey = "";
    private boolean multiCompany;
    private boolean alternativeLocationPicker;
    private boolean multiRegion;
    /**
     * This flag starts true; the other boolean flags, including googleMaps below, start false
     * until they are set.
     */
    private boolean newOrderHistory = true;

    public AppConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getDefaultRegion() {
        return defaultRegion;
    }

    public String getMapKitApiKey() {
        return mapKitApiKey;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    public boolean isMultiCompany() {
        return multiCompany;
    }

    public void setMultiCompany(boolean multiCompany) {
        this.multiCompany = multiCompany;
    }

    public boolean useAlternativeLocationPicker() {
        return alternativeLocationPicker;
    }

    public void setUseAlternativeLocationPicker(boolean alternativeLocationPicker) {
        this.alternativeLocationPicker = alternativeLocationPicker;
    }

    public boolean isMultiRegion() {
        return multiRegion;
    }

    public void setMultiRegion(boolean multiRegion) {
        this.multiRegion = multiRegion;
    }

    public boolean isNewOrderHistory() {
        return newOrderHistory;
    }

    public void setNewOrderHistory(boolean newOrderHistory) {
        this.newOrderHistory = newOrderHistory;
    }

    private boolean googleMaps;

    public boolean useGoogleMaps() {
        return googleMaps;
    }

    public void setUseGoogleMaps(boolean googleMaps) {
        this.googleMaps = googleMaps;
    }
}
