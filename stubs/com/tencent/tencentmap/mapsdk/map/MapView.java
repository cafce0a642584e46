// Stand-in for Tencent Map 2D (com.tencent.tencentmap.mapsdk.map.MapView): a blank map area (no map service on this
// host) with its TencentMap and controller.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap();
    private final MapController controller = new MapController(map);

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E8E8);
    }

    public TencentMap getMap() { return map; }

    public MapController getController() { return controller; }

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}
}
