/*
 * Hands each profile call to the ProfileNetworkService held by the application object and returns
 * its stream unchanged. It adds no caching, mapping or scheduling of its own. Its getProfile
 * always reaches the server rather than using the stored copy.
 */
package com.mirotra.customer.core.profile.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.ProfileNetworkService;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.PointsResponse;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileResponse;

import rx.Observable;
import rx.Single;

/**
 * What the profile screen loads and changes: the profile, its contacts and the points.
 * Results arrive on the main thread.
 */
public class ProfileRepository {

    /**
     * Looked up on every call rather than kept in a field, so the repository uses whatever service
     * the application holds at call time.
     */
    private ProfileNetworkService service() {
        return Application.getInstance().getProfileNetworkService();
    }

    /**
     * Uses the no-argument variant, which neither reads nor writes ProfileStorage.
     */
    public Single<ProfileResponse> getProfile() {
        return service().getProfile();
    }

    public Single<PointsResponse<Integer>> getPoints(String tenantId) {
        return service().getPoints(tenantId);
    }

    // Emits the profile as the server stored it.
    public Single<ProfileDto> updateProfile(ProfileDto profile) {
        return service().updateProfile(profile);
    }

    public Observable<PosBaseResponse> updateContact(ContactDto contact, String oldValue, String captchaResponse) {
        return service().updateContact(contact, oldValue, captchaResponse);
    }

    public Observable<PosBaseResponse> addContact(ContactDto contact) {
        return service().addContact(contact);
    }
}
