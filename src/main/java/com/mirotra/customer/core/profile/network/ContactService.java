package com.mirotra.customer.core.profile.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;

import rx.Single;

/**
 * Verifies a contact with the code sent to it; the same request as confirming it on the profile.
 */
public class ContactService {

    public Single<PosBaseResponse<Object>> verifyContact(String contactValue, String code, ContactDto.ContactType contactType) {
        return Application.getInstance().getProfileNetworkService().confirmContact(contactValue, code, contactType);
    }
}
