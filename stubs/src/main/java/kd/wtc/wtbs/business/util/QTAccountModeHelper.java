/*
 * Stand-in for the wtbs base module: quota accounting modes. Mode "B" is the deduction-chain mode; its
 * calculation results are rows of wtte_qtdeductchain, mode "A" results rows of wtte_qtcalresult.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTAccountModeHelper {
    public static final String MODE_DEDUCT_CHAIN = "B";
    public static final String DEDUCT_CHAIN_ENTITY = "wtte_qtdeductchain";
    public static final String CAL_RESULT_ENTITY = "wtte_qtcalresult";

    private QTAccountModeHelper() {
    }

    public static boolean isDeductChain(String accountMode) {
        return MODE_DEDUCT_CHAIN.equals(accountMode);
    }

    public static HRBaseServiceHelper getDeductChainDao() {
        return new HRBaseServiceHelper(DEDUCT_CHAIN_ENTITY);
    }

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        return new HRBaseServiceHelper(isDeductChain(accountMode) ? DEDUCT_CHAIN_ENTITY : CAL_RESULT_ENTITY);
    }

    public static DynamicObject getEmptyDynByAccountMode(String accountMode) {
        return getDaoByAccountMode(accountMode).generateEmptyDynamicObject();
    }
}
