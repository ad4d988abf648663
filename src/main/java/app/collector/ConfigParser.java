package app.collector;

import java.util.ArrayList;
import java.util.List;

/**
 * Server configuration of a profiling request: the paths to look for and the permissions to check.
 */
class ConfigParser {
    // Paths checked by RootDetectionCollector.
    List<String> rootPaths = new ArrayList<>();
    // Paths checked by EmulatorCollector.
    List<String> emulatorPaths = new ArrayList<>();
    // Permissions resolved by UserPermissionCollector.
    List<String> permissions = new ArrayList<>();
    // Selects the tamper code slot (TamperCodeCollector).
    String identifier = "";

    ConfigParser() {
    }
}
