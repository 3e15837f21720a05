/* Stand-in for the extension SDK (kd.sdk.wtc, wtp part): archive-control switches, read from the wtp_archivectrl rows of the store. */
package kd.sdk.wtc.wtp.business.archctrl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ArchiveControlService {
    /** One row per control key: number (e.g. "acqt" for quota archiving) and enable (true or "1"). */
    public static final String ENTITY = "wtp_archivectrl";

    private static final ArchiveControlService INSTANCE = new ArchiveControlService();

    protected ArchiveControlService() {
    }

    public static ArchiveControlService get() {
        return INSTANCE;
    }

    /** True when a row for the key exists and is enabled. */
    public boolean isEnableCtrl(String ctrlKey) {
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).query("number,enable",
                new QFilter[]{new QFilter("number", "=", ctrlKey)});
        if (rows == null) {
            return false;
        }
        for (DynamicObject row : rows) {
            Object enable = row.get("enable");
            if (Boolean.TRUE.equals(enable) || "1".equals(String.valueOf(enable))
                    || "true".equalsIgnoreCase(String.valueOf(enable))) {
                return true;
            }
        }
        return false;
    }
}
