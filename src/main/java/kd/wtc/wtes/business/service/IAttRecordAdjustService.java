package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Collection;

import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤记录调整
 */
public interface IAttRecordAdjustService {

    /**
     * 查询某个考勤日期范围内的打卡记录和打卡任务
     * @param attPersonId 考勤人员档案ID
     * @param beginDate 查询开始日期
     * @param endDate 查询结束日期
     * @param attPeriodTable 考勤期间
     * @return AttRecordTrim
     */
    @NotNull
    AttRecordTrim listRecordByAttPersonIdAndRangeDate(Collection<Long> attPersonId, LocalDate beginDate, LocalDate endDate, AttPeriodTable attPeriodTable);
}
