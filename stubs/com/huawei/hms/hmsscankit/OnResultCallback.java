// Stand-in for HMS ScanKit (com.huawei.hms.hmsscankit.OnResultCallback): the codes a scan found.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
