/*
 * Supplies the fixed-grant hooks that change nothing: the before hook returns the incoming value
 * as is and the after hook leaves the generated list untouched, so the standard grant goes through
 * unaltered.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.GenDetailParam;

/**
 * 默认实现，不做任何处理（普通假期类型使用）
 *
 */
public class DefaultGenByFixInterceptor implements GenByFixInterceptor {

    /**
     * One shared stateless instance; the factory hands this same object out for every non-parental
     * quota context.
     */
    public static final DefaultGenByFixInterceptor INSTANCE = new DefaultGenByFixInterceptor();

    @Override
    public BigDecimal beforeGenByFix(GenDetailParam param, BigDecimal value, Date changeStartDay, Date endDay) {
        // 默认不做任何处理，返回原值
        return value;
    }

    @Override
    public void afterGenByFix(GenDetailParam param, List<QuotaAttItemValue> result) {
        // 默认不做任何处理
    }
}
