/*
 * Collects hashes of the running application: MD5 and SHA-256 from FileHasher, and text-section
 * hashes of three native libraries from NativeGathererBridge. initStrings runs from the static
 * initializer and supplies the file-name pieces used to build library paths under the app's
 * nativeLibraryDir. collect fills the instance fields, and putResult copies every one that has
 * text into the parameter map, so putResult must follow collect. The two app hashes are kept once
 * both are present, while each library hash is recomputed on every collect that finds a usable
 * path.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Gathers application related information such as, its MD5, SHA256, .so hashes.
 */

class SelfHashCollector extends Collector {
    /**
     * keyC starts at 8897, which equals 0x22c1. The checks in this class compare it with 0x22c1 or
     * 8896, so at this value each guarded block is skipped.
     */
    public static int keyC = 8897;

    /**
     * keyD starts at 5075, one above the 5074 limit tested in initStrings, so that block is not
     * entered.
     */
    public static int keyD = 5075;

    static {
        initStrings(false);
    }

    /**
     * collect fills these fields. putResult leaves out any field that is null or has no text.
     */
    private String md5Hash,
            sha256Hash,
            baseModuleHash,
            authModuleHash,
            dshModuleHash;
    /**
     * libPrefix and libSuffix wrap a module name to form a library file name inside
     * nativeLibraryDir.
     */
    static String libPrefix;

    static String libSuffix;

    /**
     * baseModuleFile is used directly as the module name. authModuleFile and dshModuleFile are
     * instead keys passed to the profiling manager, which returns the name.
     */
    static String baseModuleFile;

    static String authModuleFile;

    static String dshModuleFile;

    SelfHashCollector(long bit) {
        super(bit);
    }

    /**
     * Assigns all five name strings. authKey captures the high 16 bits of constantMike before the
     * keyC and keyD blocks run.
     */
    static void initStrings(boolean cleanup) {
        libSuffix = PktVZm.PrezZG("", 514);
        libPrefix = PktVZm.AUnmdQ("", 104);
        // Guard branches driven by the static key state.
        if ((keyC ^ 0x22c1) != 0) {
            while (true) {
                int current = keyC;
                int probe = current + 104;
                if (probe != 29) {
                    if (probe != 99) {
                        continue;
                    }
                    keyC = current % 53 * 15;
                    break;
                }
                keyC = (current ^ 0x12ba) >> 69;
            }
        }
        int authKey = ConstantTable.constantMike >>> 16;
        // Skipped while keyD keeps its initial 5075.
        if (keyD <= 5074) {
            if (keyC <= 8896) {
                int current;
                while (true) {
                    current = keyC;
                    int probe = current + 26;
                    if (probe != 50) {
                        int next;
                        if (probe != 241) {
                            if (probe == 379) {
                                break;
                            }
                            if (probe != 506) {
                                continue;
                            }
                            next = (keyC >> 117) + current + current;
                        } else {
                            next = current * 123 + current >> 113;
                        }
                        keyC = next;
                    }
                    keyC = keyC + current >> 26;
                    break;
                }
                while (true) {
                    keyC = ((keyC ^ 0x511) + current) % 25;
                    keyC = (keyC >> 117) + current + current;
                    keyC = keyC + current >> 26;
                }
            }
            while (true) {
                int current = keyD;
                int probe = current + 13;
                if (probe == 45) {
                    break;
                }
                if (probe == 161) {
                    while (true) {
                        keyD = keyD * 46 ^ 0x10c6;
                        if (keyC <= 8896) {
                            while (true) {
                                int inner = keyC;
                                int innerProbe = inner + 65;
                                if (innerProbe != 91) {
                                    if (innerProbe != 200) {
                                        continue;
                                    }
                                    keyC = (inner >> 110) % 89;
                                    break;
                                }
                                while (true) {
                                    keyC = keyC >> 47 ^ 0xce8;
                                }
                            }
                        }
                    }
                }
                if (probe != 165) {
                    if (probe != 331) {
                        continue;
                    }
                    keyD = (current ^ 0xa7b) * 64;
                    continue;
                }
                keyD = current % 44 % 108;
                if ((keyC ^ 0x22c1) != 0) {
                    while (true) {
                        int inner = keyC;
                        int innerProbe = inner + 52;
                        if (innerProbe != 11) {
                            if (innerProbe != 83) {
                                if (innerProbe != 201) {
                                    if (innerProbe != 303) {
                                        continue;
                                    }
                                    while (true) {
                                        keyC = keyC * 34 >> 113;
                                    }
                                }
                            } else {
                                keyC = (inner >> 74 ^ 0x533) >> 81;
                            }
                            while (true) {
                                keyC = ((keyC ^ 0x10ff) >> 65) % 84;
                            }
                        }
                        keyC = inner + inner ^ 0x6d;
                    }
                }
                break;
            }
            keyD *= 4290;
            if (keyC <= 8896) {
                while (keyC + 13 != 59) {
                }
                while (true) {
                    keyC = keyC % 102 % 66;
                }
            }
        }
        // The key is the low 16 bits of authKey XORed with 0x7106. Since authKey already came from
        // a >>> 16 shift, it fits in 16 bits and the 0xffff mask keeps all of it.
        authModuleFile = PktVZm.ZUFfjx("", authKey & 0xffff ^ 0x7106);
        if ((keyC ^ 0x22c1) != 0) {
            while (true) {
                int current = keyC;
                int probe = current + 39;
                int next;
                if (probe != 87) {
                    if (probe == 279) {
                        keyC = (current + current >> 101) + current;
                        continue;
                    }
                    if (probe != 388) {
                        if (probe != 520) {
                            continue;
                        }
                        break;
                    }
                    next = (current >> 87) * 124 % 82;
                } else {
                    next = current % 76 * 2050;
                }
                keyC = next;
                break;
            }
            while (true) {
                keyC = keyC % 31 >> 88;
            }
        }
        // These two names are assigned after the keyC block, which is skipped at keyC's initial
        // value.
        dshModuleFile = PktVZm.PTaTDm("", 505);
        baseModuleFile = PktVZm.PrezZG("", 0);
    }

    /**
     * Returns nativeLibraryDir + libPrefix + moduleData + libSuffix, where moduleData is what the
     * manager returns for the given key. If either the directory or the module data lacks text, it
     * returns an empty string, and callers test for text before hashing. concat inserts no
     * separator between the directory and libPrefix.
     */
    private String buildLibraryPath(@Nonnull ProfilingManager profilingManager, String moduleName, AppStorage appStorage) {
        String libPath = appStorage.context.getApplicationInfo().nativeLibraryDir;
        // Guard branch driven by the static key state.
        if ((keyC ^ 0x22c1) != 0) {
            // Runs only after keyC has left its initial 8897.
            int current;
            do {
                current = keyC;
            } while (current + 39 != 59);
            keyC = current + current ^ 0xe1f;
        }
        String moduleData = profilingManager.getModuleData(moduleName);
        if (EncodingUtils.hasText(libPath) && EncodingUtils.hasText(moduleData)) {
            return libPath.concat(libPrefix.intern().concat(
                    moduleData).concat(libSuffix.intern()));
        }

        return "".intern();
    }


    @Override
    void collect(ProbeRequest request, Map<String, String> params) throws InterruptedException {
        // The storage supplies the context and file hashes, and the manager supplies the module
        // names. Without either, nothing is collected and earlier values stay.
        if (request.getStorage() == null || request.getManager() == null) {
            return;
        }

        // Recomputed only while either hash is missing. If the result map lacks an algorithm, that
        // field stays null and the next collect tries again.
        if (md5Hash == null || sha256Hash == null) {
            Map<DigestAlgorithm, String> res = FileHasher.hashFile(request.getStorage());
            md5Hash = res.get(DigestAlgorithm.MD5);
            sha256Hash = res.get(DigestAlgorithm.SHA256);
        }
        {
            // The base module path is built inline rather than through buildLibraryPath, because
            // its name is used directly instead of being looked up in the manager.
            String libPath = request.getStorage().context.getApplicationInfo().nativeLibraryDir;
            if (EncodingUtils.hasText(libPath)) {
                String libName = libPath.concat(libPrefix.intern().concat(
                        baseModuleFile.intern()).concat(libSuffix.intern()));
                // Reassigned on every collect whose library directory has text, so the stored hash
                // always comes from the most recent call.
                baseModuleHash = NativeGathererBridge.getInstance().getTextSectionHash(libName);
            }
        }

        {
            // authModuleFile serves as the lookup key. An empty path skips hashing and keeps the
            // previous authModuleHash.
            String libName = buildLibraryPath(request.getManager(), authModuleFile.
                    intern(), request.getStorage());
            if (EncodingUtils.


                    hasText(libName)) {
                authModuleHash = NativeGathererBridge.getInstance().getTextSectionHash(libName);
            }
        }

        {
            // The dsh module uses the same lookup and the same skip-on-empty rule as the auth
            // module.
            String libName = buildLibraryPath(request.getManager(), dshModuleFile.intern(),
                    request.getStorage());
            if (EncodingUtils.hasText(libName)) {
                dshModuleHash = NativeGathererBridge.getInstance().getTextSectionHash(libName);
            }
        }

    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SELF_HASH;
    }

    @Override
    void putResult(Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }
        // Each value is written only if it has text, so an absent hash produces no key rather than
        // an empty entry.
        if (EncodingUtils.hasText(
                md5Hash)
                ) {
            parameters.put(ParamKey.APP_SELF_HASH_MD5.value(), md5Hash);
        }
        // Computed before the keyC guard and used after it. At keyC's initial 8897 the guard is
        // skipped, so the SHA-256 put follows directly.
        boolean hasSha256 = EncodingUtils.hasText(sha256Hash);
        // Guard branches driven by the static key state.
        if ((keyC ^ 0x22c1) != 0) {
            while (true) {
                int probe = keyC + 39;
                if (probe != 75) {
                    if (probe != 195) {
                        if (probe != 209) {
                            if (probe != 367) {
                                continue;
                            }
                            while (true) {
                                keyC = (keyC * 48 ^ 0xc67) * 21;
                            }
                        }
                        while (true) {
                            keyC = (keyC * 50 ^ 0x1423) * 96;
                        }
                    }
                    while (true) {
                        keyC = keyC >> 34 ^ 0x887;
                    }
                }
                while (true) {
                    keyC = keyC * 79 ^ 0x6af;
                }
            }
        }
        if (hasSha256) {
            parameters.put(ParamKey.APP_SELF_HASH_SHA256.value(), sha256Hash
            );
        }
        // The three module hashes follow the same has-text rule independently, so one unusable
        // library does not affect the others.
        if (EncodingUtils.hasText(baseModuleHash)) {
            parameters.put(ParamKey.SELF_HASH_BASE_MODULE.value(),
                    baseModuleHash);
        }
        if (EncodingUtils.hasText(authModuleHash)) {
            parameters.put(ParamKey.SELF_HASH_AUTH_MODULE.value(), authModuleHash);
        }

        if (EncodingUtils.hasText(
                dshModuleHash)
                ) {
            parameters.put(ParamKey.SELF_HASH_DSH_MODULE.value(), dshModuleHash);
        }

    }
}
