// Stand-in for Tencent Map 2D (com.tencent.mapsdk.raster.model.LatLng): a latitude and longitude.
package com.tencent.mapsdk.raster.model;

public class LatLng {
    private final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
