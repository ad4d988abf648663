package app.collector;

import java.util.LinkedHashMap;

/**
 * Request headers or parameters in the order they are added.
 */
final class HeaderMap extends LinkedHashMap<String, String> {

    void add(String name, String value) {
        put(name, value);
    }
}
