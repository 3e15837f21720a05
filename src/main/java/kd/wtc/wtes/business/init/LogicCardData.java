/*
 * Loads the effective multi-shot and single-shot logic cards for the InitParam's attendance
 * persons and date range once, in the constructor, and keeps them in two per-person, per-date
 * maps. Multi cards are processed first, so each day's list starts with multi cards. A card counts
 * only when its attendance file id equals the person's file valid on its belonging date. Every
 * such match marks the date in cardMatchMap, but only matches with a specific punch time become
 * LogicCard entries in cache. Lookups return empty lists for unknown persons or dates.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.ext.utils.TieInitExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.service.ILogicCardQueryService;
import kd.wtc.wtes.business.service.LogicCardQueryServiceImpl;

/**
 * 逻辑卡数据类，用于初始化阶段，批量查询逻辑卡数据并缓存
 */
public class LogicCardData {
    /**
     * Field key of the actual punch time; cards with a null value here are matched but not cached
     * as LogicCard entries.
     */
    public static final String KEY_SPECIFIC_TIME = "specifictime";

    private static final Log LOG = LogFactory.getLog(LogicCardData.class);

    private Map<Long, Map<LocalDate, List<LogicCard>>> cache = new NullableConcurrentHashMap<>();

    /**
     * Holds only TRUE values, set for each date with a file-matched card even when no card was
     * cached; dates without a match are absent rather than false.
     */
    private Map<Long, Map<LocalDate, Boolean>> cardMatchMap = new NullableConcurrentHashMap<>();

    /**
     * 查询逻辑卡数据
     */
    public LogicCardData(InitParam initRequest) {
        List<Long> employeeIds = initRequest.getAttPersonIds();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // The cabinet must be present under ATT_FILE whenever any card is returned, because every
        // card is checked against it.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        // 查询多次卡和单次卡的逻辑卡列表
        ILogicCardQueryService logicCardQueryService = new LogicCardQueryServiceImpl();
        // Each query gets its own extension key set, and that set later builds the extension
        // attributes of the cards from that query.
        Set<String> multiExtKeys = Sets.newHashSet();
        DynamicObject[] mutiCardDyns = logicCardQueryService.queryEffectiveMutiCard(employeeIds, WTCDateUtils.toDate(startDate),
                WTCDateUtils.toDate(endDate), multiExtKeys);
        Set<String> onceExtKeys = Sets.newHashSet();
        DynamicObject[] onceCardDyns = logicCardQueryService.queryEffectiveOnceCard(employeeIds, WTCDateUtils.toDate(startDate),
                WTCDateUtils.toDate(endDate), onceExtKeys);

        cacheEffectiveCardByDynamicObjects(mutiCardDyns, multiExtKeys, true, attFileCabinet);
        cacheEffectiveCardByDynamicObjects(onceCardDyns, onceExtKeys, false, attFileCabinet);
    }

    /**
     * 根据 多次卡 或 单次卡 dynamicObjects构建缓存
     *
     * @param isMultiCard    是否多次卡
     */
    private void cacheEffectiveCardByDynamicObjects(DynamicObject[] dynamicObjects, Set<String> extKeys, boolean isMultiCard, AttFileCabinet attFileCabinet) {

        for (DynamicObject dynamicObject : dynamicObjects) {
            Date finalCheckDate = dynamicObject.getDate("shiftbelongdate"); //归属日期
            LocalDate finalCheckLocalDate = WTCDateUtils.toLocalDate(finalCheckDate);
            Long employeeId = dynamicObject.getLong("employee.id");
            // Cards whose file id differs from the file valid for the person on the belonging
            // date, or that fall on a date with no file, are skipped entirely.
            long attFileBo = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfilebo");  // 用来判断是否匹配当天的考勤档案
            AttFileModel attFileMode = attFileCabinet.getByAttPersonIdAndDate(employeeId, finalCheckLocalDate);
            if (attFileMode != null) {
                long fileBoId = attFileMode.getBid();
                if (attFileBo == fileBoId) {
                    Map<LocalDate, Boolean> singlePersonPunchCardMap = cardMatchMap.computeIfAbsent(employeeId, object -> new HashMap<>(16));
                    singlePersonPunchCardMap.put(finalCheckLocalDate, true);
                    Date effectiveCardPoint = dynamicObject.getDate(KEY_SPECIFIC_TIME);  // 具体打卡时间为空时不缓存逻辑卡
                    if (effectiveCardPoint != null) {
                        // Maps are created on first use and put back below, so the first card for
                        // a person or date creates its entries.
                        Map<LocalDate, List<LogicCard>> dateMap = cache.get(employeeId);
                        if (null == dateMap) {
                            dateMap = new HashMap<>(16);
                        }
                        List<LogicCard> effectiveCarList = dateMap.get(finalCheckLocalDate);
                        if (effectiveCarList == null) {
                            effectiveCarList = new ArrayList<>(10);
                        }
                        Date worktime = dynamicObject.getDate("worktime");
                        LocalDateTime cardPointSupposed = WTCDateUtils.toLocalDateTime(worktime);
                        long timeZoneId = dynamicObject.getLong("timezone");
                        // 时区偏移
                        int timeDiff = dynamicObject.getInt("timeDif");
                        Boolean isOnCard = null;
                        int seq = 0;
                        if (isMultiCard) {
                            seq = dynamicObject.getInt("seq");
                            // Multi cards alternate by sequence, with an even seq meaning on and
                            // an odd seq off, so seq 0, 1, 2 give on, off, on; single cards keep
                            // seq 0, a null flag and no shift id.
                            isOnCard = seq % 2 == 0 ? Boolean.TRUE : Boolean.FALSE;
                        }
                        LogicCard logicCard = new LogicCard(employeeId, WTCDateUtils.toLocalDateTime(effectiveCardPoint), cardPointSupposed, timeZoneId, timeDiff, isOnCard, isMultiCard, seq);
                        logicCard.setExtAttribute(TieInitExtUtil.buildDataAttribute(dynamicObject, extKeys));
                        if (isMultiCard) {
                            logicCard.setShiftId(dynamicObject.getLong("shift"));
                        }
                        effectiveCarList.add(logicCard);
                        dateMap.put(finalCheckLocalDate, effectiveCarList);
                        cache.put(employeeId, dateMap);
                    }
                }
            }
        }
    }

    /**
     * 返回某个人 某天的逻辑卡
     */
    public List<LogicCard> getByAttPersonIdAndDate(long employeeId, LocalDate inDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("LogicCardData input: employeeId{}，inDate{}", employeeId, inDate);
        }
        Map<LocalDate, List<LogicCard>> localDateListMap = cache.get(employeeId);
        if (null == localDateListMap) {
            return Collections.emptyList();
        }
        // The cached list itself is returned, so a caller that changes it changes the cache; a
        // missing person or date gives an immutable empty list.
        return localDateListMap.getOrDefault(inDate, Collections.emptyList());
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Long, Map<LocalDate, List<LogicCard>>> getCache() {
        return cache;
    }

    public Map<Long, Map<LocalDate, Boolean>> getCardMatchMap() {
        return cardMatchMap;
    }
}
