package authresponse;

import com.mirotra.customer.core.base.network.PosBaseResponse;

import token.TokenDto;

/**
 * Server reply to a login: the tokens of the account in result.
 */
public class LoginResponse extends PosBaseResponse<TokenDto> {
}
