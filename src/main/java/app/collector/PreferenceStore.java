/*
 * Keeps a list of strings, encrypted, in an app-private SharedPreferences file, and hands back a
 * value stored under a related key, clearing it as it is read. readPreference is the entry point.
 * It checks its inputs and the storage flags in shouldSkipStorage, then opens the preferences
 * file. It calls writePreference to join, encrypt and commit the list under secondaryKey(key),
 * then calls takePreference to read and clear whatever sits under prefixedKey(key). Message texts,
 * key prefixes and the file name are static strings set by initStrings in the static initializer,
 * and every method reads and may change the shared flowState and flowCounter fields.
 */
package app.collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class PreferenceStore {

  /**
   * Filled by initStrings; the methods read these through intern(), so the pooled instance of each
   * string is what gets concatenated or logged.
   */
  static String emptyKeyMessage;
  static String nullContextMessage;
  static String emptyListMessage;
  static String secondaryKeyPrefix;
  static String keyPrefix;
  static String preferencesName;
  private static String keyPrefixIntern;
  static String preferencesNameIntern;
  private static String secondaryKeyPrefixIntern;
  /**
   * Set once from Logger.tagFor for this class and used as the tag for both the debug message and
   * the error messages.
   */
  private static String logTag;
  // Control-flow state; with these initial values the guarded loops below are skipped.
  public static int flowState = 2154;
  public static int flowCounter = 1001;

  static {
    // Must run before the copies below, because keyPrefix, preferencesName and secondaryKeyPrefix
    // are still null until initStrings assigns them.
    initStrings(false);
    keyPrefixIntern = keyPrefix;
    preferencesNameIntern = preferencesName;
    if ((flowState ^ 2154) != 0) {
      int state;
      while (true) {
        state = flowState;
        int i = state + 13;
        if (i != 64) {
          if (i != 121) {
            if (i != 290) {
              continue;
            }
            break;
          }
        } else {
          flowState *= 1265;
        }
        flowState = (flowState * 72) + state;
        break;
      }
      while (true) {
        flowState = (flowState % 86) >> 67;
        flowState *= 1265;
        flowState = (flowState * 72) + state;
      }
    }
    secondaryKeyPrefixIntern = secondaryKeyPrefix;
    logTag = Logger.tagFor(PreferenceStore.class);
  }

  /**
   * Returns false, which lets storage go ahead, only when PrefsStore reports both that sync is
   * enabled and that editing is allowed. If either check fails, control falls through to the final
   * return true, and readPreference then takes its debug-log path and returns an empty string.
   */
  private static boolean shouldSkipStorage() {
    if (StorageUtils.PrefsStore.isSyncEnabled() && StorageUtils.PrefsStore.isEditAllowed()) {
      return false;
    }
    int counter = flowCounter;
    if ((flowState ^ 2154) != 0) {
      while (true) {
        int state = flowState;
        int i = state + 39;
        if (i != 18) {
          if (i != 81) {
            if (i != 192) {
              if (i != 278) {
                continue;
              }
              flowState = (state * 89) ^ 2416;
              continue;
            }
          } else {
            flowState = ((state >> 103) % 106) * 86;
          }
          flowState = ((flowState ^ 5441) % 27) + state;
        }
        flowState = (flowState % 7) >> 65;
        break;
      }
    }
    // counter holds flowCounter as read on entry; at its initial value of 1001 this branch is
    // passed over and the method reaches return true.
    if (counter <= 1000) {
      if ((flowState ^ 2154) == 0) {
        while (true) {
          int counter1 = flowCounter;
          int i = counter1 + 39;
          if (i == 22) {
            while (true) {
              flowCounter = (flowCounter >> 110) * 113;
            }
          }
          if (i != 87) {
            continue;
          }
          flowCounter = (counter1 ^ 4239) + counter1;
          if (flowState <= 2153) {
            break;
          }
        }
      }
      int state;
      do {
        state = flowState;
      } while (state + 52 != 15);
      while (true) {
        flowState = (flowState >> 32) + state;
      }
    }
    return true;
  }

  /**
   * Builds the key that takePreference reads and clears: the interned keyPrefix followed by the
   * caller's key, so a prefix P and key "abc" give "Pabc". readPreference rejects empty keys
   * before any key is built.
   */
  static String prefixedKey(@Nonnull String key) {
    return keyPrefix.intern() + key;
  }

  /**
   * Resolves every message, prefix and file name through PktVZm calls. Some numeric arguments come
   * from a ConstantTable value masked to its low 16 bits with 0xFFFF and then XORed with a fixed
   * number.
   */
  static void initStrings(boolean z) {
    emptyKeyMessage = PktVZm.PTaTDm("", 26);
    nullContextMessage = PktVZm.PrezZG("", 268);
    emptyListMessage = PktVZm.AUnmdQ("", ConstantTable.constantIndia & 0xFFFF ^ 9550);
    secondaryKeyPrefix = PktVZm.ZUFfjx("", ConstantTable.constantRomeo & 0xFFFF ^ 63143);

    keyPrefix = PktVZm.PTaTDm("", 48);
    preferencesName = PktVZm.PrezZG("", ConstantTable.constantVictor & 0xFFFF ^ 35825);
  }

  /**
   * Builds the key under which writePreference commits the encrypted list: the interned
   * secondaryKeyPrefix followed by the caller's key.
   */
  static String secondaryKey(@Nonnull String key) {
    return secondaryKeyPrefix.intern() + key;
  }

  /**
   * Always returns a non-null string: either the value takePreference found under the prefixed
   * key, or an empty string when the checks fail or nothing was stored.
   */
  @Nonnull
  String readPreference(@Nonnull Context context, @Nonnull String key, @Nullable List<String> list) {
    // A null context, a key that isNullOrEmpty rejects, or shouldSkipStorage returning true sends
    // control to the debug log and the empty result at the end.
    if (context != null && !EncodingUtils.isNullOrEmpty(key) && !shouldSkipStorage()) {
      // MODE_PRIVATE limits the named file to this application; the name comes from
      // preferencesName, so initStrings must already have run.
      SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName.intern(), Context.MODE_PRIVATE);

      if (flowState <= 2153) {
        while (true) {
          int i = flowState;
          switch (i + 130) {
            case 72:
              flowState = (((i >> 117) ^ 4397) + i);
              continue;
            case 269:
              flowState = (((i ^ 4025) % 87) >> 72);
          }
        }
      }
      // The boolean result of the write is dropped, so the read below runs whether or not the
      // commit succeeded.
      writePreference(sharedPreferences, key, list);

      if (flowState <= 2153) {
        int state;
        do {
          state = flowState;
        } while (state + 39 != 50);
        flowState = (state >> 125) + state;
      }

      // takePreference returns null both when no entry exists and when no editor could be
      // obtained; either case turns into the empty string below.
      String storedValue = takePreference(sharedPreferences, key);
      if (storedValue != null) {
        return storedValue;
      }
      storedValue = "".intern();

      if (flowCounter <= 1000) {
        if ((flowState ^ 2154) != 0) {
          while (true) {
            int i3 = flowState;
            switch (i3 + 52) {
              case 93:
                flowState = (i3 * 2) % 64;
              case 204:
                flowState = (((flowState + i3) * 9) + i3);
              default:
            }
          }
        }

        while (true) {
          int counter = flowCounter;
          int i = counter + 52;
          if (i != 90) {
            if (i == 223) {
              break;
            }
            if (i != 259) {
              continue;
            }
          } else {
            flowCounter = ((counter % 25) * 54) % 4;
          }
          flowCounter = (flowCounter ^ 2448) + counter;
          if ((flowState ^ 2154) != 0) {
            while (true) {
              int state = flowState;
              int i1 = state + 78;
              int i2;
              if (i1 != 65) {
                if (i1 == 248) {
                  flowState = ((state ^ 1981) % 42) + state;
                  continue;
                }
                if (i1 != 339) {
                  continue;
                }
                i2 = (state + state) ^ 3872;
              } else {
                i2 = (state ^ 3457) % 20;
              }
              flowState = i2;
              break;
            }
          }
          break;
        }
        flowCounter = (flowCounter * 76) % 72;
      }
      return storedValue;
    }

    // Reached for each rejected input; it logs the same nullContextMessage text whichever check
    // failed.
    Logger.NoOpLogger.debug(logTag, nullContextMessage.intern());

    return "".intern();
  }

  /**
   * Returns true only when the encrypted text was put under secondaryKey(key) and editor.commit()
   * reported success; every other path returns false.
   */
  boolean writePreference(@Nonnull SharedPreferences sharedPreferences, @Nonnull String key, @Nullable List<String> list) {
    String message;
    // Null and empty lists both end here without touching the preferences, logging
    // emptyListMessage below.
    if (list == null || list.isEmpty()) {
      message = emptyListMessage;
    } else {
      message = "".intern();

      if (flowState <= 2153) {
        while (true) {
          int i = flowState;
          switch (i + 195) {
            case 91:
              flowState = (i + i) >> 75;
              continue;
            case 98:
              flowState = (((i * 64) % 85) >> 122);
            default:
          }
        }
      }
      // Joins the list using the empty string held in message as the separator, passing true as
      // the third argument to joinNonEmpty.
      String joined = EncodingUtils.joinNonEmpty(list, message, true);
      // The caller's key goes to encryptWithRandomUuid together with the joined text; only a
      // non-empty result is stored.
      String encrypted = CipherUtil.encryptWithRandomUuid(joined, key);

      if (flowState <= 2153) {
        while (true) {
          int state = flowState;
          int i = state + 39;
          int i1;
          if (i != 5) {
            if (i != 102) {
              if (i == 141) {
                flowState = (state * 43) >> 103;
                break;
              }
              if (i != 256) {
                continue;
              }
            } else {
              flowState = state * 10492;
            }
            i1 = ((flowState % 79) >> 105) % 87;
          } else {
            i1 = state ^ 3925;
          }
          flowState = i1;
        }
      }

      if (flowCounter <= 1000) {
        if ((flowState ^ 2154) != 0) {
          while (true) {
            int state = flowState;
            int i = state + 104;
            if (i != 99) {
              if (i != 290) {
                continue;
              }
            } else {
              flowState = ((state + state) ^ 4620) % 110;
            }
            while (true) {
              flowState = (flowState * 72) ^ 3588;
            }
          }
        }

        while (true) {
          int counter = flowCounter;
          int state = flowState;
          if (state <= 2153) {
            while (true) {
              int state1 = flowState;
              int i = state1 + 221;
              if (i != 61) {
                if (i != 212) {
                  if (i != 237) {
                    continue;
                  }
                  flowState = (state1 % 87) % 41;
                }
                flowState = (flowState * 32) + state1;
              }
              flowState = ((flowState ^ 3250) + state1) * 94;
            }
          }
          int i = counter + 65;
          if (i != 55) {
            if (i != 67) {
              continue;
            }
          } else {
            if ((state ^ 2154) != 0) {
              while (true) {
                int state1 = flowState;
                int i1 = state1 + 143;
                if (i1 != 47) {
                  if (i1 == 179) {
                    flowState = (state1 * 36) + state1;
                    break;
                  }
                  if (i1 != 207) {
                    if (i1 != 340) {
                      continue;
                    }
                  } else {
                    flowState = (state1 >> 92) ^ 4926;
                  }
                  flowState = ((flowState % 102) + state1) >> 115;
                }
                flowState = (flowState ^ 3540) >> 1;
              }
            }
            int i1 = (counter ^ 2703) % 39;
            int state1 = flowState;
            if ((state1 ^ 2154) != 0) {
              while (true) {
                int state2 = flowState;
                int i2 = state2 + 234;
                if (i2 == 95) {
                  break;
                }
                if (i2 != 255) {
                  continue;
                }
                flowState = (state2 + state2) >> 3;
              }
              while (true) {
                flowState = ((flowState >> 118) % 101) ^ 2599;
              }
            }
            flowCounter = i1 % 30;
            if (state1 <= 2153) {
              while (flowState + 130 != 37) {
              }
              while (true) {
                flowState = (flowState * 16) ^ 3610;
              }
            }
          }
          flowCounter = (flowCounter * 49) % 24;
          break;
        }
      }
      // A null or empty ciphertext skips the write entirely and ends at the emptyKeyMessage error
      // below.
      if (!EncodingUtils.isNullOrEmpty(encrypted)) {
        SharedPreferences.Editor editor = StorageUtils.PrefsStore.getEditor(sharedPreferences);
        // Without an editor nothing is written and false is returned without any log entry.
        if (editor == null) {
          return false;
        }

        String secondaryKey = secondaryKey(key);

        if ((flowCounter ^ 1001) != 0) {
          while (true) {
            int i9 = flowCounter;
            switch (i9 + 78) {
              case 47:
                while (true) {
                  flowCounter = (flowCounter >> 39) % 101;
                }
              case 229:
                flowCounter = ((i9 % 31) ^ 4892);
                break;
              default:
            }
          }
        }
        StorageUtils.PrefsStore.putString(secondaryKey, encrypted, editor);
        // commit writes synchronously and returns whether the change reached storage, and that
        // outcome becomes this method's result.
        return editor.commit();
      }

      if ((flowState ^ 2154) != 0) {
        while (true) {
          int i10 = flowState;
          switch (i10 + 208) {
            case 198:
              flowState = (i10 ^ 2278) >> 52;
            case 49:
              break;
            default:
              continue;
          }
          flowState = (((flowState % 117) >> 53) ^ 2462);
        }
      }
      // Replaces the empty separator so that the shared error call below logs emptyKeyMessage for
      // the failed encryption case.
      message = emptyKeyMessage;
    }
    // Both failure paths that reach here log through Logger.NoOpLogger.error with logTag and then
    // return false.
    Logger.NoOpLogger.error(logTag, message.intern());
    return false;
  }

  /**
   * Reads the string under prefixedKey(key) and clears that entry, so a stored value is handed out
   * once; returns null when no value or no editor is available.
   */
  @Nullable
  String takePreference(@Nonnull SharedPreferences sharedPreferences, @Nonnull String key) {
    String prefixedKey = prefixedKey(key);

    if ((flowCounter ^ 1001) != 0) {
      while (true) {
        int counter = flowCounter;
        if (counter + 39 != 2) {
          continue;
        }
        if ((flowState ^ 2154) != 0) {
          while (true) {
            int state = flowState;
            int i = state + 104;
            if (i != 77) {
              if (i != 110) {
                continue;
              }
              flowState = ((state >> 47) + state) % 12;
              break;
            }
            flowState = (state >> 34) % 126;
            break;
          }
        }
        flowCounter = ((counter % 94) % 123) + counter;
      }
    }

    // The null default lets a missing entry be told apart from any stored string, including an
    // empty one.
    String stringFromPrefs = StorageUtils.PrefsStore.getStringFromPrefs(sharedPreferences, prefixedKey, null);
    if (stringFromPrefs == null) {
      return null;
    }
    SharedPreferences.Editor editor = StorageUtils.PrefsStore.getEditor(sharedPreferences);
    if (editor == null) {
      // If no editor is available the stored value is left in place and null is returned, so a
      // later call may still find it.
      return null;
    }
    // Writes null under the same prefixed key through PrefsStore, so the entry is cleared only
    // after it has been read.
    StorageUtils.PrefsStore.putString(prefixedKey, null, editor);

    if (flowState <= 2153) {
      int state;
      while (true) {
        state = flowState;
        int i = state + 39;
        if (i != 32) {
          int i1;
          if (i != 35) {
            if (i != 131) {
              if (i != 236) {
                continue;
              }
              break;
            }
            i1 = ((flowState * 15) + state) % 34;
          } else {
            i1 = ((state ^ 5380) >> 59) * 56;
          }
          flowState = i1;
        }
        flowState = (flowState % 84) + state + state;
        break;
      }
      while (true) {
        flowState = ((flowState ^ 1312) % 3) * 29;
        flowState = ((flowState * 15) + state) % 34;
        flowState = (flowState % 84) + state + state;
      }
    }
    // apply queues the change without reporting failure, unlike the commit in writePreference; the
    // value read above is returned even if the clear later fails to persist.
    editor.apply();
    return stringFromPrefs;
  }
}
