/*
 * Computes MD5 and SHA-256 hex digests of a file whose path is resolved from app storage. hashFile
 * finds the path and hands it to computeHashes. computeHashes reads the file once and feeds every
 * chunk to both digests, then turns each into hex text through formatDigest. If the Java digests
 * fail, any error is logged and also appended to the shared LogBuffer, and the native bridge is
 * tried in their place. The message and format strings are decoded by initStrings from the static
 * initializer, so they are set before any hashing method runs.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;

class FileHasher {
   /**
    * Log messages and digest format strings decoded by initStrings; each is null until the class
    * has been initialized.
    */
   static String digestErrorMessage;
   static String successMessage;
   static String cachePrefix;
   private static String logTag;
   static String fileNotFoundMessage;
   static String fallbackMessage;
   static String lookupPrefix;
   /**
    * Checked by initStrings against its starting value 1462; while it stays at 1462, the block
    * guarded by (mode ^ 1462) != 0 does not run.
    */
   public static int mode = 1462;
   static String sha256Format;
   static String ioErrorMessage;
   /**
    * Shared counter tested by the state <= 5149 guards; at its starting value of 5150 those
    * guarded blocks are skipped.
    */
   public static int state = 5150;
   static String md5Format;

   /**
    * Returns an empty EnumMap, not null, when the resolved path has no text, so callers can always
    * test isEmpty() or get() on the result.
    */
   static Map<DigestAlgorithm, String> hashFile(@Nonnull AppStorage storage) throws InterruptedException {
      String path = RadioTypes.resolveFilePath(storage);
      Logger.NoOpLogger.info(logTag, lookupPrefix.intern() + path);

      return EncodingUtils.hasText(path) ? computeHashes(path) : new EnumMap<>(DigestAlgorithm.class);
   }

   private static String formatDigest(byte[] digest, String format) {
      // BigInteger(1, digest) reads the bytes as an unsigned number, and toString(16) drops
      // leading zeros. For the bytes {0x00, 0x1f} it gives "1f". The format can pad that back to
      // the full length, and any spaces from that padding become '0'.
      String formatted = String.format(format, new BigInteger(1, digest).toString(16)).replace(' ', '0');
      Logger.NoOpLogger.debug(logTag, cachePrefix.intern() + formatted);
      return formatted;
   }

   /**
    * The returned map may hold both digests, only one (if the native result has a null entry), or
    * neither when every route fails.
    */
   private static Map<DigestAlgorithm, String> computeHashes(@Nonnull String path) throws InterruptedException {
      Map<DigestAlgorithm, String> hashes = new EnumMap<>(DigestAlgorithm.class);

      logged: {
         Exception failure;
         String message;
         try {
            // try-with-resources closes the stream before the return below, and it also closes it
            // when any of the caught exceptions is thrown.
            try (InputStream stream = new FileInputStream(path)) {
               MessageDigest md5 = MessageDigest.getInstance(DigestAlgorithm.MD5.algorithmName);
               MessageDigest sha256 = MessageDigest.getInstance(DigestAlgorithm.SHA256.algorithmName);

               // Both digests are updated from the same buffer slice, so the file is read only
               // once however large it is.
               byte[] buffer = new byte[8192];
               while(true) {
                  int read = stream.read(buffer);
                  // read returns -1 at end of stream; a result of 0 also ends the loop, so a
                  // stream that returns no bytes cannot spin forever.
                  if (read <= 0) {
                     break;
                  }
                  md5.update(buffer, 0, read);
                  sha256.update(buffer, 0, read);
               }

               hashes.put(DigestAlgorithm.MD5, formatDigest(md5.digest(), md5Format.intern()));
               hashes.put(DigestAlgorithm.SHA256, formatDigest(sha256.digest(), sha256Format.intern()));
               Logger.NoOpLogger.debug(logTag, successMessage.intern());
               // The return inside the try skips the native fallback below whenever the Java
               // digests succeed.
               return hashes;
            }
         } catch (FileNotFoundException notFound) {
            Logger.NoOpLogger.error(logTag, fileNotFoundMessage.intern(), notFound);
            LogBuffer.getInstance().appendThrowable(notFound);
            // While state keeps its initial 5150, this block is skipped and control goes straight
            // to the break below.
            if (state <= 5149) {
               while(true) {
                  int current = state;
                  int sum = current + 52;
                  int next;
                  if (sum != 41) {
                     if (sum != 144) {
                        if (sum != 213) {
                           continue;
                        }
                        break;
                     }

                     next = current % 9 >> 25;
                  } else {
                     next = current + current >> 90;
                  }

                  state = next;
                  break;
               }

               while(true) {
                  state = state ^ 5726;
               }
            }

            // Leaves the labeled block so that the shared error logging after the catches does not
            // log the missing file a second time.
            break logged;
         } catch (IOException ioFailure) {
            // The IO and algorithm failures record their exception and message here, so the single
            // logging step after the catches serves both.
            failure = ioFailure;
            message = ioErrorMessage;
         } catch (NoSuchAlgorithmException algorithmFailure) {
            failure = algorithmFailure;
            message = digestErrorMessage;
         }

         Logger.NoOpLogger.error(logTag, message.intern(), failure);
         LogBuffer.getInstance().appendThrowable(failure);
      }

      // Fall back to the native hasher when the Java digests could not be computed.
      if (hashes.isEmpty() && NativeGathererBridge.getInstance().isReady()) {
         Logger.NoOpLogger.debug(logTag, fallbackMessage.intern());
         String[] nativeHashes = NativeGathererBridge.getInstance().hashFileBoth(path);
         // A native result is used only when it has exactly two slots, MD5 first and SHA-256
         // second. A null slot is skipped instead of being stored.
         if (nativeHashes != null && nativeHashes.length == 2) {
            if (nativeHashes[0] != null) {
               hashes.put(DigestAlgorithm.MD5, nativeHashes[0]);
            }

            if (nativeHashes[1] != null) {
               hashes.put(DigestAlgorithm.SHA256, nativeHashes[1]);
            }
         }
      }

      return hashes;
   }

   /**
    * Each string is produced by a decoder call from an integer key, and some keys are taken from
    * ConstantTable fields. The state and mode guards in between are false at their initial values,
    * so normally the assignments simply run in order.
    */
   static void initStrings(boolean flag) {
      md5Format = PktVZm.PrezZG("", ConstantTable.constantVictor >>> 16 & '\uffff' ^ 32244);
      int golfHigh = ConstantTable.constantGolf >>> 16 & '\uffff';
      if (state <= 5149) {
         while(true) {
            int current = state;
            int sum = current + 65;
            if (sum != 10) {
               if (sum != 166) {
                  continue;
               }

               state = (current % 63 ^ 2958) % 1;
               break;
            }

            state = current >> 27;
         }
      }

      sha256Format = PktVZm.AUnmdQ("", golfHigh ^ 47066);
      digestErrorMessage = PktVZm.ZUFfjx("", 450);
      fileNotFoundMessage = PktVZm.PTaTDm("", 27);
      int quebec = ConstantTable.constantQuebec;
      if ((mode ^ 1462) != 0) {
         if (state <= 5149) {
            while(true) {
               int current = state;
               int sum = current + 26;
               if (sum != 63) {
                  if (sum != 124) {
                     if (sum != 314) {
                        continue;
                     }

                     state = current * 70 ^ 2874;
                     break;
                  }

                  while(true) {
                     state = state + current ^ 6137;
                  }
               }

               while(true) {
                  state = state + current >> 12;
               }
            }
         }

         while(true) {
            int current = mode;
            if (current + 13 != 31) {
               continue;
            }

            mode = (current >> 123) + current;
         }
      }

      fallbackMessage = PktVZm.PrezZG("", quebec & '\uffff' ^ 52357);
      int india = ConstantTable.constantIndia;
      if (state <= 5149) {
         int current;
         do {
            current = state;
         } while(current + 78 != 87);

         while(true) {
            state = state * 10 % 88 + current;
         }
      }

      cachePrefix = PktVZm.AUnmdQ("", india & '\uffff' ^ 9697);
      ioErrorMessage = PktVZm.ZUFfjx("", ConstantTable.constantAlpha & '\uffff' ^ 39319);
      successMessage = PktVZm.PTaTDm("", 72);
      lookupPrefix = PktVZm.PrezZG("", 0);
   }

   static {
      // Must run before logTag is set or any hashing call is made, since every log line reads the
      // strings decoded here.
      initStrings(false);
      logTag = Logger.tagFor(FileHasher.class);
   }
}
