/*
 * Gathers the unique codes of retrieval items used by attendance rule conditions, so that later
 * steps can fetch their values from the database or from passed-in context. Two entry points fill
 * a fresh BillRetrievalUnicodeContainer. One walks every attendance file version in a cabinet and
 * the rule packages scheduled on it for one category (BT, VA, OT, time_cut, ex). The other reads
 * only the rule version carried in a request. Both reduce each condition to a set of codes through
 * getConfigRetrievalItemCode, and arrangeUnicodeByRetrievalConfig later splits the codes of many
 * containers into context and database sets by each code's fetch mode.
 */
package kd.wtc.wtes.business.service.retrieval;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalArgs;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalUnicodeContainer;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

/**
 * Description 当前是检索取考勤规则中的取数项数据的
 */
public class BillRetrievalUnicodeCollector {

    private static final Log LOG = LogFactory.getLog(BillRetrievalUnicodeCollector.class);

    /**
     * Container filled by the current collect call. Each public collect method reassigns it at its
     * start, and every private collector writes into it, so one instance should serve one
     * collection at a time.
     */
    private BillRetrievalUnicodeContainer unicodeContainer;

    /**
     * Maps exception config id to the date range condition whose codes addExConfigUnicode adds.
     * The collect methods replace it with the DATE_RANGE entry of the init params, so this empty
     * map only applies until the first such call.
     */
    private Map<Long, AccessDto> conditionsMap = new NullableConcurrentHashMap<>(16);

    /**
     * 收集所有规则包中取数项的集合，用于流程中检索子单据取值
     * @param attFileCabinet 考勤档案容器
     * @param category 类别
     */
    public BillRetrievalUnicodeContainer collectAllItemUniqueCodes(AttFileCabinet attFileCabinet, String category, BillRetrievalArgs args){
        // A new container for each call, so codes from an earlier call on this instance are not
        // carried over. The early returns below hand back this container with only its category
        // set.
        this.unicodeContainer = new BillRetrievalUnicodeContainer();
        this.unicodeContainer.setCategory(category);
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectRuleAllItemUniqueCodes category:{}", category);
        }
        // An empty file map or missing init params ends the call before any rule is read.
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileMap = attFileCabinet.getAttFileTimeSeqBoMap();
        if (WTCCollections.isEmpty(attFileMap)){
            return unicodeContainer;
        }
        Map<String, Object> initParams = args.getInitParams();
        if (WTCCollections.isEmpty(initParams)){
            return unicodeContainer;
        }
        // Replaced for every category, though only the ex path reads it, through
        // addExConfigUnicode.
        this.conditionsMap = (Map<Long, AccessDto>)initParams.get("DATE_RANGE");
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileMap.entrySet()){
            List<TimeSeqBo<AttFileModel>> attFileList = entry.getValue();
            if (WTCCollections.isEmpty(attFileList)){
                continue;
            }
            for (TimeSeqBo<AttFileModel> attFileSeq : attFileList){
                List<AttFileModel> attFileModels = attFileSeq.getVersions();
                if (WTCCollections.isEmpty(attFileModels)){
                    continue;
                }
                // Every version of every file is visited and all codes go into the one container,
                // whose code sets keep a repeated code once.
                for (AttFileModel fileModel : attFileModels){
                    // Category is matched case-sensitively against these literals, and an unknown
                    // category adds nothing. The null engine arguments select the path that reads
                    // rule packages from the file model.
                    if ("BT".equals(category)){
                        collectTpUnionCode(fileModel, null);
                    } else if ("VA".equals(category)){
                        collectVpUnionCode(fileModel, null);
                    } else if ("OT".equals(category) || "time_cut".equals(category)){
                        // OT and time_cut share one walker, which uses the category to choose
                        // between overtime calc configs and time cut configs.
                        collectOtUnionCode(fileModel, category, null, null);
                    } else if ("ex".equals(category)){
                        collectExUnionCode(fileModel);
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectRuleAllItemUniqueCodes end");
        }
        return unicodeContainer;
    }

    /**
     * 收集请求中带的规则包中所有取数项的集合
     * @param args 请求参数
     */
    public BillRetrievalUnicodeContainer collectItemUniqueCodesOfEngine(BillRetrievalArgs args){
        // Unlike the cabinet path, the rule comes from the request. The first element of
        // timeSeqVersion is cast to the type the category implies, so a first element of another
        // type raises ClassCastException.
        this.unicodeContainer = new BillRetrievalUnicodeContainer();
        this.unicodeContainer.setCategory(args.getCategory());
        List<? extends IEntity> timeSeqVersion = args.getTimeSeqVersion();
        Map<String, Object> initParams = args.getInitParams();
        // An empty rule list, a null first element or missing init params returns the container
        // with only the category set.
        if (WTCCollections.isEmpty(timeSeqVersion) || timeSeqVersion.get(0) == null || WTCCollections.isEmpty(initParams)){
            return unicodeContainer;
        }
        long employeeId = args.getEmployeeBoId();
        LocalDate chainDate = args.getChainDate();

        // The file model is passed on to the collectors, but each of them returns from its engine
        // branch before reading it, because the rule argument there is non-null. The ex branch
        // does not use it at all.
        AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, chainDate);
        String category = args.getCategory();
        if ("BT".equals(category)){
            TravelRule travelRule = (TravelRule)timeSeqVersion.get(0);
            collectTpUnionCode(attFileModel, travelRule);
        } else if ("VA".equals(category)){
            VaRulePackage vaRulePackage = (VaRulePackage)timeSeqVersion.get(0);
            collectVpUnionCode(attFileModel, vaRulePackage);
        } else if ("OT".equals(category)){
            OtRulePackage otRulePackage = (OtRulePackage)timeSeqVersion.get(0);
            // Passing the package makes collectOtUnionCode take its request branch, which marks
            // every collected code as a context code.
            collectOtUnionCode(attFileModel, category, otRulePackage, null);
        } else if ("time_cut".equals(category)){
            TimeCut timeCut = (TimeCut)timeSeqVersion.get(0);
            // A non-null TimeCut with a null package takes the time cut request branch, which
            // marks every collected code as a database code.
            collectOtUnionCode(attFileModel, category, null, timeCut);
        } else if ("ex".equals(category)){
            // For ex the whole list is treated as exception configs, and addExConfigUnicode skips
            // any entries that are not ExConfig.
            List<? extends IEntity> exConfigs = timeSeqVersion;
            // Must be assigned before addExConfigUnicode so that the date range conditions keyed
            // by config id are included.
            this.conditionsMap = (Map<Long, AccessDto>)initParams.get("DATE_RANGE");
            addExConfigUnicode(exConfigs);
            // Every collected ex code is also marked as a database code, matching how
            // arrangeUnicodeByRetrievalConfig treats the ex category.
            this.unicodeContainer.addDbUnicode(unicodeContainer.getAllUnicode());
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectItemUniqueCodesOfEngine end");
        }
        return unicodeContainer;
    }

    /**
     * 分离取数项中自身取数项的集合，用于传参取数
     * @param containers 待计算的待取数项集合
     */
    public void arrangeUnicodeByRetrievalConfig(List<BillRetrievalUnicodeContainer> containers){
        // Union of the codes of all containers, so one query covers all of them.
        Set<String> allUnicodes = Sets.newHashSetWithExpectedSize(16);
        for (BillRetrievalUnicodeContainer container : containers){
            allUnicodes.addAll(container.getAllUnicode());
        }
        // When nothing was collected, no query is run and no container is changed.
        if (WTCCollections.isEmpty(allUnicodes)){
            return;
        }
        QFilter qFilter = new QFilter("uniquecode", "in", allUnicodes);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        // Reads each matching scene field config row with its code and the fetch mode of its
        // linked config.
        DynamicObject[] retrievalItems =
            serviceHelper.queryOriginalArray("id,uniquecode,config.fetchmode", qFilter.toArray());
        if (retrievalItems == null || retrievalItems.length == 0){
            return;
        }
        // 取数方式为 "2" 的取数项通过上下文传参取值
        Set<String> allContextUniqueCode = Arrays.stream(retrievalItems)
            .filter(item -> "2".equals(item.getString("config.fetchmode")))
            .map(item -> item.getString("uniquecode"))
            .collect(Collectors.toSet());
        // Example: a container with codes A and B, where only A's row has fetch mode 2, gets A as
        // a context code and B as a database code. A code with no matching row also falls into the
        // database set.
        for (BillRetrievalUnicodeContainer container : containers){
            Set<String> allUnicode = container.getAllUnicode();
            for (String unicode : allUnicode){
                if (allContextUniqueCode.contains(unicode)){
                    container.addContextUnicode(unicode);
                } else {
                    container.addDbUnicode(unicode);
                }
            }
            // 时段切分和异常类别，暂时将所有都作为需要从数据库获取的字段来计算
            if ("time_cut".equals(container.getCategory()) || "ex".equals(container.getCategory())){
                // This undoes the split above for these two categories, so in the example both A
                // and B end up as database codes with an empty context set.
                container.getContextUnicode().clear();
                container.getDbUnicode().addAll(container.getAllUnicode());
            }
        }
    }

    /**
     * 获取加班及时段切分的所有取数项信息，无论是在配置层面还是流程层面
     * @param attFileModel 考勤档案
     * @param category 类别
     */
    private void collectOtUnionCode(AttFileModel attFileModel, String category, OtRulePackage engineRuleConfig, TimeCut engineTimeCut){
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectOtUnionCode begin");
        }
        //有规则请求带的场景
        if (engineRuleConfig != null){
            // Request path: adds codes from each calc config's date range condition and limit
            // scope. After each config it copies the whole container set into the context set, so
            // codes gathered earlier land there too.
            List<OtRuleCalConfig> otRuleCalConfigList = engineRuleConfig.getOtRuleCalConfigList();
            for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList){
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(otRuleCalConfig.getDateRangeCondition()));
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(otRuleCalConfig.getLimitscope()));
                unicodeContainer.addContextUnicode(unicodeContainer.getAllUnicode());
            }
            return;
        }
        if (engineTimeCut != null){
            // Time cut request path: adds the pre, current and after date conditions of each
            // config. After each config it copies everything collected so far into the database
            // set.
            List<TimeCutConfig> timeCutConfigs = engineTimeCut.getTimeCutConfigs();
            for (TimeCutConfig timeCutConfig : timeCutConfigs){
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getPreDateConditionAccessDto()));
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getDateConditionAccessDto()));
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getAfterDateConditionAccessDto()));
                this.unicodeContainer.addDbUnicode(unicodeContainer.getAllUnicode());
            }
            return;
        }
        // File path: walks each scheduled overtime package version and skips entries or versions
        // that are null or empty. Codes go only into the full set, leaving the split to
        // arrangeUnicodeByRetrievalConfig.
        List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList = attFileModel.getAttOtPackageList();
        for (AttFileScheduleEntity<TimeSeqBo<OtAttPackage>> attFileScheduleEntity : attOtPackageList){
            if (attFileScheduleEntity == null || attFileScheduleEntity.getEntity() == null){
                continue;
            }
            List<OtAttPackage> otAttPackages = attFileScheduleEntity.getEntity().getVersions();
            if (!WTCCollections.isNotEmpty(otAttPackages)) {
                continue;
            }
            for (OtAttPackage otAttPackage : otAttPackages){
                if (otAttPackage == null){
                    continue;
                }
                // The category decides which rule of the package is read. OT reads the rule list,
                // and any other value, time_cut from the callers, reads the package's time cut.
                if ("OT".equals(category)){
                    TimeSeqAvailableBo<OtRulePackage> rule = otAttPackage.getRuleList();
                    if (rule == null){
                        continue;
                    }
                    List<OtRulePackage> otRulePackages = rule.getVersions();
                    if (WTCCollections.isEmpty(otRulePackages) || !WTCCollections.isNotEmpty(otRulePackages)){
                        continue;
                    }
                    for (OtRulePackage otRulePackage : otRulePackages){
                        List<OtRuleCalConfig> otRuleCalConfigList = otRulePackage.getOtRuleCalConfigList();
                        if (WTCCollections.isEmpty(otRuleCalConfigList)){
                            continue;
                        }
                        for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList){
                            unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(otRuleCalConfig.getDateRangeCondition()));
                            unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(otRuleCalConfig.getLimitscope()));
                        }
                    }
                } else {
                    TimeCut timeCut = otAttPackage.getTimeCut();
                    if (timeCut == null){
                        continue;
                    }
                    List<TimeCutConfig> timeCutConfigs = timeCut.getTimeCutConfigs();
                    if (WTCCollections.isEmpty(timeCutConfigs)){
                        continue;
                    }
                    for (TimeCutConfig timeCutConfig : timeCutConfigs){
                        unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getPreDateConditionAccessDto()));
                        unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getDateConditionAccessDto()));
                        unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(timeCutConfig.getAfterDateConditionAccessDto()));
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectOtUnionCode end");
        }
    }

    /**
     * Collects business trip codes from the limit scope and condition of each travel entry. They
     * come from the request rule when given, otherwise from every travel rule version scheduled on
     * the file model's trip packages.
     */
    private void collectTpUnionCode(AttFileModel fileModel, TravelRule engineTravelRule) {
        if (engineTravelRule != null){
            if (LOG.isDebugEnabled()){
                LOG.debug("BillRetrievalUnicodeCollector.collectTpUnionCode begin");
            }
            List<TravelEntry> travelEntries = engineTravelRule.getTravelEntries();
            for (TravelEntry travelEntry :travelEntries){
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getLimitScope()));
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getCondition()));
                // After each entry, copies all collected codes into the context set, as in the
                // overtime request path.
                unicodeContainer.addContextUnicode(unicodeContainer.getAllUnicode());
            }
            return;
        }

        // Uses the same null and empty skipping as the other walkers, and codes stay in the full
        // set only.
        List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attOtPackageList = fileModel.getAttTbPackageList();
        for (AttFileScheduleEntity<TimeSeqBo<TbAttPackage>> attFileScheduleEntity : attOtPackageList){
            if (attFileScheduleEntity == null || attFileScheduleEntity.getEntity() == null){
                continue;
            }
            List<TbAttPackage> tbAttPackages = attFileScheduleEntity.getEntity().getVersions();
            if (WTCCollections.isEmpty(tbAttPackages)){
                continue;
            }
            for (TbAttPackage tbAttPackage : tbAttPackages){
                if (tbAttPackage == null){
                    continue;
                }
                List<TimeSeqBo<TravelRule>> travelRuleBoList = tbAttPackage.getTravelRuleBoList();
                if (WTCCollections.isEmpty(travelRuleBoList)){
                    continue;
                }
                for (TimeSeqBo<TravelRule> tpRuleLSeq : travelRuleBoList){
                    if (null == tpRuleLSeq){
                        continue;
                    }
                    List<TravelRule> travelRules = tpRuleLSeq.getVersions();
                    if (WTCCollections.isEmpty(travelRules)){
                        continue;
                    }
                    for (TravelRule travelRule : travelRules){
                        List<TravelEntry> travelEntries = travelRule.getTravelEntries();
                        for (TravelEntry travelEntry :travelEntries){
                            unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getLimitScope()));
                            unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getCondition()));
                        }
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectTpUnionCode end");
        }
    }

    /**
     * Reads the limit and date conditions of each calculate rule. They come from the request
     * package when given, otherwise from every vacation rule version on the file model's packages.
     */
    private void collectVpUnionCode(AttFileModel fileModel, VaRulePackage engineRuleConfig) {
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectVpUnionCode begin");
        }

        if (engineRuleConfig != null){
            List<VaCalculateRule> travelEntries = engineRuleConfig.getVaCalculateRules();
            for (VaCalculateRule travelEntry :travelEntries){
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getLimitConditionDto()));
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getDateConditionAccessDto()));
                // After each rule, copies all collected codes into the context set, as the other
                // request paths do for their own categories.
                unicodeContainer.addContextUnicode(unicodeContainer.getAllUnicode());
            }
            return;
        }

        List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attOtPackageList = fileModel.getAttVaPackageList();
        for (AttFileScheduleEntity<TimeSeqBo<VaAttPackage>> attFileScheduleEntity : attOtPackageList){
            if (attFileScheduleEntity == null || attFileScheduleEntity.getEntity() == null){
                continue;
            }
            List<VaAttPackage> tbAttPackages = attFileScheduleEntity.getEntity().getVersions();
            if (WTCCollections.isEmpty(tbAttPackages)){
                continue;
            }
            for (VaAttPackage tbAttPackage : tbAttPackages){
                if (tbAttPackage == null){
                    continue;
                }
                // A package without a vacation rule time sequence contributes nothing.
                TimeSeqBo<VaRulePackage> vaRule = tbAttPackage.getVaRule();
                if (vaRule == null){
                    continue;
                }
                List<VaRulePackage> vaRuleVersions = vaRule.getVersions();
                if (WTCCollections.isEmpty(vaRuleVersions)){
                    continue;
                }
                for (VaRulePackage travelRule : vaRuleVersions) {
                    List<VaCalculateRule> travelEntries = travelRule.getVaCalculateRules();
                    for (VaCalculateRule travelEntry :travelEntries){
                        unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getLimitConditionDto()));
                        unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(travelEntry.getDateConditionAccessDto()));
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("BillRetrievalUnicodeCollector.collectVpUnionCode end");
        }
    }

    /**
     * 收集异常所有的取数项信息
     * @param attFileModel 考勤档案
     */
    private void collectExUnionCode(AttFileModel attFileModel){
        // Walks every scheduled exception package version and skips null entries and empty version
        // lists. Codes go only into the full set.
        List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExPackageList =
            attFileModel.getAttExPackageList();
        for (AttFileScheduleEntity<TimeSeqBo<ExAttPackage>> attFileScheduleEntity : attExPackageList){
            if (attFileScheduleEntity == null || attFileScheduleEntity.getEntity() == null){
                continue;
            }
            List<ExAttPackage> exAttPackageList = attFileScheduleEntity.getEntity().getVersions();
            if (WTCCollections.isEmpty(exAttPackageList)){
                continue;
            }
            for (ExAttPackage exAttPackage : exAttPackageList){
                //使用规则引擎的异常包不在此收集
                if (exAttPackage.isRuleEngine()){
                    continue;
                }
                // Rule engine packages were skipped just above. For the rest, every exception rule
                // version is handed to addExItemUniqueCodes.
                TimeSeqAvailableBo<ExRulePackage> rule = exAttPackage.getExRule();
                if (rule == null){
                    continue;
                }
                List<ExRulePackage> exRulePackageList = rule.getVersions();
                if (WTCCollections.isEmpty(exRulePackageList)){
                    continue;
                }
                addExItemUniqueCodes(exRulePackageList);
            }
        }
    }

    /**
     * 存储异常规则所有取数项，供计算服务传参使用
     * @param exRulePackageList 异常规则包列表
     */
    private void addExItemUniqueCodes(List<ExRulePackage> exRulePackageList){
        // Each rule's config list holds time sequences, and every version of every config is
        // passed on, so codes from all config versions are gathered.
        for (ExRulePackage exRulePackage : exRulePackageList){
            List<TimeSeqAvailableBo<ExConfig>> configList = exRulePackage.getConfigList();
            if (WTCCollections.isEmpty(configList)){
                continue;
            }
            for (TimeSeqAvailableBo<ExConfig> exConfigTimeSeqAvailableBo : configList){
                List<ExConfig> exConfigList = exConfigTimeSeqAvailableBo.getVersions();
                addExConfigUnicode(exConfigList);
            }
        }
    }

    /**
     * 根据异常配置信息获取unicode，自然日范围及异常规则中条件层面取数
     * @param exConfigList 异常配置信息
     */
    private void addExConfigUnicode(List<? extends IEntity> exConfigList){
        // Shared by the cabinet path and the request ex path; an empty list adds nothing.
        if (WTCCollections.isEmpty(exConfigList)){
            return;
        }
        // Only ExConfig entries contribute, which lets the request path pass its untyped rule list
        // straight in.
        for (IEntity entity : exConfigList){
            if (entity instanceof ExConfig){
                ExConfig exConfig = (ExConfig) entity;
                // When date range conditions are present, the one stored under this config's id
                // adds its codes. A config with no entry yields null here, which the AccessDto
                // overload returns as an empty set.
                if (WTCCollections.isNotEmpty(this.conditionsMap)){
                    AccessDto dataRangeAccessDto = conditionsMap.get(exConfig.getId());
                    unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(dataRangeAccessDto));
                }
                // The config's own conditions are read whether or not a date range entry exists.
                unicodeContainer.addAllUnicode(getConfigRetrievalItemCode(exConfig.getConditions()));
            }
        }

    }

    /**
     * 将每一个具体规则中的取数项条件进行收集，以效方便处理
     * @param ruleCondition 主要是分组类型等数据
     */
    private Set<String> getConfigRetrievalItemCode(String ruleCondition){
        // String conditions are parsed from JSON first. A blank or unparsable condition becomes a
        // new AccessDto instead of failing the collection.
        AccessDto dateConditionAccessDto = getRuleConditionInfo(ruleCondition);
        return getConfigRetrievalItemCode(dateConditionAccessDto);
    }

    /**
     * 将每一个具体规则中的取数项条件进行收集，以效方便处理
     * @param accessDto 各规则包下面的条件
     */
    private Set<String> getConfigRetrievalItemCode(AccessDto accessDto){
        // Returns a new set on every call, so callers merge it into the container without sharing
        // it.
        Set<String> itemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
        // A null dto or an empty condition list yields an empty set.
        if (accessDto == null || !WTCCollections.isNotEmpty(accessDto.getConditionList())){
            return itemUniqueCodes;
        }
        for (ConditionDto conditionDto : accessDto.getConditionList()){
            String retrievalWay = conditionDto.getRetrievalWay();
            // Only conditions whose retrieval way equals the CONFIG value of RetrievalTypeEnum are
            // kept. Example: conditions with ways CONFIG, another value and blank give one code,
            // the first one's.
            if (HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)){
                itemUniqueCodes.add(conditionDto.getUniqueCode());
            }
        }
        return itemUniqueCodes;
    }

    private AccessDto getRuleConditionInfo(String condition) {
        try {
            // Blank input and any parse exception both return a new AccessDto, with the exception
            // logged at warn level, so one bad rule condition does not stop the collection.
            if (HRStringUtils.isEmpty(condition)) {
                return new AccessDto();
            }
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            LOG.warn("BillRetrievalUnicodeCollector.getRuleConditionInfo exception", exception);
            return new AccessDto();
        }
    }

    /**
     * Creates a new collector on every call, so each caller gets its own container and condition
     * map fields.
     */
    public static BillRetrievalUnicodeCollector getInstance(){
        return new BillRetrievalUnicodeCollector();
    }

}
