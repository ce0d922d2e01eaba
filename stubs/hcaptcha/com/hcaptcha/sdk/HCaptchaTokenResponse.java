/*
 * Stand-in for the hCaptcha service (hCaptcha Android SDK): the token of a solved captcha.
 */
package com.hcaptcha.sdk;

public final class HCaptchaTokenResponse {

    private final String tokenResult;

    public HCaptchaTokenResponse(String tokenResult) {
        this.tokenResult = tokenResult;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
