/*
 * Reads the system's default proxy through the connectivity service and returns it as host joined
 * to port or as a PAC file URL, or null when neither is usable. The service name, log prefix and
 * log tag are static strings set when the class is initialized, before getProxyUrl can run.
 */
package app.collector;

import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;

import com.lexisnexisrisk.threatmetrix.PktVZm;

class SystemProxyResolver {

  private SystemProxyResolver() {
    // do nothing
  }

  static String logPrefix;

  private static String logTag;

  static String connectivityServiceName;

  public static int guardLevel = 7370;
  public static int guardCount = 2182;

  static {
    // Constant-false guard; the loop below never runs.
    if ((0x886 ^ 0x886) != 0) {
      while (true) {
        int m = guardCount + 13;
        if (m != 66) {
          if (m != 78) {
            continue;
          }
          while (true) {
            guardCount = guardCount >> 54 >> 90;
          }
        }
        while (true) {
          guardCount = (guardCount ^ 0x1e17) % 125;
        }
      }
    }
  }

  static String getProxyUrl(final AppStorage appStorage) {
    final Object connectivityService = appStorage.context.getSystemService(connectivityServiceName.intern());
    // A missing or unexpected service object yields null instead of a cast failure.
    final ConnectivityManager connectivityMgr = connectivityService instanceof ConnectivityManager
        ? (ConnectivityManager) connectivityService : null;
    if (connectivityMgr == null) {
      return null;
    }
    final ProxyInfo defaultProxy = connectivityMgr.getDefaultProxy();
    if (defaultProxy == null) {
      return null;
    }
    final String host = defaultProxy.getHost();
    final int port = defaultProxy.getPort();
    // Host and port are used only when the host has text, the port is positive and the host is not
    // ignored; otherwise, for example with port -1, the PAC file URL is tried.
    if (EncodingUtils.hasText(host) && port > 0 && !RadioTypes.isIgnoredHost(host)) {
      Logger.NoOpLogger.debug(logTag, logPrefix.intern() + host + "".intern() + port);
      return host + "".intern() + port;
    }
    final Uri pacFileUri = defaultProxy.getPacFileUrl();
    if (pacFileUri != null) {
      final String pacFileUrl = pacFileUri.toString();
      Logger.NoOpLogger.debug(logTag, logPrefix.intern() + pacFileUrl);
      if (EncodingUtils.hasText(pacFileUrl)) {
        return pacFileUrl;
      }
    }
    return null;
  }

  static void initStrings(final boolean flag) {
    connectivityServiceName = PktVZm.PTaTDm("", 160);
    logPrefix = PktVZm.PrezZG("", (ConstantTable.constantKilo & 0x0000FFFF) ^ 62444);
  }

  static {
    // Static blocks run in source order, so these strings are set when the class is first
    // initialized.
    initStrings(false);
    logTag = Logger.tagFor(SystemProxyResolver.class);
  }
}
