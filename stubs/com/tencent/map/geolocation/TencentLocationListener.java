// Stand-in for the Tencent Location SDK's TencentLocationListener (the served 7.2.5/7.2.8 lack setUserAgreePrivacy).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
