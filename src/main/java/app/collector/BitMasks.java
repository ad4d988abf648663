/*
 * Declares long bit constants and combined masks for use inside the package. Each BIT_n equals 1L
 * << n, so BIT_1 is 2 and SIGN_BIT is bit 63. The masks are unions of those bits, so several flags
 * can be selected or cleared with one AND or OR.
 */
package app.collector;

/**
 * Holds single-bit flags and bit masks.
 */
@SuppressWarnings("unused")
public class BitMasks {
    /**
     * The private constructor stops instances from being created outside the class, which only
     * holds constants.
     */
    private BitMasks() {
    }

    static final long BIT_1 = 0x2; // 2
    static final long BIT_2 = 0x4; // 4
    static final long BIT_3 = 0x8; // 8
    static final long BIT_4 = 0x10; // 16
    static final long BIT_5 = 0x20; // 32
    static final long BIT_6 = 0x40; // 64
    static final long BIT_7 = 0x80; // 128
    static final long BIT_8 = 0x100; // 256
    static final long BIT_9 = 0x200; // 512
    static final long BIT_10 = 0x400; // 1024
    static final long BIT_11 = 0x800; // 2048
    static final long BIT_12 = 0x1000; // 4096
    static final long BIT_13 = 0x2000; // 8192
    static final long BIT_14 = 0x4000; // 16384
    static final long BIT_15 = 0x8000; // 32768
    static final long BIT_16 = 0x10000; // 65536
    static final long BIT_17 = 0x20000; // 131072
    static final long BIT_18 = 0x40000; // 262144
    static final long BIT_19 = 0x80000; // 524288
    static final long BIT_20 = 0x100000; // 1048576
    static final long BIT_21 = 0x200000; // 2097152
    static final long BIT_22 = 0x400000; // 4194304
    static final long BIT_23 = 0x800000; // 8388608
    static final long BIT_24 = 0x1000000; // 16777216
    static final long BIT_25 = 0x2000000; // 33554432
    static final long BIT_26 = 0x4000000; // 67108864
    static final long BIT_27 = 0x8000000; // 134217728
    static final long BIT_28 = 0x10000000; // 268435456
    static final long BIT_29 = 0x20000000; // 536870912
    static final long BIT_30 = 0x40000000; // 1073741824
    /**
     * The L suffix matters from here on. Without it, 0x80000000 would be a negative int and would
     * sign-extend to 0xFFFFFFFF80000000 when widened to long.
     */
    static final long BIT_31 = 0x80000000L; // 2147483648
    final static long BIT_32 = 0x100000000L;
    static final long BIT_33 = 0x200000000L;
    static final long BIT_34 = 0x400000000L;
    static final long BIT_35 = 0x800000000L;
    static final long BIT_36 = 0x1000000000L;
    static final long BIT_37 = 0x2000000000L;
    static final long BIT_38 = 0x4000000000L;
    static final long BIT_39 = 0x8000000000L;
    static final long BIT_40 = 0x10000000000L;
    static final long BIT_41 = 0x20000000000L;
    static final long BIT_42 = 0x40000000000L;
    static final long BIT_43 = 0x80000000000L;
    static final long BIT_44 = 0x100000000000L;
    static final long BIT_48 = 0x1000000000000L;
    static final long BIT_49 = 0x2000000000000L; // 562949953421312
    static final long BIT_50 = 0x4000000000000L; // 1125899906842624
    static final long BIT_51 = 0x8000000000000L; // 2251799813685248
    static final long BIT_53 = 0x20000000000000L; // 9007199254740992
    static final long BIT_54 = 0x40000000000000L; // 18014398509481984
    static final long BIT_55 = 0x80000000000000L; // 36028797018963968
    static final long BIT_56 = 0x100000000000000L; // 72057594037927936
    static final long BIT_57 = 0x200000000000000L; // 144115188075855872
    static final long BIT_58 = 0x400000000000000L; // 288230376151711744
    static final long BIT_59 = 0x800000000000000L; // 576460752303423488
    static final long BIT_60 = 0x1000000000000000L; // 1152921504606846976
    static final long BIT_61 = 0x2000000000000000L; // 2305843009213693952
    static final long BIT_62 = 0x4000000000000000L; // 4611686018427387904
    /**
     * Bit 63 is the sign bit of a long, so this constant equals Long.MIN_VALUE, and any value with
     * it set compares as negative.
     */
    final static long SIGN_BIT = 0x8000000000000000L; // -9223372036854775808

    /**
     * Every bit is set except bits 0, 9, 42, 43, 45 to 48 and 52. ANDing a flag word with it
     * clears exactly those bits and keeps all others.
     */
    public static final long MASK_1 = 0xFFEE13FFFFFFFDFEL; // -5044559348236802

    /**
     * Equals BIT_33 | BIT_34 | BIT_35, because the hex E in the ninth digit from the right covers
     * bits 33 to 35.
     */
    static final long MASK_2 = 0xE00000000L; // 60129542144

    /**
     * Combines BIT_36 through BIT_41, from the 3F digits, with BIT_56 from the leading 1.
     */
    static final long MASK_3 = 0x10003F000000000L; // 72061923364962304

    /**
     * 0x26 is binary 100110, that is BIT_1 | BIT_2 | BIT_5.
     */
    static final long MASK_4 = 0x26; // 38

    /**
     * Equals BIT_12 | BIT_13.
     */
    static final long MASK_5 = 0x3000L; // 12288

    /**
     * Same as MASK_1 with BIT_20 and BIT_30 also cleared. MASK_1 ^ MASK_6 is 0x40100000, which is
     * exactly those two bits.
     */
    static final long MASK_6 = 0xFFEE13FFBFEFFDFEL; // -5044560423027202
}
