/*
 * Router factory of the daily engine: every line gets its own attendance record router bean.
 */
package kd.wtc.wtes.business.drouter;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class TieDataPackageRouterFactoryStd implements DataPackageRouterFactory<TieDataNodeStd> {

    @Override
    public DataPackageRouter<TieDataNodeStd> create() {
        return WTCAppContextHelper.getBean(AttRecordRouter.class);
    }
}
