package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.GenDetailParam;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 按期间固定发放拦截点
 *
 */
public interface GenByFixInterceptor {

    /**
     * 处理前拦截点
     *
     * @param param             生成数据参数
     * @param value             基准值
     * @param changeStartDay    生效开始日期
     * @param expiredDate       到期日期
     * @return 处理后的发放值
     */
    BigDecimal beforeGenByFix(GenDetailParam param, BigDecimal value, Date changeStartDay, Date expiredDate);

    /**
     * 处理后拦截点
     *
     * @param param  生成数据参数
     * @param result 生成的发放记录
     */
    void afterGenByFix(GenDetailParam param, List<QuotaAttItemValue> result);

    /**
     * 明细数据生成后拦截点
     *
     * @param contextStd 上下文
     * @param qtLineDetails 明细数据
     */
    default void afterGenDetail(QuotaContextStd contextStd, List<QTLineDetail> qtLineDetails) {
    }
}
