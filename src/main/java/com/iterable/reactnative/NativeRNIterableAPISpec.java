/*
 * Declares the set of calls the React Native bridge exposes to JavaScript under the module name
 * RNIterableAPI, leaving every call abstract for a subclass to implement. Calls that hand a value
 * back take a Promise as their last parameter and must settle it, while the rest return nothing to
 * JavaScript. JavaScript numbers reach these signatures as double, so IDs, locations, sources and
 * counts arrive as double and must be converted by the implementation. Parameters marked Nullable
 * may arrive as null from JavaScript.
 */
package com.iterable.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeRNIterableAPISpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * getName returns this value, and JavaScript looks the module up by it, so changing it breaks
     * that lookup.
     */
    public static final String NAME = "RNIterableAPI";

    /**
     * Hands the context to ReactContextBaseJavaModule, which keeps it for subclasses to read back.
     */
    public NativeRNIterableAPISpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * Every ReactMethod here is registered with the bridge, so a JavaScript call dispatches to the
     * subclass override.
     */
    @ReactMethod
    public abstract void wakeApp();

    @ReactMethod
    public abstract void getLastPushPayload(Promise promise);

    @ReactMethod
    public abstract void getAttributionInfo(Promise promise);

    @ReactMethod
    public abstract void setAttributionInfo(@Nullable ReadableMap info);

    /**
     * Setup result is reported only through the promise, so the implementation must resolve or
     * reject it or the JavaScript caller waits forever.
     */
    @ReactMethod
    public abstract void initializeWithApiKey(String apiKey, ReadableMap config, String version, Promise promise);

    @ReactMethod
    public abstract void startSession(ReadableArray visibleRows);

    @ReactMethod
    public abstract void endSession();

    @ReactMethod
    public abstract void pauseAuthRetries(boolean pauseRetry);

    @ReactMethod
    public abstract void updateCart(ReadableArray items);

    @ReactMethod
    public abstract void trackPurchase(double total, ReadableArray items, @Nullable ReadableMap dataFields);

    @ReactMethod
    public abstract void trackEvent(String name, @Nullable ReadableMap dataFields);

    @ReactMethod
    public abstract void updateUser(ReadableMap dataFields, boolean mergeNestedObjects);

    @ReactMethod
    public abstract void getEmail(Promise promise);

    @ReactMethod
    public abstract void getUserId(Promise promise);

    @ReactMethod
    public abstract void setEmail(@Nullable String email, @Nullable String authToken);

    @ReactMethod
    public abstract void setUserId(@Nullable String userId, @Nullable String authToken);

    @ReactMethod
    public abstract void passAlongAuthToken(@Nullable String authToken);

    @ReactMethod
    public abstract void getInAppMessages(Promise promise);

    @ReactMethod
    public abstract void getInboxMessages(Promise promise);

    @ReactMethod
    public abstract void getEmbeddedMessages(@Nullable ReadableArray placementIds, Promise promise);

    @ReactMethod
    public abstract void getHtmlInAppContentForMessage(String messageId, Promise promise);

    @ReactMethod
    public abstract void showMessage(String messageId, boolean consume, Promise promise);

    /**
     * The location and source arguments come in as double even though they stand for discrete
     * values, so the implementation has to narrow them.
     */
    @ReactMethod
    public abstract void removeMessage(String messageId, double location, double source);

    @ReactMethod
    public abstract void setReadForMessage(String messageId, boolean read);

    @ReactMethod
    public abstract void getUnreadInboxMessagesCount(Promise promise);

    @ReactMethod
    public abstract void inAppConsume(String messageId, double location, double source);

    @ReactMethod
    public abstract void setInAppShowResponse(double response);

    @ReactMethod
    public abstract void updateVisibleRows(ReadableArray visibleRows);

    @ReactMethod
    public abstract void trackInAppOpen(String messageId, double location);

    @ReactMethod
    public abstract void trackInAppClick(String messageId, double location, String clickedUrl);

    @ReactMethod
    public abstract void trackInAppClose(String messageId, double location, double source, @Nullable String clickedUrl);

    /**
     * templateId is a boxed Double so JavaScript can pass null for it, while campaignId is a
     * primitive double and cannot be null.
     */
    @ReactMethod
    public abstract void trackPushOpenWithCampaignId(double campaignId, @Nullable Double templateId, String messageId, boolean appAlreadyRunning, @Nullable ReadableMap dataFields);

    @ReactMethod
    public abstract void trackEmbeddedClick(ReadableMap message, @Nullable String buttonIdentifier, @Nullable String clickedUrl);

    @ReactMethod
    public abstract void startEmbeddedSession();

    @ReactMethod
    public abstract void startEmbeddedImpression(String placementId, double totalMessageCount);

    @ReactMethod
    public abstract void pauseEmbeddedImpression(String placementId);

    @ReactMethod
    public abstract void endEmbeddedSession();

    @ReactMethod
    public abstract void syncEmbeddedMessages();

    @ReactMethod
    public abstract void handleAppLink(String link, Promise promise);

    @ReactMethod
    public abstract void updateEmail(String newEmail, @Nullable String authToken);

    @ReactMethod
    public abstract void disableDeviceForCurrentUser();

    @ReactMethod
    public abstract void setAutoDisplayPaused(boolean pauseAutoDisplay);

    /**
     * addListener and removeListeners are the pair the React Native event emitter calls on a
     * native module when JavaScript subscribes or unsubscribes; removeListeners gets the number of
     * listeners as a double.
     */
    @ReactMethod
    public abstract void addListener(String eventType);

    @ReactMethod
    public abstract void removeListeners(double count);

    /**
     * A second setup entry point that also takes an advertising ID and an auth token, again
     * answering only through the promise.
     */
    @ReactMethod
    public abstract void initialize2WithApiKey(String apiKey, ReadableMap config, String advertisingId, String authToken, Promise promise);

    /**
     * Each of the four ID arrays may be null, but campaignId and templateId are primitive doubles,
     * so JavaScript must always supply a number for them.
     */
    @ReactMethod
    public abstract void updateSubscriptions(@Nullable ReadableArray emailListIds, @Nullable ReadableArray unsubscribedChannelIds, @Nullable ReadableArray unsubscribedMessageTypeIds, @Nullable ReadableArray subscribedMessageTypeIds, double campaignId, double templateId);
}
