/*
 * Keeps one session record in memory (two long values, a version number, a token and five more
 * strings) and saves it as a single encrypted string in a private SharedPreferences file. The file
 * name joins the owner's package name and the key material, and the same key material is passed to
 * CipherUtil for encrypting and decrypting, so without an owner and key material every storage
 * method does nothing. refresh() loads the record: it tries restoreFromBlob() first, and if that
 * fails, migrateLegacy() reads values kept under separate older keys and persist() writes them out
 * as a blob. Callers change values through the set methods, which raise the dirty flag, and save()
 * writes again only when that flag is set or no blob exists yet.
 */
package app.collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The storage methods and the setters are synchronized on the instance; getLongField,
 * getStringField, getIntField, isChanged and clearFields are not.
 */
class SessionStore {
    /**
     * First field of the blob, at issuedAtIndex. A value of 0 means unset, and getLongField also
     * returns 0 for an unknown name, so the two cases look the same to a caller.
     */
    private long issuedAt = 0L;
    private long expiry;
    private String token;
    private int version;
    private String userId;
    private String slotB;
    private String slotC;
    private String slotD;
    private String slotE;
    /**
     * Set by each setter that changes a value, by clearFields and by a legacy read in
     * migrateLegacy; cleared only after persist() has stored a blob. A new instance starts false,
     * so if a blob already exists, persist() writes nothing until some value changes.
     */
    private boolean dirty;
    @Nullable
    private final AppStorage owner;
    @Nullable
    private volatile String keyMaterial;

    @Nullable
    private volatile String prefsName;
    /**
     * Filled once by initStrings from the static initializer; used as preference keys, as field
     * names for the get and set methods, and as the delimiter and marker of the blob format.
     */
    static String tokenSuffix;
    static String blobKey;
    static String legacyPrefsKey;
    static String fieldDelimiter;
    static String expiryKey;
    static String issuedAtKey;
    static String versionKey;
    static String parseErrorPrefix;
    static String tokenKey;
    static String userIdKey;
    static String slotBKey;
    static String slotCKey;
    static String slotDKey;

    /**
     * Positions of the fields in the split blob; they follow the order in which persist() appends
     * the fields.
     */
    private static final int issuedAtIndex = 0;

    private static final int altOneValue = 1;

    private static final int expiryIndex = 1;

    private static final int versionIndex = 2;

    private static final int tokenIndex = 3;

    private static final int fourValue = 4;

    private static final int fiveValue = 5;

    private static final int sixValue = 6;

    private static final int sevenValue = 7;

    private static final int eightValue = 8;

    private static final int nineValue = 9;

    static String prefsNameSeparator;
    static String migrateLogMsg;
    static String migrateErrorPrefix;
    /**
     * These alias fields take their values in the static initializer, after initStrings has run,
     * so they hold whatever initStrings produced at class load.
     */
    static String markerAlias;
    static String sequenceAlias;
    static String expiryAlias;
    static String slotDAlias;
    static String userIdAlias;
    static String slotBAlias;
    static String blobAlias;
    static String slotKeyCopy;
    static String issuedAtAlias;
    static String tokenAlias;
    static String legacyKeyCopy;
    static String versionAlias;
    private static String logTag;
    public static int controlWord = 4537;

    public static int controlWord2 = 8800;

    static String markerValue;
    static String cipherKey;

    static String unavailableLogMsg;
    static String disabledLogMsg;
    static String emptyAlias;

    /**
     * Decodes the key names and log messages used by this class.
     */
    static void initStrings(boolean unused) {
        // Each string comes from a PktVZm call whose second argument is a constant or a value
        // taken from ConstantTable; the static initializer needs all of them set before it copies
        // them into the alias fields.
        markerValue = PktVZm.ZUFfjx("", ConstantTable.markerSeed >>> 16 & 0xffff ^ 0xc680);
        tokenSuffix = PktVZm.PTaTDm("", ConstantTable.tokenSuffixSeed & 0xffff ^ 0xcf8d);
        cipherKey = PktVZm.PrezZG("", ConstantTable.cipherKeySeed & 0xffff ^ 0x60e2);
        migrateLogMsg = PktVZm.AUnmdQ("", ConstantTable.migrateLogSeed & 0xffff ^ 0x8674);
        migrateErrorPrefix = PktVZm.ZUFfjx("", ConstantTable.migrateErrorSeed & 0xffff ^ 0xf169);
        unavailableLogMsg = PktVZm.PTaTDm("", 111);
        disabledLogMsg = PktVZm.PrezZG("", ConstantTable.disabledLogSeed & 0xffff ^ 0x8b71);
        userIdKey = PktVZm.AUnmdQ("", ConstantTable.userIdKeySeed & 0xffff ^ 0x60b7);
        slotBKey = PktVZm.ZUFfjx("", ConstantTable.slotBKeySeed & 0xffff ^ 0xd754);
        slotCKey = PktVZm.PTaTDm("", ConstantTable.slotCKeySeed & 0xffff ^ 0xb63);
        slotDKey = PktVZm.PrezZG("", ConstantTable.slotDKeySeed & 0xffff ^ 0xe8ff);
        prefsNameSeparator = PktVZm.AUnmdQ("", 452);
        blobKey = PktVZm.ZUFfjx("", ConstantTable.storageKeySeed >>> 16 & 0xffff ^ 0x8217);
        legacyPrefsKey = PktVZm.PTaTDm("", 160);
        fieldDelimiter = PktVZm.PrezZG("", 486);
        expiryKey = PktVZm.AUnmdQ("", 464);
        issuedAtKey = PktVZm.ZUFfjx("", ConstantTable.storageKeySeed & 0xffff ^ 0x44da);
        versionKey = PktVZm.PTaTDm("", ConstantTable.versionKeySeed >>> 16 & 0xffff ^ 0x145f);
        parseErrorPrefix = PktVZm.PrezZG("", ConstantTable.parseErrorSeed & 0xffff ^ 0x7059);
        tokenKey = PktVZm.AUnmdQ("", 479);
    }

    static {
        // Must come first: the assignments below copy fields that stay null until initStrings has
        // filled them.
        initStrings(false);
        legacyKeyCopy = legacyPrefsKey;
        slotKeyCopy = slotCKey;
        markerAlias = markerValue;
        sequenceAlias = legacyPrefsKey;
        expiryAlias = expiryKey;
        slotDAlias = slotDKey;
        userIdAlias = userIdKey;
        slotBAlias = slotBKey;
        emptyAlias = "";
        blobAlias = blobKey;
        issuedAtAlias = issuedAtKey;
        tokenAlias = tokenKey;
        versionAlias = versionKey;
        // Log tag shared by every Logger call in this class.
        logTag = Logger.tagFor(SessionStore.class);
    }

    {
        // Starts every data field empty; together with the issuedAt initializer this matches the
        // state clearFields produces, except that dirty stays false here.
        expiry = 0L;
        token = null;
        version = 0;
        userId = null;
        slotB = null;
        slotC = null;
        slotD = null;
        slotE = null;
    }

    {
        // A fresh store is not dirty, so persist() will not overwrite an existing blob until a
        // value changes.
        dirty = false;
    }

    /**
     * Creates a new session store bound to the given owner and key material.
     *
     * @param owner       The owner whose context is used to access SharedPreferences.
     * @param keyMaterial The key material used to encrypt/decrypt the blob.
     */
    public SessionStore(@Nonnull final AppStorage owner, @Nonnull final String keyMaterial) {
        // Both parameters are annotated non-null, yet the null and empty check below still runs;
        // when it fails, prefsName stays null and the instance cannot read or write storage.
        this.owner = owner;
        this.keyMaterial = keyMaterial;
        this.prefsName = null;
        if (owner != null && !EncodingUtils.isNullOrEmpty(this.keyMaterial)) {
            // The package name is combined with the key material, so each key material gets its
            // own preference file.
            this.prefsName = owner.getPackageName() + prefsNameSeparator.intern() + keyMaterial;
        }
    }

    /**
     * Reads one of the two long fields by name; an empty, null or unrecognised name gives 0.
     */
    long getLongField(String fieldName) {
        final long result;
        if (EncodingUtils.isNullOrEmpty(fieldName)) {
            result = 0;
        } else {
            // Hash codes of the decoded key names.
            switch (fieldName.hashCode()) {
                // The switch picks a branch by hash code and the equals check then confirms the
                // exact name, so a different string with the same hash still returns 0.
                case 325543574:
                    result = fieldName.equals(expiryKey.intern()) ? this.expiry : 0;
                    break;
                case -130003045: {
                    result = fieldName.equals(issuedAtKey.intern()) ? this.issuedAt : 0;
                    break;
                }
                default: {
                    result = 0;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Encrypts all fields into a single blob and writes it to shared preferences, unless the
     * blob already exists and nothing has changed.
     *
     * @return true if the blob was written, false otherwise.
     */
    synchronized boolean persist() {
        // Every failing guard below leaves result false; nothing is written unless owner, its
        // context, prefsName and keyMaterial are all present.
        boolean result = false;
        if (owner != null && owner.context != null) {
            if (!EncodingUtils.isNullOrEmpty(this.prefsName)
                    && !EncodingUtils.isNullOrEmpty(this.keyMaterial)) {
                // Opens the private file named by prefsName, the same file restoreFromBlob and the
                // second half of migrateLegacy read.
                final SharedPreferences prefs = owner.context.getSharedPreferences(
                        this.prefsName, Context.MODE_PRIVATE);
                // Skips the write when a blob is already stored and nothing changed since; a
                // missing blob is always written, even when dirty is false.
                if (StorageUtils.PrefsStore.containsKey(prefs, blobKey.intern()) && !this.dirty) {
                    result = false;
                } else {
                    // Blob layout: issuedAt, expiry, version, token, userId, slotB, slotC, slotD,
                    // slotE, joined by fieldDelimiter, nine fields in all. Null or empty strings
                    // become empty fields, so a record with only a token set yields four numbers
                    // and text followed by five delimiters with nothing between them.
                    StringBuilder builder = new StringBuilder().append(this.issuedAt).append(fieldDelimiter.intern())
                            .append(this.expiry).append(fieldDelimiter.intern())
                            .append(this.version).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.token)
                                    ? "".intern() : this.token).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.userId)
                                    ? "".intern()
                                    : this.userId).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.slotB)
                                    ? "".intern()
                                    : this.slotB).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.slotC)
                                    ? "".intern() : this.slotC).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.slotD)
                                    ? "".intern() : this.slotD).append(fieldDelimiter.intern())
                            .append(EncodingUtils.isNullOrEmpty(this.slotE)
                                    ? "".intern()
                                    : this.slotE);
                    //Encrypt the data before writing it out.
                    final String encryptedBlob = CipherUtil.encryptRandomized(
                            builder.toString(), this.keyMaterial, cipherKey.intern());
                    // An empty result from CipherUtil means nothing can be stored; dirty stays set
                    // so a later call tries again.
                    if (EncodingUtils.isNullOrEmpty(encryptedBlob)) {
                        result = false;
                    } else {
                        StorageUtils.PrefsStore.storeEncrypted(
                                owner, this.prefsName, blobKey.intern(), encryptedBlob);
                        // Cleared only after the store call, so a failed encryption leaves the
                        // changes marked as pending.
                        this.dirty = false;
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Clears all data fields.
     */
    void clearFields() {
        // Resets the in-memory record only; nothing is written until persist() or save() runs, and
        // because dirty is set here, that call writes the cleared values over any existing blob.
        this.issuedAt = 0;
        this.expiry = 0;
        this.token = null;
        this.version = 0;
        this.userId = null;
        this.slotB = null;
        this.slotC = null;
        this.slotD = null;
        this.slotE = null;
        this.dirty = true;
    }

    /**
     * Writes the current data out by calling persist().
     *
     * @return true for success or false if nothing was written.
     */
    synchronized boolean save() {
        // Same result as persist(); the nested synchronized call is allowed because the monitor is
        // reentrant.
        return persist();
    }

    boolean isChanged(long issuedAt, long expiry,
                      @Nonnull String token, int version) {
        // True if any of the four values differs from the stored ones. token must not be null;
        // when this.token is null the equals check fails, so with issuedAt, expiry and version all
        // matching the method still returns true.
        return issuedAt != this.issuedAt||
                expiry != this.expiry
                || !token.equals(this.token)
                || version != this.version;
    }

    int getIntField(String fieldName) {
        int result = 0;
        // Only versionKey is recognised; any other name, including null or empty, gives 0, the
        // same as an unset version.
        if (!EncodingUtils.isNullOrEmpty(fieldName) && fieldName.equals(versionKey.intern())) {
            result = this.version;
        }
        return result;
    }

    /**
     * Moves values stored under separate legacy keys into the fields of this store and removes
     * the legacy keys afterwards. Only runs if saved data sync is allowed.
     *
     * @return true if any legacy value was found.
     */
    synchronized boolean migrateLegacy() {
        // Returns true if either part below found a value; it also returns false at once when sync
        // is disabled or owner, its context or prefsName is missing.
        boolean result = false;
        if (StorageUtils.PrefsStore.isSyncEnabled()
                && owner != null && owner.context != null
                && !EncodingUtils.isNullOrEmpty(this.prefsName)) {
            result = false;
            // The legacy file is named by legacyPrefsKey and holds its value under that same key;
            // that value goes into slotE.
            final SharedPreferences legacyPrefs = owner.context.getSharedPreferences(
                    legacyPrefsKey.intern(), Context.MODE_PRIVATE);
            if (StorageUtils.PrefsStore.containsKey(legacyPrefs, legacyPrefsKey.intern())) {
                try {
                    this.slotE = StorageUtils.PrefsStore.getStringFromPrefs(
                            legacyPrefs, legacyPrefsKey.intern(), "".intern());
                } catch (final ClassCastException exc) {
                    Logger.info(logTag, migrateErrorPrefix.intern()
                            + Logger.describe(exc));
                    LogBuffer.getInstance().appendThrowable(exc);
                }
                // Set even when the read above failed, so the following persist() writes, and the
                // legacy key is removed below in either case.
                this.dirty = true;
                final SharedPreferences.Editor legacyEditor = StorageUtils.PrefsStore.getEditor(legacyPrefs);
                if (null != legacyEditor) {
                    legacyEditor.remove(legacyPrefsKey.intern()).apply();
                }
                result = true;
            }
            // Second source: single keys that may sit in the store's own file next to the blob.
            final SharedPreferences savePrefs = owner.context.getSharedPreferences(
                    this.prefsName, Context.MODE_PRIVATE);
            try {
                // Each key that is present is read into its field and marks result true; if a read
                // throws, the remaining keys in this block are not read.
                if (StorageUtils.PrefsStore.containsKey(savePrefs, issuedAtKey.intern())) {
                    this.issuedAt = StorageUtils.PrefsStore.getLongFromPrefs(
                            savePrefs, issuedAtKey.intern(), 0L);
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, expiryKey.intern())) {
                    this.expiry = StorageUtils.PrefsStore.getLongFromPrefs(
                            savePrefs, expiryKey.intern(), 0L);
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, tokenKey.intern())) {
                    this.token = StorageUtils.PrefsStore.getStringFromPrefs(
                            savePrefs, tokenKey.intern(), "".intern());
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, versionKey.intern())) {
                    this.version = StorageUtils.PrefsStore.getIntFromPrefs(
                            savePrefs, versionKey.intern(), 0);
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, userIdKey.intern())) {
                    this.userId = StorageUtils.PrefsStore.getStringFromPrefs(
                            savePrefs, userIdKey.intern(), "".intern());
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, slotBKey.intern())) {
                    this.slotB = StorageUtils.PrefsStore.getStringFromPrefs(
                            savePrefs, slotBKey.intern(), "".intern());
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, slotCKey.intern())) {
                    this.slotC = StorageUtils.PrefsStore.getStringFromPrefs(
                            savePrefs, slotCKey.intern(), "".intern());
                    result = true;
                }
                if (StorageUtils.PrefsStore.containsKey(savePrefs, slotDKey.intern())) {
                    this.slotD = StorageUtils.PrefsStore.getStringFromPrefs(
                            savePrefs, slotDKey.intern(), "".intern());
                    result = true;
                }
            } catch (final ClassCastException exc) {
                Logger.info(logTag, migrateErrorPrefix.intern()
                        + Logger.describe(exc));
                LogBuffer.getInstance().appendThrowable(exc);
            }
            // Removes all eight keys after the reads, including any whose read threw, so their
            // values are not carried into the blob.
            final SharedPreferences.Editor saveEditor = StorageUtils.PrefsStore.getEditor(savePrefs);
            if (null != saveEditor) {
                saveEditor.remove(issuedAtKey.intern())
                        .remove(expiryKey.intern())
                        .remove(tokenKey.intern())
                        .remove(versionKey.intern())
                        .remove(userIdKey.intern())
                        .remove(slotDKey.intern())
                        .remove(slotCKey.intern())
                        .remove(slotBKey.intern())
                        .apply();
            }
        }
        return result;
    }

    /**
     * Add a String field value for the specified field if possible. The method first validates the
     * input field name and value. If they are valid, the respective field will be updated. Also
     * makes sure the data is changed as a result of this call before marking dirty = true.
     *
     * @param fieldName  Field name specifying which field to be updated.
     * @param fieldValue Field value to assign to the specified field.
     * @return true for success or false if the input fiedName value is invalid.
     */
    synchronized boolean setStringField(final String fieldName, final String fieldValue) {
        // A null value is rejected, but an empty string is accepted and stored; storage writes it
        // back as an empty field.
        if (EncodingUtils.isNullOrEmpty(fieldName) || null == fieldValue) {
            return false;
        }
        // Hash codes of the decoded key names.
        switch (fieldName.hashCode()) {
            // Each case first confirms the exact name; a hash match on a different string returns
            // false.
            case -89133479:
                if (!fieldName.equals(legacyPrefsKey.intern())) {
                    return false;
                }
                // A current value that EncodingUtils.isReplaceable rejects is kept and true is
                // still returned, so true means the name was accepted, not that the value changed.
                if (this.slotE != null) {
                    if (!EncodingUtils.isReplaceable(this.slotE)) {
                        return true;
                    }
                    // An equal value returns true without setting dirty, so repeated calls with
                    // the same value cause no extra write.
                    if (this.slotE.equals(fieldValue)) {
                        return true;
                    }
                }
                // slotE is addressed by legacyPrefsKey, the same name migrateLegacy reads from the
                // legacy file.
                this.slotE = fieldValue;
                this.dirty = true;
                return true;
            case 342316634:
                if (!fieldName.equals(slotBKey.intern())) {
                    return false;
                }
                if (this.slotB != null) {
                    if (!EncodingUtils.isReplaceable(this.slotB)) {
                        return true;
                    }
                    if (this.slotB.equals(fieldValue)) {
                        return true;
                    }
                }
                this.slotB = fieldValue;
                this.dirty = true;
                return true;
            case 342316638:
                if (!fieldName.equals(slotCKey.intern())) {
                    return false;
                }
                if (this.slotC != null) {
                    if (!EncodingUtils.isReplaceable(this.slotC)) {
                        return true;
                    }
                    if (this.slotC.equals(fieldValue)) {
                        return true;
                    }
                }
                this.slotC = fieldValue;
                this.dirty = true;
                return true;
            case 342316649:
                if (!fieldName.equals(slotDKey.intern())) {
                    return false;
                }
                if (this.slotD != null) {
                    if (!EncodingUtils.isReplaceable(this.slotD)) {
                        return true;
                    }
                    if (this.slotD.equals(fieldValue)) {
                        return true;
                    }
                }
                this.slotD = fieldValue;
                this.dirty = true;
                return true;
            case 342316631:
                if (!fieldName.equals(userIdKey.intern())) {
                    return false;
                }
                if (this.userId != null) {
                    if (!EncodingUtils.isReplaceable(this.userId)) {
                        return true;
                    }
                    if (this.userId.equals(fieldValue)) {
                        return true;
                    }
                }
                this.userId = fieldValue;
                this.dirty = true;
                return true;
            // Same rules as the other cases; restoreFromBlob can later append tokenSuffix to the
            // token it loads.
            case -1962630338:
                if (!fieldName.equals(tokenKey.intern())) {
                    return false;
                }
                if (this.token != null) {
                    if (!EncodingUtils.isReplaceable(this.token)) {
                        return true;
                    }
                    if (this.token.equals(fieldValue)) {
                        return true;
                    }
                }
                this.token = fieldValue;
                this.dirty = true;
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the string field for a recognised name; an unknown, null or empty name gives null,
     * and so does a recognised field that is unset.
     */
    String getStringField(String fieldName) {
        String result;
        if (EncodingUtils.isNullOrEmpty(fieldName)) {
            result = null;
        } else {
            // Hash codes of the decoded key names.
            switch (fieldName.hashCode()) {
                case -1962630338:
                    if (fieldName.equals(tokenKey.intern())) {
                        result = this.token;
                    } else {
                        result = null;
                    }
                    break;
                case 342316634:
                    if (fieldName.equals(slotBKey.intern())) {
                        result = this.slotB;
                    } else {
                        result = null;
                    }
                    break;
                case 342316631:
                    if (fieldName.equals(userIdKey.intern())) {
                        result = this.userId;
                    } else {
                        result = null;
                    }
                    break;
                case 342316638:
                    if (fieldName.equals(slotCKey.intern())) {
                        result = this.slotC;
                    } else {
                        result = null;
                    }
                    break;
                case 342316649:
                    if (fieldName.equals(slotDKey.intern())) {
                        result = this.slotD;
                    } else {
                        result = null;
                    }
                    break;
                // legacyPrefsKey maps to slotE here, as in setStringField.
                case -89133479:
                    if (fieldName.equals(legacyPrefsKey.intern())) {
                        result = this.slotE;
                    } else {
                        result = null;
                    }
                    break;
                default:
                    result = null;
                    break;
            }
        }
        return result;
    }

    /**
     * Add a long field value for the specified field if possible. The method first validates the
     * input field name and value. If they are valid, the respective field will be updated. Also
     * makes sure the data is changed as a result of this call before marking dirty = true.
     *
     * @param fieldName  Field name specifying which field to be updated.
     * @param fieldValue Field value to assign to the specified field.
     * @return true for success or false if the input fiedName value is invalid.
     */
    synchronized boolean setLongField(final String fieldName, final long fieldValue) {
        // Only issuedAtKey and expiryKey are accepted; any other name returns false and changes
        // nothing.
        if (EncodingUtils.isNullOrEmpty(fieldName)) {
            return false;
        }
        // Hash codes of the decoded key names.
        switch (fieldName.hashCode()) {
            case -130003045:
                if (!fieldName.equals(issuedAtKey.intern())) {
                    return false;
                }
                // dirty is set only on a real change: with issuedAt at 5, passing 5 returns true
                // and leaves dirty as it was, while passing 6 stores 6 and sets dirty.
                if (this.issuedAt != fieldValue) {
                    this.issuedAt = fieldValue;
                    this.dirty = true;
                }
                return true;
            case 325543574:
                if (!fieldName.equals(expiryKey.intern())) {
                    return false;
                }
                if (this.expiry != fieldValue) {
                    this.expiry = fieldValue;
                    this.dirty = true;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Restores the saved data. It first tries the encrypted blob; if there is none, it migrates
     * values from the legacy keys and writes them out as a blob.
     */
    synchronized void refresh() {
        // Checks run in order: sync disabled logs a warning, a missing owner or prefsName logs a
        // message, and only then is storage touched.
        if (!StorageUtils.PrefsStore.isSyncEnabled()) {
            Logger.warnWithPrefix(logTag, disabledLogMsg.intern());
        } else if (owner == null || EncodingUtils.isNullOrEmpty(this.prefsName)) {
            Logger.info(logTag, unavailableLogMsg.intern());
        } else if (!restoreFromBlob()
                && migrateLegacy()) {
            // Reached only when no usable blob was restored and migrateLegacy found something;
            // persist() then writes the migrated values when no blob exists yet or dirty was set.
            Logger.info(logTag, migrateLogMsg.intern());
            persist();
        }
    }

    /**
     * Decrypts the saved blob and restores all fields from it.
     *
     * @return true if the blob was found and parsed.
     */
    synchronized boolean restoreFromBlob() {
        // result becomes true as soon as the blob key exists; each later failure (empty data,
        // failed decryption, wrong field count, empty token, bad number) returns false instead.
        boolean result = false;
        if (StorageUtils.PrefsStore.isSyncEnabled()
                && owner != null
                && !EncodingUtils.isNullOrEmpty(this.prefsName)
                && !EncodingUtils.isNullOrEmpty(this.keyMaterial)) {
            // Unlike persist, this guard does not check owner.context before use.
            final SharedPreferences prefs = this.owner.context.getSharedPreferences(
                    this.prefsName, Context.MODE_PRIVATE);
            result = StorageUtils.PrefsStore.containsKey(prefs, blobKey.intern());
            if (result) {
                try {
                    final String encData = StorageUtils.PrefsStore.getStringFromPrefs(
                            prefs, blobKey.intern(), "".intern());
                    // An empty stored string is treated like a missing blob.
                    if (EncodingUtils.isNullOrEmpty(encData)) {
                        return false;
                    }
                    final String plainData = CipherUtil.decryptString(
                            encData, this.keyMaterial, cipherKey.intern());
                    if (EncodingUtils.isNullOrEmpty(plainData)) {
                        return false;
                    }
                    // The limit of -1 keeps trailing empty strings, so empty fields at the end
                    // still count toward the expected field count.
                    String[] dataParts = plainData.split(fieldDelimiter.intern(), -1);
                    // If the count does not match the value derived from ConstantTable, a second
                    // split is tried, and the blob is rejected unless that count matches one of
                    // two other values from ConstantTable.
                    if (dataParts.length != (ConstantTable.markerSeed >>> 16 & 0xff ^ 0x2f)) {
                        dataParts = plainData.split("".intern(), -1);
                        if (dataParts.length != (ConstantTable.fieldCountSeed & 0xff ^ 0xef)
                                && dataParts.length != (ConstantTable.fieldCountSeed >>> 8 & 0xff ^ 0x6f)) {
                            return false;
                        }
                    }
                    // The token is assigned before it is checked, so an empty token overwrites
                    // this.token and then makes the method return false.
                    if (EncodingUtils.isNullOrEmpty(
                            this.token = dataParts[tokenIndex])) {
                        return false;
                    }
                    // A non-numeric field throws NumberFormatException, which the catch below
                    // turns into false; fields assigned before the throw keep their new values.
                    this.issuedAt = Long.parseLong(dataParts[issuedAtIndex]);
                    this.expiry = Long.parseLong(dataParts[expiryIndex]);
                    this.version = Integer.parseInt(dataParts[versionIndex]);
                    // When the part count matches and index 4 equals markerValue ignoring case,
                    // the record uses the marked layout: tokenSuffix is appended to the token, and
                    // the remaining strings are read from one position later than in the plain
                    // layout.
                    if (dataParts.length == (ConstantTable.userIdKeySeed & 0xff ^ 9)
                            && dataParts[fourValue].equalsIgnoreCase(markerValue.intern())) {
                        this.token = this.token + tokenSuffix.intern();
                        this.userId = dataParts[fiveValue];
                        this.slotB = dataParts[sixValue];
                        this.slotC = dataParts[sevenValue];
                        this.slotD = dataParts[eightValue];
                        this.slotE = dataParts[ConstantTable.migrateErrorSeed >>> 8 & 0xff ^ 0xfa];
                    } else {
                        // Plain layout as written by persist(): userId through slotE at indices 4
                        // to 8.
                        this.userId = dataParts[fourValue];
                        this.slotB = dataParts[fiveValue];
                        this.slotC = dataParts[sixValue];
                        this.slotD = dataParts[sevenValue];
                        this.slotE = dataParts[eightValue];
                    }
                } catch (final ClassCastException | NumberFormatException exc) {
                    Logger.info(logTag, parseErrorPrefix.intern()
                            + Logger.describe(exc));
                    LogBuffer.getInstance().appendThrowable(exc);
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Sets the integer field value for the specified field if the field name is valid.
     *
     * @param fieldName  Field name specifying which field to bupdated.
     * @param fieldValue Field value to assign to the specified field.
     * @return true for success or false if the input fiedName value is invalid.
     */
    synchronized boolean setVersion(final String fieldName,
                                    final int fieldValue) {
        // Unlike setLongField, this sets dirty even when the new version equals the current one,
        // so the next persist() always writes; a null or other name returns false.
        boolean result = false;
        if (null != fieldName && fieldName.equals(versionKey.intern())) {
            this.version = fieldValue;
            this.dirty = true;
            result = true;
        }
        return result;
    }
}
