// Stand-in for the Tencent Location SDK's TencentGeofence (the served 7.2.5/7.2.8 lack setUserAgreePrivacy):
// the app only keeps a list of them.
package com.tencent.map.geolocation;

public final class TencentGeofence {
    private TencentGeofence() {
    }
}
