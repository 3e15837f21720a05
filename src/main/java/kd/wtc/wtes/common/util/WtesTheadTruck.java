/*
 * Reads per-thread request data of the calculation, such as the trace id shown to users so they
 * can find the logs of a failed run.
 */
package kd.wtc.wtes.common.util;

import kd.bos.context.RequestContext;

public final class WtesTheadTruck {

    private WtesTheadTruck() {
    }

    public static String getTraceId() {
        RequestContext context = RequestContext.get();
        return context == null ? null : context.getTraceId();
    }
}
