// Stand-in for Tencent Map 2D (com.tencent.tencentmap.mapsdk.map.MapController): moves the map's centre.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class MapController {
    private final TencentMap map;

    MapController(TencentMap map) { this.map = map; }

    public void setCenter(LatLng latLng) { map.center = latLng; }

    public void animateTo(LatLng latLng) { map.center = latLng; }
}
