/*
 * Looks up attendance record adjustment data for a set of attendance people over a date range,
 * delegating the query to AttRecordTrimUtil.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collection;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.service.IAttRecordAdjustService;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description 按考勤人员和日期范围查询考勤记录调整数据
 **/
public class AttRecordAdjustServiceImpl implements IAttRecordAdjustService {

    Log LOG = LogFactory.getLog(AttRecordAdjustServiceImpl.class);

    @Override
    public AttRecordTrim listRecordByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate, AttPeriodTable attPeriodTable) {
        // The lookup runs only with a non-empty id collection and both dates set; otherwise the
        // inputs are logged at debug level and null is returned, so callers must handle null.
        // attPeriodTable is passed through unchecked.
        if (!CollectionUtils.isEmpty(attPersonIds) && fromDate != null && toDate != null) {
            return AttRecordTrimUtil.listByAttPersonIdAndRangeDate(attPersonIds, fromDate, toDate, attPeriodTable);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("listAttrecordAdjust input is null ,attPersonIds: {} fromDate:{} toDate:{}", attPersonIds, fromDate, toDate);
        }
        return null;
    }

}
