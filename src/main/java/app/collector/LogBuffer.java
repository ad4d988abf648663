/*
 * Collects diagnostic messages and formatted throwables in one shared, bounded list that callers
 * later drain as a single string. getInstance creates the singleton lazily. append and
 * drainMessages lock on the synchronized list itself, so a size check followed by an add, or a
 * join followed by a clear, runs as one step even when other threads append at the same time. Once
 * the list reaches its size limit, new messages go to the debug logger instead of the list until a
 * drain empties it.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogBuffer {


  private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

  private static final int maxBufferSize = 100;

  LogBuffer() {}

  private static LogBuffer instance;

  public static synchronized LogBuffer getInstance() {
    if (instance == null) {
      instance = new LogBuffer();
    }
    return instance;
  }

  /**
   * Adds one stack frame rather than the whole trace. A throwable with an empty stack trace gets
   * no frame at all.
   */
  private String throwableToString(Throwable e) {
    StringBuilder result = new StringBuilder();
    result.append(e.toString());

    StackTraceElement[] callstack = e.getStackTrace();
    if (callstack.length > 0) {
      // Use the first frame, or the first later frame that contains the marker
      String callerFrame = null;
      for (StackTraceElement frame : callstack) {
        String stackElementStr = frame.toString();
        if (callerFrame == null) {
          callerFrame = stackElementStr;
        } else {
          if (stackElementStr.contains(stackMarker.intern())) {
            callerFrame = stackElementStr;
            break;
          }
        }
      }
      result.append("".intern()).append(callerFrame);
    }
    result.append("".intern());

    return result.toString();
  }

  int size() {
    return messages.size();
  }

  /**
   * The list's lock is held across both the join and the clear, so a message appended in between
   * is neither lost nor returned twice.
   */
  String drainMessages() {
    synchronized (messages) {
      String drained = String.join("".intern(), messages);
      messages.clear();
      return drained;
    }
  }

  static String logPrefix;

  static String stackMarker;

  static {
    init(false);
  }

  private static String tag = Logger.tagFor(LogBuffer.class);

  static void init(boolean y) {

    logPrefix = PktVZm.ZUFfjx("", 524);
    stackMarker = PktVZm.PTaTDm("", 232);
  }

  public void append(String message) {
    synchronized (messages) {
      // When the buffer is full, the message is logged instead of stored
      if (messages.size() >= (ConstantTable.constantRomeo >>> 24 & 0xff ^ 0x8a)) {
        Logger.NoOpLogger.debug(tag, logPrefix.intern() + message);
      } else {
        messages.add(message);
      }
    }
  }

  public static int scrambleSeedA = 3679;

  public static int scrambleSeedB = 6063;

  public void appendThrowable(Throwable e) {
    append(throwableToString(e));
  }
}
