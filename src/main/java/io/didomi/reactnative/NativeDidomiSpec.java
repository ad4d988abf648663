/*
 * Declares the JavaScript-facing contract of a React Native native module registered as Didomi. A
 * concrete subclass must implement every operation, and React Native sends JavaScript calls to the
 * abstract methods marked @ReactMethod. Nearly every method reports its outcome through a trailing
 * Promise rather than a return value, so JavaScript callers await the result; addListener and
 * removeListeners are the exceptions and return nothing. The class extends
 * ReactContextBaseJavaModule and also implements TurboModule, so one subclass can be loaded either
 * as a classic bridge module or as a TurboModule.
 */
package io.didomi.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeDidomiSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JavaScript finds the module by this exact string through getName, so renaming it breaks the
   * lookup on the JavaScript side.
   */
  public static final String NAME = "Didomi";

  /**
   * The base class keeps the application context, which subclasses can later reach through
   * getReactApplicationContext.
   */
  public NativeDidomiSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Parameters marked Nullable may arrive as null when JavaScript leaves the optional setting out.
   * The two boolean flags are primitives, so JavaScript must always supply them.
   */
  @ReactMethod
  public abstract void initialize(String apiKey, String noticeId, String languageCode, @Nullable String countryCode, @Nullable String region, @Nullable String customNoticeURL, boolean didomiLocalNoticeResearch, @Nullable String appVersion, @Nullable String appNameValue, @Nullable String appPackageName, boolean disableDidomiRemoteConfig, @Nullable String providerId, @Nullable String hostName, Promise promise);

  /**
   * The parameters arrive as one JSON string rather than a structured map, so the implementation
   * must parse it and reject malformed text through the promise.
   */
  @ReactMethod
  public abstract void initializeWithParameters(String apiKey, String noticeId, String jsonParameters, Promise promise);

  @ReactMethod
  public abstract void onReady(Promise promise);

  @ReactMethod
  public abstract void isReady(Promise promise);

  @ReactMethod
  public abstract void onError(Promise promise);

  @ReactMethod
  public abstract void isError(Promise promise);

  /**
   * JavaScript numbers cross the bridge as doubles, so an implementation that needs an integer
   * level must convert it itself.
   */
  @ReactMethod
  public abstract void setLogLevel(double n, Promise promise);

  @ReactMethod
  public abstract void showNotice(Promise promise);

  @ReactMethod
  public abstract void forceShowNotice(Promise promise);

  @ReactMethod
  public abstract void hideNotice(Promise promise);

  /**
   * A null noticeId lets JavaScript call this without naming a notice.
   */
  @ReactMethod
  public abstract void showPreferences(@Nullable String noticeId, Promise promise);

  @ReactMethod
  public abstract void hidePreferences(Promise promise);

  @ReactMethod
  public abstract void isNoticeVisible(Promise promise);

  @ReactMethod
  public abstract void isPreferencesVisible(Promise promise);

  @ReactMethod
  public abstract void isConsentRequired(Promise promise);

  @ReactMethod
  public abstract void updateSelectedLanguage(String languageCode, Promise promise);

  @ReactMethod
  public abstract void reset(Promise promise);

  @ReactMethod
  public abstract void setupUI(Promise promise);

  @ReactMethod
  public abstract void setUserAgreeToAll(Promise promise);

  @ReactMethod
  public abstract void setUserDisagreeToAll(Promise promise);

  @ReactMethod
  public abstract void setUser(String userId, Promise promise);

  @ReactMethod
  public abstract void setUserAndSetupUI(String userId, Promise promise);

  /**
   * The auth parameters come as a nullable JSON string, so implementations must handle both null
   * and text that fails to parse.
   */
  @ReactMethod
  public abstract void setUserWithAuthParams(String userId, @Nullable String authParamsJson, Promise promise);

  @ReactMethod
  public abstract void setUserWithAuthParamsAndSetupUI(String userId, @Nullable String authParamsJson, Promise promise);

  /**
   * The hash and encryption variants that follow share the same leading arguments. The AndSetupUI
   * and WithExpiration forms extend them with a UI step or an expiration, and each combination is
   * a separate method because bridge methods cannot be overloaded.
   */
  @ReactMethod
  public abstract void setUserWithHashAuth(String userId, String algoName, String salt, String hashedId, @Nullable String hashedSecondaryId, Promise promise);

  @ReactMethod
  public abstract void setUserWithEncryptionAuth(String userId, String encryptedAuth, String algo, String ivString, Promise promise);

  @ReactMethod
  public abstract void setUserWithHashAuthAndSetupUI(String userId, String algoName, String salt, String hashedId, @Nullable String hashedSecondaryId, Promise promise);

  @ReactMethod
  public abstract void setUserWithEncryptionAuthAndSetupUI(String userId, String encryptedAuth, String algo, String ivString, Promise promise);

  /**
   * expirationDays is a double because it comes from a JavaScript number, so fractional values can
   * reach the implementation.
   */
  @ReactMethod
  public abstract void setUserWithHashAuthWithExpiration(String userId, String algoName, String salt, String hashedId, @Nullable String hashedSecondaryId, double expirationDays, Promise promise);

  @ReactMethod
  public abstract void setUserWithEncryptionAuthWithExpiration(String userId, String encryptedAuth, String algo, String ivString, double expirationDays, Promise promise);

  @ReactMethod
  public abstract void setUserWithHashAuthWithExpirationAndSetupUI(String userId, String algoName, String salt, String hashedId, @Nullable String hashedSecondaryId, double expirationDays, Promise promise);

  @ReactMethod
  public abstract void setUserWithEncryptionAuthWithExpirationAndSetupUI(String userId, String encryptedAuth, String algo, String ivString, double expirationDays, Promise promise);

  @ReactMethod
  public abstract void setUserWithParameters(String jsonParameters, Promise promise);

  @ReactMethod
  public abstract void setUserWithParametersAndSetupUI(String jsonParameters, Promise promise);

  @ReactMethod
  public abstract void getQueryStringForWebView(Promise promise);

  @ReactMethod
  public abstract void getJavaScriptForWebView(@Nullable String javaScriptMode, Promise promise);

  @ReactMethod
  public abstract void getTranslatedText(String key, Promise promise);

  @ReactMethod
  public abstract void clearUser(Promise promise);

  @ReactMethod
  public abstract void getCurrentUserStatus(Promise promise);

  @ReactMethod
  public abstract void getUserStatus(Promise promise);

  @ReactMethod
  public abstract void setUserStatus(boolean allPurposes, boolean allVendors, boolean allNonIabVendors, boolean allLiPurposes, Promise promise);

  /**
   * The eight arrays come in enabled/disabled pairs and all share one type, so swapping two
   * arguments still compiles but silently changes the meaning.
   */
  @ReactMethod
  public abstract void setUserStatusSets(ReadableArray purposesEnabled, ReadableArray purposesDisabled, ReadableArray vendorsEnabled, ReadableArray vendorsDisabled, ReadableArray nonIabVendorsEnabled, ReadableArray nonIabVendorsDisabled, ReadableArray purposesLIEnabled, ReadableArray purposesLIDisabled, Promise promise);

  @ReactMethod
  public abstract void setUserConsentStatus(ReadableArray enabledPurposeIds, ReadableArray disabledPurposeIds, ReadableArray enabledVendorIds, ReadableArray disabledVendorIds, Promise promise);

  /**
   * The argument order matches setUserConsentStatus, which keeps callers and implementations of
   * the two methods consistent.
   */
  @ReactMethod
  public abstract void commitCurrentUserStatusTransaction(ReadableArray enabledPurposeIds, ReadableArray disabledPurposeIds, ReadableArray enabledVendorIds, ReadableArray disabledVendorIds, Promise promise);

  @ReactMethod
  public abstract void setCurrentUserStatus(String userStatusJson, Promise promise);

  /**
   * Neither event-emitter hook takes a Promise, because React Native's NativeEventEmitter calls
   * them whenever JavaScript subscribes or unsubscribes.
   */
  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * The count arrives as a double and is named unused, so implementations are free to ignore it.
   */
  @ReactMethod
  public abstract void removeListeners(double unused);

  @ReactMethod
  public abstract void getRequiredPurposeIds(Promise promise);

  @ReactMethod
  public abstract void getRequiredVendorIds(Promise promise);

  @ReactMethod
  public abstract void getRequiredPurposes(Promise promise);

  @ReactMethod
  public abstract void getRequiredVendors(Promise promise);

  @ReactMethod
  public abstract void getApplicableRegulation(Promise promise);

  @ReactMethod
  public abstract void getPurpose(String id, Promise promise);

  @ReactMethod
  public abstract void getVendor(String id, Promise promise);

  @ReactMethod
  public abstract void getText(String key, Promise promise);

  @ReactMethod
  public abstract void getTotalVendorCount(Promise promise);

  @ReactMethod
  public abstract void getIabVendorCount(Promise promise);

  @ReactMethod
  public abstract void getNonIabVendorCount(Promise promise);

  @ReactMethod
  public abstract void shouldUserStatusBeCollected(Promise promise);

  @ReactMethod
  public abstract void isUserStatusPartial(Promise promise);

  @ReactMethod
  public abstract void isUserConsentStatusPartial(Promise promise);

  @ReactMethod
  public abstract void isUserLegitimateInterestStatusPartial(Promise promise);

  @ReactMethod
  public abstract void shouldConsentBeCollected(Promise promise);

  /**
   * Each id passed to stopListeningToVendorStatus pairs with an earlier listenToVendorStatus call
   * for the same id.
   */
  @ReactMethod
  public abstract void listenToVendorStatus(String id, Promise promise);

  @ReactMethod
  public abstract void stopListeningToVendorStatus(String id, Promise promise);

  /**
   * n arrives as a JavaScript number (double) and pairs with removeSyncAcknowledgedCallback, which
   * takes the same kind of value.
   */
  @ReactMethod
  public abstract void syncAcknowledged(double n, Promise promise);

  @ReactMethod
  public abstract void removeSyncAcknowledgedCallback(double n, Promise promise);
}
