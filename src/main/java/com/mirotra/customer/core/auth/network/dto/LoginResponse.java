package com.mirotra.customer.core.auth.network.dto;

import com.mirotra.customer.core.base.network.PosBaseResponse;

/**
 * Server reply to a login: the tokens of the account in result.
 */
public class LoginResponse extends PosBaseResponse<TokenDto> {
}
