/*
 * Loads parental-leave grant records for the persons in a calculation and flags those whose birth
 * information has changed, under category QT_PL_GRANT_RECORD. init returns
 * ParentalLeaveGrantRecordTable.EMPTY at the first missing input: no parental-leave quota type, no
 * QT_ATT_RECORD_DETAIL holder or cycle bounds, no subjects, no file BoIds, no quota type ids, or
 * no birth info ids. Otherwise it finds birth info ids for the cycle and loads grant records keyed
 * by file BoId and birth info id. It then compares those records with current birthdays from
 * ATT_PERINFO. The table and a list of records still to be invalidated go to later steps, and
 * nothing is written to the database here.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.ParentalLeaveGrantRecordTable;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.business.quota.model.SpecialQuotaTypeEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.ParentalLeaveGrantRecordService;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * 育儿假账户归属记录初始化
 */
public class TieInitPLGrantRecordForQuota implements QuotaParamInitializer {
    private static final Log LOG = LogFactory.getLog(TieInitPLGrantRecordForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        // This check needs QT_TYPE in the init params; without it the calculation is treated as
        // having no parental leave.
        if (!containsParentalLeaveType(initRequest)) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }

        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder)initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        if (detailHolder == null) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }
        Date cycMinDate = detailHolder.getCycMinDate();
        Date cycMaxDate = detailHolder.getCycMaxDate();

        if (cycMinDate == null || cycMaxDate == null) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }

        List<AttPersonRange> attSubjects = initRequest.getAttSubjects();
        if (CollectionUtils.isEmpty(attSubjects)) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }

        // Collected into a set, so a file BoId shared by several subjects is passed to the queries
        // only once.
        Set<Long> allFileBoIds = collectAllFileBoIds(attSubjects);
        if (allFileBoIds.isEmpty()) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }

        // This is the same merged list, dynamic ids then regular ids, that
        // containsParentalLeaveType scanned; it is rebuilt here.
        List<Long> qtTypleIds = getQtTypeIds(initRequest);
        if (WTCCollections.isEmpty(qtTypleIds)) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }



        // 一次性查询所有相关的人事档案BoId关联的生育记录ID
        Set<Long> birthInfoIds =  ParentalLeaveGrantRecordService.queryFileBoAndBirthInfoIdsByDateRange(allFileBoIds, cycMinDate, cycMaxDate, qtTypleIds);

        // Lookup happens in two steps. Birth info ids are found first, with the cycle min and max
        // dates as bounds. Only those ids then limit the grant record query, together with the
        // file BoIds and quota types.
        if (birthInfoIds.isEmpty()) {
            return QuotaInitParamResult.success(ParentalLeaveGrantRecordTable.EMPTY);
        }

        // 查询人员额度归属记录

        Map<String,  List<ParentalLeaveGrantRecord>> grantRecordMap=
                ParentalLeaveGrantRecordService.queryByFileBoAndBirthInfoIds(birthInfoIds, allFileBoIds, qtTypleIds);


        // 从生育信息中提取当前生育日期
        Map<Long, Date> currentBirthDateMap = buildCurrentBirthDateMap(attSubjects, initRequest);

        // 标记失效记录并收集待更新集合，不在初始化阶段更新数据库
        List<ParentalLeaveGrantRecord> pendingInvalid = detectInvalidRecords(grantRecordMap, currentBirthDateMap);
        // grantRecordMap has already been changed in place by detectInvalidRecords, with keys
        // removed and statuses set. The table therefore holds only the remaining entries, and
        // removed records travel separately as pending invalid records.
        ParentalLeaveGrantRecordTable table = ParentalLeaveGrantRecordTable.of(grantRecordMap);
        table.setPendingInvalidRecords(pendingInvalid);
        return QuotaInitParamResult.success(table);
    }

    @Override
    public String category() {
        return "QT_PL_GRANT_RECORD";
    }

    /**
     * 收集所有人事档案BoId
     */
    private Set<Long> collectAllFileBoIds(List<AttPersonRange> attSubjects) {

        Set<Long> fileBoIds = new HashSet<>();
        for (AttPersonRange attSubject : attSubjects) {
            List<Long> allIds = attSubject.getAllFileBoIdList();
            // A subject with a null or empty id list adds nothing.
            if (!CollectionUtils.isEmpty(allIds)) {
                fileBoIds.addAll(allIds);
            }
        }
        return fileBoIds;
    }

    /**
     * 从生育信息构建 birthInfoId -> 当前生育日期 的映射
     */
    private Map<Long, Date> buildCurrentBirthDateMap(List<AttPersonRange> attSubjects,
                                                      QuotaInitParamRequest initRequest) {
        AttendPersonData attendPersonData =
                (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");
        // Without ATT_PERINFO the birthday map is empty. detectInvalidRecords then moves every
        // grant record to pending invalid.
        if (attendPersonData == null) {
            return new HashMap<>(16);
        }
        Map<Long, EmployeeInfo> employeeInfoMap = attendPersonData.getEmployeeInfoMap();
        Map<Long, Date> result = new HashMap<>(16);
        for (AttPersonRange attSubject : attSubjects) {
            Long employeeId = attSubject.getEmployeeId();
            if (employeeId == null) {
                continue;
            }
            EmployeeInfo employeeInfo = employeeInfoMap.get(employeeId);
            if (employeeInfo == null) {
                continue;
            }
            List<FertilityInfo> fertilityInfos = employeeInfo.getFertilityInfoList();
            if (CollectionUtils.isEmpty(fertilityInfos)) {
                continue;
            }
            // Keyed by fertility info id. Entries without an id or birthday are ignored, a
            // repeated id keeps the last birthday seen, and subjects without an employee id or
            // employee info are skipped.
            for (FertilityInfo fi : fertilityInfos) {
                if (fi.getId() != null && fi.getBirthday() != null) {
                    result.put(fi.getId(), fi.getBirthday());
                }
            }
        }
        return result;
    }

    /**
     * 扫描缓存中的失效记录：
     * - 生育信息不在当前生育信息中（birthInfoId不存在）：记录加入返回列表，并从 Map 中移除
     * - DB 和当前生育信息都有，但生育日期不一致：记录标记为 invalid，仍保留在 Map 中
     * 返回待失效的记录列表（不在此处写库）
     */
    private List<ParentalLeaveGrantRecord> detectInvalidRecords(
            Map<String, List<ParentalLeaveGrantRecord>> grantRecordMap,
            Map<Long, Date> currentBirthDateMap) {
        List<ParentalLeaveGrantRecord> pendingInvalid = new ArrayList<>();
        Set<String> keysToRemove = new HashSet<>();

        // Each key has one of two outcomes. If its birth info id has no current birthday, the
        // whole record list moves to pendingInvalid and the key is dropped. If it has one, the
        // list stays, and each record whose stored birth date falls on another calendar day gets
        // status "invalid". Example: key 1001_55 with no birthday for id 55 means all its records
        // become pending; if id 55's birthday differs by a day, its records are marked invalid but
        // remain in the map.
        for (Map.Entry<String, List<ParentalLeaveGrantRecord>> entry : grantRecordMap.entrySet()) {
            String key = entry.getKey();
            List<ParentalLeaveGrantRecord> records = entry.getValue();
            // key格式: {archiveBoId}_{birthInfoId}
            String[] parts = key.split("_");
            // Keys that do not split into exactly two parts, or whose second part is not a number,
            // are left in the map unchanged.
            if (parts.length != 2) {
                continue;
            }
            Long birthInfoId;
            try {
                birthInfoId = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }
            Date currentBirthDate = currentBirthDateMap.get(birthInfoId);
            if (currentBirthDate == null) {
                pendingInvalid.addAll(records);
                keysToRemove.add(key);
                continue;
            }
            // 有当前生育日期，比较 DB 日期与当前日期是否一致，标记变更记录为 invalid
            for (ParentalLeaveGrantRecord record : records) {
                // Records without a stored birth date are never marked.
                if (record.getBirthDate() != null && !isSameDate(record.getBirthDate(), currentBirthDate)) {
                    record.setStatus("invalid");
                }
            }
        }


        // 从 Map 中移除完全失效的 key
        for (String key : keysToRemove) {
            grantRecordMap.remove(key);
        }
        return pendingInvalid;
    }

    /**
     * 比较两个日期是否为同一天（忽略时分秒）
     */
    private boolean isSameDate(Date dbBirthDate, Date curBirthDate) {
        return WTCDateUtils.getZeroDate(dbBirthDate).compareTo(WTCDateUtils.getZeroDate(curBirthDate)) == 0;
    }

    /**
     * 检查额度类型中是否包含育儿假
     */
    private boolean containsParentalLeaveType(QuotaInitParamRequest initRequest) {
        QuotaTypeTable quotaTypeTable = (QuotaTypeTable)initRequest.getInitParams().get("QT_TYPE");
        if (quotaTypeTable == null) {
            return false;
        }

        List<Long> qtTypeIds = getQtTypeIds(initRequest);
        // Returns at the first type that SpecialQuotaTypeEnum.isParentalLeave accepts.
        for (Long qtTypeId : qtTypeIds) {
            QuotaType quotaType = quotaTypeTable.getQuotaTypeById(qtTypeId);
            if (SpecialQuotaTypeEnum.isParentalLeave(quotaType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new list on each call, with dynamic ids before regular ids and null or empty
     * sources skipped. The result may be empty.
     */
    private List<Long> getQtTypeIds(QuotaInitParamRequest initRequest) {
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        return qtTypeIds;
    }

}
