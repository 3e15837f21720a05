/*
 * Marks each of the subject's attendance-file entries as illegal, with a reason, when it cannot be
 * used for quota calculation. For every entry, the file model valid on the entry's end date is
 * fetched from the ATT_FILE cabinet. Cycle-loading failures recorded in QT_ATT_RECORD_DETAIL are
 * checked first, then whether a quota scheme is configured and covers that date. When the date
 * falls outside every scheme schedule, the uncovered range around it is worked out and reported.
 * Only a person with no file list throws; every other problem is written onto the AttFileInfo and
 * the loop moves on.
 */
package kd.wtc.wtes.business.quota.validator;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 用于定额算定任务考勤档案验证类
 */
public class AttQuotaFileValidator extends AbstractQuotaLineValidator {

    @Override
    public void validate() {
        // 获取人员id
        Long employeeId = attSubject.getEmployeeId();
        // 获取考勤档案
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // Only a null result stops validation here; the per-entry checks below handle everything
        // else.
        List<TimeSeqBo<AttFileModel>> attFileModelTimeSeqBoList = attFileCabinet.getByAttPersonId(employeeId);
        if (null == attFileModelTimeSeqBoList) {
            throw new TieLineValidatorException(ResManager.loadKDString("找不到当前考勤人的档案。", "AttQuotaFileValidator_0", "wtc-wtes-business"));
        }
        List<AttFileInfo> attFileInfoList = attSubject.getAttFileInfoList();
        List<Long> selectBoIds = this.quotaRequest.getAttFileBoids();
        AttRecordDetailHolder holder = (AttRecordDetailHolder) initParams.get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        for (AttFileInfo attFileInfo : attFileInfoList) {
            // 根据链日期获取考勤档案信息
            LocalDate chainDate = WTCDateUtils.toLocalDate(attFileInfo.getEndDate());
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, chainDate, attFileInfo.getAttFileBaseBoId());
            // 在 非计算规则是次日 且 加载周期设置失败 的场景下，设置该考勤档案不合法
            if (attFileModel != null && !QTAccountModeHelper.isDeductChain(this.getQuotaRequest().getAccountMode())) {
                QuotaCycInfo quotaCycInfo = holderMap.get(String.valueOf(attFileModel.getBid()));
                if (quotaCycInfo != null) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(quotaCycInfo.getErrorMsg());
                    continue;
                }
            }
            // 已选档案且链日期有定额方案时无需校验
            if (null == attFileModel || attFileModel.getAttQtPackage(chainDate) == null || !selectBoIds.contains(attFileInfo.getAttFileBaseBoId())) {
                if (null == attFileModel) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("“考勤档案”未配置“定额方案”，无法执行定额计算，请前往“考勤档案”配置“定额方案”。", "AttQuotaFileValidator_1", "wtc-wtes-business"));
                    continue;
                }
                List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attFileScheduleEntityList = attFileModel.getAttQtPackageList();
                if (CollectionUtils.isEmpty(attFileScheduleEntityList)) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("“考勤档案”未配置“定额方案”，无法执行定额计算，请前往“考勤档案”配置“定额方案”。", "AttQuotaFileValidator_1", "wtc-wtes-business"));
                    continue;
                }
                Date endDate = null;
                Date startDate = null;

                // A gap is computed only when the chain date has no scheme, and a message is set
                // only if both bounds are found.
                if (attFileModel.getAttQtPackage(chainDate) == null) {
                    Date fileStartDate = attFileModel.getStartDateTime();
                    Date fileEndDate = attFileModel.getEndDateTime();
                    Date chainDay = WTCDateUtils.toDate(chainDate);
                    // Sorting by start date lets adjacent pairs be compared as consecutive
                    // schedules; the sort is applied to the list returned by the model.
                    attFileScheduleEntityList.sort(Comparator.comparing(sched -> sched.getStartDate()));
                    if (attFileScheduleEntityList.size() > 1) {
                        for (int i = 1; i < attFileScheduleEntityList.size(); i++) {
                            AttFileScheduleEntity<TimeSeqBo<QTScheme>> preSche = attFileScheduleEntityList.get(i - 1);
                            LocalDate endLocalDate = preSche.getEndDate();
                            LocalDate preStartLocalDate = preSche.getStartDate();
                            LocalDate startLocalDate = attFileScheduleEntityList.get(i).getStartDate();
                            LocalDate curLocalDate = attFileScheduleEntityList.get(i).getEndDate();
                            Date startDay = WTCDateUtils.toDate(startLocalDate);
                            Date endDay = WTCDateUtils.toDate(endLocalDate);
                            Date preStartDay = WTCDateUtils.toDate(preStartLocalDate);
                            Date curEndDay = WTCDateUtils.toDate(curLocalDate);
                            // Gap between two schedules: with schedules of 1–10 Jan and 21–31 Jan
                            // and a chain date of 15 Jan, 10 Jan comes before and 21 Jan after, so
                            // the gap reported is 11–20 Jan.
                            if (endDay.compareTo(chainDay) < 0 && startDay.compareTo(chainDay) > 0) {
                                // 说明有空窗期
                                endDate = WTCDateUtils.addDays(startDay, -1);
                                startDate = WTCDateUtils.addDays(endDay, 1);
                                break;
                            } else if (curEndDay.compareTo(chainDay) < 0 && i == attFileScheduleEntityList.size() - 1) {
                                endDate = fileEndDate;
                                startDate = WTCDateUtils.addDays(curEndDay, 1);
                                break;
                            } else if (preStartDay.compareTo(chainDay) > 0 && i == 1) {
                                endDate = WTCDateUtils.addDays(preStartDay, -1);
                                startDate = fileStartDate;
                                break;
                            }
                        }
                    } else if (attFileScheduleEntityList.size() == 1) {
                        AttFileScheduleEntity<TimeSeqBo<QTScheme>> sched = attFileScheduleEntityList.get(0);
                        LocalDate endLocalDate = sched.getEndDate();
                        LocalDate startLocalDate = sched.getStartDate();
                        Date startDay = WTCDateUtils.toDate(startLocalDate);
                        Date endDay = WTCDateUtils.toDate(endLocalDate);
                        // With a single schedule, the chain date is either after its end or before
                        // its start, and the bounds are filled the same way as the trailing and
                        // leading gaps above.
                        if (endDay.compareTo(chainDay) < 0) {
                            endDate = fileEndDate;
                            startDate = WTCDateUtils.addDays(endDay, 1);
                        }
                        if (startDay.compareTo(chainDay) > 0) {
                            endDate = WTCDateUtils.addDays(startDay, -1);
                            startDate = fileStartDate;
                        }
                    }
                    if (startDate != null && endDate != null) {
                        Calendar startCalendar = Calendar.getInstance();
                        startCalendar.setTime(startDate);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTime(endDate);
                        attFileInfo.setLegal(Boolean.FALSE);
                        // Calendar.MONTH is zero-based, hence the +1, so the message shows
                        // calendar months.
                        String msg = String.format(ResManager.loadKDString("考勤档案中%1$s年%2$s月%3$s日-%4$s年%5$s月%6$s日不存在定额方案，请检查考勤档案中定额方案的配置。", "AttQuotaFileValidator_2", "wtc-wtes-business"),
                            startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH),
                            endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH));
                        attFileInfo.setMessage(msg);
                    }
                }
            }
        }
    }

}
