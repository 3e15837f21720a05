/*
 * Thrown by a validator when the loaded init params are not fit for calculation; the run fails with the message.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.common.lang.WtesBizException;

public class TieParamValidatorException extends WtesBizException {

    private static final long serialVersionUID = 1L;

    public TieParamValidatorException(String message) {
        super(message);
    }
}
