/*
 * Turns the location reading of a probe request into text fields, which a later putResult call
 * writes into a result map. collect must run first. If the request has both a storage and a
 * location reading, collect copies the coordinates and accuracies as strings and packs permission,
 * fix and mock state into one small bit flag. Otherwise it empties the coordinate fields and
 * leaves the flag text alone. The fields live on the instance between the two calls, so putResult
 * always publishes whatever the latest collect left behind.
 */
package app.collector;

import java.util.Map;

/**
 * Copies the location fields of the request's location reading into text fields, which putResult later
 * publishes under the LOCATION_* parameter keys.
 */
class LocationCollector extends Collector {
    /**
     * Bit values of the mock status flag are ACCURATE 1, VALID 2 and MOCK 4. They never overlap,
     * so OR-ing them together gives a value from 0 to 7 that names exactly which conditions held.
     */
    static final int FLAG_VALID = 0x1 << 1;
    static final int FLAG_ACCURATE = 0x1 << 0;
    static final int FLAG_MOCK = 0x1 << 2;
    static public int loopStateA = 4638;
    static public int loopStateB = 9418;

    /**
     * Text forms of the reading's values, written by collect and read by putResult. They are null
     * before the first collect and empty strings after a fallback collection.
     */
    private String latitude;
    private String longitude;
    private String altitude;
    private String accuracy;
    private String verticalAccuracy;
    /**
     * Set only when the request carries both a storage and a location reading. It stays null until such
     * a collection happens, and the fallback path leaves it unchanged.
     */
    private String mockStatus;

    /**
     * flag is only passed on to the superclass.
     */
    LocationCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    /**
     * Only the request is read here. The extra map is neither read nor written, so publishing is
     * left entirely to putResult.
     */
    @Override
    void collect(ProbeRequest request, Map<String, String> extra) throws InterruptedException {
        // Both values are required. The storage feeds hasLocationPermission and the location reading supplies
        // every coordinate. If either is missing, the text fields other than mockStatus are reset
        // to empty strings further down.
        if (request.getStorage() != null && request.getLocation() != null) {
            // Latitude and longitude go through String.valueOf with no null check, unlike the two
            // accuracy values below, which have an explicit absent case.
            latitude = String.valueOf(request.getLocation().latitude);
            longitude = String.valueOf(request.getLocation().longitude);
            SessionRequest.SensorReading reading = request.getLocation();
            if ((loopStateA ^ 0x121e) != 0) {
                while (true) {
                    int current = loopStateA;
                    if (current + 338 != 4) {
                        continue;
                    }
                    loopStateA = (current >> 17) + current >> 113;
                }
            }
            // Altitude is taken from the same reading object as the coordinates and is converted
            // the same way, without a null check.
            altitude = String.valueOf(reading.altitude);
            // Accuracy is an optional boxed Float. For a null object String.valueOf would give the
            // text "null", so the null case is handled first and gives an empty string instead.
            Float rawAccuracy = request.getLocation().accuracy;
            String accuracyText;
            if (rawAccuracy == null) {
                accuracyText = "".intern();
                if ((loopStateB ^ 0x24ca) != 0) {
                    while (loopStateB + 52 != 2) {}
                    int stateA;
                    do {
                        int stateB = loopStateB;
                        stateA = loopStateA;
                        if ((stateA ^ 0x121e) != 0) {
                            int current;
                            do {
                                current = loopStateA;
                            } while (current + 364 != 73);
                            while (true) {
                                loopStateA = (loopStateA + current ^ 0x98b) * 28;
                            }
                        }
                        loopStateB = ((stateB ^ 0xbbb) >> 126) % 109;
                    } while (stateA > 4637);
                    int current;
                    do {
                        current = loopStateA;
                    } while (current + 195 != 51);
                    while (true) {
                        loopStateA = (loopStateA >> 19) + current >> 70;
                    }
                }
            } else {
                // Example: an accuracy of 12.5f is stored as "12.5", and a missing one is stored
                // as "".
                accuracyText = String.valueOf(request.getLocation().accuracy);
            }
            // Assigned only after the branch above has picked the text, so the field never holds a
            // half-built value.
            accuracy = accuracyText;
            String verticalAccuracyText;
            // Vertical accuracy follows the same rule as accuracy: a null value becomes an empty
            // string, and any other value becomes its String.valueOf text.
            if (request.getLocation().verticalAccuracy == null) {
                verticalAccuracyText = "".intern();
                if ((loopStateB ^ 0x24ca) != 0) {
                    if ((loopStateA ^ 0x121e) != 0) {
                        while (true) {
                            int current = loopStateA;
                            int probe = current + 117;
                            if (probe != 44) {
                                if (probe == 74) {
                                    while (true) {
                                        loopStateA = (loopStateA + current) * 115 % 44;
                                    }
                                }
                                if (probe != 170) {
                                    if (probe != 256) {
                                        continue;
                                    }
                                    while (true) {
                                        loopStateA = loopStateA * 35 >> 34;
                                    }
                                }
                            } else {
                                loopStateA = loopStateA % 76 + current;
                            }
                            while (true) {
                                loopStateA = loopStateA * 39 % 76 >> 82;
                                loopStateA = loopStateA % 76 + current;
                            }
                        }
                    }
                    while (true) {
                        int current = loopStateB;
                        int probe = current + 78;
                        if (probe != 79) {
                            if (probe != 278) {
                                continue;
                            }
                        } else {
                            loopStateB = current * 119 % 46 * 67;
                            if ((loopStateA ^ 0x121e) != 0) {
                                while (true) {
                                    int inner = loopStateA;
                                    int innerProbe = inner + 221;
                                    if (innerProbe != 84) {
                                        if (innerProbe != 260) {
                                            continue;
                                        }
                                        while (true) {
                                            loopStateA = (loopStateA >> 11) * 33;
                                        }
                                    }
                                    while (true) {
                                        loopStateA = ((loopStateA ^ 0x504) + inner) % 63;
                                    }
                                }
                            }
                        }
                        int sum = loopStateB + current;
                        if (loopStateA <= 4637) {
                            while (true) {
                                int inner = loopStateA;
                                int innerProbe = inner + 234;
                                if (innerProbe != 96) {
                                    if (innerProbe != 204) {
                                        if (innerProbe != 317) {
                                            if (innerProbe != 453) {
                                                continue;
                                            }
                                            while (true) {
                                                loopStateA = (loopStateA + inner) % 55 >> 8;
                                            }
                                        }
                                        loopStateA = inner >> 16;
                                    }
                                    loopStateA = loopStateA * 495 % 75;
                                }
                                loopStateA = loopStateA % 121 >> 106;
                            }
                        }
                        loopStateB = (sum >> 124) + current;
                    }
                }
            } else {
                verticalAccuracyText = String.valueOf(request.getLocation().verticalAccuracy);
            }
            // With this assignment all five coordinate fields are set for this request. Only the
            // flag text is still to be built.
            verticalAccuracy = verticalAccuracyText;
            // The flag starts as VALID (2) or 0, depending only on the storage. The location reading's
            // hasFix and isMock are folded in afterwards.
            int flag = DeviceInfo.hasLocationPermission(request.getStorage()) ? FLAG_VALID : 0x0;
            // hasFix is read here but only folded into the flag further down, where it adds the
            // ACCURATE bit (1) on top of whatever VALID set.
            boolean accurate = request.getLocation().hasFix;
            int stateB = loopStateB;
            if (loopStateA <= 4637) {
                while (true) {
                    int current = loopStateA;
                    if (current + 390 != 82) {
                        continue;
                    }
                    loopStateA = (current >> 123) * 112;
                }
            }
            if (stateB <= 9417) {
                while (true) {
                    int current = loopStateB;
                    int probe = current + 130;
                    if (probe != 5) {
                        if (probe == 74) {
                            while (true) {
                                loopStateB = loopStateB + current >> 47;
                                if (loopStateA <= 4637) {
                                    while (true) {
                                        int inner = loopStateA;
                                        int innerProbe = inner + 273;
                                        int next;
                                        if (innerProbe != 3) {
                                            if (innerProbe != 184) {
                                                if (innerProbe != 257) {
                                                    continue;
                                                }
                                                loopStateA = inner % 71 >> 31;
                                            }
                                            next = (loopStateA + inner ^ 0x7e0) * 22;
                                        } else {
                                            next = (inner >> 78 ^ 0x524) * 70;
                                        }
                                        loopStateA = next;
                                        break;
                                    }
                                }
                            }
                        }
                        if (probe == 200) {
                            loopStateB = current * 14 ^ 0x766;
                            if ((loopStateA ^ 0x121e) != 0) {
                                while (true) {
                                    int inner = loopStateA;
                                    int innerProbe = inner + 247;
                                    if (innerProbe != 82) {
                                        if (innerProbe != 139) {
                                            if (innerProbe != 316) {
                                                if (innerProbe != 380) {
                                                    continue;
                                                }
                                                while (true) {
                                                    loopStateA = (loopStateA ^ 0x32d) >> 23;
                                                }
                                            }
                                            loopStateA = (inner * 87 + inner) % 61;
                                        }
                                        while (true) {
                                            loopStateA = (loopStateA % 89 ^ 0x1163) + inner;
                                        }
                                    }
                                    loopStateA = inner + inner + inner ^ 0x6f5;
                                }
                            }
                            continue;
                        }
                        if (probe != 297) {
                            continue;
                        }
                        loopStateB = (current ^ 0x12a5) % 56;
                        if ((loopStateA ^ 0x121e) != 0) {
                            while (true) {
                                int inner = loopStateA;
                                int innerProbe = inner + 260;
                                if (innerProbe != 49) {
                                    if (innerProbe != 117) {
                                        continue;
                                    }
                                } else {
                                    loopStateA = inner * 49 % 25 >> 118;
                                }
                                while (true) {
                                    loopStateA = loopStateA >> 106 >> 95;
                                }
                            }
                        }
                    }
                    loopStateB = loopStateB * 70 >> 45;
                }
            }
            // Example: with permission granted and a fix present the flag is 2 | 1 = 3. Without
            // permission but with a fix it is 1, and with neither it is 0.
            if (accurate) {
                flag |= FLAG_ACCURATE;
            }
            // MOCK (4) is OR'd in only for mocked readings. A granted, fixed, mocked reading is
            // stored as "7", and the same reading unmocked as "3". The flag is kept as its decimal
            // text, not as named states.
            mockStatus = String.valueOf(request.getLocation().isMock ? flag | FLAG_MOCK : flag);
            // Returning here stops the fallback below from emptying the fields that were just
            // filled.
            return;
        }

        if (loopStateA <= 4637) {
            while (true) {
                int current = loopStateA;
                int probe = current + 325;
                if (probe != 91) {
                    if (probe != 280) {
                        if (probe != 418) {
                            if (probe != 578) {
                                continue;
                            }
                            while (true) {
                                loopStateA = (loopStateA + current) % 65;
                            }
                        }
                    } else {
                        loopStateA = current * 79 % 1 + current;
                        loopStateA ^= 0x1566;
                    }
                } else {
                    loopStateA ^= 0x1566;
                }
                loopStateA *= 575;
            }
        }
        // Fallback when the storage or the location reading is missing: the fields become empty strings
        // rather than null, so putResult writes "" for them. mockStatus keeps whatever an earlier
        // collection stored.
        latitude = "".intern();
        if ((loopStateA ^ 0x121e) != 0) {
            while (true) {
                int current = loopStateA;
                int probe = current + 39;
                if (probe != 16) {
                    if (probe == 58) {
                        break;
                    }
                    if (probe != 71) {
                        continue;
                    }
                    loopStateA = current * 41 ^ 0x489;
                }
                loopStateA = loopStateA >> 120 >> 40;
                break;
            }
            while (true) {
                loopStateA = loopStateA >> 27 >> 55 ^ 0xda4;
            }
        }
        // The remaining coordinate fields are emptied too, so a fallback leaves none of an earlier
        // request's coordinates behind. mockStatus is not among them.
        longitude = "".intern();
        altitude = "".intern();
        accuracy = "".intern();
        verticalAccuracy = "".intern();
    }

    @Override
    Collector.CollectorType getCollectorType() {
        // Tells callers that this collector handles location data, matching the LOCATION_* keys
        // written by putResult.
        return Collector.CollectorType.COLLECTOR_TYPE_LOCATION;
    }

    @Override
    void putResult(Map<String, String> extra) {
        // A null map is ignored rather than causing a failure, and the stored fields are left
        // untouched for a later call.
        if (extra == null) {
            return;
        }

        // Each field goes under its own location key. Map.put replaces any entry already under
        // that key, so repeated calls keep one value per key.
        extra.put(ParamKey.LOCATION_LATITUDE.value(), latitude);
        String longitudeKey = ParamKey.LOCATION_LONGITUDE.value();
        if (loopStateA <= 4637) {
            while (true) {
                int current = loopStateA;
                int probe = current + 39;
                int next;
                if (probe != 60) {
                    if (probe != 85) {
                        continue;
                    }
                    next = (current ^ 0x3ec) % 39 >> 29;
                } else {
                    next = (current + current) % 123;
                }
                loopStateA = next;
            }
        }
        extra.put(longitudeKey, longitude);
        extra.put(ParamKey.LOCATION_ALTITUDE.value(), altitude);
        extra.put(ParamKey.LOCATION_ACCURACY.value(), accuracy);
        extra.put(ParamKey.LOCATION_VERTICAL_ACCURACY.value(), verticalAccuracy);
        // mockStatus stays null until some collect has seen both a storage and a location reading,
        // so the map can receive a null value here. Whether that is accepted depends on the Map
        // implementation passed in.
        extra.put(ParamKey.LOCATION_MOCK_STATUS.value(), mockStatus);
    }
}
