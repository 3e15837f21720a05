/*
 * Raised by a quota parameter initializer that cannot load its data; the init executor turns it
 * into an exclusion result with a warning instead of failing the engine.
 */
package kd.wtc.wtes.business.quota.init;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.quota.QuotaException;

public class QuotaParamInitException extends QuotaException {

    private static final long serialVersionUID = 1L;

    public QuotaParamInitException(String message) {
        super(TieEngineErrorCodes.getParamInitErr(), message);
    }

    public QuotaParamInitException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
