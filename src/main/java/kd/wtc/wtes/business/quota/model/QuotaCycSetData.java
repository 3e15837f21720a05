/*
 * Builds the quota cycle data for one quota initialisation run, keyed by attendance file and leave
 * type. getCycSetDataNew walks each attendance subject's files, and also the files just before and
 * after them, passing each through processCycSetData. That step resolves the file's person data,
 * quota scheme and rule, then builds one cycle list per requested leave type. Parental leave
 * builds one child cycle list per dated birth record instead. All steps share one CycSetContext
 * whose per-file fields are overwritten on each call, so files must be processed one at a time.
 * Failures are stored in the result map as error-message QuotaCycInfo entries rather than thrown,
 * except where noted below.
 */
package kd.wtc.wtes.business.quota.model;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.sdk.wtc.wtes.business.qte.init.BeforeQteCycSetInitEventArgs;
import kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleConfig;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleRest;
import kd.sdk.wtc.wtp.business.attperiod.PerAttPeriod;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.duringcycle.CircleCalHelper;
import kd.wtc.wtbs.common.enums.circle.CycRefDateEnum;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.executor.generate.ParentalLeaveQuotaService;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.util.RefDateUtils;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 初始化数据bo
 */
public class QuotaCycSetData {
    private static final Log LOG = WTCLogFactory.getLog(QuotaCycSetData.class);

    /**
     * Separator between the id segments of result map keys; getPersonId and getQtTypeId split on
     * it, so ids must never contain it.
     */
    private static String KEY_APPEND = "_";

    /**
     * Source of the run's date range, init params map and request. The factory casts it to
     * QuotaInitParamRequest and its request to QuotaRequest, so it must be of those types.
     */
    private InitParam initRequest;

    /**
     * 定额初始化结束时间
     */
    private LocalDate endDate;

    /**
     * 定额初始化起始时间
     */
    private LocalDate startDate;

    /**
     * 周期定义
     */
    private Map<Long, DynamicObject> cycleMap;

    /**
     * 参照日期
     */
    private Map<Long, DynamicObject> cycleDateMap;



    /**
     * Copies the start and end dates out of initRequest once, so later changes to the request's
     * dates are not seen. cycleMap must contain every cycle set id referenced by the generation
     * configs, because getCycSetDyPair dereferences the lookup without a null check.
     */
    public static QuotaCycSetData of(InitParam initRequest, Map<Long, DynamicObject> cycleMap, Map<Long, DynamicObject> cycleDateMap) {
        QuotaCycSetData quotaCycSetData = new QuotaCycSetData();
        quotaCycSetData.initRequest = initRequest;
        quotaCycSetData.startDate = initRequest.getStartDate();
        quotaCycSetData.endDate = initRequest.getEndDate();
        quotaCycSetData.cycleMap = cycleMap;
        quotaCycSetData.cycleDateMap = cycleDateMap;
        return quotaCycSetData;
    }

    /**
     * 定额周期基本数据初始化
     * @return map key: 考勤档案bid_假期类型id value: 周期数据信息
     */
    public Map<String, QuotaCycInfo> getCycSetDataNew() {
        // Requested leave types are the union of both id lists; a type present in both is kept
        // once by the set.
        Set<Long> qtTypeIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> dyQtTypeIds = ((QuotaRequest) initRequest.getRequest()).getDyQtTypeIds();
        qtTypeIds.addAll(dyQtTypeIds);
        List<Long> regQtTypeIds = ((QuotaRequest) initRequest.getRequest()).getRegQtTypeIds();
        qtTypeIds.addAll(regQtTypeIds);

        // These init params are cast without checks, so the loaders that fill "ATT_FILE",
        // "ATT_PERINFO" and "QT_TYPE" must have run before this method.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");
        QuotaTypeTable quotaTypeTable = (QuotaTypeTable) initRequest.getInitParams().get("QT_TYPE");

        // The context carries the lookup tables and the shared result map to every helper, so
        // helpers write straight into the map that is returned.
        CycSetContext ctx = new CycSetContext();
        ctx.attFileCabinet = attFileCabinet;
        ctx.attendPersonData = attendPersonData;
        ctx.quotaTypeTable = quotaTypeTable;
        ctx.qtTypeIds = qtTypeIds;

        List<AttPersonRange> attPersonRangeList = ((QuotaInitParamRequest) initRequest).getAttSubjects();

        // Sized by subject count, but it ends up holding one entry per file and leave type, plus
        // the adjacent files.
        Map<String, QuotaCycInfo> maps = Maps.newHashMapWithExpectedSize(attPersonRangeList.size());
        ctx.maps = maps;
        // Every file in the subject's list is processed first. The lists are read with get(0) and
        // get(size - 1) below, so each subject must have at least one file.
        for (AttPersonRange attPersonRange : attPersonRangeList) {
            for (AttFileInfo fileInfo : attPersonRange.getAttFileInfoList()) {
                processCycSetData(ctx, fileInfo);
            }

            // 获取前一次考勤档案，更新周期信息
            AttFileInfo attFileInfo = attPersonRange.getAttFileInfoList().get(0);
            // The previous file is looked up on the day before the first file starts, converted in
            // the request's zone; a first file starting on 2024-03-01 is matched against
            // 2024-02-29. Its cycles are also written into maps.
            if (attFileInfo.getAttFileStartDate() != null) {
                LocalDate preFileBoEndDate = WTCDateUtils.toLocalDate(
                        WTCDateUtils.addDays(attFileInfo.getAttFileStartDate(), -1),
                        ((QuotaRequest) initRequest.getRequest()).getZoneId());
                AttFileInfo preFileInfo = findAndInitAdjacentFileInfo(ctx, attFileInfo, preFileBoEndDate);
                if (preFileInfo != null) {
                    attPersonRange.setPreAttFileInfo(preFileInfo);
                }
            }

            // 获取下一次考勤档案，更新周期信息
            AttFileInfo lastAttFileInfo = attPersonRange.getAttFileInfoList().get(attPersonRange.getAttFileInfoList().size() - 1);
            // The next file is looked up on the day after the last file ends. An open-ended last
            // file, with a null end date, gets no next file.
            if (lastAttFileInfo.getAttFileEndDate() != null) {
                LocalDate nextFileBoStartDate = WTCDateUtils.toLocalDate(
                        WTCDateUtils.addDays(lastAttFileInfo.getAttFileEndDate(), 1),
                        ((QuotaRequest) initRequest.getRequest()).getZoneId());
                AttFileInfo nextFileInfo = findAndInitAdjacentFileInfo(ctx, lastAttFileInfo, nextFileBoStartDate);
                if (nextFileInfo != null) {
                    attPersonRange.setNextAttFileInfo(nextFileInfo);
                }
            }
        }

        return maps;
    }


    /**
     * Builds a fresh AttFileInfo from the file model valid on date and runs it through
     * processCycSetData. That method then looks the model up again by the new info's end date.
     * Returns null when no file covers date, leaving the range's adjacent file unset.
     */
    private AttFileInfo findAndInitAdjacentFileInfo(CycSetContext ctx, AttFileInfo attFileInfo, LocalDate date) {
        AttFileModel attFileModel = ctx.attFileCabinet.getByAttPersonIdAndDate(
                attFileInfo.getEmployeeId(), date);
        if (attFileModel == null) {
            return null;
        }

        AttFileInfo newAttFileInfo = new AttFileInfo();
        newAttFileInfo.setEmployeeId(attFileInfo.getEmployeeId());
        newAttFileInfo.setAttFileBaseBoId(attFileModel.getBid());
        newAttFileInfo.setStartDate(attFileModel.getStartDateTime());
        newAttFileInfo.setEndDate(attFileModel.getEndDateTime());
        newAttFileInfo.setEmployeeId(attFileModel.getEmployeeId());

        // This overwrites the per-file context fields, so the caller must not rely on them still
        // describing attFileInfo afterwards.
        processCycSetData(ctx, newAttFileInfo);

        return newAttFileInfo;
    }


    /**
     * Resolves, in order, the file model at the file's end date, the attendance person, the quota
     * scheme and the quota rule. It then builds cycles for each generation rule whose leave type
     * was requested. Every date-dependent lookup uses the file's end date, not the run's start.
     */
    private void processCycSetData(CycSetContext ctx, AttFileInfo fileInfo) {
        ctx.attEmployeeId = fileInfo.getEmployeeId();
        ctx.fileBoId = fileInfo.getAttFileBaseBoId();
        ctx.endDate = WTCDateUtils.toLocalDate(fileInfo.getEndDate());

        // If no file model is valid on the end date, nothing is written for this file, not even an
        // error entry.
        ctx.attFileModel = ctx.attFileCabinet.getByAttPersonIdAndDate(ctx.attEmployeeId, ctx.endDate);

        if (null == ctx.attFileModel) {
            return;
        }

        // Cleared first so a person from the previous file is never reused when the lookup throws.
        ctx.attendPersonModel = null;
        try {
            ctx.attendPersonModel = ctx.attendPersonData.getByBidAndDate(ctx.attFileModel, ctx.endDate);
        } catch (Exception ex) {
            LOG.warn("QuotaCycSetData.processCycSetData processCycSetData getByBidAndDate is fail", ex);
        }

        // This error and the rule engine error below are keyed by the file id alone, without a
        // leave type. The final loop still adds per-type "not included" errors under the file_type
        // keys.
        if (null == ctx.attendPersonModel) {
            String errorMsg = ResManager.loadKDString("核算时间范围内，考勤人信息初始化失败，请检查考勤人信息。", "QuotaCycSetData_4", "wtc-wtes-business");
            ctx.maps.put(String.valueOf(ctx.fileBoId), new QuotaCycInfo(errorMsg));
            return;
        }

        // A file without a quota scheme on the end date is skipped silently.
        QTScheme attQtPackage = ctx.attFileModel.getAttQtPackage(ctx.endDate);

        if(null==attQtPackage){
            return;
        }

        QTRule qtRule;
        // Rule-engine schemes pick the rule through getQTRuleByEngine. Its KDBizException for
        // multiple matches is not caught here, so it ends the whole getCycSetDataNew call. Other
        // schemes take the rule version valid on the end date.
        if (attQtPackage.isRuleEngine()) {
            qtRule = getQTRuleByEngine(attQtPackage, ctx.attEmployeeId, ctx.endDate, initRequest, ctx.fileBoId);
        } else {
            qtRule = attQtPackage.getQtRule().getVersionByDate(ctx.endDate);
        }

        // A missing rule is reported only for rule-engine schemes; a plain scheme with no version
        // on the date leaves just the per-type errors from the final loop.
        if (null == qtRule) {
            if (attQtPackage.isRuleEngine()) {
                String errorMsg = ResManager.loadKDString("核算时间范围内，考勤档案中的定额方案下规则引擎的规则不匹配，请检查定额方案中规则引擎相关配置。",
                        "QuotaCycSetData_1", "wtc-wtes-business");
                ctx.maps.put(String.valueOf(ctx.fileBoId), new QuotaCycInfo(errorMsg));
            }
            return;
        }
        // One user date format is stored once per file and passed to every cycle config built for
        // it.
        ctx.sdf = WTCInteDateUtil.getUserDateTimeFormat();
        // Each calculation rule carries its own generation config. Rules without one are skipped,
        // and those whose leave type was not requested are skipped before any cycles are
        // generated.
        for (QTCalRule rule : qtRule.getQtRules()) {
            TimeSeqAvailableBo<QTGenConfig> genConfigSeq = rule.getGenConfig();
            if (null == genConfigSeq) {
                continue;
            }
            // The generation config must have a version on the end date, because its leave type is
            // read next without a null check.
            QTGenConfig genConfig = genConfigSeq.getVersionByDate(ctx.endDate);
            TimeSeqAvailableBo<QTUseConfig> useConfigSeq = rule.getUseConfig();
            QTUseConfig qtUseConfig = null;
            if (null != useConfigSeq) {
                qtUseConfig = useConfigSeq.getVersionByDate(ctx.endDate);
            }
            QTType qtType = genConfig.getQtType();
            // 指定初始化假期类型
            if (!ctx.qtTypeIds.contains(qtType.getId())) {
                continue;
            }

            QuotaType quotaTypeModel = null;
            // The type table may be absent. In that case quotaTypeModel stays null, and
            // SpecialQuotaTypeEnum.isParentalLeave is handed null.
            if (ctx.quotaTypeTable != null) {
                quotaTypeModel = ctx.quotaTypeTable.getQuotaTypeById(qtType.getId());
            }

            // 处理育儿假
            if (SpecialQuotaTypeEnum.isParentalLeave(quotaTypeModel)) {
                // Parental leave is built per child, so it skips the single-list path.
                buildParentalLeaveCycSets(ctx, genConfig, qtType, qtUseConfig);
                continue;
            }

            // If two rules share a leave type, the later rule's cycle info replaces the earlier
            // one under the same key.
            buildNormalCycSet(ctx, genConfig, qtType, qtUseConfig);

        }

        // Any requested type still without an entry for this file gets an explanatory error. Types
        // not found in the type table get no entry at all.
        for (Long qtTypeId : ctx.qtTypeIds) {
            QuotaCycInfo quotaCycInfo = ctx.maps.get(getMapKey(ctx.fileBoId, qtTypeId));
            if (quotaCycInfo == null) {
                QuotaType quotaType = ctx.quotaTypeTable.getQuotaTypeById(qtTypeId);
                if (quotaType != null) {
                    String errorMsg = ResManager.loadKDString("定额方案规则中未包含“{0}”，请检查档案下定额方案的计算规则。",
                            "QuotaCycSetData_2", "wtc-wtes-business", quotaType.getName());
                    ctx.maps.put(getMapKey(ctx.fileBoId, qtTypeId), new QuotaCycInfo(errorMsg));
                }
            }
        }
    }


    /**
     * Returns the cycle set row and, only when its "prostartdate" value equals "A", the reference
     * date row; otherwise the second element is null. Callers rely on this fixed two-slot order.
     */
    private DynamicObject[] getCycSetDyPair(QTGenConfig genConfig) {
        // 周期设置
        Long cycSet = genConfig.getCycSet();
        // 参照日期
        Long cycSetDate = genConfig.getCycDateSet();

        // 查询周期设置及参照日期设置
        DynamicObject cydSetDy = cycleMap.get(cycSet);
        DynamicObject cycSetDateDy = null;
        // cydSetDy must exist in cycleMap, since getString is called on it directly.
        if ("A".equals(cydSetDy.getString("prostartdate"))) {
            cycSetDateDy = cycleDateMap.get(cycSetDate);
        }

        return new DynamicObject[] {cydSetDy, cycSetDateDy};
    }


    /**
     * The cycle calculation is bounded by this object's endDate, the run's end, rather than by the
     * file's end date held in the context.
     */
    private CircleConfigVo buildCircleConfig(DynamicObject[] cycSetDyPair,
                                             Map<Long, Date> refDateMap, SimpleDateFormat sdf) {
        CircleConfigVo config = CircleCalHelper.getAndCheckConfig(cycSetDyPair[0], cycSetDyPair[1], refDateMap,
                WTCDateUtils.toDate(endDate));
        config.setUserDefSdf(sdf);
        return config;
    }


    /**
     * Only the first entry of the generation config supplies the items. With no entries both stay
     * 0, and that 0 is passed on into QuotaCycInfo.
     */
    private long[] getAttItemPair(QTGenConfig genConfig) {
        // 取生成配置首行分录的享有/可用考勤项目
        List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        long enjoyAttItem = 0L;
        long usableAttItem = 0L;
        if (WTCCollections.isNotEmpty(entries)) {
            enjoyAttItem = entries.get(0).getEnjoyAttItem();
            usableAttItem = entries.get(0).getUsableAttItem();
        }

        return new long[] {enjoyAttItem, usableAttItem};
    }


    /**
     * Produces one container entry per file and type, holding a child cycle list for each birth
     * record. Each birthday becomes the cycle reference date, so every child's cycles are anchored
     * to its own birth.
     */
    private void buildParentalLeaveCycSets(CycSetContext ctx, QTGenConfig genConfig, QTType qtType,
                                           QTUseConfig qtUseConfig) {
        List<FertilityInfo> fertilityInfos = ctx.attendPersonModel.getFertilityInfos();
        if (CollectionUtils.isEmpty(fertilityInfos)) {
            String errorMsg = ResManager.loadKDString("该员工未维护育儿信息，请在人员信息>人员列表>生育信息中补充维护后重新核算。",
                    "QuotaCycSetData_5", "wtc-wtes-business");
            ctx.maps.put(getMapKey(ctx.fileBoId, qtType.getId()), new QuotaCycInfo(errorMsg));
            return;
        }
        // Records without a birthday are dropped and the rest are ordered by birthday. As a result
        // child cycle infos are added from the oldest child to the youngest.
        fertilityInfos = fertilityInfos.stream()
                .filter(fi1 -> fi1.getBirthday() != null)
                .sorted(Comparator.comparing(FertilityInfo::getBirthday))
                .collect(Collectors.toList());
        if (fertilityInfos.isEmpty()) {
            String errorMsg = ResManager.loadKDString("该员工未维护育儿信息的出生日期，请在人员信息>人员列表>生育信息中补充维护后重新核算。",
                    "QuotaCycSetData_6", "wtc-wtes-business");
            ctx.maps.put(getMapKey(ctx.fileBoId, qtType.getId()), new QuotaCycInfo(errorMsg));
            return;
        }


        DynamicObject[] cycSetDyPair = getCycSetDyPair(genConfig);

        long[] attItemPair = getAttItemPair(genConfig);
        long enjoyAttItem = attItemPair[0];
        long usableAttItem = attItemPair[1];

        String mapKey = getMapKey(ctx.fileBoId, qtType.getId());
        // An existing entry under this key is reused as the container, so children are appended to
        // it rather than replaced.
        QuotaCycInfo container = ctx.maps.get(mapKey);
        if (container == null) {
            container = new QuotaCycInfo(Collections.emptyList(), enjoyAttItem, usableAttItem, qtUseConfig);
            ctx.maps.put(mapKey, container);
        }

        // The maximum number of cycles a child's leave may span, counted from the cycle that
        // contains the birth.
        int maxPeriod = ParentalLeaveQuotaService.getInstance().getParentLeaveMaxPeriod();

        try {
            // 遍历有出生日期的育儿信息
            for (FertilityInfo fi : fertilityInfos) {
                // A new map per child, so each config sees only that child's birth date as its
                // reference.
                Map<Long, Date> refDateMap = new HashMap<>();
                refDateMap.put(CycRefDateEnum.CHILD_BIRTH_DATE.getId(), fi.getBirthday());
                CircleConfigVo config = buildCircleConfig(cycSetDyPair, refDateMap, ctx.sdf);

                List<CircleRestVo> restVos = genAllCircleRestVos(ctx, config);
                Date birthday = fi.getBirthday();

                // Finds the first cycle whose start is on or before the birthday and whose end is
                // on or after it. Children born outside every generated cycle get no child entry
                // and no error.
                Optional<CircleRestVo> containingPeriod = restVos.stream()
                        .filter(rest -> !rest.getStartDate().after(birthday) && !rest.getEndDate().before(birthday))
                        .findFirst();
                if (!containingPeriod.isPresent()) {
                    continue;
                }

                // Keeps indexes from firstIndex up to, but not including, firstIndex + maxPeriod.
                // For example, a birth in cycle index 3 with maxPeriod 3 keeps indexes 3, 4 and 5.
                int firstIndex = containingPeriod.get().getIndex();
                int endIndex = firstIndex + maxPeriod;

                restVos = restVos.stream()
                        .filter(rest -> rest.getIndex() >= firstIndex && rest.getIndex() < endIndex)
                        .collect(Collectors.toList());
                if (WTCCollections.isEmpty(restVos)) {
                    continue;
                }

                // 按计算开始日期过滤周期并关联上一周期
                restVos = initCycles(restVos, ctx.attEmployeeId);
                // initCycles may still drop all cycles that end before the run start, in which
                // case this child gets no entry.
                if (!WTCCollections.isEmpty(restVos)) {
                    // The fertility record id becomes the child's extra dimension key, telling
                    // apart children under the same file and type key.
                    QuotaCycInfo childCycInfo = new QuotaCycInfo(restVos, enjoyAttItem, usableAttItem, qtUseConfig);
                    childCycInfo.setExtraDimensionKey(Long.toString(fi.getId()));
                    container.addChildCycInfo(childCycInfo);
                }
            }
        } catch (Exception e) {
            // Any failure replaces the container with an error entry, discarding children already
            // added for earlier birth records.
            ctx.maps.put(getMapKey(ctx.fileBoId, qtType.getId()), new QuotaCycInfo(e.getMessage()));
        }
    }


    /**
     * Builds one cycle list for a non-parental leave type and stores it under the file_type key,
     * replacing any earlier entry. Any exception while resolving reference dates or generating
     * cycles is stored as that key's error entry instead.
     */
    private void buildNormalCycSet(CycSetContext ctx, QTGenConfig genConfig, QTType qtType,
                                   QTUseConfig qtUseConfig) {
        DynamicObject[] cycSetDyPair = getCycSetDyPair(genConfig);

        long[] attItemPair = getAttItemPair(genConfig);
        long enjoyAttItem = attItemPair[0];
        long usableAttItem = attItemPair[1];

        try {
            // Reference dates are resolved for the person and file as of the file's end date,
            // limited to the cycle's configured reference date when one is set.
            Map<Long, Date> refDateMap = getRefDateMap(ctx.attendPersonModel, cycSetDyPair[1], ctx.attEmployeeId, ctx.attFileModel, ctx.endDate, initRequest.getInitParams());
            CircleConfigVo config = buildCircleConfig(cycSetDyPair, refDateMap, ctx.sdf);

            List<CircleRestVo> restVos = genCircleRestVos(ctx, config);
            QuotaCycInfo normalCycInfo = new QuotaCycInfo(restVos, enjoyAttItem, usableAttItem, qtUseConfig);
            ctx.maps.put(getMapKey(ctx.fileBoId, qtType.getId()), normalCycInfo);
        } catch (Exception e) {
            // Exception messages are stored as they are, so a null message gives an error entry
            // with a null text.
            ctx.maps.put(getMapKey(ctx.fileBoId, qtType.getId()), new QuotaCycInfo(e.getMessage()));
        }
    }


    /**
     * 生成周期，并按计算开始日期过滤。
     */
    private List<CircleRestVo> genCircleRestVos(CycSetContext ctx, CircleConfigVo config) {
        // Same generation as the parental path, followed by the start-date trim and linking done
        // in initCycles.
        List<CircleRestVo> circleRestVos = genAllCircleRestVos(ctx, config);
        return initCycles(circleRestVos, ctx.attEmployeeId);
    }


    /**
     * Lets an extension plugin supply the cycles before the built-in calculation. The plugin
     * receives a copy of the config as an SDK object plus the init params.
     */
    private List<CircleRestVo> genAllCircleRestVos(CycSetContext ctx, CircleConfigVo config) {
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder)initRequest.getInitParams().get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteCycSetInitExtPlugin> instance = (WTCPluginProxy<QteCycSetInitExtPlugin>) pluginHolder.getPlugin(QteCycSetInitExtPlugin.class.getName());
        BeforeQteCycSetInitEventArgs event = new BeforeQteCycSetInitEventArgs(ctx.attEmployeeId, ctx.fileBoId, ConfigVoToDto(config), initRequest.getInitParams());
        // The "QT_EXT_PLUGIN" holder must be present in the init params, since it is cast and used
        // without a null check.
        instance.invokeReplace(plugin -> plugin.beforeCycsetInit(event));
        List<CircleRestVo> circleRestVos;
        // The built-in calculation runs only when the plugin gave no cycles and did not mark them
        // as empty. Plugin cycles, or the empty marker, are converted instead.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(event.getCircleRestValues()) && !event.isEmptyCircleTag()) {
            circleRestVos = CircleCalHelper.getCircleByConfig(config);
        } else {
            circleRestVos = circleRestDtoToVo(event, config);
        }
        return circleRestVos;
    }

    /**
     * Turns plugin-supplied cycles into CircleRestVo objects. Dates, index, interval and value
     * come from the plugin; assignment, appointed end date, unit, number and cycle set id come
     * from the config.
     */
    private static List<CircleRestVo> circleRestDtoToVo(BeforeQteCycSetInitEventArgs event, CircleConfigVo config) {
        //扩展插件标记周期为空时，返回空周期
        if (event.isEmptyCircleTag()){
            return  Lists.newArrayListWithExpectedSize(16);
        }

        List<CircleRestVo> circleRestVos = Lists.newArrayListWithExpectedSize(event.getCircleRestValues().size());
        for (CircleRest circleRest : event.getCircleRestValues()) {
            CircleRestVo circleRestVo = new CircleRestVo();
            // Both bounds are truncated to midnight for the day count below. The stored end date
            // is instead moved to the last moment of its day.
            Date zeroEndDay = WTCDateUtils.getZeroDate(circleRest.getEndDate());
            Date zeroStartDay = WTCDateUtils.getZeroDate(circleRest.getStartDate());
            circleRestVo.setEndDate(WTCDateUtils.getDayLastDate(circleRest.getEndDate()));
            circleRestVo.setIndex(circleRest.getIndex());
            circleRestVo.setStartDate(WTCDateUtils.getZeroDate(circleRest.getStartDate()));
            circleRestVo.setInterval(circleRest.getInterval());
            circleRestVo.setAssign(config.getAssign());
            // The appointed end is shown as a weekday name for weekly units, the month day for
            // monthly units, and the year date for yearly units. A month date of -1 is shown with
            // the "last day" text.
            if (config.getAppointDate()) {
                if (CircleUnitEnum.CIRCLE_UNIT_WEEK == config.getCircleUnit()) {
                    circleRestVo.setAppointEndDate(WeekLoopDayEnum.getByKey(config.getWeekDate()).getName());
                } else if (CircleUnitEnum.CIRCLE_UNIT_MONTH == config.getCircleUnit()) {
                    String monthDate = config.getMonthDate() == -1 ? ResManager.loadKDString("最后一日", "QuotaCycSetData_3", "wtc-wtes-business") : config.getMonthDate() + "";
                    circleRestVo.setAppointEndDate(monthDate);
                } else if (CircleUnitEnum.CIRCLE_UNIT_YEAR == config.getCircleUnit()) {
                    circleRestVo.setAppointEndDate(config.getYearDate());
                }
            }
            // The assignment date is derived from the cycle's start day only; both calendars start
            // at that midnight.
            if (config.getAssign()) {
                circleRestVo.setAssignType(config.getAssignType().getNameCode());
                circleRestVo.setAssignUnit(config.getAssignUnit().getNameCode());
                Calendar seqBegin = Calendar.getInstance();
                seqBegin.setTime(zeroStartDay);
                Calendar seqEnd = Calendar.getInstance();
                seqEnd.setTime(zeroStartDay);
                Calendar calendar = AssignTypeEnum.getDateByType(config.getAssignType(), seqBegin, seqEnd);
                circleRestVo.setAssignDate(AssignUnitEnum.getAssignDate(calendar, config));
            }
            circleRestVo.setCircleUnit(config.getCircleUnit().getNameCode());
            // Counts whole days inclusively: a cycle from 1 Jan to 31 Jan gives 30 days of
            // difference, plus 1, which is 31.
            circleRestVo.setCirDay((zeroEndDay.getTime() - zeroStartDay.getTime()) / (1000 * 3600 * 24) + 1);
            circleRestVo.setCirValue(circleRest.getCirValue());
            circleRestVo.setNumber(config.getName());
            circleRestVo.setCycSetId(config.getId());
            if(config.getIntervalUnit()!=null){
                circleRestVo.setIntervalUnit(config.getIntervalUnit().getNameCode());
            }
            circleRestVos.add(circleRestVo);
        }
        return circleRestVos;
    }

    /**
     * Copies the internal cycle config into the SDK config object that plugins receive. Plugins
     * therefore read this copy, and changes they make to it do not reach config.
     */
    private static CircleConfig ConfigVoToDto(CircleConfigVo configVo) {
        CircleConfig circleConfig = new CircleConfig();
        circleConfig.setAppointDate(configVo.getAppointDate());
        circleConfig.setBeginDate(configVo.getBeginDate());
        circleConfig.setBeginDateId(configVo.getBeginDateId());
        circleConfig.setCirValue(configVo.getCirValue());
        circleConfig.setCount(configVo.getCount());
        circleConfig.setDate(configVo.getDate());
        circleConfig.setEndDate(configVo.getEndDate());
        circleConfig.setId(configVo.getId());
        circleConfig.setInterval(configVo.getInterval());
        circleConfig.setIntervalStr(configVo.getIntervalStr());
        circleConfig.setMonth(configVo.getMonth());
        circleConfig.setMonthDate(configVo.getMonthDate());
        circleConfig.setName(configVo.getName());
        // Attendance periods are converted one by one into the SDK type. With none, the SDK
        // object's periods are left unset.
        if(!kd.bos.orm.util.CollectionUtils.isEmpty(configVo.getPerAttPeriods())) {
            List<PerAttPeriod> perAttPeriodDtos = Lists.newArrayListWithExpectedSize(configVo.getPerAttPeriods().size());
            for (kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod : configVo.getPerAttPeriods()) {
                PerAttPeriod perAttPeriodDto = getPerAttPeriodDto(perAttPeriod);
                perAttPeriodDtos.add(perAttPeriodDto);
            }
            circleConfig.setPerAttPeriods(perAttPeriodDtos);
        }
        circleConfig.setQtCalCall(configVo.isQtCalCall());
        circleConfig.setQtCalEndDate(configVo.getQtCalEndDate());
        if(configVo.getCircleUnit()!=null){
            circleConfig.setCircleUnitEnum(kd.sdk.wtc.wtes.business.qte.init.model.CircleUnitEnum.getByNameCode(configVo.getCircleUnit().getNameCode()));
        }
        if(configVo.getIntervalUnit()!=null){
            circleConfig.setIntervalUnitEnum(kd.sdk.wtc.wtes.business.qte.init.model.CircleUnitEnum.getByNameCode(configVo.getIntervalUnit().getNameCode()));
        }
        circleConfig.setSelDate(configVo.getSelDate());
        circleConfig.setWeekDate(configVo.getWeekDate());
        circleConfig.setYearDate(configVo.getYearDate());

        return circleConfig;
    }

    /**
     * Field-by-field copy from the internal period model to the SDK one; the begin and end dates
     * map to the period start and end setters.
     */
    private static PerAttPeriod getPerAttPeriodDto(kd.wtc.wtbs.common.model.period.PerAttPeriod attPeriodReport) {
        PerAttPeriod perAttPeriod = new PerAttPeriod();
        perAttPeriod.setEmployeeId(attPeriodReport.getEmployeeId());
        perAttPeriod.setFileBoId(attPeriodReport.getFileBoId());
        perAttPeriod.setFileId(attPeriodReport.getFileId());
        perAttPeriod.setAttPeriodId(attPeriodReport.getAttPeriodId());
        perAttPeriod.setPerAttPeriodStartDate(attPeriodReport.getPerAttBeginDate());
        perAttPeriod.setPerAttPeriodEndDate(attPeriodReport.getPerAttEndDate());
        perAttPeriod.setPeriodId(attPeriodReport.getPeriodId());
        return perAttPeriod;
    }

    /**
     * Passes an empty list when there is no reference date row or its "cycrefdate.id" is 0.
     * Otherwise it passes that single id to RefDateUtils.getRefDateMap.
     */
    private Map<Long, Date> getRefDateMap(AttendPersonModel byBidAndDate, DynamicObject cycSetDateDy, Long attPersonId,
             AttFileModel byAttPersonIdAndDate, LocalDate baseDate, Map<String, Object> initParams) {
        List<Long> expectRefDateIdList = new ArrayList<>(0);
        if (cycSetDateDy != null) {
            long refDateId = cycSetDateDy.getLong("cycrefdate.id");
            // The unmodifiable singleton list is never changed further here.
            expectRefDateIdList = refDateId != 0 ? Collections.singletonList(refDateId) : expectRefDateIdList;

        }
        return RefDateUtils.getRefDateMap(byBidAndDate, byAttPersonIdAndDate,attPersonId, expectRefDateIdList, baseDate, initParams);
    }


    /**
     * Drops cycles that end before the run start, but keeps one earlier cycle, then links each
     * kept cycle to its predecessor. The links are set on the shared CircleRestVo objects
     * themselves.
     */
    private List<CircleRestVo> initCycles(List<CircleRestVo> cycles, Long attPersonId) {
        if (cycles.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("考勤人{}期间循环信息为空", attPersonId);
            }
            return Collections.emptyList();
        }

        /*
           起始日期：计算日期段开始
         */
        long floorSecond = getMilliseconds(startDate);
        int floorIdx;
        // The scan starts at index 1 and stops at the first cycle ending on or after the start;
        // the decrement then keeps the cycle before it. Example: cycles ending 31 Jan, 28 Feb and
        // 31 Mar, with a start of 10 Mar, stop at index 2 and keep indexes 1 and 2. If every cycle
        // ends earlier, only the last is kept.
        for(floorIdx = 1;floorIdx < cycles.size() && cycles.get(floorIdx).getEndDate().getTime() < floorSecond;++floorIdx){
        }
        floorIdx--;

        // Copied into a new list so the caller's list is not changed by the sublist view.
        ArrayList<CircleRestVo> res = new ArrayList<>(cycles.subList(floorIdx,cycles.size()));

        if (!res.isEmpty()) {
            // The first kept cycle is linked to the dropped cycle just before it. In the example
            // that links February's cycle to January's.
            if (floorIdx > 0){
                res.get(0).setPreCircleRestVo(cycles.get(floorIdx - 1));
            }
            // 构造上一周期关联
            CircleRestVo preCycVo = res.get(0);
            // Chains the rest in order, so each cycle's predecessor is the cycle just before it in
            // the list.
            for (int i=1; i<res.size(); i++) {
                CircleRestVo curCycVo = res.get(i);
                curCycVo.setPreCircleRestVo(preCycVo);
                preCycVo = curCycVo;
            }

        }
        return res;
    }



    /**
     * Converts the start date through WTCDateUtils.toDate, so the comparison in initCycles follows
     * that utility's time zone handling.
     */
    private long getMilliseconds(LocalDate date) {
        return WTCDateUtils.toDate(date).getTime();
    }


    /**
     * Two-part key such as "1001_7" for file id 1001 and leave type 7; this is the key used for
     * every map entry built here.
     */
    public static String getMapKey(Long personId, Long quTypeId) {
        return personId + KEY_APPEND + quTypeId;
    }

    /**
     * Three-part key, such as "1001_7_55", adding a birth record id to the file and leave type
     * ids.
     */
    public static String getMapKey(Long fileBoId, long qtTypeId, Long birthInfoId) {
        return fileBoId + KEY_APPEND + qtTypeId + KEY_APPEND + birthInfoId;
    }

    /**
     * Returns the first segment of a key. For keys from this class that is the file id, for
     * example 1001 from "1001_7".
     */
    public static long getPersonId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[0]);
    }

    /**
     * Returns the second segment, the leave type id: 7 from both "1001_7" and "1001_7_55".
     */
    public static long getQtTypeId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[1]);
    }


    /**
     * Runs the quota rule engine for the person on chainDate and maps the matched rule ids to
     * their versions on that date. Returns null when nothing matches, and throws when more than
     * one rule version remains.
     */
    private QTRule getQTRuleByEngine(QTScheme qtScheme, long personId, LocalDate chainDate, InitParam initRequest,
                                     Long fileBoId) {
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(), qtScheme.getId(), personId, chainDate, initRequest.getInitParams());
        List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam, null,
                chainDate, fileBoId);
        if (LOG.isDebugEnabled()) {
            LOG.debug("定额初始化匹配的规则引擎结果{}", policyResults);
        }
        String qtRuleTag = "wtp_qtrule";
        // Only results tagged "wtp_qtrule" count as quota rules.
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults,qtRuleTag);
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData)initRequest.getInitParams().get("RULE_ENGINE");
        if (CollectionUtils.isEmpty(ids)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("qtrule is empty");
            }
            return null;
        }
        // Each id must be registered in the "RULE_ENGINE" metadata. Rules without a version on
        // chainDate are dropped before the count is checked.
        List<QTRule> collect = ids.stream().map(id -> {
            TimeSeqBo<QTRule> qtRuleTimeSeqBo = (TimeSeqBo<QTRule>) ruleEngineMetaData.getBizRuleById(id);
            return qtRuleTimeSeqBo.getVersionByDate(chainDate);
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("qtrulepackage is empty");
            }
            return null;
        }
        // Several matches are rejected rather than one being picked, so a scheme must resolve to a
        // single rule.
        if (collect.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回。", "QuotaCycSetData_0", "wtc-wtes-business"));
        }
        return collect.get(0);
    }

    /**
     * The upper fields are set once per run and shared by all files. The lower fields describe the
     * file being processed and are overwritten by each processCycSetData call.
     */
    static class CycSetContext {
        AttFileCabinet attFileCabinet;
        AttendPersonData attendPersonData;
        QuotaTypeTable quotaTypeTable;
        Set<Long> qtTypeIds;
        Map<String, QuotaCycInfo> maps;

        /**
         * Employee id, file id and the file's end date are copied from the AttFileInfo. The model,
         * person and format are resolved from them in processCycSetData.
         */
        Long attEmployeeId;
        Long fileBoId;
        LocalDate endDate;
        AttFileModel attFileModel;
        AttendPersonModel attendPersonModel;
        SimpleDateFormat sdf;
    }
}
