/*
 * Combines the profile and points responses inside loadProfile's Single.zip into one Pair of
 * profile and point value. Along the way it saves the profile to ProfileStorage.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.profile.network.dtos.PointsResponse;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileResponse;

import kotlin.Pair;

final class ProfileWithPointsZipper extends Lambda implements kotlin.jvm.functions.Function2 {
    public static final ProfileWithPointsZipper INSTANCE = new ProfileWithPointsZipper();

    public final Pair zip(ProfileResponse profileResponse,
                         PointsResponse<Integer> response) {
        ProfileDto result = profileResponse.result;
        // The profile is saved before the Pair is built, so ProfileStorage is written once here
        // and again by loadProfile's callback.
        ProfileStorage.save(result);
        // TuplesKt.to builds the Pair. A null point value passes through, and loadProfile's
        // callback turns it into 0.
        return kotlin.TuplesKt.to(result, response.result.value);
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        return zip((ProfileResponse) arg1, (PointsResponse) arg2);
    }

    ProfileWithPointsZipper() {
        super(2);
    }
}
