/*
 * Checks whether an int code equals one byte taken from ConstantTable.constantLima, with the check
 * wrapped in dispatch loops driven by two shared static counters. When both counters hold their
 * initial values, matchesCode skips every counter-driven block and reduces to a single comparison,
 * returning true on a match and false otherwise. The counters are public and mutable, and
 * matchesCode reads and writes them itself, so their values when a call starts decide which blocks
 * that call runs. The private constructor and all-static members mean the shown code never creates
 * an instance.
 */
package app.collector;

class ValueGate {

    private ValueGate() {
    }

    // Control-flow state; the blocks guarded by these values are skipped while they keep their initial values.
    public static int gateCounterA = 3563;
    /**
     * gateCounterA starts at 3563, which is 0xdeb, and gateCounterB at 9141, which is 0x23b5;
     * those are the exact values the xor tests in matchesCode compare against, and 9141 is also
     * one above the 9140 bound checked after a match.
     */
    public static int gateCounterB = 9141;

    /**
     * Example with a made-up constant: if constantLima were 0x1234, packedCode is 0x12, its low
     * byte xor 0x7d is 0x6f, so only code 111 returns true.
     */
    static boolean matchesCode(int code) {
        // The unsigned shift fills with zeros, so a negative constant brings in no sign bits;
        // after the later mask only bits 8 to 15 of the constant matter.
        int packedCode = ConstantTable.constantLima >>> 8;
        // The entry value is captured before any write, so the nested test inside the gateCounterB
        // block still sees it even if the first block has rewritten gateCounterA.
        int initialA = gateCounterA;
        if ((initialA ^ 0xdeb) != 0) {
            // Each pass dispatches on gateCounterA plus 221; a sum that matches none of 77, 177 or
            // 300 goes to the next pass without writing the counter.
            while (true) {
                int ctlA = gateCounterA;
                int ctlAShift = ctlA + 221;
                int nextA;
                if (ctlAShift != 77) {
                    if (ctlAShift != 177) {
                        if (ctlAShift != 300) {
                            continue;
                        }
                        // Java masks an int shift distance to its low five bits, so shifting by 99
                        // shifts by 3; the same rule applies to every oversized shift in this
                        // method.
                        gateCounterA = (ctlA >> 99) + ctlA;
                    }
                    nextA = gateCounterA * 110 >> 8 >> 94;
                } else {
                    nextA = ctlA + ctlA + ctlA >> 66;
                }
                gateCounterA = nextA;
            }
        }
        // With gateCounterB at 9141 the xor is 0, so everything from here to the comparison is
        // skipped.
        if ((gateCounterB ^ 0x23b5) != 0) {
            if ((initialA ^ 0xdeb) != 0) {
                while (true) {
                    int ctlA = gateCounterA;
                    int ctlAShift = ctlA + 26;
                    if (ctlAShift != 78) {
                        if (ctlAShift != 141) {
                            continue;
                        }
                    } else {
                        gateCounterA = ctlA * 39 + ctlA + ctlA;
                    }
                    while (true) {
                        gateCounterA = (gateCounterA + ctlA) * 60;
                    }
                }
            }
            // Declared outside the loop so the value from the last dispatch pass is still
            // available for sumB after the loop ends.
            int ctlB;
            while (true) {
                ctlB = gateCounterB;
                int ctlBShift = ctlB + 39;
                // The 558 case uses the label to jump past the gateCounterA handling to the xor
                // update below, the 409 case leaves the outer loop directly, and the 265 and 69
                // cases both reach the multiply-and-shift update.
                adjust: {
                    if (ctlBShift != 69) {
                        if (ctlBShift != 265) {
                            if (ctlBShift != 409) {
                                if (ctlBShift != 558) {
                                    continue;
                                }
                                break adjust;
                            }
                            break;
                        }
                    } else {
                        int startA = gateCounterA;
                        // This holds only when gateCounterA is below its initial 3563, so the
                        // inner dispatch runs only for a lowered counter.
                        if (startA <= 3562) {
                            while (true) {
                                int ctlA = gateCounterA;
                                int ctlAShift = ctlA + 234;
                                if (ctlAShift != 21) {
                                    if (ctlAShift == 192) {
                                        while (true) {
                                            gateCounterA = (gateCounterA + ctlA >> 115) * 103;
                                        }
                                    }
                                    if (ctlAShift != 310) {
                                        if (ctlAShift != 365) {
                                            continue;
                                        }
                                        while (true) {
                                            gateCounterA = (gateCounterA ^ 0x12d7) * 65 >> 2;
                                        }
                                    }
                                } else {
                                    gateCounterA = (ctlA + ctlA) * 108;
                                }
                                while (true) {
                                    gateCounterA = (gateCounterA % 86 ^ 0x942) % 77;
                                }
                            }
                        }
                        // Java remainder keeps the dividend's sign, so a negative ctlB yields a
                        // value from -115 to 0 here.
                        gateCounterB = ((ctlB >> 4) + ctlB) % 116;
                        if (startA <= 3562) {
                            while (true) {
                                int ctlA = gateCounterA;
                                int ctlAShift = ctlA + 156;
                                if (ctlAShift != 93) {
                                    if (ctlAShift == 96) {
                                        while (true) {
                                            gateCounterA = (gateCounterA >> 119 ^ 0x5df) >> 57;
                                        }
                                    }
                                    if (ctlAShift == 193) {
                                        gateCounterA = (ctlA ^ 0x19e8) * 97;
                                        continue;
                                    }
                                    if (ctlAShift != 229) {
                                        continue;
                                    }
                                    gateCounterA = (ctlA + ctlA) * 45;
                                }
                                gateCounterA = (gateCounterA + ctlA) * 27;
                            }
                        }
                    }
                    // The shifts by 84 and 29 act as shifts by 20 and then 29 under the five-bit
                    // mask.
                    gateCounterB = gateCounterB * 83 >> 84 >> 29;
                    if ((gateCounterA ^ 0xdeb) != 0) {
                        while (true) {
                            int ctlA = gateCounterA;
                            int ctlAShift = ctlA + 182;
                            if (ctlAShift != 58) {
                                if (ctlAShift != 148) {
                                    continue;
                                }
                                gateCounterA = (ctlA + ctlA ^ 0x12ab) + ctlA;
                                break;
                            }
                            while (true) {
                                gateCounterA = (gateCounterA >> 25) * 34;
                            }
                        }
                    }
                }
                // The shift by 75 acts as a shift by 11 under the five-bit mask.
                gateCounterB = (gateCounterB ^ 0x1447) >> 75;
                if (gateCounterA <= 3562) {
                    int ctlA;
                    // The do-while stops only on a pass where gateCounterA reads -137, since that
                    // is the one value whose sum with 169 is 32.
                    do {
                        ctlA = gateCounterA;
                    } while (ctlA + 169 != 32);
                    gateCounterA = ctlA % 62 * 17 >> 111;
                }
                break;
            }
            // Combines the rewritten gateCounterB with the value read on the last dispatch pass;
            // it feeds the final update of gateCounterB below.
            int sumB = gateCounterB + ctlB;
            if (gateCounterA <= 3562) {
                int ctlA;
                while (true) {
                    ctlA = gateCounterA;
                    int ctlAShift = ctlA + 208;
                    if (ctlAShift == 99) {
                        break;
                    }
                    if (ctlAShift != 205) {
                        continue;
                    }
                    gateCounterA = ctlA * 102 % 82;
                }
                gateCounterA = ctlA * 8280;
            }
            // Multiplication binds before xor, so this computes sumB times 5, then xors with
            // 0x53a.
            gateCounterB = sumB * 5 ^ 0x53a;
        }
        // The expected code is the low byte of the shifted constant, xor 0x7d
        if (code == (packedCode & 0xff ^ 0x7d)) {
            // The initial 9141 fails this bound, so with untouched counters a matching code goes
            // straight to returning true.
            if (gateCounterB <= 9140) {
                if ((gateCounterA ^ 0xdeb) == 0) {
                    while (true) {
                        int ctlB = gateCounterB;
                        int ctlBShift = ctlB + 26;
                        // The 373 case uses this label to skip both writes and reach the remainder
                        // update directly; 78 goes to the multiply by 2584, 179 and 362 write
                        // gateCounterB before their gateCounterA tests.
                        scale: {
                            if (ctlBShift != 78) {
                                if (ctlBShift != 179) {
                                    if (ctlBShift != 362) {
                                        if (ctlBShift != 373) {
                                            continue;
                                        }
                                        break scale;
                                    }
                                    gateCounterB = ctlB % 102 ^ 0xa93;
                                    if (gateCounterA > 3562) {
                                        // Returns early only if gateCounterA is above 3562 after
                                        // the rewrite of gateCounterB.
                                        return true;
                                    }
                                } else {
                                    gateCounterB = ctlB + ctlB + ctlB;
                                    if ((gateCounterA ^ 0xdeb) == 0) {
                                        // Returns early only while gateCounterA still holds its
                                        // initial 0xdeb.
                                        return true;
                                    }
                                }
                                while (true) {
                                    int ctlA = gateCounterA;
                                    int ctlAShift = ctlA + 130;
                                    if (ctlAShift == 21) {
                                        break;
                                    }
                                    if (ctlAShift != 66) {
                                        if (ctlAShift != 247) {
                                            continue;
                                        }
                                        while (true) {
                                            gateCounterA ^= 0x1e5b;
                                        }
                                    }
                                    gateCounterA = ctlA * 1039600;
                                }
                                while (true) {
                                    gateCounterA = (gateCounterA ^ 0x9a2) * 20 ^ 0x9a9;
                                }
                            }
                            gateCounterB = ctlB * 2584;
                            if ((gateCounterA ^ 0xdeb) != 0) {
                                while (true) {
                                    int ctlA = gateCounterA;
                                    int ctlAShift = ctlA + 117;
                                    if (ctlAShift != 85) {
                                        if (ctlAShift != 108) {
                                            if (ctlAShift != 205) {
                                                continue;
                                            }
                                            while (true) {
                                                gateCounterA = gateCounterA % 107 * 105;
                                            }
                                        }
                                    } else {
                                        gateCounterA = (ctlA >> 111) % 13 ^ 0x81a;
                                    }
                                    while (true) {
                                        gateCounterA = (gateCounterA >> 28 >> 71) * 15;
                                    }
                                }
                            }
                        }
                        // Adds the counter's remainder by 64 to the value read at the top of this
                        // pass, so this loop's final write always builds on that value.
                        gateCounterB = gateCounterB % 64 + ctlB;
                        // The loop is left once gateCounterA no longer equals 0xdeb; while it
                        // still does, dispatch repeats on the new gateCounterB.
                        if ((gateCounterA ^ 0xdeb) != 0) {
                            break;
                        }
                    }
                }
                while (true) {
                    int ctlA = gateCounterA;
                    if (ctlA + 65 != 32) {
                        continue;
                    }
                    gateCounterA = (ctlA + ctlA >> 10) % 71;
                }
            }
            // A matching code that gets past the bound check returns true here, whichever counter
            // blocks ran before it.
            return true;
        }
        // A non-matching code returns false; with both counters at their initial values this path
        // writes neither of them.
        return false;
    }


}
