package app.collector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class CollectorRegistry {

  private static final CollectorRegistry INSTANCE = new CollectorRegistry();

  private CollectorRegistry() {}

  static CollectorRegistry getInstance() {
    return INSTANCE;
  }

  static final Lock lock = new ReentrantLock();
  static final List<Collector> collectors = new ArrayList<>();

  Map<String, String> collectAll(long flags) {
    Map<String, String> data;
    try {
      lock.lock();
      data = new HashMap<>();
      for (Collector collector : collectors) {
        if (collector == null) {
          continue;
        }
        collector.collect(flags, data);
      }
    } finally {
      lock.unlock();
    }
    return data;
  }

  void registerCollectors(SessionStore sessionStore) {
    try {
      lock.lock();
      collectors.clear();
      collectors.add(new LocaleCollector(0L));
      collectors.add(new TimeZoneCollector(8L));
      collectors.add(new DeviceNameCollector(0L));
      collectors.add(new DisplayCollector(16L));
      collectors.add(new DeviceInfoCollector2(144115188075855872L));
      collectors.add(new MemoryInfoCollector(Long.MIN_VALUE));
      collectors.add(new SelfHashCollector(2048L));
      collectors.add(new FontCollector(0L));
      collectors.add(new DeviceStateCollector(0L));
      collectors.add(new WifiNetworkCollector(32768L));
      collectors.add(new CellInfoCollector(2251799813685248L));
      collectors.add(new SelinuxModeCollector(262144L));
      collectors.add(new SharedLibCollector(8388608L, false));
      collectors.add(new ConnectionsCollector(536870912L));
      collectors.add(new AppInstallationCollector(4294967296L));
      collectors.add(new SystemProxyCollector(1125899906842624L));
      collectors.add(new DeviceInfoCollector(288230376151711744L));
      collectors.add(new PhoneCallCollector(36028797018963968L));
      collectors.add(new DeviceEncryptCollector(0L, false));
      MaliciousAppCollector maliciousCollector =
          new MaliciousAppCollector(
              67108864L,
              false,
              sessionStore);
      maliciousCollector.addCollector(
          new AdvertisingIdCollector(131072L));
      maliciousCollector.addCollector(new CookieCollector(0L, sessionStore));
      collectors.add(maliciousCollector);
      collectors.add(
          new PluginDetectionCollector(33554432L, false));
      collectors.add(new SensorCollector(0L, true));
      collectors.add(new EmulatorCollector(4194304L, true));
      collectors.add(new LocationCollector(0L, true));
      collectors.add(new RootDetectionCollector(16384L, true));
      StrongIdCollector strongIdCollector =
          new StrongIdCollector(134217728L, true);
      strongIdCollector.addCollector(new PushTokenCollector(0L));
      collectors.add(strongIdCollector);
      collectors.add(new UserPermissionCollector(576460752303423488L, true));
      collectors.add(new RatCollector(1152921504606846976L, true));
      collectors.add(new TimestampCollector(2305843009213693952L));
      collectors.add(new DrmCollector(4611686018427387904L, true));
      collectors.add(new AdbDebuggerCollector(17592186044416L, true));
      collectors.add(new CameraCollector(0L));
      collectors.add(new TamperCodeCollector(0L, false));
    } finally {
      lock.unlock();
    }
  }

  void runCollectors(long flags, ProbeRequest req, boolean buildersReady)
      throws InterruptedException {
    try {
      this.lock.lock();
      for (Collector collector : collectors) {
        if (collector == null) {
          continue;
        }
        collector.collect(flags, req, buildersReady);
      }
    } finally {
      lock.unlock();
    }
  }

  public static int scrambleSeedE = 7373;
}
