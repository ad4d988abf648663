/*
 * Builds a base tamper code and four per-module tamper codes for one probe request, stores them as
 * strings in the instance's results map during collect, and copies them into the caller's map in
 * putResult. Each code is a flag value, looked up by module key and a slot derived from the server
 * configuration identifier, passed through EncodingUtils.setChecksumByte with mode 3 when the slot
 * falls inside a bound and 0 otherwise. The slot is computed once per collect and shared by all
 * five codes. The static module keys are assigned by initKeys when the class loads.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.HashMap;
import java.util.Map;

class TamperCodeCollector extends Collector {
    /**
     * Filled by collect and read by putResult; a later collect overwrites each entry, and if
     * collect returned early the entries are absent.
     */
    private final Map<String, String> results = new HashMap<>();

    static String authFlagKey;
    static String bbFlagKey;
    static String dshFlagKey;
    static String sensorFlagKey;

    /**
     * Mode values passed to setChecksumByte: modeNone when the slot is outside the flagged range,
     * modeFlagged when it is inside.
     */
    static final int modeNone = 0;
    static final int modeFlagged = 3;
    static final int modeLimit = 11;

    /**
     * 1550 and 6820 equal 0x60e and 0x1aa4, the constants the guards in collect and putResult XOR
     * against, so those blocks are skipped while the counters keep these values; the flowState <=
     * 1549 tests are likewise false at 1550.
     */
    public static int flowState = 1550;
    public static int flowStep = 6820;

    static {
        initKeys(false);
    }

    TamperCodeCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    /**
     * Assigns the four module flag keys, one per module tamper code, from PktVZm lookups; the
     * boolean argument is not read.
     */
    static void initKeys(boolean excl_chars) {
        authFlagKey = PktVZm.AUnmdQ("", 111);

        bbFlagKey = PktVZm.ZUFfjx("", 486);

        dshFlagKey = PktVZm.PTaTDm("", 536);

        sensorFlagKey = PktVZm.PrezZG("", 29);
    }

    /**
     * Adds two remainders of the identifier's hash: (hash % 5) * 12 plus hash modulo a byte taken
     * from ConstantTable. For hash 23 the first term is 3 * 12 = 36. Java remainders keep the sign
     * of the dividend, so a negative hash gives a slot of zero or less, and any negative slot
     * falls outside the flagged range in collect.
     */
    int computeSlot(String identifier) {
        int hash = EncodingUtils.stringHash(identifier);
        return hash % 5 * 12 + hash % (ConstantTable.slotModulusSeed >>> 24 & 0xff ^ 0xa);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> config) throws InterruptedException {

        // All three request parts are needed; if any is null the method returns without touching
        // results, so putResult later passes null values for all five keys.
        if (request.getStorage() == null || request.getManager() == null || request.getServerConfig() == null) return;

        int slot = computeSlot(request.getServerConfig().identifier);
        int mode;

        // The upper bound is the top byte of ConstantTable.tamperBoundSeed XORed with 0xc7; a slot
        // from 0 up to one below that bound selects modeFlagged, and anything else, including a
        // negative slot, selects modeNone.
        if (slot >= 0 && slot < (ConstantTable.tamperBoundSeed >>> 24 & 0xff ^ 0xc7)) {
            mode = modeFlagged;
        } else {
            mode = modeNone;
        }

        // The base code is the only one not read from the manager: its flag value comes from
        // CollectionFlags for the same slot.
        results.put(ParamKey.TAMPER_CODE_BASE_MODULE.value(), Long.toString(EncodingUtils.setChecksumByte(CollectionFlags.takeFlaggedValue(slot), mode)));

        // The flow-state blocks below only run once the counters have left their initial values.
        if ((flowState ^ 0x60e) != 0) {
            while (true) {
                int state = flowState;
                int next = state + 195;
                if (next != 34) {
                    if (next == 157) {
                        break;
                    }
                    if (next != 186) {
                        continue;
                    }
                    flowState = (state * 80 >> 77) + state;
                }
                flowState = flowState + state >> 87 ^ 0xd45;
                break;
            }
            while (true) {
                flowState = (flowState >> 113) * 117 >> 72;
            }
        }
        // Each module code follows the same steps: look up the flag for the interned module key
        // and the slot, apply the mode via setChecksumByte, and store the decimal string under
        // that module's parameter key.
        String authTamperCode = Long.toString(EncodingUtils.setChecksumByte(request.getManager().getFlagValue(authFlagKey.intern(), slot), mode));
        results.put(ParamKey.TAMPER_CODE_AUTH_MODULE.value(), authTamperCode);

        if ((flowStep ^ 0x1aa4) != 0) {
            int step;
            while (true) {
                step = flowStep;
                int next = step + 52;
                if (next != 80) {
                    if (next != 144) {
                        if (next == 190) {
                            break;
                        }
                        if (next != 195) {
                            continue;
                        }
                        flowStep = step % 72 + step + step;
                        flowStep = (flowStep ^ 0x1394) >> 88;
                    }
                } else {
                    flowStep = (flowStep ^ 0x1394) >> 88;
                }
                flowStep = flowStep * 95 >> 121;
                if (flowState <= 1549) {
                    while (true) {
                        int state = flowState;
                        if (state + 104 != 40) {
                            continue;
                        }
                        flowState = state + state >> 100;
                    }
                }
                break;
            }
            while (true) {
                flowStep = ((flowStep ^ 0x1249) + step) * 41;
            }
        }
        String bbTamperCode = Long.toString(EncodingUtils.setChecksumByte(request.getManager().getFlagValue(bbFlagKey.intern(), slot), mode));
        results.put(ParamKey.TAMPER_CODE_BB_MODULE.value(), bbTamperCode);

        if (flowState <= 1549) {
            while (true) {
                int next = flowState + 169;
                if (next != 62) {
                    if (next != 231) {
                        continue;
                    }
                    while (true) {
                        flowState = flowState % 29 * 3120;
                    }
                }
                while (true) {
                    flowState = flowState * 81 >> 24;
                }
            }
        }
        String dshTamperCode = Long.toString(EncodingUtils.setChecksumByte(request.getManager().getFlagValue(dshFlagKey.intern(), slot), mode));
        results.put(ParamKey.TAMPER_CODE_DSH_MODULE.value(), dshTamperCode);

        // Codes are stored one at a time, so if a manager lookup throws partway, results keeps
        // only the codes already stored and the rest stay absent.
        String sensorTamperCode = Long.toString(EncodingUtils.setChecksumByte(request.getManager().getFlagValue(sensorFlagKey.intern(), slot), mode));
        results.put(ParamKey.TAMPER_CODE_SENSOR_MODULE.value(), sensorTamperCode);
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_TAMPER_CODE;
    }

    @Override
    void putResult(Map<String, String> data) {
        // A null map is ignored; otherwise the five stored strings are copied in the order base,
        // auth, bb, dsh, sensor.
        if (data == null) return;
        data.put(ParamKey.TAMPER_CODE_BASE_MODULE.value(), results.get(ParamKey.TAMPER_CODE_BASE_MODULE.value()));
        data.put(ParamKey.TAMPER_CODE_AUTH_MODULE.value(), results.get(ParamKey.TAMPER_CODE_AUTH_MODULE.value()));

        // While flowStep is still 6820 this XOR is zero, so the whole block is skipped and the bb
        // copy follows directly.
        if ((flowStep ^ 0x1aa4) != 0) {
            if ((flowState ^ 0x60e) != 0) {
                int state;
                do {
                    state = flowState;
                } while (state + 52 != 97);
                flowState = (state ^ 0x1382) % 1 ^ 0x1307;
            }
            while (true) {
                int step = flowStep;
                int next = step + 26;
                if (next == 95) {
                    break;
                }
                if (next != 200) {
                    if (next != 329) {
                        continue;
                    }
                    while (true) {
                        flowStep = flowStep + step + step;
                        if ((flowState ^ 0x60e) != 0) {
                            int state;
                            while (true) {
                                state = flowState;
                                int stateNext = state + 91;
                                if (stateNext == 73) {
                                    break;
                                }
                                if (stateNext != 169) {
                                    continue;
                                }
                                flowState = state % 81 >> 36 ^ 0xa2d;
                            }
                            flowState = state % 96 % 27 % 120;
                        }
                    }
                }
                flowStep = step % 38 * 124;
                if (flowState <= 1549) {
                    while (true) {
                        int state = flowState;
                        int stateNext = state + 65;
                        if (stateNext != 83) {
                            if (stateNext != 243) {
                                continue;
                            }
                            while (true) {
                                flowState = (flowState >> 22 ^ 0x125a) >> 112;
                            }
                        }
                        flowState = (state ^ 0x119e) * 3616;
                    }
                }
                break;
            }
            flowStep = flowStep % 58 % 5;
            if ((flowState ^ 0x60e) != 0) {
                while (true) {
                    int state = flowState;
                    int next = state + 104;
                    if (next != 73) {
                        if (next != 181) {
                            if (next != 306) {
                                if (next != 411) {
                                    continue;
                                }
                                while (true) {
                                    flowState = (flowState >> 102) % 98;
                                }
                            }
                            flowState = ((state >> 87) + state) % 98;
                        }
                        while (true) {
                            flowState = flowState * 15 ^ 0xa88;
                        }
                    }
                    while (true) {
                        flowState = (flowState + state) % 43;
                    }
                }
            }
        }
        data.put(ParamKey.TAMPER_CODE_BB_MODULE.value(), results.get(ParamKey.TAMPER_CODE_BB_MODULE.value()));

        // At the initial flowState of 1550 this test is false, and the XOR guard after it is false
        // as well, so the dsh copy follows directly.
        if (flowState <= 1549) {
            while (flowState + 117 != 14) {}
            while (true) {
                flowState = (flowState >> 122 >> 52) * 125;
            }
        }
        if ((flowState ^ 0x60e) != 0) {
            while (true) {
                int state = flowState;
                int next = state + 39;
                if (next != 52) {
                    if (next != 222) {
                        if (next != 300) {
                            continue;
                        }
                        flowState = (state + state) % 74;
                        continue;
                    }
                    while (true) {
                        flowState = (flowState ^ 0x10a5) >> 63 ^ 0xb8f;
                    }
                }
                while (true) {
                    flowState = flowState % 31 ^ 0x57c;
                }
            }
        }
        data.put(ParamKey.TAMPER_CODE_DSH_MODULE.value(), results.get(ParamKey.TAMPER_CODE_DSH_MODULE.value()));

        // Same guard again: with flowState at 1550 this is skipped and the sensor code is copied
        // straight away.
        if ((flowState ^ 0x60e) != 0) {
            int state;
            do {
                state = flowState;
            } while (state + 130 != 34);
            flowState = state % 108 >> 19;
        }
        data.put(ParamKey.TAMPER_CODE_SENSOR_MODULE.value(), results.get(ParamKey.TAMPER_CODE_SENSOR_MODULE.value()));
    }
}
