/*
 * Keeps one shared, ordered list of collectors behind a static lock. registerCollectors fills the
 * list, and collectAll and runCollectors walk it. registerCollectors clears the list before adding
 * to it, so calling it again replaces the entries instead of doubling them. Two collectors, the
 * malicious-app and strong-id ones, get child collectors attached before they join the list.
 * collectAll merges every collector's output into one new map, while runCollectors hands each
 * collector the flags, the request and the readiness flag. Each of the three methods holds the
 * same lock for its whole pass, so none of them sees the list while another is changing it.
 */
package app.collector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class CollectorRegistry {

  /**
   * Created eagerly, and the constructor is private, but the lock and the list are static, so
   * every instance would share the same registry state anyway.
   */
  private static final CollectorRegistry INSTANCE = new CollectorRegistry();

  private CollectorRegistry() {}

  static CollectorRegistry getInstance() {
    return INSTANCE;
  }

  static final Lock lock = new ReentrantLock();
  static final List<Collector> collectors = new ArrayList<>();

  /**
   * A new HashMap is built on each call, so callers never share a map; null entries in the list
   * are skipped rather than dereferenced.
   */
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
      // Clearing first makes registration idempotent: a second call yields the same list in the
      // same order instead of appending duplicates.
      collectors.clear();
      collectors.add(new LocaleCollector(0L));
      collectors.add(new TimeZoneCollector(BitMasks.BIT_3));
      collectors.add(new DeviceNameCollector(0L));
      collectors.add(new DisplayCollector(BitMasks.BIT_4));
      collectors.add(new HardwareInfoCollector(BitMasks.BIT_57));
      // Long.MIN_VALUE is the mask with only the sign bit set, where the other entries pass a
      // BitMasks constant or 0L.
      collectors.add(new MemoryInfoCollector(Long.MIN_VALUE));
      collectors.add(new SelfHashCollector(BitMasks.BIT_11));
      collectors.add(new FontCollector(0L));
      collectors.add(new DeviceStateCollector(0L));
      collectors.add(new WifiNetworkCollector(BitMasks.BIT_15));
      collectors.add(new CellInfoCollector(BitMasks.BIT_51));
      collectors.add(new SelinuxModeCollector(BitMasks.BIT_18));
      collectors.add(new SharedLibCollector(BitMasks.BIT_23, false));
      collectors.add(new ConnectionsCollector(BitMasks.BIT_29));
      collectors.add(new AppInstallationCollector(BitMasks.BIT_32));
      collectors.add(new SystemProxyCollector(BitMasks.BIT_50));
      collectors.add(new DeviceInfoCollector(BitMasks.BIT_58));
      collectors.add(new PhoneCallCollector(BitMasks.BIT_55));
      collectors.add(new DeviceEncryptCollector(0L, false));
      // The advertising-id and cookie collectors are attached to this parent rather than to the
      // registry list, so the registry never iterates them directly.
      MaliciousAppCollector maliciousCollector =
          new MaliciousAppCollector(
              BitMasks.BIT_26,
              false,
              sessionStore);
      maliciousCollector.addCollector(
          new AdvertisingIdCollector(BitMasks.BIT_17));
      maliciousCollector.addCollector(new CookieCollector(0L, sessionStore));
      collectors.add(maliciousCollector);
      collectors.add(
          new PluginDetectionCollector(BitMasks.BIT_25, false));
      collectors.add(new SensorCollector(0L, true));
      collectors.add(new EmulatorCollector(BitMasks.BIT_22, true));
      collectors.add(new LocationCollector(0L, true));
      collectors.add(new RootDetectionCollector(BitMasks.BIT_14, true));
      StrongIdCollector strongIdCollector =
          new StrongIdCollector(BitMasks.BIT_27, true);
      strongIdCollector.addCollector(new PushTokenCollector(0L));
      collectors.add(strongIdCollector);
      collectors.add(new UserPermissionCollector(BitMasks.BIT_59, true));
      collectors.add(new RatCollector(BitMasks.BIT_60, true));
      collectors.add(new TimestampCollector(BitMasks.BIT_61));
      collectors.add(new DrmCollector(BitMasks.BIT_62, true));
      collectors.add(new AdbDebuggerCollector(BitMasks.BIT_44, true));
      collectors.add(new CameraCollector(0L));
      collectors.add(new TamperCodeCollector(0L, false));
    } finally {
      lock.unlock();
    }
  }

  /**
   * An InterruptedException from any collector stops the loop and propagates, and the finally
   * block still releases the lock.
   */
  void runCollectors(long flags, ProbeRequest req, boolean buildersReady)
      throws InterruptedException {
    try {
      lock.lock();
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
