package com.mirotra.customer.core.auth.models;

import com.mirotra.customer.core.auth.network.dto.TokenDto;

/**
 * The result of a finished login, kept with the account.
 */
public class AuthInfo {

    private final TokenDto tokens;

    public AuthInfo(TokenDto tokens) {
        this.tokens = tokens;
    }

    public TokenDto getTokens() {
        return tokens;
    }
}
