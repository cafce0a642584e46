// Stand-in for HMS ScanKit (com.huawei.hms.ml.scan.HmsBuildBitmapOption): options of a generated code image (defaults only).
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption {
    public static class Creator {
        public HmsBuildBitmapOption create() { return new HmsBuildBitmapOption(); }
    }
}
