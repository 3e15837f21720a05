/*
 * Outcome of one parameter initializer: the loaded data, a message saying why there is none, or
 * both (partial). The static factories are the only way to build it.
 */
package kd.wtc.wtes.business.core.init;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.common.util.Assert;

public class InitParamResult {

    private final Object initData;

    private final TieMessage message;

    private InitParamResult(Object initData, TieMessage message) {
        this.initData = initData;
        this.message = message;
    }

    public static InitParamResult success(Object initData) {
        Assert.nonNull(initData, "initData");
        return new InitParamResult(initData, null);
    }

    public static InitParamResult exclusion(TieMessage message) {
        return new InitParamResult(null, message);
    }

    /**
     * Data that was loaded only in part, with a message telling what is missing.
     */
    public static InitParamResult partial(Object initData, TieMessage message) {
        Assert.nonNull(initData, "initData");
        return new InitParamResult(initData, message);
    }

    public Object getInitData() {
        return initData;
    }

    public boolean hasParams() {
        return initData != null;
    }

    public TieMessage getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return message != null;
    }
}
