package authmodel;

import token.TokenDto;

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
