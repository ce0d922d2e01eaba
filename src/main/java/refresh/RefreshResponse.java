package refresh;

import com.mirotra.customer.core.base.network.PosBaseResponse;

import token.TokenDto;

/**
 * Server reply to a token refresh: the new tokens in result.
 */
public class RefreshResponse extends PosBaseResponse<TokenDto> {
}
