// Stand-in for the Tencent Location SDK's TencentLocation (the served 7.2.5/7.2.8 lack setUserAgreePrivacy):
// a fix from the device's own location providers.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();
}
