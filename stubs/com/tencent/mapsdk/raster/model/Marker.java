// Stand-in for Tencent Map 2D (com.tencent.mapsdk.raster.model.Marker): a marker's position.
package com.tencent.mapsdk.raster.model;

public class Marker {
    private LatLng position;

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }
}
