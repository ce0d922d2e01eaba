package com.mirotra.customer.core.profile.ViewModel;

import al.o_2;
import al.p_2;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirotra.customer.core.auth.network.BindingsApi;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.SharedPrefs;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.network.dtos.BindingResponseDto;
import com.mirotra.customer.core.payment.network.response.GetPaymentProcessorBindingsResponse;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.store.entity.StoreEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jl.g_2;

import nk.j_2;
import nk.t_2;

import ok.q_2;

import profilemodel.ProfileWithPoints;

import profilerepository.ProfileRepository;

import profilestorage.ProfileStorage;

import tm.e_2;
import tm.i_2;

import zk.l_2;

/**
 * Holds the profile screen state. Each exposed LiveData is the same object as its MutableLiveData,
 * typed read-only for observers. The profile field is the working copy that every edit changes
 * before it is saved.
 */
public final class ProfileViewModel extends ViewModel {
    public static final int VERSION = 8;
    private final MutableLiveData addressesLiveData;
    private final LiveData addressesData;
    private final MutableLiveData birthDateLiveData;
    private final LiveData birthDateData;
    private final MutableLiveData emailLiveData;
    private final LiveData emailData;
    private final MutableLiveData instrumentsLiveData;
    private final LiveData instrumentsData;
    private final MutableLiveData loyaltyLiveData;
    private final LiveData loyaltyData;
    private final MutableLiveData maskedPansLiveData;
    private final LiveData maskedPansData;
    private final MutableLiveData profileLiveData;
    private final LiveData profileData;
    private final MutableLiveData selectedBindingLiveData;
    private final LiveData selectedBindingData;
    private final MutableLiveData firstNameLiveData;
    private final MutableLiveData lastNameLiveData;
    private final MutableLiveData storeIdLiveData;
    private final LiveData storeIdData;
    private final MutableLiveData selectedStoreLiveData;
    private final LiveData selectedStoreData;
    private final MutableLiveData hasCardLiveData;
    private final LiveData hasCardData;

    private final ProfileRepository profileRepository = Application.getInstance().getProfileRepository();
    private final BindingsApi bindingsApi = new BindingsApi();
    private ProfileDto profile;

    /**
     * Only the profile and card status are requested here. Bindings, instruments and store id stay
     * unset until refreshBindings is called.
     */
    public ProfileViewModel() {
        this.profileLiveData = new MutableLiveData();
        this.profileData = this.profileLiveData;
        this.instrumentsLiveData = new MutableLiveData();
        this.instrumentsData = this.instrumentsLiveData;
        this.loyaltyLiveData = new MutableLiveData();
        this.loyaltyData = this.loyaltyLiveData;
        this.addressesLiveData = new MutableLiveData();
        this.addressesData = this.addressesLiveData;
        this.maskedPansLiveData = new MutableLiveData();
        this.maskedPansData = this.maskedPansLiveData;

        this.firstNameLiveData = new MutableLiveData(null);
        this.lastNameLiveData = new MutableLiveData(null);
        this.emailLiveData = new MutableLiveData();
        this.emailData = this.emailLiveData;
        this.birthDateLiveData = new MutableLiveData();
        this.birthDateData = this.birthDateLiveData;
        this.selectedBindingLiveData = new MutableLiveData();
        this.selectedBindingData = this.selectedBindingLiveData;
        this.storeIdLiveData = new MutableLiveData();
        this.storeIdData = this.storeIdLiveData;
        this.selectedStoreLiveData = new MutableLiveData();
        this.selectedStoreData = this.selectedStoreLiveData;
        this.hasCardLiveData = new MutableLiveData();
        this.hasCardData = this.hasCardLiveData;
        loadProfile();
        checkCardStatus();
    }

    /**
     * Requests the profile and the points for the stored tenant together. The zipper both stores
     * the profile and pairs it with the points value.
     */
    private final void loadProfile() {
        i_2 profileSingle = profileRepository.getProfile();
        // With no "tenant_id" saved, null is passed on as the tenant.
        String selectedTenant = SharedPrefs.getString("tenant_id", null);
        i_2 pointsSingle = profileRepository.getPoints(selectedTenant);
        zk.p_2 zipper = ProfileWithPointsZipper.INSTANCE;
        i_2 zipped = i_2.C(profileSingle, pointsSingle,
                (p0, p1) -> loadProfile$lambda$0(zipper, p0, p1));

        final class ProfileLoadCallback extends p_2 implements l_2 {
            public final void onSuccess(j_2 pair) {
                ProfileDto profile = (ProfileDto) pair.a();
                Integer points = (Integer) pair.b();
                // A null profile is only logged. The cached profile and every LiveData keep their
                // earlier values.
                if (profile != null) {
                    ProfileViewModel.this.profile = profile;
                    ProfileStorage.save(ProfileViewModel.this.profile);
                    // Missing points become 0, so a null points value gives
                    // ProfileWithPoints(profile, 0).
                    ProfileWithPoints profileWithPoints = new ProfileWithPoints(profile, points != null ? points.intValue() : 0);
                    postProfile(profileWithPoints);
                } else {
                    Logger.logError(new Throwable("Profile data is null"));
                }
            }

            @Override
            public Object invoke(Object p1) {
                onSuccess((j_2) p1);
                return t_2.a;
            }

            ProfileLoadCallback() {
                super(1);
            }
        }

        l_2 callback = new ProfileLoadCallback();
        zipped.w(value -> callProfileLoaded(callback, value),
                ProfileViewModel::reportProfileError);
    }

    /**
     * Overwrites the name, email and birth date LiveData with server values, so edits made since
     * the last save are replaced.
     */
    public final void refreshProfile() {
        loadProfile();
    }

    /**
     * The names must be posted first, because saveProfile reads them back from the LiveData.
     */
    public final void updateName(String firstName, String lastName) {
        firstNameLiveData.o(firstName);
        lastNameLiveData.o(lastName);
        saveProfile();
    }

    /**
     * The text is for display only. The Date goes straight onto the profile, since saveProfile
     * never reads birthDateLiveData. With no profile loaded, the date is dropped.
     */
    public final void updateBirthDate(Date fullDate, String text) {
        birthDateLiveData.o(text);
        if (profile != null) {
            profile.birthDate = fullDate;
        }
        saveProfile();
    }

    /**
     * The email must be posted first, because updateEmailContact and addEmailContact read it from
     * emailLiveData.
     */
    public final void updateEmail(String email) {
        emailLiveData.o(email);
        updateEmailContact();
    }

    /**
     * Only the first EMAIL contact is changed. Without one, a new contact is added instead of
     * updated.
     */
    private final void updateEmailContact() {
        Object dis = null;
        if (profile != null) {
            ContactDto existingEmailContact = null;
            if (profile.contacts != null) {
                Iterator iterator = ((Iterable) profile.contacts).iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    ContactDto contact = (ContactDto) element;
                    if (contact.contactType == ContactDto.ContactType.EMAIL) {
                        existingEmailContact = contact;
                        break;
                    }
                }
            }
            ContactDto existingEmailContact2 = existingEmailContact;

            if (existingEmailContact2 != null) {
                // The old value is captured before the in-place change and sent along with the new
                // one.
                String oldEmail = existingEmailContact2.contactValue;
                existingEmailContact2.contactValue = (String) emailLiveData.e();

                Logger.log("Updating email contact from " + oldEmail + " to " + existingEmailContact2.contactValue);
                e_2 single =
                        profileRepository.updateContact(existingEmailContact2, oldEmail, null);
                l_2 callback = EmailUpdateCallback.INSTANCE;
                // The error handler takes this instance so that a missing contact on the server
                // can fall back to addEmailContact.
                dis = single.O(value -> callEmailUpdated(callback, value),
                        error -> handleEmailUpdateError(this, error));
            } else {
                Logger.log("No existing email contact found, creating new one");
                addEmailContact();
                // Any non-null value works here. It only keeps the null-profile message below from
                // being logged.
                dis = t_2.a;
            }
        }
        if (dis == null) Logger.log("Profile is null");
    }

    /**
     * Copies the edited names and email into the cached profile, stores it locally and sends it. A
     * failed request leaves the local copy already saved.
     */
    private final void saveProfile() {
        Object sub = null;
        if (profile != null) {
            profile.firstName = (String) firstNameLiveData.e();
            profile.lastName = (String) lastNameLiveData.e();
            profile.birthDate = profile != null ? profile.birthDate : null;

            // The email goes in through the contacts list, not a profile field.
            applyEmailToProfile(profile);

            ProfileStorage.save(profile);
            i_2 request =
                    profileRepository.updateProfile(profile);

            final class SaveProfileCallback extends p_2 implements l_2 {
                public final void onSuccess(ProfileDto it) {
                    // The server reply replaces the working copy, so later edits build on what the
                    // server returned.
                    profile = it;
                    ProfileStorage.save(profile);
                    Logger.log("Profile updated successfully");
                }

                @Override
                public Object invoke(Object p1) {
                    onSuccess((ProfileDto) p1);
                    return t_2.a;
                }

                SaveProfileCallback() {
                    super(1);
                }
            }

            l_2 callback = new SaveProfileCallback();
            sub = request.w(
                    value -> callSuccess(callback, value),
                    ProfileViewModel::reportLoadError);
        }
        if (sub == null) Logger.log("Current profile is null");
    }

    /**
     * Changes the first EMAIL contact in place. If there is none, it appends a new unconfirmed
     * contact that is not used for login.
     */
    private final void applyEmailToProfile(ProfileDto profile) {
        ContactDto existingEmailContact = null;
        if (profile.contacts != null) {
            Iterator iterator = ((Iterable) profile.contacts).iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                ContactDto contact = (ContactDto) element;
                if (contact.contactType == ContactDto.ContactType.EMAIL) {
                    existingEmailContact = contact;
                    break;
                }
            }
        }
        ContactDto existingEmailContact2 = existingEmailContact;

        if (existingEmailContact2 != null) {
            existingEmailContact2.contactValue = (String) emailLiveData.e();
            Logger.log("Updated email contact: " + existingEmailContact2.contactValue);
        } else {
            ContactDto newContact = new ContactDto();
            newContact.contactType = ContactDto.ContactType.EMAIL;
            newContact.contactValue = (String) emailLiveData.e();
            newContact.loginUse = newContact.isConfirmed = false;
            newContact.captchaResponse = null;
            if (profile.contacts != null) {
                profile.contacts.add(newContact);
            } else {
                profile.contacts = q_2.p(newContact);
            }
            Logger.log("Added new email contact: " + newContact.contactValue);
        }
    }

    private final void postProfile(ProfileWithPoints profileWithPoints) {
        profileLiveData.o(profileWithPoints);
        loyaltyLiveData.o(profileWithPoints.getLoyalty());
        List<ProfileAddressDto> addresses = profileWithPoints.getAddresses();
        // A null address list is never posted to observers.
        addressesLiveData.o(addresses == null ? q_2.l() : addresses);
        firstNameLiveData.o(profileWithPoints.getFirstName());
        lastNameLiveData.o(profileWithPoints.getLastName());
        emailLiveData.o(profileWithPoints.getEmail());
        birthDateLiveData.o(profileWithPoints.getBirthDate());
    }

    /**
     * Adds the contact to the cached profile before the server call. This runs both when no EMAIL
     * contact exists and when the server rejects an update as unknown.
     */
    private final void addEmailContact() {
        tm.l_2 dis = null;
        if (profile != null) {
            ContactDto newContact = new ContactDto();
            newContact.contactType = ContactDto.ContactType.EMAIL;
            newContact.contactValue = (String) emailLiveData.e();
            newContact.loginUse = newContact.isConfirmed = false;
            newContact.captchaResponse = null;
            if (profile.contacts != null) {
                profile.contacts.add(newContact);
            } else {
                profile.contacts = q_2.p(newContact);
            }
            e_2 f = profileRepository.addContact(newContact);
            l_2 callback = EmailAddedCallback.INSTANCE;
            dis = f.O(value -> callContactSuccess(callback, value),
                    ProfileViewModel::reportContactError);
        }
        if (dis == null) Logger.log("Profile is null");
    }

    /**
     * Only the presence of the "card_id" key counts, not its value. When the key is present, the
     * session manager is never asked.
     */
    private final void checkCardStatus() {
        if (SharedPrefs.getPreferences().contains("card_id")) {
            hasCardLiveData.o(true);
        } else {
            i_2 loyaltyService =
                    Application.getInstance().getSessionManager().hasCard();

            final class CardStatusCallback extends p_2 implements l_2 {
                public final void onSuccess(Boolean hasCard) {
                    hasCardLiveData.o(hasCard);
                }

                @Override
                public Object invoke(Object p1) {
                    onSuccess((Boolean) p1);
                    return t_2.a;
                }

                CardStatusCallback() {
                    super(1);
                }
            }

            l_2 callback = new CardStatusCallback();
            loyaltyService.w(value -> callCardSuccess(callback, value),
                    ProfileViewModel::reportCardError);
        }
    }

    private final i_2 buildDeleteRequest(String storeId, PaymentInstrument instrument) {
        String bindingId = instrument.getId();
        return bindingsApi.deleteBindingRequest(bindingId, storeId, null);
    }

    // Deletes the binding of the first known payment instrument for the current store.
    public final void deleteBinding() {
        // Both values are posted only by a successful loadBindings. Before that, this method only
        // logs.
        String storeId = (String) storeIdLiveData.e();
        List instruments = (List) instrumentsLiveData.e();
        PaymentInstrument paymentInstrument = instruments != null ?
                (PaymentInstrument) q_2.U(instruments) : null;

        if (storeId != null && paymentInstrument != null) {
            i_2 request = buildDeleteRequest(storeId, paymentInstrument);
            if (request != null) {
                l_2 callback = BindingDeleteCallback.INSTANCE;
                request.w(value -> callBindingDeleted(callback, value), ProfileViewModel::reportBindingDeleteError);
            }
        } else {
            Logger.log("StoreId, BindingId, or PaymentInstrument is null");
        }
    }

    private final i_2 createBindingsRequest(String storeId) {
        i_2 bindingsSingle = bindingsApi.getBindingsRequest(storeId);
        return bindingsSingle;
    }

    /**
     * Posts the masked PANs, the store id and the instruments together, and only on success.
     */
    private final void loadBindings(String storeId) {
        i_2 bindingsRequest = createBindingsRequest(storeId);

        final class BindingsCallback extends p_2 implements l_2 {
            public final void onSuccess(GetPaymentProcessorBindingsResponse response) {
                GetPaymentProcessorBindingsResponse.Inner result = response.result;
                Collection<String> maskedPans = null;
                // Bindings with a null maskedPan are skipped. A binding whose toPaymentInstrument
                // returns null is left out of instruments, so the two lists can differ. With 3
                // bindings and one null maskedPan, there are 2 masked PANs and up to 3
                // instruments.
                if (result != null && result.results != null) {
                    maskedPans = new ArrayList<>();
                    for (BindingResponseDto dto : result.results) {
                        String maskedPan = dto.maskedPan;
                        if (maskedPan != null) {
                            maskedPans.add(maskedPan);
                        }
                    }
                }
                maskedPansLiveData.o(maskedPans == null ? q_2.l() : maskedPans);
                storeIdLiveData.o(storeId);
                GetPaymentProcessorBindingsResponse.Inner instrumentsResult = response.result;
                Collection<PaymentInstrument> instruments = null;
                if (instrumentsResult != null && instrumentsResult.results != null) {
                    instruments = new ArrayList<>();
                    for (BindingResponseDto dto : instrumentsResult.results) {
                        PaymentInstrument instrument = dto.toPaymentInstrument();
                        if (instrument != null) {
                            instruments.add(instrument);
                        }
                    }
                }
                instrumentsLiveData.o(instruments == null ? q_2.l() : instruments);
            }

            @Override
            public Object invoke(Object p1) {
                onSuccess((GetPaymentProcessorBindingsResponse) p1);
                return t_2.a;
            }

            BindingsCallback() {
                super(1);
            }
        }

        l_2 callback = new BindingsCallback();
        bindingsRequest.w(value -> callBindingsLoaded(callback, value), ProfileViewModel::reportBindingsError);
    }

    /**
     * Order: refresh the tracked store, load stores for it, then pick a store id. The result is ""
     * when no store has a location.
     */
    private final e_2 loadStore() {
        e_2 storeEntity =
                Application.getInstance().getStoreRepository().getTrackedStore();
        l_2 refreshMapper = StoreRefreshMapper.INSTANCE;
        e_2 mappedEntity =
                storeEntity.z(value -> loadStore$lambda$1(refreshMapper, value));
        l_2 bindingsLoader = StoreBindingsLoader.INSTANCE;
        e_2 bindingsEntity =
                mappedEntity.o(value -> loadStore$lambda$0(bindingsLoader, value));
        l_2 storeIdSelector = FirstStoreIdSelector.INSTANCE;
        return bindingsEntity.z(value -> loadStore$lambda$2(storeIdSelector, value));
    }

    /**
     * A store id from the session is used directly. Otherwise one is resolved from the tracked
     * store.
     */
    private final void fetchBindings() {
        if (Application.getInstance().getSessionManager().hasStoreId()) {
            String storeId = Application.getInstance().getSessionManager().getStoreId();
            o_2.d(storeId);
            loadBindings(storeId);
        } else {
            e_2 entity = loadStore();
            if (entity != null) {
                final class FetchBindingsCallback extends p_2 implements l_2 {
                    public final void onSuccess(String fetchedStoreId) {
                        // An empty id comes from FirstStoreIdSelector when no store has a
                        // location. No bindings are requested then.
                        if (fetchedStoreId == null || fetchedStoreId.isEmpty()) {
                            Log.e("fetchBindings", "No valid store ID found");
                        } else {
                            String storeId = fetchedStoreId;
                            loadBindings(storeId);
                        }
                    }

                    @Override
                    public Object invoke(Object p1) {
                        onSuccess((String) p1);
                        return t_2.a;
                    }

                    FetchBindingsCallback() {
                        super(1);
                    }
                }

                l_2 callback = new FetchBindingsCallback();
                entity.O(value -> callStoreFetched(callback, value),
                        ProfileViewModel::reportStoreError);
            }
        }
    }

    public final void refreshBindings() {
        fetchBindings();
    }

    public final LiveData getAddresses() {
        return addressesData;
    }

    public final LiveData getSelectedBindingData() {
        return selectedBindingData;
    }

    public final LiveData getBirthDateData() {
        return birthDateData;
    }

    public final LiveData getLoyaltyData() {
        return loyaltyData;
    }

    public final LiveData getEmailData() {
        return emailData;
    }

    public final LiveData getFirstNameData() {
        return firstNameLiveData;
    }

    public final LiveData getHasCardData() {
        return hasCardData;
    }

    public final LiveData getLastNameData() {
        return lastNameLiveData;
    }

    public final LiveData getMaskedPansData() {
        return maskedPansData;
    }

    public final LiveData getInstrumentsData() {
        return instrumentsData;
    }

    public final LiveData getSelectedStoreData() {
        return selectedStoreLiveData;
    }

    public final LiveData getProfileData() {
        return profileData;
    }

    public final LiveData getStoreIdData() {
        return storeIdData;
    }

    /* Helper function(s) */

    private static final void callBindingDeleted(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportBindingDeleteError(Throwable it) {
        Logger.logError(it);
    }

    private static final void callBindingsLoaded(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportBindingsError(Throwable error) {
        Logger.logError(error);
    }

    private static final e_2 loadStore$lambda$0(l_2 tmp0, Object p0) {
        return (e_2) tmp0.invoke(p0);
    }

    private static final StoreEntity loadStore$lambda$1(l_2 tmp0, Object p0) {
        return (StoreEntity) tmp0.invoke(p0);
    }

    private static final String loadStore$lambda$2(l_2 tmp0, Object p0) {
        return (String) tmp0.invoke(p0);
    }

    private static final j_2 loadProfile$lambda$0(zk.p_2 tmp0, Object p0, Object p1) {
        return (j_2) tmp0.invoke(p0, p1);
    }

    private static final void callProfileLoaded(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportProfileError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callEmailUpdated(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    /**
     * When the update fails with a message about "Contact with this value does not exist", the
     * contact is added instead. Any other error is only logged.
     */
    private static final void handleEmailUpdateError(ProfileViewModel this$0, Throwable it) {
        String message = it.getMessage();
        if (message != null && g_2.J(message, "Contact with this value does not exist", false, 2, null)) {
            Logger.log("Existing contact not found, creating new email contact");
            this$0.addEmailContact();
        } else {
            Logger.logError(it);
        }
    }

    private static final void callContactSuccess(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportContactError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callStoreFetched(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    /**
     * Logged twice: through Logger and under the "fetchBindings" tag.
     */
    private static final void reportStoreError(Throwable it) {
        Logger.logError(it);
        Log.e("fetchBindings", "Error downloading stores");
    }

    private static final void callSuccess(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportLoadError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callCardSuccess(l_2 tmp0, Object value) {
        tmp0.invoke(value);
    }

    private static final void reportCardError(Throwable error) {
        Logger.logError(error);
    }
}
