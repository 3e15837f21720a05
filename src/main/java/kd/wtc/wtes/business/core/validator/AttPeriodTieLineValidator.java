/*
 * Rejects an attendance subject whose person has no attendance periods, or whose periods
 * overlapping the calculation range point to an attendance file or person record that cannot be
 * found. validate reads the period table, file cabinet and person data from initParams under the
 * keys ATT_PERIOD, ATT_FILE and ATT_PERINFO. It stops at the first failure with a WtesException
 * carrying the line-validation error code. getPeriodData supplies the date used for the person
 * lookup.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.common.lang.WtesException;

public class AttPeriodTieLineValidator extends AbstractTieLineValidator {
    @Override
    public void validate() {
    	AttPeriodTable attPeriodTable = (AttPeriodTable)initParams.get("ATT_PERIOD");
        long attPersonId = attSubject.getAttPersonId();
        List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
        // A null list and an empty list both mean no usable period, so the check fails before any
        // file or person lookup is made.
        if (perAttPeriodList == null ||perAttPeriodList.isEmpty()) {
            throw new WtesException(TieEngineErrorCodes.getLineValidateErr(),
                    ResManager.loadKDString("暂无有效的人员考勤期间，请前往日常考勤>考勤档案，检查档案考勤周期附表信息是否完整或人员考勤期间信息是否同步。",
                            "AttPeriodTieLineValidator_0", "wtc-wtes-business"));
        }
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData)initParams.get("ATT_PERINFO");

        // The subject's LocalDate bounds become Date values in the request zone so they can be
        // compared with the period's begin and end dates.
        Date startDate = WTCDateUtils.toDate(attSubject.getStartDate(),getTieRequest().getZoneId());
        Date endDate = WTCDateUtils.toDate(attSubject.getEndDate(),getTieRequest().getZoneId());
        for (PerAttPeriod perAttPeriod: perAttPeriodList) {
            boolean hasIntersection = WTCDateUtils.hasIntersectionLCRC(startDate, endDate,perAttPeriod.getPerAttBeginDate(),perAttPeriod.getPerAttEndDate());
            // Periods that do not overlap the subject's range are skipped, so only overlapping
            // periods need a resolvable file and person.
            if (!hasIntersection) {
                continue;
            }
            // The file is looked up by the period's file id. A miss for any overlapping period
            // ends the whole validation.
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId,perAttPeriod.getFileId().longValue());
            if (attFileModel == null) {
                throw new WtesException(TieEngineErrorCodes.getLineValidateErr(),
                        ResManager.loadKDString("人员考勤期间对应的档案已失效，请先同步人员考勤期间。","AttPeriodTieLineValidator_1", "wtc-wtes-business"));
            }
            // A null person record gets the same message as a missing file.
            AttendPersonModel personModel = attendPersonData.getByBidAndDate(attFileModel,getPeriodData(perAttPeriod,attFileModel));
            if (personModel == null) {
                throw new WtesException(TieEngineErrorCodes.getLineValidateErr(),
                        ResManager.loadKDString("人员考勤期间对应的档案已失效，请先同步人员考勤期间。","AttPeriodTieLineValidator_1", "wtc-wtes-business"));
            }
        }
    }

    /**
     * Returns the earlier of the period end and the file's getBlsed time, as a LocalDate in the
     * request zone. For example, a period ending on the 31st with a blsed value on the 20th gives
     * the 20th.
     */
    public LocalDate getPeriodData(PerAttPeriod perAttPeriod, AttFileModel attFileModel) {
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(perAttPeriod.getPerAttEndDate(),WTCDateUtils.toDate(attFileModel.getTimeSeqInfo().getBlsed())),getTieRequest().getZoneId());
    }
}
