/* Stand-in for the wtbs base module: error codes raised by the wtc services. */
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.ErrorCode;

public final class WTCErrorCodes {

    /** A query would return more rows than allowed. */
    public static final ErrorCode QUERY_OVER_MAX_SIZE = new ErrorCode("wtc.query.over.max.size", "查询数据量超过上限：{0}");

    private WTCErrorCodes() {
    }
}
