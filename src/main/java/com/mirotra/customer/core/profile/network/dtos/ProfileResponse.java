package com.mirotra.customer.core.profile.network.dtos;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;

/**
 * Server reply carrying the profile in result.
 */
public class ProfileResponse extends PosBaseResponse<ProfileDto> {
}
