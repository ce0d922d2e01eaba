/*
 * Backs a profile screen with LiveData. The constructor starts a combined profile-and-points load
 * and a card check, and spreads their results over the streams the getters expose. The loaded
 * ProfileDto is kept in the profile field; name and birth-date edits change it in place, store it
 * in ProfileStorage and send it to the repository. An email change goes through a contact update,
 * and becomes a contact add when the server says the contact does not exist. Bindings load only
 * through refreshBindings, which finds a store id and publishes masked PANs, store id and
 * instruments for deleteBinding.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirotra.customer.core.auth.network.BindingsApi;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.common.helpers.SharedPrefs;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.network.dtos.BindingResponseDto;
import com.mirotra.customer.core.payment.network.response.GetPaymentProcessorBindingsResponse;
import com.mirotra.customer.core.profile.models.ProfileWithPoints;
import com.mirotra.customer.core.profile.network.ProfileRepository;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.store.entity.StoreEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import rx.Observable;
import rx.Single;

import kotlin.jvm.functions.Function1;

public final class ProfileViewModel extends ViewModel {
    public static final int VERSION = 8;
    /**
     * Each private MutableLiveData is written only inside this class and is handed out through a
     * getter typed as LiveData.
     */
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

    /**
     * Taken from the Application singleton once, when the view model is built.
     */
    private final ProfileRepository profileRepository = Application.getInstance().getProfileRepository();
    /**
     * Used both to list bindings and to delete one.
     */
    private final BindingsApi bindingsApi = new BindingsApi();
    /**
     * Last loaded or saved profile. It is null until the first load succeeds, and the edit methods
     * check it before use.
     */
    private ProfileDto profile;

    public ProfileViewModel() {
        // Every LiveData is created before loadProfile and checkCardStatus run at the end, because
        // a Single that emits at once would otherwise call setValue on a field that is still null.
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

        // The name streams start with an explicit null value and the others start with none, so
        // observers of first and last name receive an initial null.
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
        // Bindings are not loaded here: instruments, masked PANs and store id stay unset until
        // refreshBindings is called.
        loadProfile();
        checkCardStatus();
    }

    private final void loadProfile() {
        Single<?> profileSingle = profileRepository.getProfile();
        // The tenant id is read again from preferences on each load. It is passed on as is, even
        // when none was saved and it is null.
        String selectedTenant = SharedPrefs.getString("tenant_id", null);
        Single<?> pointsSingle = profileRepository.getPoints(selectedTenant);
        kotlin.jvm.functions.Function2 zipper = ProfileWithPointsZipper.INSTANCE;
        // zip emits only when both requests succeed. If either fails, reportProfileError logs it
        // and no LiveData changes.
        Single<Pair> zipped = Single.zip(profileSingle, pointsSingle,
                (profileResponse, pointsResponse) -> zipProfileWithPoints(zipper, profileResponse, pointsResponse));

        // Keeps the loaded profile for later edits and publishes it. Missing points count as 0;
        // e.g. a Pair of a profile and null yields a ProfileWithPoints with 0 points.
        final class ProfileLoadCallback extends Lambda implements Function1 {
            public final void onSuccess(Pair pair) {
                ProfileDto profile = (ProfileDto) pair.getFirst();
                Integer points = (Integer) pair.getSecond();
                if (profile != null) {
                    ProfileViewModel.this.profile = profile;
                    ProfileStorage.save(ProfileViewModel.this.profile);
                    ProfileWithPoints profileWithPoints = new ProfileWithPoints(profile, points != null ? points.intValue() : 0);
                    postProfile(profileWithPoints);
                } else {
                    Logger.logError(new Throwable("Profile data is null"));
                }
            }

            @Override
            public Object invoke(Object p1) {
                onSuccess((Pair) p1);
                return Unit.INSTANCE;
            }

            ProfileLoadCallback() {
                super(1);
            }
        }

        Function1 callback = new ProfileLoadCallback();
        zipped.subscribe(value -> callProfileLoaded(callback, value),
                ProfileViewModel::reportProfileError);
    }

    public final void refreshProfile() {
        // Repeats the constructor's load, so on success the stored profile and all profile streams
        // are replaced.
        loadProfile();
    }

    public final void updateName(String firstName, String lastName) {
        // The names go into LiveData first because saveProfile reads them from there. Without a
        // loaded profile the LiveData still changes, but nothing is saved or sent.
        firstNameLiveData.setValue(firstName);
        lastNameLiveData.setValue(lastName);
        saveProfile();
    }

    public final void updateBirthDate(Date fullDate, String text) {
        // The LiveData holds the display text while the profile gets the Date, and saveProfile
        // then sends the Date.
        birthDateLiveData.setValue(text);
        if (profile != null) {
            profile.birthDate = fullDate;
        }
        saveProfile();
    }

    public final void updateEmail(String email) {
        // Unlike the name and birth date, the email is not sent through saveProfile but through
        // the contact endpoints.
        emailLiveData.setValue(email);
        updateEmailContact();
    }

    private final void updateEmailContact() {
        // dis stays null only when no profile is loaded, and the log at the end tests exactly
        // that.
        Object dis = null;
        if (profile != null) {
            ContactDto existingEmailContact = null;
            if (profile.contacts != null) {
                // Only the first EMAIL contact is used; any later ones are left alone.
                Iterator iterator = profile.contacts.iterator();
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
                String oldEmail = existingEmailContact2.contactValue;
                // The contact is changed in place before the request, and the old value is sent
                // alongside it; e.g. changing a@x to b@x sends the contact holding b@x with
                // oldEmail a@x.
                existingEmailContact2.contactValue = (String) emailLiveData.getValue();

                Logger.log("Updating email contact from " + oldEmail + " to " + existingEmailContact2.contactValue);
                Observable<?> request =
                        profileRepository.updateContact(existingEmailContact2, oldEmail, null);
                Function1 callback = EmailUpdateCallback.INSTANCE;
                // When a refusal's message says the contact does not exist, handleEmailUpdateError
                // turns it into an add. Other errors are only logged.
                dis = request.subscribe(value -> callEmailUpdated(callback, value),
                        error -> handleEmailUpdateError(this, error));
            } else {
                Logger.log("No existing email contact found, creating new one");
                addEmailContact();
                // Set to Unit so that the final check does not report a missing profile.
                dis = Unit.INSTANCE;
            }
        }
        if (dis == null) Logger.log("Profile is null");
    }

    private final void saveProfile() {
        Object sub = null;
        if (profile != null) {
            // Names come from LiveData, so a name never set by updateName or postProfile is
            // written as null.
            profile.firstName = (String) firstNameLiveData.getValue();
            profile.lastName = (String) lastNameLiveData.getValue();
            profile.birthDate = profile != null ? profile.birthDate : null;

            // The current email is merged into the contacts too, so the profile sent also carries
            // any email change.
            applyEmailToProfile(profile);

            // The local copy is saved before the request, so ProfileStorage holds the edits even
            // when the request fails.
            ProfileStorage.save(profile);
            Single<ProfileDto> request =
                    profileRepository.updateProfile(profile);

            // On success the server's returned profile replaces the local one, in memory and in
            // ProfileStorage. The LiveData streams are not refreshed from it.
            final class SaveProfileCallback extends Lambda implements Function1 {
                public final void onSuccess(ProfileDto savedProfile) {
                    profile = savedProfile;
                    ProfileStorage.save(profile);
                    Logger.log("Profile updated successfully");
                }

                @Override
                public Object invoke(Object p1) {
                    onSuccess((ProfileDto) p1);
                    return Unit.INSTANCE;
                }

                SaveProfileCallback() {
                    super(1);
                }
            }

            Function1 callback = new SaveProfileCallback();
            // Failures are only logged; the local profile and storage keep the unsent edits.
            sub = request.subscribe(
                    value -> callProfileSaved(callback, value),
                    ProfileViewModel::reportSaveError);
        }
        // sub is null only when no profile was loaded.
        if (sub == null) Logger.log("Current profile is null");
    }

    /**
     * Changes the first EMAIL contact in place. If there is none and an email is known, it appends
     * a new unconfirmed contact that is not used for login.
     */
    private final void applyEmailToProfile(ProfileDto profile) {
        // An existing contact is overwritten even with a null email; only the append branch needs
        // a non-null value.
        ContactDto existingEmailContact = null;
        if (profile.contacts != null) {
            Iterator iterator = profile.contacts.iterator();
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
            existingEmailContact2.contactValue = (String) emailLiveData.getValue();
            Logger.log("Updated email contact: " + existingEmailContact2.contactValue);
        } else if (emailLiveData.getValue() != null) {
            ContactDto newContact = new ContactDto();
            newContact.contactType = ContactDto.ContactType.EMAIL;
            newContact.contactValue = (String) emailLiveData.getValue();
            newContact.loginUse = newContact.isConfirmed = false;
            newContact.captchaResponse = null;
            if (profile.contacts != null) {
                profile.contacts.add(newContact);
            } else {
                // A null list is replaced with a new mutable list, so later adds and removeIf can
                // change it.
                profile.contacts = CollectionsKt.mutableListOf(newContact);
            }
            Logger.log("Added new email contact: " + newContact.contactValue);
        }
    }

    private final void postProfile(ProfileWithPoints profileWithPoints) {
        // Spreads one combined result over all the profile streams. The caller, not this method,
        // sets the profile field.
        profileLiveData.setValue(profileWithPoints);
        loyaltyLiveData.setValue(profileWithPoints.getLoyalty());
        List<ProfileAddressDto> addresses = profileWithPoints.getAddresses();
        // A null address list becomes an empty list, so observers never receive null here.
        addressesLiveData.setValue(addresses == null ? CollectionsKt.emptyList() : addresses);
        firstNameLiveData.setValue(profileWithPoints.getFirstName());
        lastNameLiveData.setValue(profileWithPoints.getLastName());
        emailLiveData.setValue(profileWithPoints.getEmail());
        birthDateLiveData.setValue(profileWithPoints.getBirthDate());
    }

    private final void addEmailContact() {
        // dis is null only when no profile is loaded.
        rx.Subscription dis = null;
        if (profile != null) {
            // Builds the same unconfirmed, non-login EMAIL contact as applyEmailToProfile. It is
            // added to the local profile first and then sent; the server's reply is only logged.
            ContactDto newContact = new ContactDto();
            newContact.contactType = ContactDto.ContactType.EMAIL;
            newContact.contactValue = (String) emailLiveData.getValue();
            newContact.loginUse = newContact.isConfirmed = false;
            newContact.captchaResponse = null;
            if (profile.contacts != null) {
                profile.contacts.add(newContact);
            } else {
                profile.contacts = CollectionsKt.mutableListOf(newContact);
            }
            Observable<?> request = profileRepository.addContact(newContact);
            Function1 callback = EmailAddedCallback.INSTANCE;
            dis = request.subscribe(value -> callContactSuccess(callback, value),
                    ProfileViewModel::reportContactError);
        }
        if (dis == null) Logger.log("Profile is null");
    }

    private final void checkCardStatus() {
        // Only the presence of the card_id key is checked, not its value. When the key is present
        // no request is made and true is posted.
        if (SharedPrefs.getPreferences().contains("card_id")) {
            hasCardLiveData.setValue(true);
        } else {
            // Otherwise the session manager is asked and its answer is posted. An error leaves the
            // stream unchanged.
            Single<Boolean> hasCardRequest =
                    Application.getInstance().getSessionManager().hasCard();

            final class CardStatusCallback extends Lambda implements Function1 {
                public final void onSuccess(Boolean hasCard) {
                    hasCardLiveData.setValue(hasCard);
                }

                @Override
                public Object invoke(Object p1) {
                    onSuccess((Boolean) p1);
                    return Unit.INSTANCE;
                }

                CardStatusCallback() {
                    super(1);
                }
            }

            Function1 callback = new CardStatusCallback();
            hasCardRequest.subscribe(value -> callCardSuccess(callback, value),
                    ProfileViewModel::reportCardError);
        }
    }

    private final Single<?> buildDeleteRequest(String storeId, PaymentInstrument instrument) {
        // The instrument's id serves as the binding id; the third argument is left null.
        String bindingId = instrument.getId();
        return bindingsApi.deleteBindingRequest(bindingId, storeId, null);
    }

    // Deletes the binding of the first known payment instrument for the current store.
    public final void deleteBinding() {
        // Both values come from the last successful loadBindings, so this only logs until
        // refreshBindings has filled them.
        String storeId = (String) storeIdLiveData.getValue();
        List instruments = (List) instrumentsLiveData.getValue();
        PaymentInstrument paymentInstrument = instruments != null ?
                (PaymentInstrument) CollectionsKt.firstOrNull(instruments) : null;

        if (storeId != null && paymentInstrument != null) {
            Single<?> request = buildDeleteRequest(storeId, paymentInstrument);
            if (request != null) {
                Function1 callback = BindingDeleteCallback.INSTANCE;
                // Once the deletion succeeds, the list is reloaded for the same store, which posts
                // masked PANs, store id and instruments again. A failure is only logged.
                request.subscribe(value -> {
                    callBindingDeleted(callback, value);
                    loadBindings(storeId); // the server's list, without the deleted card
                }, ProfileViewModel::reportBindingDeleteError);
            }
        } else {
            Logger.log("StoreId, BindingId, or PaymentInstrument is null");
        }
    }

    private final Single<GetPaymentProcessorBindingsResponse> createBindingsRequest(String storeId) {
        return bindingsApi.getBindingsRequest(storeId);
    }

    private final void loadBindings(String storeId) {
        Single<GetPaymentProcessorBindingsResponse> bindingsRequest = createBindingsRequest(storeId);

        // Both lists are built from the same response result, but entries are skipped separately:
        // a null masked PAN or a null instrument. The lists can therefore differ; e.g. three
        // bindings, one without a PAN, give two PANs but up to three instruments.
        final class BindingsCallback extends Lambda implements Function1 {
            public final void onSuccess(GetPaymentProcessorBindingsResponse response) {
                GetPaymentProcessorBindingsResponse.Inner result = response.result;
                Collection<String> maskedPans = null;
                if (result != null && result.results != null) {
                    maskedPans = new ArrayList<>();
                    for (BindingResponseDto dto : result.results) {
                        String maskedPan = dto.maskedPan;
                        if (maskedPan != null) {
                            maskedPans.add(maskedPan);
                        }
                    }
                }
                // A missing result, or a result without a list, gives empty lists rather than
                // null.
                maskedPansLiveData.setValue(maskedPans == null ? CollectionsKt.emptyList() : maskedPans);
                // The store id is published only here, after a successful load, and deleteBinding
                // relies on that.
                storeIdLiveData.setValue(storeId);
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
                instrumentsLiveData.setValue(instruments == null ? CollectionsKt.emptyList() : instruments);
            }

            @Override
            public Object invoke(Object p1) {
                onSuccess((GetPaymentProcessorBindingsResponse) p1);
                return Unit.INSTANCE;
            }

            BindingsCallback() {
                super(1);
            }
        }

        Function1 callback = new BindingsCallback();
        // Errors are only logged, and the previous lists and store id stay in place.
        bindingsRequest.subscribe(value -> callBindingsLoaded(callback, value), ProfileViewModel::reportBindingsError);
    }

    private final Observable<String> loadStore() {
        // The chain takes the tracked store and calls refresh on it. It then flattens the stream
        // StoresLoader returns for that store and picks the id of the first store with a location,
        // or an empty string.
        Observable storeEntity =
                Application.getInstance().getStoreRepository().getTrackedStore();
        Function1 refreshMapper = StoreRefreshMapper.INSTANCE;
        Observable mappedEntity =
                storeEntity.map(value -> refreshStore(refreshMapper, value));
        Function1 storesLoader = StoresLoader.INSTANCE;
        Observable storesEntity =
                mappedEntity.flatMap(value -> loadStores(storesLoader, value));
        Function1 storeIdSelector = FirstStoreIdSelector.INSTANCE;
        return storesEntity.map(value -> selectStoreId(storeIdSelector, value));
    }

    private final void fetchBindings() {
        // A store id held by the session manager wins; the tracked-store chain is used only when
        // there is none.
        if (Application.getInstance().getSessionManager().hasStoreId()) {
            String storeId = Application.getInstance().getSessionManager().getStoreId();
            // Throws NullPointerException if hasStoreId was true but the id is null.
            Intrinsics.checkNotNull(storeId);
            loadBindings(storeId);
        } else {
            Observable<String> entity = loadStore();
            if (entity != null) {
                final class FetchBindingsCallback extends Lambda implements Function1 {
                    public final void onSuccess(String fetchedStoreId) {
                        // The selector returns an empty string when no store has a location, so
                        // that case ends here with a log and no request.
                        if (fetchedStoreId == null || fetchedStoreId.isEmpty()) {
                            Log.e("fetchBindings", "No valid store ID found");
                        } else {
                            loadBindings(fetchedStoreId);
                        }
                    }

                    @Override
                    public Object invoke(Object p1) {
                        onSuccess((String) p1);
                        return Unit.INSTANCE;
                    }

                    FetchBindingsCallback() {
                        super(1);
                    }
                }

                Function1 callback = new FetchBindingsCallback();
                // An error anywhere in the store chain goes to reportStoreError, and no bindings
                // are loaded.
                entity.subscribe(value -> callStoreFetched(callback, value),
                        ProfileViewModel::reportStoreError);
            }
        }
    }

    public final void refreshBindings() {
        // This is the only public way to start the bindings load; the constructor does not start
        // it.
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
        // The name getters return the MutableLiveData itself, typed as LiveData, since these
        // streams have no separate read-only field.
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

    private static final void callBindingDeleted(Function1 callback, Object value) {
        // Passes each emitted item to the callback and drops the returned Unit. Every call* helper
        // below works the same way.
        callback.invoke(value);
    }

    private static final void reportBindingDeleteError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callBindingsLoaded(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportBindingsError(Throwable error) {
        Logger.logError(error);
    }

    private static final Observable loadStores(Function1 loader, Object store) {
        // Casts the loader's result to Observable so that flatMap can subscribe to it.
        return (Observable) loader.invoke(store);
    }

    private static final StoreEntity refreshStore(Function1 mapper, Object store) {
        // Passes the tracked store through StoreRefreshMapper, which returns the same instance.
        return (StoreEntity) mapper.invoke(store);
    }

    private static final String selectStoreId(Function1 selector, Object stores) {
        return (String) selector.invoke(stores);
    }

    private static final Pair zipProfileWithPoints(kotlin.jvm.functions.Function2 zipper, Object profileResponse, Object pointsResponse) {
        // Runs ProfileWithPointsZipper inside Single.zip. An exception thrown here makes the
        // zipped Single fail into reportProfileError.
        return (Pair) zipper.invoke(profileResponse, pointsResponse);
    }

    private static final void callProfileLoaded(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportProfileError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callEmailUpdated(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void handleEmailUpdateError(ProfileViewModel viewModel, Throwable error) {
        String message = error.getMessage();
        // The match is case-sensitive and needs the phrase only somewhere in the message.
        if (message != null && StringsKt.contains(message, "Contact with this value does not exist", false)) {
            Logger.log("Existing contact not found, creating new email contact");
            // The contact changed in place for the refused update gives way to the added one.
            viewModel.profile.contacts.removeIf(c -> c.contactType == ContactDto.ContactType.EMAIL
                    && Objects.equals(c.contactValue, viewModel.emailLiveData.getValue()));
            // The add then appends a fresh contact with the same value and posts it through
            // addContact. E.g. a refused change from a@x to b@x ends with the changed b@x contact
            // removed and a new b@x contact added.
            viewModel.addEmailContact();
        } else {
            Logger.logError(error);
        }
    }

    private static final void callContactSuccess(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportContactError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callStoreFetched(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportStoreError(Throwable error) {
        Logger.logError(error);
        // Logs twice, through Logger and under the fetchBindings tag, because fetchBindings starts
        // this store lookup.
        Log.e("fetchBindings", "Error downloading stores");
    }

    private static final void callProfileSaved(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportSaveError(Throwable error) {
        Logger.logError(error);
    }

    private static final void callCardSuccess(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void reportCardError(Throwable error) {
        Logger.logError(error);
    }
}
