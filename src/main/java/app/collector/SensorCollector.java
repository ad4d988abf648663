/*
 * Sensors are gathered in collect and formatted in putResult, and the sensors field carries the
 * list from one call to the other. putResult writes nothing until a collect has found a
 * SensorManager.
 */
package app.collector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;
import java.util.Map;

/**
 * Reports the number and the types of the device sensors.
 */
class SensorCollector extends Collector {

    private List<Sensor> sensors;

    SensorCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        if (request.getStorage() == null) {
            return;
        }
        Object service = request.getStorage().context.getSystemService(Context.SENSOR_SERVICE);
        if (service instanceof SensorManager) {
            // TYPE_ALL asks for every sensor of every type.
            sensors = ((SensorManager) service).getSensorList(Sensor.TYPE_ALL);
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SENSOR;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null || sensors == null) {
            return;
        }
        // Type numbers are joined in list order with commas and duplicates kept; for example types
        // 1, 4 and 1 give "1,4,1" with a count of 3, and an empty list gives a count of "0" and an
        // empty types string.
        StringBuilder types = new StringBuilder();
        for (Sensor sensor : sensors) {
            if (types.length() > 0) {
                types.append(',');
            }
            types.append(sensor.getType());
        }
        data.put(ParamKey.SENSOR_COUNT.value(), Integer.toString(sensors.size()));
        data.put(ParamKey.SENSOR_TYPES.value(), types.toString());
    }
}
