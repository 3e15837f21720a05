/*
 * Thrown by a line or chain validator when the subject's data is not fit for calculation; the line fails with the message.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.common.lang.WtesBizException;

public class TieLineValidatorException extends WtesBizException {

    private static final long serialVersionUID = 1L;

    public TieLineValidatorException(String message) {
        super(message);
    }
}
