/*
 * Builds the attendance-file cabinet that a calculation run reads for a set of persons. The
 * requested date range is first widened to the account's attendance periods, and then
 * attendance-file versions are queried with the base fields, the rule engine's extra fields and
 * any plugin fields. Next it loads each file's schedule rows, plus the time zone and affiliated
 * admin org history. Plans referenced by the rows are resolved once per plan key into an
 * AttFilePlanPackage. Each file version becomes an AttFileModel. Versions are grouped by person
 * and then by boid, and each boid's versions become one TimeSeqBo.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.wtc.wtes.business.tie.init.attfile.OnQueryInitParamOfAttFileEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.attfile.TieInitAttFileExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryDto;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.ext.model.attfile.AttFileQueryParamExtImpl;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttFilePlanPackage;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.GeneAttFileTimeSeqReqModel;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.TimeZone;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.WorkScheduleSimple;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlswshift.SwShiftPlanPackage;
import kd.wtc.wtes.business.service.AttFileAttPlanImpl;
import kd.wtc.wtes.business.service.AttFileExPlanImpl;
import kd.wtc.wtes.business.service.AttFileFormulaPlanImpl;
import kd.wtc.wtes.business.service.AttFileIncrDecrPlanImpl;
import kd.wtc.wtes.business.service.AttFileOtPlanImpl;
import kd.wtc.wtes.business.service.AttFileQTFormulaPlanImpl;
import kd.wtc.wtes.business.service.AttFileQtPlanImpl;
import kd.wtc.wtes.business.service.AttFileSwShiftPlanImpl;
import kd.wtc.wtes.business.service.AttFileTbPlanImpl;
import kd.wtc.wtes.business.service.AttFileVaPlanImpl;
import kd.wtc.wtes.business.service.impl.AttFileAdPlanImpl;

/**
 * init reassigns extKeys on every call, so the field only holds the keys gathered by the most
 * recent init on this instance.
 */
public class TieInitializerAttFile implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerAttFile.class);
    /**
     * Schedule keys whose plans are loaded. Its keys go into the schedule-field set given to the
     * rule engine and into planList in init. The QT scene id set is chosen only when this set
     * contains the QT key.
     */
    private Set<AttFileScheduleConfig> planConfigSet;

    // 命中的3方插件扩展字段
    private Set<String> extKeys;

    /**
     * Default plan keys are VP, TP, OTP, IDP, EX, ATT, AD and FM. QT, QF and SWSHIFT are not
     * included, so their schedule rows are requested only when the rule engine reports them as
     * extra schedule fields.
     */
    public TieInitializerAttFile() {
        planConfigSet = new HashSet<>(16);
        planConfigSet.add(AttFileScheduleConfig.VP);
        planConfigSet.add(AttFileScheduleConfig.TP);
        planConfigSet.add(AttFileScheduleConfig.OTP);
        planConfigSet.add(AttFileScheduleConfig.IDP);
        planConfigSet.add(AttFileScheduleConfig.EX);
        planConfigSet.add(AttFileScheduleConfig.ATT);
        planConfigSet.add(AttFileScheduleConfig.AD);
        planConfigSet.add(AttFileScheduleConfig.FM);
    }

    /**
     * Keeps the caller's set itself rather than a copy, so later changes to it affect later init
     * calls. A null set fails at the first stream over it in init.
     */
    public TieInitializerAttFile(Set<AttFileScheduleConfig> planConfigSet) {
        this.planConfigSet = planConfigSet;
    }

    /**
     * Steps run in a fixed order. The date range is widened, the query fields are assembled, the
     * plugins run, and the files are queried. Then come the schedules, the time zones and the
     * plans, and last the per-version models. Each later step reads maps filled by the earlier
     * ones.
     */
    @Override
    public InitParamResult init(final InitParam initRequest) {
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        LocalDate startDate = initRequest.getStartDate();
        // Requires an AttPeriodTable under ATT_PERIOD in the init params; a missing entry makes
        // the next line throw and a different type fails the cast.
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        Optional<PerAttPeriod> minPeriod = attPeriodTable.getAccountMinAttPeriodBeginDate();
        // Moves the start back to the earliest account period begin date when that is earlier. For
        // example, a request starting on the 10th with the earliest period beginning on the 1st
        // queries from the 1st. A request date that is already earlier is kept.
        if (minPeriod.isPresent()) {
            LocalDate minPeriodDate =
                WTCDateUtils.toLocalDate(minPeriod.get().getPerAttBeginDate());
            startDate = minPeriodDate.isBefore(startDate) ? minPeriodDate : startDate;
        }
        LocalDate endDate = initRequest.getEndDate();
        Optional<PerAttPeriod> maxAttPeriodEndDate = attPeriodTable.getAccountMaxAttPeriodEndDate();
        // Mirrors the start: the end moves forward to the latest account period end date only when
        // that date is later, so files are queried over every period the run touches.
        if (maxAttPeriodEndDate.isPresent()) {
            LocalDate maxPeriodDate =
                WTCDateUtils.toLocalDate(maxAttPeriodEndDate.get().getPerAttEndDate());
            endDate = maxPeriodDate.isAfter(endDate) ? maxPeriodDate : endDate;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("init attFile initRequest attPersonIds {},startDate{},endDate{}",
                attPersonIds, startDate, initRequest.getEndDate());
        }
        AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();

        // queryAttFiles takes a list of parameters, but this method only ever adds the single
        // parameter built below.
        List<AttFileQueryParam> attFileQueryParamList = Lists.newArrayListWithExpectedSize(2);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(
            WTCDateUtils.toDate(startDate),
            WTCDateUtils.toDate(endDate));
        // Person ids become the employee set filter; duplicates in the request collapse in the
        // HashSet.
        attFileQueryParam.setEmployeeSetIds(new HashSet<>(attPersonIds));
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        //添加普通字段查询Field
        String properties =
            "atttag.attendstatus,id,boid,bsed,bsled,number,startdate,enddate,dependency.name,dependency.id,org.id,empposorgrel.id,"
                + "empposorgrel.isprimary,empposorgrel.isdeleted,adminorg.id,job.id,position.id,affiliateadminorg.id,"
                + "empgroup.id,workplace.id,ismanaged,atttag.id,org.number,dependency.number,"
                + "affiliateadminorg.number,workplace.number,atttag.number,empgroup.number,"
                + "employee.id,company.id,assignment.id,agreedLocation,persongroup.id,hrworkplace.id,empnumber";
        Set<String> attFileAlreadyQueryNormalFields =
            Sets.newHashSet(Arrays.asList(properties.split(",")));
        //添加排班属性Field
        Set<String> attFileAlreadyQueryScheduleFields =
            Sets.newHashSet(planConfigSet.stream().map(AttFileScheduleConfig::getKey)
                .collect(Collectors.toList()));
        //添加其他必备方案
        attFileAlreadyQueryScheduleFields.addAll(
            Arrays.asList("ws", "mode", "card", "period", "tz"));
        // With the default constructor this set never holds the QT key, so TIE_SCENEID_SET is used
        // unless a caller passes a set containing QT.
        Set<Long> querySceneIdSet =
            attFileAlreadyQueryScheduleFields.contains(AttFileScheduleConfig.QT.getKey())
                ? RuleEngineConstants.QTTIE_SCENEID_SET
                : RuleEngineConstants.TIE_SCENEID_SET;

        //其余的人员信息，人员任职及人员任职信息新表属性
        Set<String> employeeAlreadyQueryFields =
            Sets.newHashSet(Arrays.asList(HRPIEntityPropertyConst.EMPLOYEE_FIELDS_NEW));
        Set<String> empEntRelAlreadyQueryFields =
            Sets.newHashSet(Arrays.asList(HRPIEntityPropertyConst.EMPENTREL_FIELDS_NEW));
        Set<String> empPosOrgRelAlreadyQueryFields =
            Sets.newHashSet(Arrays.asList(HRPIEntityPropertyConst.EMPPOSORGREL_FIELDS_NEW));

        RuleEngineHelper ruleEngineHelper = RuleEngineHelper.getInstance();
        // Result is keyed by entity name. init later reads the wtp_attfilebase entry without a
        // null check, and the cabinet keeps the whole map.
        Map<String, SceneQueryPropMode> queryFieldModeMap = ruleEngineHelper
            .getExtraQueryFields(
                new RuleEngineQueryDto(attFileAlreadyQueryNormalFields,
                    attFileAlreadyQueryScheduleFields,
                    employeeAlreadyQueryFields,
                    empEntRelAlreadyQueryFields,
                    empPosOrgRelAlreadyQueryFields, querySceneIdSet));
        // Replaces properties with the full field list for wtp_attfilebase, combining the base
        // fields with the extra fields in queryFieldModeMap.
        properties = ruleEngineHelper.getAllQueryFields("wtp_attfilebase", properties.split(","),
            queryFieldModeMap);
        attFileQueryParam.setProperties(properties);

        // Reset on every call so keys from an earlier init do not leak in. The plugin hook must
        // run after setProperties above, because it splits the current property string and
        // rebuilds it.
        extKeys = Sets.newHashSet();
        //考勤侧扩展插件支持
        invokeAttFileInitExtPlugin(attFileQueryParam, extKeys);

        attFileQueryParamList.add(attFileQueryParam);
        List<DynamicObject> attFileDyCollection =
            instance.queryAttFiles(attFileQueryParamList);
        // Values of the rule engine's extra normal fields, keyed by file version id (the id
        // field). They are looked up per version when models are built.
        Map<Long, Map<String, Object>> fileVidWithExtraNormalFieldAndValueMap =
            ruleEngineHelper.getValueForSceneQueryFields("wtp_attfilebase", attFileDyCollection,
                queryFieldModeMap);
        // With no files, an empty cabinet is returned before any org, schedule or plan query runs.
        // That cabinet does not get queryFieldModeMap.
        if (attFileDyCollection.isEmpty()) {
            return InitParamResult
                .success(new AttFileCabinet(Collections.emptyMap()));
        }
        // Admin org history rows grouped by boid; each model later receives the whole list for its
        // affiliateadminorg.id.
        Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap = queryAffiliateAdminOrgVid(
            attFileDyCollection);
        // One boid per version, so a file with three versions adds its boid three times; the list
        // goes as it is to the schedule query.
        List<Long> attFileIds = attFileDyCollection.stream()
            .map(attFileDy -> attFileDy.getLong("boid"))
            .collect(Collectors.toList());
        if (LOG.isDebugEnabled()) {
            LOG.debug("init attFile attFileIds {}", attFileIds);
        }
        // Keys of schedule rows to fetch: the plan keys plus card, mode, period and ws. TZ is
        // loaded separately. Card, mode and ws must stay here because their entry builders call
        // scheduleMap.get(key) without a null check.
        List<String> planList =
            planConfigSet.stream().map(AttFileScheduleConfig::getKey).collect(Collectors.toList());
        planList.addAll(Arrays.asList(AttFileScheduleConfig.CARD.getKey(),
            AttFileScheduleConfig.MODE.getKey(), AttFileScheduleConfig.PERIOD.getKey()));
        planList.add(AttFileScheduleConfig.WS.getKey());

        SceneQueryPropMode sceneQueryPropMode =
            queryFieldModeMap.get("wtp_attfilebase");
        Set<String> extraQueryScheduleFields =
            sceneQueryPropMode.getExtraQueryScheduleFields();
        // Schedule fields the rule engine asks for beyond those already queried are fetched too,
        // which is how keys such as QT can enter scheduleMap.
        if (WTCCollections.isNotEmpty(extraQueryScheduleFields)) {
            planList.addAll(extraQueryScheduleFields);
        }

        AttFileScheduleServiceImpl scheduleServiceImpl = AttFileScheduleServiceImpl.getInstance();
        // Outer key is the schedule key and inner key is the file boid; each value holds that
        // file's dated schedule rows.
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap = scheduleServiceImpl
            .queryAttFileSchedule(planList, attFileIds);
        //处理时区
        loadTimeZone(scheduleMap, attFileIds);

        // Must follow the schedule and time zone loading, since it gathers plan ids from
        // scheduleMap; the package it returns is shared by every model built below.
        AttFilePlanPackage attFilePlanPackage =
            setAttFilePlanMap(initRequest, attFileDyCollection, scheduleMap);
        //key：personId：每个人对应的异动日志
        Map<Long, List<DynamicObject>> attFileDyMap = attFileDyCollection.stream()
            .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("employee.id")));
        // Person id to one time sequence per file boid; sized by the number of persons that have
        // files.
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap =
            Maps.newHashMapWithExpectedSize(attFileDyMap.size());
        //一个人在某一个时间段
        for (Map.Entry<Long, List<DynamicObject>> entries : attFileDyMap.entrySet()) {
            Long attPersonId = entries.getKey();
            List<DynamicObject> attFileOnePersonDyList = entries.getValue();
            //依据BoId分组
            Map<Long, List<DynamicObject>> attFileOneBoDyMap = attFileOnePersonDyList.stream()
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("boid")));
            // One entry per boid of this person, in the order of the grouping map.
            List<TimeSeqBo<AttFileModel>> attFileOnePersonTimeSeqBoList =
                Lists.newArrayListWithExpectedSize(attFileOneBoDyMap.size());
            for (Map.Entry<Long, List<DynamicObject>> attFileEntries : attFileOneBoDyMap
                .entrySet()) {
                List<DynamicObject> boFileDyList = attFileEntries.getValue();
                List<AttFileModel> oneBoAttFileModelList =
                    Lists.newArrayListWithExpectedSize(boFileDyList.size());
                for (DynamicObject file : boFileDyList) {
                    // Extra field values for this version. A missing or empty entry becomes an
                    // empty map, so the model's extension attributes are never null.
                    Map<String, Object> map = fileVidWithExtraNormalFieldAndValueMap.get(file.getLong("id"));
                    // Appends one model to oneBoAttFileModelList instead of returning it.
                    getOneAttFileTimeSeqBo(new GeneAttFileTimeSeqReqModel(oneBoAttFileModelList,
                        file,
                        attFilePlanPackage, scheduleMap, affiliateAdminOrgVidMap,
                        WTCCollections.isNotEmpty(map) ? map : Collections.emptyMap()));
                }
                // All versions of one boid form one multi-segment sequence. For example, a person
                // with boid 1 holding two versions and boid 2 holding one version gets a list of
                // two TimeSeqBo values: the first holds two segments and the second holds one.
                TimeSeqBo<AttFileModel> attFileOneTimeSeqBo =
                    TimeSeqBo.ofMultiTimeSeq(oneBoAttFileModelList);
                attFileOnePersonTimeSeqBoList.add(attFileOneTimeSeqBo);
            }
            attFileTimeSeqBoMap.put(attPersonId, attFileOnePersonTimeSeqBoList);
        }
        // Cabinet of person id to file time sequences. It also carries the field mode map so later
        // steps can read the extra fields.
        AttFileCabinet fileCabinet = new AttFileCabinet(attFileTimeSeqBoMap);
        fileCabinet.setQueryFieldModeMap(queryFieldModeMap);
        return InitParamResult
            .success(fileCabinet);

    }

    /**
     * TZ rows are fetched through their own query with the flag set to true and stored under the
     * TZ key. This overwrites any TZ entry from the main schedule query. getTimeZoneEntryList
     * reads this key without a null check, so this must run before models are built.
     */
    private void loadTimeZone(final Map<String, Map<Long, List<DynamicObject>>> scheduleMap,
        final List<Long> attFileIds) {
        Map<Long, List<DynamicObject>> timeZoneListMap =
            AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(attFileIds, AttFileScheduleConfig.TZ, true);
        scheduleMap.put(AttFileScheduleConfig.TZ.getKey(), timeZoneListMap);
    }

    /**
     * Loads the history rows of the affiliated admin orgs for all files and groups them by boid.
     * An org with no rows has no key, so its models get a null list.
     */
    private Map<Long, List<DynamicObject>> queryAffiliateAdminOrgVid(
        final List<DynamicObject> attFileDyCollection) {
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        // Several files that share an org repeat its id here; the result is grouped by boid, so
        // the repetition does not create extra keys.
        List<Long> ids = attFileDyCollection.stream()
            .map(attFileDy -> attFileDy.getLong("affiliateadminorg.id"))
            .collect(Collectors.toList());
        qFilter.and("boid", "in", ids);
        DynamicObject[] dys = WTCOrgQuerySupport.getInstance().queryAdminOrgHisByBoids(ids);
        return Arrays.stream(dys)
            .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * For each rule plan key, this method gathers the distinct plan ids that the files' schedule
     * rows reference in the key.id field. It then loads those plans once through that key's
     * service and stores the map on the package. For example, VP rows pointing to plans 5, 5 and 7
     * give planSetIds {5, 7} and one getAttFilePlanSeq call. A key with no schedule map, no rows,
     * or no matching branch leaves its package map unset.
     */
    private AttFilePlanPackage setAttFilePlanMap(final InitParam initRequest,
        final List<DynamicObject> attFileDyCollection,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        AttFilePlanPackage attFilePlanPackage = new AttFilePlanPackage();
        for (String key : RuleEngineConstants.RULE_PLAN_FIELDS) {
            Set<Long> planSetIds = Sets.newHashSetWithExpectedSize(16);
            attFileDyCollection.forEach(dynamicObject -> {
                Map<Long, List<DynamicObject>> map = scheduleMap.get(key);
                // A key that was never fetched into scheduleMap adds no ids for any file.
                if (WTCCollections.isEmpty(map)) {
                    return;
                }
                List<DynamicObject> scheduleList = map.get(dynamicObject.getLong("boid"));
                // Files without rows for this key are skipped; other files can still add ids.
                if (scheduleList == null) {
                    return;
                }
                planSetIds
                    .addAll(scheduleList.stream().map(object -> object.getLong(key + ".id"))
                        .collect(Collectors.toSet()));
            });
            // No service call is made when no file references a plan for this key, so its getter
            // on the package stays unset.
            if (planSetIds.isEmpty()) {
                continue;
            }

            // Keys are matched without regard to case. Each branch builds a new service and passes
            // the whole request, so the plan loaders can use the request's own fields.
            if (AttFileScheduleConfig.VP.getKey().equalsIgnoreCase(key)) {
                AttFileVaPlanImpl vaPlanImpl = new AttFileVaPlanImpl();
                Map<Long, TimeSeqAvailableBo<VaAttPackage>> attFileVaSeqMap =
                    vaPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileVpMap(attFileVaSeqMap);
            } else if (AttFileScheduleConfig.TP.getKey().equalsIgnoreCase(key)) {
                AttFileTbPlanImpl tbPlanImpl = new AttFileTbPlanImpl();
                Map<Long, TimeSeqBo<TbAttPackage>> attFileTbSeqMap =
                    tbPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileTpMap(attFileTbSeqMap);
            } else if (AttFileScheduleConfig.OTP.getKey().equalsIgnoreCase(key)) {
                AttFileOtPlanImpl otPlanImpl = new AttFileOtPlanImpl();
                Map<Long, TimeSeqBo<OtAttPackage>> attFileOtSeqMap =
                    otPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileOtpMap(attFileOtSeqMap);
            } else if (AttFileScheduleConfig.EX.getKey().equalsIgnoreCase(key)) {
                AttFileExPlanImpl exPlanImpl = new AttFileExPlanImpl();
                Map<Long, TimeSeqAvailableBo<ExAttPackage>> attFileExSeqMap =
                    exPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileExpMap(attFileExSeqMap);
            } else if (AttFileScheduleConfig.IDP.getKey().equalsIgnoreCase(key)) {
                AttFileIncrDecrPlanImpl incrDecrPlanImpl = new AttFileIncrDecrPlanImpl();
                Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIncrDecrSeqMap =
                    incrDecrPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileIdpMap(attFileIncrDecrSeqMap);
            } else if (AttFileScheduleConfig.ATT.getKey().equalsIgnoreCase(key)) {
                AttFileAttPlanImpl attFileAttPlan = new AttFileAttPlanImpl();
                Map<Long, TimeSeqBo<AttPlan>> attFilePlanSeqMap =
                    attFileAttPlan.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileAttMap(attFilePlanSeqMap);
            } else if (AttFileScheduleConfig.QT.getKey().equalsIgnoreCase(key)) {
                // Only the QT branch is timed, and the elapsed milliseconds are logged at debug
                // level.
                long startTime = System.currentTimeMillis();
                AttFileQtPlanImpl attFileQTPlan = new AttFileQtPlanImpl();
                Map<Long, TimeSeqAvailableBo<QTScheme>> qtFilePlanSeqMap =
                    attFileQTPlan.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileQtMap(qtFilePlanSeqMap);
                long endTime = System.currentTimeMillis();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("init qtPlan info useTime{}", endTime - startTime);
                }
            } else if (AttFileScheduleConfig.AD.getKey().equalsIgnoreCase(key)) {
                AttFileAdPlanImpl attFileAdPlanImpl = new AttFileAdPlanImpl();
                Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdPlanSeqMap =
                    attFileAdPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileAdMap(attFileAdPlanSeqMap);
            } else if (AttFileScheduleConfig.FM.getKey().equalsIgnoreCase(key)) {
                AttFileFormulaPlanImpl attFileFormulaPlan = new AttFileFormulaPlanImpl();
                Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanSeqMap =
                    attFileFormulaPlan.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileFormulaPlanMap(attFileFormulaPlanSeqMap);
            } else if (AttFileScheduleConfig.QF.getKey().equalsIgnoreCase(key)) {
                AttFileQTFormulaPlanImpl qtFormulaPlan = new AttFileQTFormulaPlanImpl();
                Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileQTFormulaPlanSeqMap =
                    qtFormulaPlan.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setQtAttFileFormulaPlanMap(attFileQTFormulaPlanSeqMap);
            } else if (AttFileScheduleConfig.SWSHIFT.getKey().equalsIgnoreCase(key)) {
                AttFileSwShiftPlanImpl swShiftPlan = new AttFileSwShiftPlanImpl();
                Map<Long, TimeSeqBo<SwShiftPlanPackage>> attFileSwShiftPlanSeq = swShiftPlan.getAttFilePlanSeq(planSetIds, initRequest);
                attFilePlanPackage.setAttFileSwShiftPlanMap(attFileSwShiftPlanSeq);
            }
        }
        return attFilePlanPackage;
    }

    /**
     * Builds one AttFileModel from a single file version and appends it to the request's list.
     * Schedule lists come from scheduleMap rows for the file's boid, and plan entities come from
     * the shared plan package.
     */
    private void getOneAttFileTimeSeqBo(final GeneAttFileTimeSeqReqModel reqModel) {

        List<AttFileModel> onePersonAttFileModelList = reqModel.getOnePersonAttFileModelList();
        DynamicObject file = reqModel.getFile();
        AttFilePlanPackage attFilePlanPackage = reqModel.getAttFilePlanPackage();
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap = reqModel.getScheduleMap();
        Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap =
            reqModel.getAffiliateAdminOrgVidMap();
        Map<String, Object> extraQueryNormalFieldAndValueMap = reqModel.getExtraQueryNormalFieldAndValueMap();
        long attPersonId = file.getLong("employee.id");
        // Time sequence identity of the version: bid from boid, vid from id, number as stored, and
        // the bsed and bsled dates as its bounds.
        TimeSeqInfoImpl fileTimeSeqEntity = TimeSeqInfoImpl.with()
            .bsed(WTCDateUtils.toLocalDate(file.getDate("bsed")))
            .blsed(WTCDateUtils.toLocalDate(file.getDate("bsled")))
            .bid(file.getLong("boid"))
            .vid(file.getLong("id"))
            .number(file.getString("number"))
            .build();
        //考勤模式
        List<AttFileScheduleEntity<AttModeEnum>> attModesList =
            getModeEntryList(file, scheduleMap);
        //时区
        List<AttFileScheduleEntity<TimeZone>> timeZoneList =
            getTimeZoneEntryList(file, scheduleMap);
        // Card and ws use builders that require their key in scheduleMap; mode and TZ above have
        // the same requirement.
        List<AttFileScheduleEntity<String>> attCardList = getCardEntryList(file, scheduleMap);
        List<AttFileScheduleEntity<WorkScheduleSimple>> workScheduleList =
            getWorkScheduleEntryList(file, scheduleMap);
        //排班方案
        List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileVpMap(),
                AttFileScheduleConfig.VP, scheduleMap);
        // getPlanEntryList gives an empty list when a plan key has no entry in scheduleMap, so
        // plan keys that were never fetched do not fail here.
        List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTpPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileTpMap(),
                AttFileScheduleConfig.TP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExsPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileExpMap(),
                AttFileScheduleConfig.EX, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileOtpMap(),
                AttFileScheduleConfig.OTP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileIdpMap(),
                AttFileScheduleConfig.IDP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileQtMap(),
                AttFileScheduleConfig.QT, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attAttPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileAttMap(),
                AttFileScheduleConfig.ATT, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileAdMap(),
                AttFileScheduleConfig.AD, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileFormulaPlanMap(),
                AttFileScheduleConfig.FM, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> qtAttFormulaPlanList =
            getPlanEntryList(file, attFilePlanPackage.getQtAttFileFormulaPlanMap(),
                AttFileScheduleConfig.QF, scheduleMap);

        List<AttFileScheduleEntity<TimeSeqBo<SwShiftPlanPackage>>> attSwShiftPackageList =
            getPlanEntryList(file, attFilePlanPackage.getAttFileSwShiftPlanMap(), AttFileScheduleConfig.SWSHIFT, scheduleMap);

        // Most values are copied straight from the version's fields. The affiliated org history
        // list comes from the map grouped by boid, and the extension attributes come from the rule
        // engine values.
        AttFileModel attFileModel = AttFileModel.withTimeSeq(fileTimeSeqEntity)
            .attPersonId(attPersonId)
            .startDate(WTCDateUtils.toLocalDate(file.getDate("startdate")))
            .endDate(WTCDateUtils.toLocalDate(file.getDate("enddate")))
            //部门
            .dependency(file.getString("dependency.name"))
            .dependencyId(file.getLong("dependency.id"))
            .dependencyNumber(file.getString("dependency.number"))
            //HR组织bid
            .orgId(file.getLong("org.id"))
            //任职
            .empposorgrelId(file.getLong("empposorgrel.id"))
            .isEmpposorgrelPrimary(file.getBoolean("empposorgrel.isprimary"))
            .epRelDeleteStatus(file.getBoolean("empposorgrel.isdeleted"))
            .adminOrgId(file.getLong("adminorg.id"))
            .companyId(file.getLong("company.id"))
            //岗位
            .jobId(file.getLong("job.id"))
            //法定岗位
            .positionId(file.getLong("position.id"))
            //行政组织bid
            .affiliateAdminOrgBid(file.getLong("affiliateadminorg.id"))
            //行政组织boNumber
            .affiliateAdminOrgBoNumber(file.getString("affiliateadminorg.number"))
            //行政组织number
            .affiliateAdminOrgNumber(file.getString("affiliateadminorg.number"))
            //行政组织历史信息vid
            .affiliateAdminOrgVid(affiliateAdminOrgVidMap.get(file.getLong("affiliateadminorg.id")))
            .empGroup(file.getLong("empgroup.id"))
            //工作地点
            .workplace(file.getLong("workplace.id"))
            //定位考勤地点
            .agreedLocationId(file.getLong("agreedlocation.id"))
            //人员分组
            .personGroup(file.getLong("persongroup.id"))
            //hr工作地点
            .hrWorkPlace(file.getLong("hrworkplace.id"))
            //工号
            .empNumber(file.getString("empnumber"))
            //卡号
            .attCardList(attCardList)
            //考勤模式Number
            .attModesList(attModesList)
            //时区number
            .timeZoneList(timeZoneList)
            //班制
            .workScheduleList(workScheduleList)
            //例外设置方案
            .attExPackageList(attExsPlanList)
            //轮班计划
            .attTbPackageList(attTpPlanList)
            //休假额度方案
            .attVaPackageList(attVaPlanList)
            //加班设置方案
            .attOtPackageList(attOtPlanList)
            //加减调休方案
            .attIdPackageList(attIdPlanList)
            //考勤计算方案
            .attAttPackageList(attAttPlanList)
            //排班方案
            .attQtPackageList(attQtPlanList)
            //误差计算方案
            .attAdPackageList(attAdPlanList)
            //公式方案
            .attFormulaPlanPackageList(attFormulaPlanList)
            .qtAttFormulaPlanPackageList(qtAttFormulaPlanList)
            //员工生产班制信息
            .attSwShiftPackageList(attSwShiftPackageList)
            .number(file.getString("number"))
            //受管理
            .isManaged(file.getBoolean("ismanaged"))
            //考勤标签
            .attTagId(file.getLong("atttag.id"))
            .orgNumber(file.getString("org.number"))
            .workplaceNumber(file.getString("workplace.number"))
            .attTagNumber(file.getString("atttag.number"))
            .empGroupNumber(file.getString("empgroup.number"))
            //增加动态属性
            .extAttribute(extraQueryNormalFieldAndValueMap)
            //工作任职id
            .employeeId(file.getLong("employee.id"))
            //生产任职ID
            .assignment(file.getLong("assignment.id"))
            .build();
        // The caller turns the collected list for one boid into a single TimeSeqBo after all its
        // versions are added.
        onePersonAttFileModelList.add(attFileModel);
    }


    /**
     * description: 工作任务排程
     */
    private List<AttFileScheduleEntity<WorkScheduleSimple>> getWorkScheduleEntryList(
        final DynamicObject file,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        // Each ws schedule row becomes a dated entry holding only its ws.id. The WS key must be
        // present in scheduleMap, otherwise the next line throws.
        String key = AttFileScheduleConfig.WS.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        // The value 1 only serves as a capacity hint when there are no rows; a null or empty row
        // list returns an empty mutable list.
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<WorkScheduleSimple>> workScheduleList =
            Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return workScheduleList;
        }
        // Entries keep the row order given by the schedule query; nothing is sorted or merged
        // here.
        for (DynamicObject workScheduleSimple : scheduleDys) {
            AttFileScheduleEntity<WorkScheduleSimple> workScheduleSimpleEntryEntity =
                AttFileScheduleEntity.<WorkScheduleSimple>with().id(workScheduleSimple.getLong("id"))
                    .startDate(WTCDateUtils.toLocalDate(workScheduleSimple.getDate("startdate")))
                    .endDate(WTCDateUtils.toLocalDate(workScheduleSimple.getDate("enddate")))
                    .entity(new WorkScheduleSimple(workScheduleSimple.getLong("ws.id")))
                    .build();
            workScheduleList.add(workScheduleSimpleEntryEntity);
        }
        return workScheduleList;
    }

    /**
     * description: 人员时区
     */
    private List<AttFileScheduleEntity<TimeZone>> getTimeZoneEntryList(
        final DynamicObject file,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        // Each TZ row becomes a dated entry whose TimeZone holds tz.timedif as an int, plus tz.id
        // and tz.number. The TZ entry put by loadTimeZone must exist.
        String key = AttFileScheduleConfig.TZ.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<TimeZone>> timeZoneList =
            Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return timeZoneList;
        }
        for (DynamicObject timeZone : scheduleDys) {
            AttFileScheduleEntity<TimeZone> timeZoneEntryEntity =
                AttFileScheduleEntity.<TimeZone>with().id(timeZone.getLong("id"))
                    .startDate(WTCDateUtils.toLocalDate(timeZone.getDate("startdate")))
                    .endDate(WTCDateUtils.toLocalDate(timeZone.getDate("enddate")))
                    .entity(new TimeZone(timeZone.getInt("tz.timedif"),
                        timeZone.getLong("tz.id"),
                        timeZone.getString("tz.number")))
                    .build();
            timeZoneList.add(timeZoneEntryEntity);
        }
        return timeZoneList;
    }

    /**
     * Pairs each of the file's schedule rows for this key with the plan object loaded for its
     * key.id. For example, a VP row with vp.id 7 takes map.get(7). A missing key in scheduleMap
     * returns an immutable empty list, while no rows for the boid returns an empty mutable list.
     */
    private <T> List<AttFileScheduleEntity<T>> getPlanEntryList(
        final DynamicObject file,
        final Map<Long, T> map,
        final AttFileScheduleConfig attFilePlanEnum,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        Map<Long, List<DynamicObject>> planEntry = scheduleMap.get(attFilePlanEnum.getKey());
        if (planEntry == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> scheduleDys = planEntry.get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<T>> attPlanList = Lists.newArrayListWithExpectedSize(size);
        if (scheduleDys == null || scheduleDys.isEmpty()) {
            return attPlanList;
        }
        for (DynamicObject scheduleDy : scheduleDys) {
            // The row's plan id must match the ids collected in setAttFilePlanMap for the same
            // key, because that is how the plan map was filled.
            long planId = scheduleDy.getLong(attFilePlanEnum.getKey() + ".id");
            // When the plan was not loaded for this id, the entry is still built with a null
            // entity.
            T obj = map.get(planId);
            AttFileScheduleEntity<T> planEntryEntity = AttFileScheduleEntity.<T>with()
                .id(scheduleDy.getLong("id"))
                .startDate(WTCDateUtils.toLocalDate(scheduleDy.getDate("startdate")))
                .endDate(WTCDateUtils.toLocalDate(scheduleDy.getDate("enddate")))
                .entity(obj).build();
            attPlanList.add(planEntryEntity);
        }
        return attPlanList;
    }

    /**
     * Card entries take the row's string value from the field named by the CARD key itself, not
     * from a key.id reference.
     */
    private List<AttFileScheduleEntity<String>> getCardEntryList(
        final DynamicObject file,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        String key = AttFileScheduleConfig.CARD.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<String>> attCardList =
            Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return attCardList;
        }
        for (DynamicObject card : scheduleDys) {
            AttFileScheduleEntity<String> cardEntryEntity = AttFileScheduleEntity.<String>with()
                .id(card.getLong("id"))
                .startDate(WTCDateUtils.toLocalDate(card.getDate("startdate")))
                .endDate(WTCDateUtils.toLocalDate(card.getDate("enddate")))
                .entity(card.getString(key))
                .build();
            attCardList.add(cardEntryEntity);
        }
        return attCardList;
    }

    /**
     * Mode entries convert the string in the field named by the MODE key through AttModeEnum.of;
     * the dates come from the row's startdate and enddate.
     */
    private List<AttFileScheduleEntity<AttModeEnum>> getModeEntryList(
        final DynamicObject file,
        final Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        String key = AttFileScheduleConfig.MODE.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<AttModeEnum>> attModesList =
            Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return attModesList;
        }
        for (DynamicObject mode : scheduleDys) {
            AttFileScheduleEntity<AttModeEnum> modeEntryEntity =
                AttFileScheduleEntity.<AttModeEnum>with().id(mode.getLong("id"))
                    .startDate(WTCDateUtils.toLocalDate(mode.getDate("startdate")))
                    .endDate(WTCDateUtils.toLocalDate(mode.getDate("enddate")))
                    .entity(AttModeEnum.of(mode.getString(key)))
                    .build();
            attModesList.add(modeEntryEntity);
        }
        return attModesList;
    }

    @Override
    public String category() {
        return "ATT_FILE";
    }

    /**
     * Gives each TieInitAttFileExtPlugin a wrapper around the query parameter. Any extension keys
     * a plugin returns are added to extKeys and merged into the property string.
     */
    private void invokeAttFileInitExtPlugin(final AttFileQueryParam attFileQueryParam,
        Set<String> extKeys) {
        WTCPluginProxy<TieInitAttFileExtPlugin> tieInitParamExtPluginProxy =
            WTCPluginProxyFactory.create(TieInitAttFileExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.attfile.TieInitAttFileExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(plugin -> {
            OnQueryInitParamOfAttFileEventArgs event =
                new OnQueryInitParamOfAttFileEventArgs(
                    new AttFileQueryParamExtImpl(attFileQueryParam));
            plugin.onQueryAttFile(event);
            // The property string is rebuilt only when a plugin returned keys. It is split and
            // merged with every key collected so far, then joined again. Duplicates disappear, but
            // because a HashSet is used the field order is not kept.
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                Set<String> propertiesSet = new HashSet<>(Arrays.asList(WTCStringUtils.split(
                    attFileQueryParam.getProperties(), ",")));

                extKeys.addAll(event.getExtKeys());
                propertiesSet.addAll(extKeys);
                attFileQueryParam.setProperties(WTCStringUtils.join(new ArrayList<>(propertiesSet), ","));
            }
        });
    }

}
