package com.mirotra.customer.core.auth.network.dto;

import com.mirotra.customer.core.base.network.PosBaseResponse;

/**
 * Server reply to a token refresh: the new tokens in result.
 */
public class RefreshResponse extends PosBaseResponse<TokenDto> {
}
