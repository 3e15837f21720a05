/*
 * Picks the fixed-grant interceptor for a quota context: contexts that ParentalLeaveQuotaService
 * recognises get a fresh ParentalLeaveGenByFixInterceptor, and every other context shares the
 * default pass-through instance.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * GenByFixInterceptor 策略工厂
 *
 */
public class GenByFixInterceptorFactory {

    /**
     * Only static use is intended, so no instances can be created.
     */
    private GenByFixInterceptorFactory() {
    }

    /**
     * 根据假期类型创建对应的策略实例
     * <p>
     * 当前策略：
     * <ul>
     *   <li>育儿假期类型：返回 {@link ParentalLeaveGenByFixInterceptor}</li>
     *   <li>其他假期类型：返回 {@link DefaultGenByFixInterceptor#INSTANCE}（空操作）</li>
     * </ul>
     *
     * @param contextstd 额度上下文
     * @return GenByFixInterceptor 实例
     */
    public static GenByFixInterceptor create(QuotaContextStd contextstd) {
        if (isParentalLeave(contextstd)) {
            // A new object on each call; the parental interceptor keeps no per-call fields, only a
            // static logger.
            return new ParentalLeaveGenByFixInterceptor();
        }
        return DefaultGenByFixInterceptor.INSTANCE;
    }

    /**
     * 判断是否为育儿假期类型
     */
    private static boolean isParentalLeave(QuotaContextStd contextstd) {
        return ParentalLeaveQuotaService.getInstance().isParentalLeave(contextstd);
    }
}
