/*
 * Thrown by a line validator when the attendance subject does not take part in the calculation at all; the line records the message as its exclusion and is cancelled instead of failing.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.common.lang.WtesBizException;

public class TieLineExcludedException extends WtesBizException {

    private static final long serialVersionUID = 1L;

    public TieLineExcludedException(String message) {
        super(message);
    }
}
