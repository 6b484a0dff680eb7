// Stand-in for the HMS SDK's ApiException (HMS is not served): the error its calls throw.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
