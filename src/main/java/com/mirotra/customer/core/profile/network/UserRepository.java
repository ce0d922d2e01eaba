package com.mirotra.customer.core.profile.network;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;

import rx.Single;

/**
 * The signed-in user's profile for the order screens.
 */
public class UserRepository {

    // With force the profile comes from the server, otherwise the stored copy is used when there is one.
    public Single<ProfileDto> loadProfile(boolean force) {
        return Application.getInstance().getProfileNetworkService().getProfile(force);
    }
}
