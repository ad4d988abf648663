/*
 * Holds the settings a caller gathers before profiling starts, as a mutable builder whose setters
 * each store one value on the same object. Time settings arrive as an amount with a TimeUnit and
 * are kept in milliseconds. The option word is a bit set that disableOption and enableOption edit
 * in place. Getters exist only for the context, org id, fingerprint server, api key, options and
 * the two activity sets.
 */
package com.lexisnexisrisk.threatmetrix;

import android.content.Context;

import app.collector.BitMasks;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Settings for {@link TMXProfiling#init(TMXConfig)}. Every setter returns the config, so calls chain.
 */
public class TMXConfig {
    private Context context;
    private String orgId;
    /**
     * In ProfilingManagerTest the posted request URL begins with this value exactly as given, with
     * no scheme added in front.
     */
    private String fpServer;
    private String apiKey;
    // Collector option bits; every collector bit is on until disableOption clears it.
    private long options = BitMasks.MASK_1;
    /**
     * Zero until set; no range is checked here.
     */
    private int locationAccuracy;
    /**
     * Advertising id collection and nonfatal logs start on; every other flag starts false.
     */
    private boolean advertisingIdCollection = true;
    private boolean disableAppHashing;
    private boolean disableAuthenticationModule;
    private boolean disableInitPackageScan;
    private boolean disableLocSerOnBatteryLow;
    private boolean disableProfilePackageScan;
    private boolean nonfatalLogs = true;
    private boolean registerForLocationServices;
    /**
     * The millisecond fields stay 0 until their setter runs.
     */
    private long highPowerUpdateMillis;
    private long lowPowerUpdateMillis;
    private long initPackageScanTimeLimitMillis;
    private long packageScanTimeLimitMillis;
    private long profileTimeoutMillis;
    private long screenOffTimeoutMillis;
    private boolean injectJavascriptCollector;
    private boolean idFromTag;
    private boolean collectAccessibilityStateChanges;
    private String webFieldIdentifierAttribute;
    /**
     * The three sets start as the shared immutable empty set, so a getter returns an unmodifiable
     * set until a setter stores the caller's own set in its place; that set is kept by reference,
     * not copied.
     */
    private Set<String> includedActivities = Collections.emptySet();
    private Set<String> excludedActivities = Collections.emptySet();
    private Set<String> maskedFields = Collections.emptySet();

    public TMXConfig() {
    }

    public TMXConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public TMXConfig setLocationAccuracy(int locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
        return this;
    }

    public TMXConfig setAdvertisingIdCollection(boolean advertisingIdCollection) {
        this.advertisingIdCollection = advertisingIdCollection;
        return this;
    }

    public TMXConfig setDisableAppHashing(boolean disableAppHashing) {
        this.disableAppHashing = disableAppHashing;
        return this;
    }

    public TMXConfig setDisableAuthenticationModule(boolean disableAuthenticationModule) {
        this.disableAuthenticationModule = disableAuthenticationModule;
        return this;
    }

    public TMXConfig setDisableInitPackageScan(boolean disableInitPackageScan) {
        this.disableInitPackageScan = disableInitPackageScan;
        return this;
    }

    public TMXConfig setDisableLocSerOnBatteryLow(boolean disableLocSerOnBatteryLow) {
        this.disableLocSerOnBatteryLow = disableLocSerOnBatteryLow;
        return this;
    }

    public TMXConfig setDisableProfilePackageScan(boolean disableProfilePackageScan) {
        this.disableProfilePackageScan = disableProfilePackageScan;
        return this;
    }

    public TMXConfig disableNonfatalLogs() {
        this.nonfatalLogs = false;
        return this;
    }

    /**
     * Clears every bit of option in the word: options 0b1111 with option 0b0100 leaves 0b1011.
     * Clearing a bit that is already off changes nothing, and several bits can be cleared in one
     * call.
     */
    public TMXConfig disableOption(long option) {
        this.options &= ~option;
        return this;
    }

    /**
     * Sets every bit of option; setting a bit that is already on changes nothing, so for any bit
     * the last enableOption or disableOption call wins.
     */
    public TMXConfig enableOption(long option) {
        this.options |= option;
        return this;
    }

    /**
     * TimeUnit.toMillis saturates rather than overflowing, so a huge amount becomes
     * Long.MAX_VALUE; 2 MINUTES stores 120000. Negative amounts are stored as given.
     */
    public TMXConfig setHighPowerUpdateTime(long time, TimeUnit unit) {
        this.highPowerUpdateMillis = unit.toMillis(time);
        return this;
    }

    public TMXConfig setLowPowerUpdateTime(long time, TimeUnit unit) {
        this.lowPowerUpdateMillis = unit.toMillis(time);
        return this;
    }

    /**
     * These four limits take an int amount; toMillis truncates, so 30 SECONDS stores 30000 while
     * 500 MICROSECONDS stores 0.
     */
    public TMXConfig setInitPackageScanTimeLimit(int time, TimeUnit unit) {
        this.initPackageScanTimeLimitMillis = unit.toMillis(time);
        return this;
    }

    public TMXConfig setPackageScanTimeLimit(int time, TimeUnit unit) {
        this.packageScanTimeLimitMillis = unit.toMillis(time);
        return this;
    }

    public TMXConfig setProfileTimeout(int time, TimeUnit unit) {
        this.profileTimeoutMillis = unit.toMillis(time);
        return this;
    }

    public TMXConfig setScreenOffTimeout(int time, TimeUnit unit) {
        this.screenOffTimeoutMillis = unit.toMillis(time);
        return this;
    }

    public TMXConfig setRegisterForLocationServices(boolean registerForLocationServices) {
        this.registerForLocationServices = registerForLocationServices;
        return this;
    }

    /**
     * The setTMXBehavioSec setters only store their value; nothing here checks the attribute
     * string or the sets.
     */
    public TMXConfig setTMXBehavioSecInjectJavascriptCollector(boolean injectJavascriptCollector) {
        this.injectJavascriptCollector = injectJavascriptCollector;
        return this;
    }

    public TMXConfig setTMXBehavioSecIdFromTag(boolean idFromTag) {
        this.idFromTag = idFromTag;
        return this;
    }

    public TMXConfig setTMXBehavioSecCollectAccessibilityStateChanges(boolean collectAccessibilityStateChanges) {
        this.collectAccessibilityStateChanges = collectAccessibilityStateChanges;
        return this;
    }

    public TMXConfig setTMXBehavioSecWebFieldIdentifierAttribute(String webFieldIdentifierAttribute) {
        this.webFieldIdentifierAttribute = webFieldIdentifierAttribute;
        return this;
    }

    /**
     * Passing null here makes getIncludedActivities return null instead of an empty set.
     */
    public TMXConfig setTMXBehavioSecIncludedActivities(Set<String> includedActivities) {
        this.includedActivities = includedActivities;
        return this;
    }

    public TMXConfig setTMXBehavioSecExcludedActivities(Set<String> excludedActivities) {
        this.excludedActivities = excludedActivities;
        return this;
    }

    public TMXConfig setTMXBehavioSecMaskedFields(Set<String> maskedFields) {
        this.maskedFields = maskedFields;
        return this;
    }

    /** The included activities. */
    public Set<String> getIncludedActivities() {
        return includedActivities;
    }

    /** The excluded activities. */
    public Set<String> getExcludedActivities() {
        return excludedActivities;
    }

    public Context getContext() {
        return context;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getFPServer() {
        return fpServer;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Reflects every enable and disable call made so far, including calls made after an earlier
     * read.
     */
    public long getOptions() {
        return options;
    }
}
