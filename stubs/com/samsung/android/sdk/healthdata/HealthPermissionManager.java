// Stand-in for the Samsung Health data SDK (not served by any registry): only the permission key type is used.
package com.samsung.android.sdk.healthdata;

public class HealthPermissionManager {

    public static class PermissionKey {
    }
}
