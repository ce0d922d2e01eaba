package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.profile.network.dtos.ProfileDto;

import nk.j_2;

import pointsresponse.PointsResponse;

import profileresponse.ProfileResponse;

import profilestorage.ProfileStorage;

final class ProfileWithPointsZipper extends p_2 implements zk.p_2 {
    public static final ProfileWithPointsZipper INSTANCE = new ProfileWithPointsZipper();

    /**
     * Saves the profile before pairing, even when result is null. The caller saves it again only
     * when it is non-null.
     */
    public final j_2 zip(ProfileResponse profileResponse,
                         PointsResponse<Integer> response) {
        ProfileDto result = profileResponse.result;
        ProfileStorage.save(result);
        // A null value inside the points response is passed through. The caller turns it into 0.
        return nk.p_2.a(result, (Integer) response.result.value);
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        return zip((ProfileResponse) arg1, (PointsResponse) arg2);
    }

    ProfileWithPointsZipper() {
        super(2);
    }
}
