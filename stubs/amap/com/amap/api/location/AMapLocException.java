// Stand-in for the AMap SDK's location error: carries the error code of a fix, 0 when the fix is
// good.
package com.amap.api.location;

public class AMapLocException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The fix is good. */
    static final int ERROR_CODE_NONE = 0;
    /** No fix could be requested: the provider is missing or not permitted. */
    static final int ERROR_CODE_NO_PROVIDER = 12;

    private final int errorCode;

    AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
