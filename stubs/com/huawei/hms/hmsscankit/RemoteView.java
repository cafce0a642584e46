// Stand-in for HMS ScanKit (com.huawei.hms.hmsscankit.RemoteView): the scan view. This host has no camera, so the frame it scans is the
// image file named by the system property "hms.scan.image": when the view resumes (and again after
// resumeContinuouslyScan in continuous mode) it reads the QR code in that image with ZXing and hands it to the
// result callback. switchLight toggles the (absent) torch state.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private final boolean continuouslyScan;
    private OnResultCallback callback;
    private boolean resumed, paused, lightOn, scannedOnce;

    private RemoteView(Activity context, boolean continuouslyScan) {
        super(context);
        this.continuouslyScan = continuouslyScan;
        setBackgroundColor(0xFF000000);
    }

    public static class Builder {
        private Activity context;
        private boolean continuouslyScan = true;

        public Builder setContext(Activity context) { this.context = context; return this; }

        public Builder setBoundingBox(Rect rect) { return this; }

        public Builder setContinuouslyScan(boolean continuouslyScan) { this.continuouslyScan = continuouslyScan; return this; }

        public RemoteView build() { return new RemoteView(context, continuouslyScan); }
    }

    public void setOnResultCallback(OnResultCallback callback) { this.callback = callback; }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {
        resumed = true;
        scanFrame();
    }

    public void onPause() { resumed = false; }

    public void onStop() {}

    public void onDestroy() { callback = null; }

    public void switchLight() { lightOn = !lightOn; }

    public void pauseContinuouslyScan() { paused = true; }

    public void resumeContinuouslyScan() {
        paused = false;
        scanFrame();
    }

    private void scanFrame() {
        if (!resumed || paused || callback == null || scannedOnce && !continuouslyScan) return;
        String path = System.getProperty("hms.scan.image");
        Bitmap frame = null;
        if (path != null) {
            try (java.io.InputStream in = new java.io.FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException e) {
                frame = null;
            }
        }
        if (frame == null) return;
        HmsScan[] result = ScanUtil.decode(frame);
        if (result.length == 0) return;
        scannedOnce = true;
        post(() -> { if (callback != null) callback.onResult(result); });
    }
}
