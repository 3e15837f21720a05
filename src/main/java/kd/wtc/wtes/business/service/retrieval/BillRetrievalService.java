/*
 * Drives bill-rule data retrieval for attendance calculation: calculation-item unique codes are
 * first gathered into per-category containers, either from the rule engine for one category or per
 * bill category from the attendance file cabinet. Those containers are then split into
 * context-bound codes, which get one dimension per matching bill entry row in the args' time
 * buckets, and database codes, which share the preset TIE dimensions from the init params. Each
 * group is fed to a retrieval service and the results are arranged back into the args, which carry
 * all state between steps. Dimension building must follow code collection, since it reads the
 * containers that collection stored on the args.
 */
package kd.wtc.wtes.business.service.retrieval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchType;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalArgs;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalUnicodeContainer;
import kd.wtc.wtes.business.model.retrieval.TieRetrievalDimensions;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 单据规则取数总服务
 */
public class BillRetrievalService {

    private static final Log LOG = LogFactory.getLog(BillRetrievalService.class);

    /**
     * <h3>开始单据取数。</h3>
     */
    public void beginRetrieval(BillRetrievalArgs args) {
        // Every failure leaves as WtesBizException: a KDBizException keeps its message, while
        // anything else is logged and replaced by a localized generic message.
        try {
            Map<String, Object> initParams = args.getInitParams();
            // Without init params there is no file cabinet or TIE dimension source, so retrieval
            // ends silently.
            if (WTCCollections.isEmpty(initParams)) {
                return;
            }

            //非直接设置规则时（规则引擎场景）从引擎收集计算项唯一码，否则按单据类别收集
            if (!args.isDirectSetRule()) {
                // Engine path: one container is collected and its category replaces the whole
                // category list, so dimension building later walks only that category.
                BillRetrievalUnicodeContainer container = BillRetrievalUnicodeCollector.getInstance()
                        .collectItemUniqueCodesOfEngine(args);
                args.setUnicodeContainers(Lists.newArrayList(container));
                args.setCategoryList(Lists.newArrayList(container.getCategory()));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("BillRetrievalService.beginRetrieval for ruleEnginne category:{},unicode.size:{}",
                            container.getCategory(), container.getAllUnicode().size());
                }
            } else {
                // Direct-rule path: containers are collected for the categories already on the
                // args; the returned list is not needed because the method also stores it on the
                // args.
                collectRetrievalItemUnicode(args);
            }
            // Must run after the containers are set, since it looks them up by category from the
            // args.
            buildRetrievalDimension(args);

            //处理跟上下文单据相关的取数项
            Map<String, List<RetrievalRuleMatchDimension>> contextDimensionMap = args.getContextDimensionMap();
            if (WTCCollections.isNotEmpty(contextDimensionMap)) {
                // Each category gets its own retrieval service instance, so codes and dimensions
                // of different categories are never mixed in one run.
                for (Map.Entry<String, List<RetrievalRuleMatchDimension>> entry : contextDimensionMap.entrySet()) {
                    String category = entry.getKey();
                    Set<String> contextUnicode = args.getContextUnicode(category);
                    List<RetrievalRuleMatchDimension> dimensions = entry.getValue();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("BillRetrievalService.beginRetrieval contextDimensions.size:{},"
                                + "contextUnicode.size{}", dimensions.size(), contextUnicode.size());
                    }
                    // The service runs only when a category has both matched entry rows and codes;
                    // otherwise that category is skipped.
                    if (WTCCollections.isNotEmpty(dimensions) && WTCCollections.isNotEmpty(contextUnicode)) {
                        RetrievalService<RetrievalRuleMatchDimension> retrievalService =
                                (RetrievalService) new RetrievalRuleMatchService();
                        retrievalService.addRetrievalUnicode(contextUnicode);
                        retrievalService.addRetrievalDimension(dimensions);
                        retrievalService.retrievalData();
                    }
                }
                // Called once after all categories, even when every category was skipped.
                args.arrangeContextDimensionResult();
            }

            //处理跟数据库有关的取数
            List<RetrievalRuleMatchDimension> dbDimensions = args.getDbDimensions();
            Set<String> dbUnicode = args.getDbUnicode();
            if (LOG.isDebugEnabled()) {
                LOG.debug("BillRetrievalService.beginRetrieval dbDimensions.size:{},dbUnicode.size{}",
                        dbDimensions.size(), dbUnicode.size());
            }
            // All database categories share one run: their codes were merged through addDbUnicode
            // and they use the same TIE dimension list.
            if (WTCCollections.isNotEmpty(dbDimensions) && WTCCollections.isNotEmpty(dbUnicode)) {
                RetrievalService<RetrievalRuleMatchDimension> retrievalService =
                        (RetrievalService) new RetrievalRuleMatchService();
                retrievalService.addRetrievalUnicode(dbUnicode);
                retrievalService.addRetrievalDimension(dbDimensions);
                retrievalService.retrievalData();
                // Database results are arranged only when the database retrieval actually ran.
                args.arrangeDbDimensionResult();
            }
        } catch (KDBizException bizException) {
            // Only the message is passed on; the original exception is not handed to the new one.
            throw new WtesBizException(bizException.getMessage());
        } catch (Exception exception) {
            LOG.warn("TieRetrievalService.beginRetrieval exception", exception);
            String msg = ResManager.loadKDString("单据规则取数异常。", "BillTieRetrievalUtil_0",
                    "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(msg);
        }
    }

    /**
     * <h3>从标准计算项中，收集需要取数的单据的计算项唯一码。</h3>
     *
     * @return 收集到的唯一码容器列表
     */
    private List<BillRetrievalUnicodeContainer> collectRetrievalItemUnicode(BillRetrievalArgs args) {
        // The elapsed time is reported through the debug log at the end.
        StopWatch stopWatch = StopWatch.createStarted();
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillRetrievalService.collectRetrievalItemUnicode begin");
        }
        Map<String, Object> initParams = args.getInitParams();
        List<String> categoryList = args.getCategoryList();
        // Returns early without touching the args, so any container list already on them stays in
        // place.
        if (WTCCollections.isEmpty(initParams) || WTCCollections.isEmpty(categoryList)) {
            return WTCCollections.modifiableEmptyList();
        }
        // The ATT_FILE entry must hold an AttFileCabinet; any other type fails the cast and
        // surfaces as the generic retrieval error in beginRetrieval.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        List<BillRetrievalUnicodeContainer> containers = new ArrayList<>(4);
        BillRetrievalUnicodeCollector collector = BillRetrievalUnicodeCollector.getInstance();
        for (String category : args.getCategoryList()) {
            BillRetrievalUnicodeContainer container =
                    collector.collectAllItemUniqueCodes(attFileCabinet, category, args);
            // Categories whose container is null or has no codes are dropped, so later steps only
            // see categories with something to retrieve.
            if (container != null && WTCCollections.isNotEmpty(container.getAllUnicode())) {
                containers.add(container);
            }
        }
        // The collector arranges the kept containers by retrieval config before they are stored on
        // the args.
        collector.arrangeUnicodeByRetrievalConfig(containers);
        args.setUnicodeContainers(containers);
        stopWatch.stop();
        LOG.debug("BillRetrievalService.collectRetrievalItemUnicode end,cost:{}", stopWatch.getTime());
        return containers;
    }

    /**
     * <h3>根据取数项唯一码，构建取数的维度对象列表。</h3>
     * 1.分别设置当前上下文数据对象上取数的维度。
     * 2.根据TIE配置对象设置数据库取数的维度TIE配置。
     */
    private void buildRetrievalDimension(BillRetrievalArgs args) {
        Map<String, Object> initParams = args.getInitParams();
        if (WTCCollections.isEmpty(initParams)) {
            return;
        }
        Map<String, BillRetrievalUnicodeContainer> containerMap = args.getUnicodeContainerMap();
        //遍历所有的单据类型，构建每个单据的取数维度
        List<String> categoryList = args.getCategoryList();
        // Sized to the container map as an upper bound; only categories without context codes are
        // added.
        List<BillRetrievalUnicodeContainer> dBRetrievalContainer = new ArrayList<>(containerMap.size());
        // Categories missing from the container map, such as those dropped for having no codes,
        // are skipped.
        for (String category : categoryList) {
            BillRetrievalUnicodeContainer container = containerMap.get(category);
            if (container == null) {
                continue;
            }
            // 1.区分该容器的对象是否为当前上下文的数据，并决定使用数据库取数还是上下文取数
            Set<String> contextUnicodes = container.getContextUnicode();
            // A container with any context code sends all of its codes, not only the context ones,
            // to context retrieval, and that category gets no database retrieval.
            if (WTCCollections.isNotEmpty(contextUnicodes)) {
                //根据上下文去拼接取数维度
                buildContextRetrievalDimension(args, category);
                args.putContextUnicode(container.getAllUnicode(), category);
            } else {
                //不属于上下文的就是从数据库取数
                Set<String> allUnicodes = container.getAllUnicode();
                if (WTCCollections.isNotEmpty(allUnicodes)) {
                    dBRetrievalContainer.add(container);
                    args.addDbUnicode(allUnicodes);
                }
            }
        }
        // 2.根据预设先配置数据库取数的维度
        if (WTCCollections.isNotEmpty(dBRetrievalContainer)) {
            // The TIE dimensions are added once no matter how many categories fall back to the
            // database; if the key is missing or holds another type, the failure ends in the
            // generic retrieval error.
            TieRetrievalDimensions dims = (TieRetrievalDimensions) initParams.get("TIE_RETRIEVAL_DIMENSTION");
            List<RetrievalRuleMatchDimension> retrievalDimensions = dims.getRetrievalDimensions();
            args.addDbDimension(retrievalDimensions);
        }
    }

    /**
     * <h3>构建跟上下文单据相关的取数维度</h3>
     */
    private void buildContextRetrievalDimension(BillRetrievalArgs args, String category) {
        Map<String, Object> initParams = args.getInitParams();
        if (WTCCollections.isEmpty(initParams)) {
            return;
        }
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> employeeId2DailyBtb =
                args.getAttBillTimeBucketByCategory(category);


        // For OT this is the empty key; buildContextDimension replaces it with a key read from
        // each OT bill.
        String entryKey = getBillDyEntryKey(category);
        List<RetrievalRuleMatchDimension> contextMatchDimensions = new ArrayList<>(16);
        // Engine path: only the employee and chain date on the args are used, e.g. employee 1001
        // on the chain date yields dimensions from just that day's buckets for that employee.
        if (!args.isDirectSetRule()) {
            long employeeId = args.getEmployeeBoId();
            LocalDate chainDate = args.getChainDate();
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, chainDate);
            Map<LocalDate, List<AttBillTimeBucket>> localDateListMap = employeeId2DailyBtb.get(employeeId);
            // A missing file version or no buckets for the employee yields no dimensions, but an
            // empty list is still stored for the category.
            if(WTCCollections.isNotEmpty(localDateListMap) && attFileModel != null) {
                List<AttBillTimeBucket> attBillTimeBuckets = localDateListMap.get(chainDate);
                if (WTCCollections.isNotEmpty(attBillTimeBuckets)) {
                    buildContextDimension(contextMatchDimensions, entryKey, chainDate, attBillTimeBuckets,
                            attFileModel);
                }
            }
        } else {
            // Direct path: every employee and roster date in the buckets is covered, each resolved
            // to the file version valid on that date.
            for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> bucketEntry : employeeId2DailyBtb.entrySet()) {
                Long employeeId = bucketEntry.getKey();
                Map<LocalDate, List<AttBillTimeBucket>> dateBuckets = bucketEntry.getValue();
                for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucket : dateBuckets.entrySet()) {
                    LocalDate rosterDate = dateBucket.getKey();
                    AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, rosterDate);
                    List<AttBillTimeBucket> attBillTimeBuckets = dateBucket.getValue();
                    if(WTCCollections.isNotEmpty(attBillTimeBuckets) && attFileModel != null) {
                        buildContextDimension(contextMatchDimensions, entryKey, rosterDate, attBillTimeBuckets, attFileModel);
                    }
                }
            }
        }
        // Stored even when empty; beginRetrieval then skips that category because its dimension
        // list is empty.
        args.putContextDimensionMap(contextMatchDimensions, category);
    }

    /**
     * <h3>构造上下文取数维度。</h3>
     * 以单据分录行ID作为维度键。
     */
    private void buildContextDimension(List<RetrievalRuleMatchDimension> contextMatchDimensions,
                                       String entryKey, LocalDate rosterDate,
                                       List<AttBillTimeBucket> attBillTimeBuckets,
                                       AttFileModel attFileModel) {
        // One dimension is added per entry row whose id equals the bucket's id, so a bucket
        // matching no row adds nothing and two buckets with the same id add the row twice.
        for (AttBillTimeBucket timeBucket : attBillTimeBuckets) {
            DynamicObject billDyn = timeBucket.getBillDyn();
            if (billDyn == null) {
                continue;
            }
            // OT bills keep their rows under an entry chosen by otapplytype, so the key is
            // recomputed from each OT bill.
            if ("OT".equals(timeBucket.getBillTypeBig())) {
                entryKey = getOtBillDyEntryKey(billDyn);
            }
            DynamicObjectCollection entryColl = billDyn.getDynamicObjectCollection(entryKey);
            // A bill without the entry collection is skipped rather than failing the whole build.
            if (entryColl == null) {
                continue;
            }
            // The position is kept because the dimension addresses the row by its index within the
            // entry, with the row id as the dimension key.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                long entryId = entryDy.getLong("id");
                if (timeBucket.getId() != entryId) {
                    continue;
                }
                RetrievalRuleMatchDimension matchDimension = new RetrievalRuleMatchDimension();
                // Version id and business id both come from the time-sequence info of the file
                // valid on the roster date.
                matchDimension.setAttFileId(attFileModel.getTimeSeqInfo().getVid());
                matchDimension.setAttFileBoId(attFileModel.getTimeSeqInfo().getBid());
                matchDimension.setEmployeeBoId(attFileModel.getEmployeeId());
                matchDimension.setDepempBoId(attFileModel.getAssignment());
                // The owning date is the roster date the bucket was filed under, not a date read
                // from the bill.
                matchDimension.setOwnDate(WTCDateUtils.toDate(rosterDate));
                matchDimension.setContext(billDyn);
                matchDimension.setType(RetrievalRuleMatchType.entry);
                matchDimension.setEntryKey(entryKey);
                matchDimension.setIndex(index);
                matchDimension.setDimensionKey(String.valueOf(entryId));
                contextMatchDimensions.add(matchDimension);
            }
        }
    }

    /**
     * "1" selects sdentry; any other value, including null, selects scentry.
     */
    private String getOtBillDyEntryKey(DynamicObject otpBillDyn) {
        String otApplyType = otpBillDyn.getString("otapplytype");
        if ("1".equals(otApplyType)) {
            return "sdentry";
        }
        return "scentry";
    }

    /**
     * BT and VA share entryentity; OT and any other category get an empty key.
     */
    private String getBillDyEntryKey(String category) {
        if ("OT".equals(category)) {
            return "";
        } else if ("BT".equals(category)) {
            return "entryentity";
        } else if ("VA".equals(category)) {
            return "entryentity";
        } else {
            return "";
        }
    }

    /**
     * Returns a new instance on each call; the class has no instance fields, so instances are
     * interchangeable.
     */
    public static BillRetrievalService getInstance() {
        return new BillRetrievalService();
    }
}
