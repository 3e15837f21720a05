/*
 * Router factory of the quota engine: every line gets its own quota record router bean, which
 * turns each finished chain package into quota records for storage.
 */
package kd.wtc.wtes.business.quota.drouter;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public class QuotaDataPackageRouterFactoryStd implements QuotaDataPackageRouterFactory<QuotaDataNodeStd> {

    @Override
    public QuotaDataPackageRouter<QuotaDataNodeStd> create() {
        return WTCAppContextHelper.getBean(QuotaRecordRouter.class);
    }
}
