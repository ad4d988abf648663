/*
 * Gathers battery status, boot time, free and total storage space and a derived device state in
 * collect, keeps them in fields, and writes them out as string parameters in putResult, so collect
 * must run first for putResult to report more than defaults.
 */
package app.collector;

import java.util.Map;

/**
 * Collector: device state.
 */
class DeviceStateCollector extends Collector {

  /**
   * Device state.
   */
    private String deviceState;
  /**
   * Device boot time.
   */
    private long bootTime;
  /**
   * Free storage space.
   */
    private long freeSpace;
  /**
   * Total storage space.
   */
    private long totalSpace;
  /**
   * Battery status.
   */
    private String batteryStatus;

  /**
   * Creates a new Device State Collector.
   *
   * @param bit
   *     the option bit that enables this collector
   */
  DeviceStateCollector(long bit) {
    super(bit);
  }

  @Override
  void collect(final ProbeRequest probeRequest,
      final Map<String, String> data) throws InterruptedException {
    // Without storage nothing is gathered, and the fields keep their earlier or default values.
    if (probeRequest.getStorage() == null) {
      return;
    }

    this.batteryStatus = EncodingUtils.toQueryString(RadioTypes.getBatteryStatus(probeRequest.getStorage()));
    this.bootTime = RadioTypes.getBootTime();
    this.freeSpace = RadioTypes.getFreeSpace();
    this.totalSpace = RadioTypes.getTotalSpace();
    // This runs last because the state is derived from the free space and boot time fetched just
    // above.
    this.deviceState = RadioTypes.getDeviceState(this.freeSpace, this.bootTime);
  }

  @Override
  Collector.CollectorType getCollectorType() {
    return Collector.CollectorType.COLLECTOR_TYPE_DEVICE_STATE;
  }

  @Override
  void putResult(final Map<String, String> params) {
    if (params == null) {
      return;
    }
    params.put(ParamKey.DEVICE_STATE.value(), EncodingUtils.sanitize(this.deviceState));
    // A zero value is written as an empty string rather than "0", so an unset field and a zero
    // reading look the same.
    params.put(ParamKey.DEVICE_BOOT_TIME.value(), this.bootTime != 0 ? String.valueOf(this.bootTime) : "");
    params.put(ParamKey.DEVICE_FREE_SPACE.value(), this.freeSpace != 0 ? String.valueOf(this.freeSpace) : "");
    params.put(ParamKey.DEVICE_TOTAL_SPACE.value(), this.totalSpace != 0 ? String.valueOf(this.totalSpace) : "");
    params.put(ParamKey.DEVICE_BATTERY_STATUS.value(), this.batteryStatus);
  }
}
