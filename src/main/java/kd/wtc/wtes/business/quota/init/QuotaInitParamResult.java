/*
 * Wraps the outcome of one quota parameter initializer: either the init data, or a message saying
 * why there is none. The two static factories are the only way to build it, and hasParams tells
 * the caller which case it holds.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.service.QuotaResult;
import kd.wtc.wtes.common.util.Assert;

/**
 * 假期额度初始化参数结果
 */
public class QuotaInitParamResult implements QuotaResult {
    /**
     * 初始化的结果
     */
    private final Object initData;

    /**
     * 如果初始化不成功，可以存放提示信息
     */
    private final QuotaMessage message;

    private QuotaInitParamResult(Object initData, QuotaMessage message) {
        this.initData = initData;
        this.message = message;
    }

    /**
     * 返回初始化参数
     * @return 初始化参数
     */
    public Object getInitData() {
        return initData;
    }

    /**
     * 成功结果
     * @param initData 初始化数据
     * @return QuotaParamResult
     */
    public static QuotaInitParamResult success(Object initData) {
        // Null is rejected here, so a success result always reports hasParams as true and carries
        // no message.
        Assert.nonNull(initData, "initData");
        return new QuotaInitParamResult(initData, null);
    }

    /**
     * 无初始化数据的结果,附带提示信息
     * @param message 错误信息
     * @return QuotaInitParamResult
     */
    public static QuotaInitParamResult exclusion(QuotaMessage message) {
        // The data stays null, so hasParams is false. The message may also be null because it is
        // not checked.
        return new QuotaInitParamResult(null, message);
    }

    /**
     * 是否有初始化结果
     * @return 结果
     */
    public boolean hasParams() {
        return initData != null;
    }

    @Override
    public QuotaMessage getMessage() {
        return message;
    }
}
