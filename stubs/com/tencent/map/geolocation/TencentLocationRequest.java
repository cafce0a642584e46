// Stand-in for the Tencent Location SDK's TencentLocationRequest (the served 7.2.5/7.2.8 lack setUserAgreePrivacy).
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
