/*
 * Checks, with a recording Collector subclass, how CollectorRegistry gathers values and then
 * builds the result map. Each Recording appends an event when it collects and when it puts its
 * result, and the registry's static list is emptied after every test so registrations do not leak
 * between tests.
 */
package app.collector;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Collector base's dispatch as CollectorRegistry runs it: option bits, children first. */
public class CollectorTest {
    private final List<String> events = new ArrayList<>();

    private class Recording extends Collector {
        private final String name;
        private String gathered;

        Recording(String name, long bit) {
            super(bit);
            this.name = name;
        }

        @Override
        void collect(ProbeRequest req, Map<String, String> data) {
            events.add("gather " + name + " " + data);
            gathered = name + "-value";
        }

        @Override
        CollectorType getCollectorType() {
            return CollectorType.COLLECTOR_TYPE_DEVICE;
        }

        @Override
        void putResult(Map<String, String> out) {
            events.add("put " + name);
            out.put(name, gathered);
        }
    }

    @After
    public void clearRegistry() {
        CollectorRegistry.collectors.clear();
    }

    @Test
    public void childrenRunBeforeTheirParentAndDisabledBitsSkip() throws Exception {
        Recording parent = new Recording("parent", 0L);
        parent.addCollector(new Recording("on", 2L));
        parent.addCollector(new Recording("off", 4L));
        CollectorRegistry.collectors.add(parent);
        CollectorRegistry.collectors.add(new Recording("disabled", 8L));

        CollectorRegistry registry = CollectorRegistry.getInstance();
        // Only bit 2 is enabled: 'on' matches, while 'off' (4) and 'disabled' (8) do not; the
        // parent's bit is 0, yet the expected events show it still gathers.
        registry.runCollectors(2L, new ProbeRequest(), true);
        Map<String, String> out = registry.collectAll(2L);

        // The parent's collect already sees its child's result in its map, 'put on' is recorded
        // twice, once while the parent gathers and once in collectAll, and 'off' never appears.
        assertEquals(List.of("gather on {}", "put on", "gather parent {on=on-value}", "put on", "put parent"), events);
        assertEquals(Map.of("on", "on-value", "parent", "parent-value"), out);
    }
}
