/* Stand-in for the wtbs base module: archive (lock) control switches, rows of wtbs_archivectrl (number, enable). */
package kd.wtc.wtbs.business.archctrl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class ArchiveControlSupport {
    private static final ArchiveControlSupport INSTANCE = new ArchiveControlSupport();

    public static ArchiveControlSupport getInstance() {
        return INSTANCE;
    }

    public boolean isEnableCtrl(String ctrlNumber) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_archivectrl").loadDynamicObjectArray(
                new QFilter[]{new QFilter("number", "=", ctrlNumber)});
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (WTCDynamicObjectUtils.getBool(row, "enable")) {
                    return true;
                }
            }
        }
        return false;
    }
}
