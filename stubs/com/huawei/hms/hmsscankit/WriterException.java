// Stand-in for HMS ScanKit (com.huawei.hms.hmsscankit.WriterException): a code image could not be made.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(Throwable cause) { super(cause); }
}
