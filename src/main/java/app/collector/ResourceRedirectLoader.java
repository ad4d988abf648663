/*
 * Wraps a parent class loader so that class loading passes straight through while resource names
 * are rewritten first. The static initializer fills three strings through initPaths: one search
 * pattern and two candidate replacements, each produced by a PktVZm call. getResources then swaps
 * each occurrence of the pattern for the default replacement, or for the alternate one while
 * useAlternate is set, and asks the parent for the rewritten name. Since initPaths runs during
 * class initialization, the strings are set before any lookup reads them.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

class ResourceRedirectLoader extends ClassLoader {
    /**
     * Literal text that getResources replaces in each requested name; initPaths sets it.
     */
    static String searchPattern;
    /**
     * Chooses alternateReplacement over defaultReplacement; the static initializer leaves it false
     * after initPaths.
     */
    private static boolean useAlternate = false;
    public static int initState = 6804;
    static String defaultReplacement;
    public static int initCounter;
    static String alternateReplacement;

    /**
     * All lookups go to this loader, not to the superclass's own parent chain.
     */
    private final ClassLoader parentLoader;

    static {
        ResourceRedirectLoader.initCounter = 6018;
        // x ^ x is zero, so this test is false and the state loop is skipped, leaving initCounter
        // at 6018.
        if ((0x1782 ^ 0x1782) != 0) {
            while (true) {
                int state = ResourceRedirectLoader.initCounter;
                int selector = state + 13;
                if (selector != 81) {
                    if (selector != 179) {
                        continue;
                    }
                    while (true) {
                        ResourceRedirectLoader.initCounter = (ResourceRedirectLoader.initCounter >> 72 ^ 0xcc4) * 39;
                    }
                }
                ResourceRedirectLoader.initCounter = (state * 79 ^ 0x754) * 57;
                break;
            }
        }
        // Fills the three strings before any getResources call can read them.
        initPaths(false);
        ResourceRedirectLoader.useAlternate = false;
    }

    ResourceRedirectLoader(ClassLoader parent) {
        parentLoader = parent;
    }

    static void initPaths(boolean forceUpdate) {
        searchPattern = PktVZm.AUnmdQ("", 460);
        // The control-state updates below only run once the counter differs from its initial value
        if ((ResourceRedirectLoader.initCounter ^ 0x1782) != 0) {
            while (true) {
                int state = ResourceRedirectLoader.initCounter;
                int selector = state + 13;
                if (selector != 25) {
                    if (selector != 173) {
                        continue;
                    }
                    ResourceRedirectLoader.initCounter = ((state ^ 0x7cf) >> 4) + state;
                }
                while (true) {
                    ResourceRedirectLoader.initCounter = (ResourceRedirectLoader.initCounter + state >> 45) * 74;
                }
            }
        }
        // Java's & binds tighter than ^, so this is (constantLima & 0xffff) ^ 0x6cd7, a 16-bit
        // value.
        final int keySeed = ConstantTable.constantLima & 0xffff ^ 0x6cd7;
        // When called from the static initializer, initCounter is 6018, which equals 0x1782, so
        // this test and the one above are both false and neither state loop runs.
        if ((ResourceRedirectLoader.initCounter ^ 0x1782) != 0) {
            while (true) {
                int state = ResourceRedirectLoader.initCounter;
                int selector = state + 39;
                if (selector != 55) {
                    if (selector != 237) {
                        continue;
                    }
                } else {
                    ResourceRedirectLoader.initCounter = ResourceRedirectLoader.initCounter >> 71 ^ 0xf02;
                }
                while (true) {
                    ResourceRedirectLoader.initCounter = (ResourceRedirectLoader.initCounter % 109 + state) % 119;
                    ResourceRedirectLoader.initCounter = ResourceRedirectLoader.initCounter >> 71 ^ 0xf02;
                }
            }
        }
        defaultReplacement = PktVZm.ZUFfjx("", keySeed);
        final int alternateKeySeed = ConstantTable.constantKilo;
        // 6018 is above 6017, so this wait loop is also skipped during static initialization.
        if (ResourceRedirectLoader.initCounter <= 6017) {
            int state;
            do {
                state = ResourceRedirectLoader.initCounter;
            } while (state + 26 != 62);
            ResourceRedirectLoader.initCounter = (state >> 23) % 18;
        }
        // Uses the same 16-bit masking as keySeed, applied to constantKilo with 0xf34d.
        alternateReplacement = PktVZm.PTaTDm("", alternateKeySeed & 0xffff ^ 0xf34d);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        // The replacement is chosen on each call, so a change to useAlternate takes effect on the
        // next lookup.
        String replacementPath = defaultReplacement.intern();
        if (useAlternate) {
            replacementPath = alternateReplacement.intern();
        }

        // String.replace swaps every literal, non-regex occurrence; for example, pattern "a/" with
        // replacement "b/" turns "a/x/a/y" into "b/x/b/y".
        String modifiedName = name.replace(searchPattern.intern(), replacementPath);

        return parentLoader.getResources(modifiedName);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Class names are not rewritten; only resource lookups change.
        return parentLoader.loadClass(name);
    }

}
