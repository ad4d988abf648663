/*
 * Reports whether the device audio system is in a call. collect looks up the audio service through
 * the request storage's context and reads its mode. It turns that mode into a 0/1 state and an
 * optional call-type string, and putResult writes both into a result map. The service name and
 * type strings are set once by the static initializer.
 */
package app.collector;

import android.content.Context;
import android.media.AudioManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class PhoneCallCollector extends Collector {

  static String audioServiceName;
  private static String inCommunicationValueCopy;
  private static String inCallValueCopy;
  int inCallState;
  String callType;

  static void initStrings(boolean x) {
    audioServiceName =
        PktVZm.PTaTDm("", ConstantTable.constantVictor >>> 16 & 0xffff ^ 0x9e42);

    inCallValue =
        PktVZm.PrezZG("", ConstantTable.constantCharlie & 0xffff ^ 0x9e39);

    inCommunicationValue =
        PktVZm.AUnmdQ("", ConstantTable.constantMike >>> 16 & 0xffff ^ 0x68);
  }

  static String inCallValue;

  static String inCommunicationValue;

  static {
    // Runs at class initialization, so the strings are set before any collect call, and the copies
    // hold the values produced then.
    initStrings(false);
    inCommunicationValueCopy = inCommunicationValue;

    inCallValueCopy = inCallValue;
  }

  PhoneCallCollector(long bit) {
    super(bit);
  }

  @Override
  void collect(ProbeRequest req, Map<String, String> result)
      throws InterruptedException {
    // Without storage, the fields keep whatever the previous call left in them.
    if (req.getStorage() != null) {
      // These are reset on every run, so a call seen earlier is not reported again once the mode
      // has changed.
      inCallState = 0;
      callType = null;
      Context context = req.getStorage().context;

      Object systemService = context.getSystemService(PhoneCallCollector.audioServiceName.intern());

      // A null service or a different type leaves the state at 0 and the type at null.
      if (systemService instanceof AudioManager) {
        AudioManager audioManager = (AudioManager) systemService;
        int mode = audioManager.getMode();
        // Example: MODE_IN_CALL gives state 1 with inCallValue, MODE_IN_COMMUNICATION gives state
        // 1 with inCommunicationValue, and MODE_NORMAL leaves 0 and null.
        if (mode == AudioManager.MODE_IN_CALL) {
          inCallState = 1;
          callType = PhoneCallCollector.inCallValue.intern();
        } else if (mode == AudioManager.MODE_IN_COMMUNICATION) {

          inCallState = 1;
          callType =
              PhoneCallCollector.inCommunicationValue.intern();
        }


      }
    }
  }

  public static int scrambleSeedC = 6859;

  public static int scrambleSeedD = 9264;

  @Override
  CollectorType getCollectorType() {
    return CollectorType.COLLECTOR_TYPE_PHONE_CALL;
  }

  @Override
  void putResult(Map<String, String> map) {
    // A null map is ignored; the status is always written as "0" or "1", but the type only appears
    // when a call mode was detected.
    if (map != null) {
      map.put(ParamKey.IN_CALL_STATUS.value(), String.valueOf(inCallState));
      if (callType != null) {
        map.put(ParamKey.IN_CALL_TYPE.value(), callType);
      }
    }
  }
}
