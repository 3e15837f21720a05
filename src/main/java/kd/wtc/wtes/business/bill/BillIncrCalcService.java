/*
 * Records the outcome of incremental calculation for a bill application in wtte_billincrcalclog,
 * which holds a current row per bill, and appends snapshots to wtte_billincrcalcloghis.
 * saveValidLog reads the newest row for the bill, then does one of three things: it creates a row,
 * restarts the row for a new run, or closes the row with a retry count, end time and cost time.
 * Only status B or C writes a history copy. createLog and setEndTime fill the fields those paths
 * rely on, chiefly starttime, from which setEndTime derives costtime.
 */
package kd.wtc.wtes.business.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BillIncrCalcService {
    private static final Log LOG = LogFactory.getLog(BillIncrCalcService.class);
    /**
     * Holds the per-bill current log rows; queryLastLog reads back only the newest one by
     * createtime.
     */
    private final HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtte_billincrcalclog");

    private final HRBaseServiceHelper logHisHelper = new HRBaseServiceHelper("wtte_billincrcalcloghis");


    public void saveValidLog(BillApply billApply, String errCode, String errDesc, String calcStatus) {

        DynamicObject lastLog = queryLastLog(billApply.getId());
        // Caps the description at 2000 characters, so a 2500-character message keeps only its
        // first 2000.
        String errDescTrim = StringUtils.length(errDesc) >= 2000 ? errDesc.substring(0, 2000) : errDesc;
        if (null == lastLog) {
            // 新写一行log记录
            DynamicObject log = createLog(billApply, calcStatus);
            log.set("errcode", errCode);
            log.set("errdesc", errDescTrim);
            logHelper.saveOne(log);
            // A brand-new row with status B or C is also copied into history at once, since there
            // is no earlier row to close out.
            if ("B".equals(calcStatus) || "C".equals(calcStatus)) {
                DynamicObject logHis = logHisHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(log, logHis);
                logHisHelper.saveOne(logHis);
            }
        } else if (!"B".equals(calcStatus) && !"C".equals(calcStatus)) {
            // Any other status on an existing row restarts it: starttime is reset so that a later
            // B or C call measures cost time from this run, and retrynum is left unchanged.
            lastLog.set("errcode", errCode);
            lastLog.set("errdesc", errDescTrim);
            lastLog.set("calcstatus", calcStatus);
            lastLog.set("starttime", new Date());
            logHelper.updateOne(lastLog);
        } else {
            lastLog.set("errcode", errCode);
            lastLog.set("errdesc", errDescTrim);
            lastLog.set("calcstatus", calcStatus);
            // 重试次数+1
            lastLog.set("retrynum", 1 + lastLog.getInt("retrynum"));
            // Status B or C on an existing row counts one more retry and stamps end and cost time
            // from the stored starttime; the history copy is taken after these changes, so it
            // matches the updated row.
            setEndTime(lastLog, lastLog.getDate("starttime"));
            DynamicObject logHis = logHisHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(lastLog, logHis);
            logHelper.updateOne(lastLog);
            logHisHelper.saveOne(logHis);
        }
    }


    private DynamicObject queryLastLog(long billId) {
        String properties = String.join(",",
                "billid",
                "billno",
                "calcstatus",
                "retrynum",
                "billtype",
                "starttime",
                "isvalid",
                "endtime",
                "costtime",
                "retrynum",
                "errcode",
                "errdesc",
                "attfileid", // 考勤档案基础资料
                "attfilebo",
                "org", // 人事业务组织
                "modifier",
                "modifytime"

        );
        QFilter[] filters = {new QFilter("billid", "=", billId)};
        // Sorting by createtime descending with a limit of 1 returns only the newest row for the
        // bill; null means the bill has never been logged.
        DynamicObject[] lastLogs = logHelper.query(properties, filters, "createtime desc", 1);
        return ArrayUtils.isNotEmpty(lastLogs) ? lastLogs[0] : null;
    }

    /**
     * 设置结束时间和耗时
     */
    public void setEndTime(DynamicObject log, Date startTime) {
        // Cost time is the gap in milliseconds divided by 1000.0, so a 2500 ms run is stored as
        // 2.5 seconds; startTime must be non-null.
        Date endTime = new Date();
        log.set("endtime", endTime);
        //耗时，单位秒
        log.set("costtime", (endTime.getTime() - startTime.getTime()) / 1000.0);
    }

    public DynamicObject createLog(BillApply billApply, String calcStatus) {
        // Builds an unsaved row with billtype A and isvalid 1 fixed and retrynum starting at 0;
        // starttime is set to now, which setEndTime later measures from.
        DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType("wtte_billincrcalclog"));
        log.set("billid", billApply.getId());
        log.set("billno", billApply.getBillNo());
        log.set("calcstatus", calcStatus);
        log.set("retrynum", "0");
        log.set("billtype", "A");
        log.set("attfilebo", billApply.getAttFileBoId());
        log.set("attfileid", billApply.getAttFileVId());
        log.set("org", billApply.getOrgId());
        log.set("starttime", new Date());
        log.set("isvalid", "1");


        return log;
    }


}
