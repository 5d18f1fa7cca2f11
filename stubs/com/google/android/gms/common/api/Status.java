// Stand-in for Play services' Status: the outcome code of a call (CommonStatusCodes).
package com.google.android.gms.common.api;

public final class Status {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
