/*
 * Passes the storage's context and the server config's permission list to
 * DeviceInfo.grantedPermissions, keeps the returned string in permissionValue, and later copies it
 * into the result map, so collect must run before putResult.
 */
package app.collector;

import java.util.Map;

class UserPermissionCollector extends Collector {
    String permissionValue;
    
    UserPermissionCollector(final long bit, final boolean flag) {
        super(bit, flag);
    }
    
    @Override
    void collect(final ProbeRequest probeRequest, final Map<String, String> map) throws InterruptedException {
        // Without a storage, a server config or any permissions to check, nothing is resolved and
        // permissionValue keeps its previous value.
        if (probeRequest.getStorage() == null || probeRequest.getServerConfig() == null || probeRequest.getServerConfig().permissions.isEmpty()) {
            return;
        }
        this.permissionValue = DeviceInfo.grantedPermissions(probeRequest.getStorage().context, probeRequest.getServerConfig().permissions);
    }
    
    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_USER_PERM;
    }
    
    @Override
    void putResult(final Map<String, String> map) {
        // No key is written when the map is missing or collect never produced a non-empty value.
        if (map == null || EncodingUtils.isNullOrEmpty(this.permissionValue)) {
            return;
        }
        map.put(ParamKey.USER_PERMISSIONS.value(), this.permissionValue);
    }
}
