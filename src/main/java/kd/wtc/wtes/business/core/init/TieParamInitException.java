/*
 * Raised by a parameter initializer that cannot load its data; the init executor turns it into an
 * exclusion result with a warning instead of failing the engine.
 */
package kd.wtc.wtes.business.core.init;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;

public class TieParamInitException extends TieException {

    private static final long serialVersionUID = 1L;

    public TieParamInitException(String message) {
        super(TieEngineErrorCodes.getParamInitErr(), message);
    }

    public TieParamInitException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
