// Stand-in for Tencent Map 2D (com.tencent.tencentmap.mapsdk.map.TencentMap): the map's centre and zoom (no tiles here).
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class TencentMap {
    LatLng center = new LatLng(0, 0);
    private int zoom;

    public LatLng getMapCenter() { return center; }

    public void setZoom(int zoom) { this.zoom = zoom; }
}
