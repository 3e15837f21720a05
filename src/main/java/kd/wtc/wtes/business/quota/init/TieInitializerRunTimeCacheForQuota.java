/*
 * Wraps the run-time cache that QuotaRunTimeCache.of builds from the whole init request in a
 * successful result under category "QT_RUN_TIME_CACHE".
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;

public class TieInitializerRunTimeCacheForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        return QuotaInitParamResult.success(QuotaRunTimeCache.of(initRequest));
    }

    @Override
    public String category() {
        return "QT_RUN_TIME_CACHE";
    }

}
