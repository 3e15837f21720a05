/*
 * Argument holder for one bill retrieval run. It carries the current employee and chain date, init
 * params, the categories in play, Unicode containers per category, and the maps built from them.
 * buildArgs takes the AttBillTimeBucketData stored under "BILL_TIME_BUCKET" in initParams and
 * files its time buckets by bill type, employee and date, keeping only types listed in
 * categoryList. Dimension lists added through addDbDimension and putContextDimensionMap are
 * regrouped by employee and day only when the arrange methods run. Categories must therefore be
 * set before buildArgs, and dimensions added before arranging.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;

public class BillRetrievalArgs {

    private long employeeBoId;

    private LocalDate chainDate;

    /**
     * Replaced wholesale by setInitParams. buildArgs reads only the "BILL_TIME_BUCKET" entry.
     */
    private Map<String, Object> initParams = new NullableConcurrentHashMap<>(4);

    private List<? extends IEntity> timeSeqVersion = new ArrayList<>(16);

    /**
     * True by default, which makes buildArgs file buckets for every employee and date. When false,
     * it files only the current employee on chainDate.
     */
    private boolean directSetRule = true;

    private String category;

    /**
     * Filter for which bucket bill types are kept. setCategory appends to it.
     */
    private List<String> categoryList = new ArrayList<>(4);

    /**
     * Replaced by setUnicodeContainers with a map keyed by each container's category.
     */
    private Map<String, BillRetrievalUnicodeContainer> unicodeContainerMap = new NullableConcurrentHashMap<>(4);

    /**
     * Category to employee to date to buckets. Only buildArgs writes it, through
     * addAttBillTimeBucketMap.
     */
    private final Map<String, Map<Long, Map<LocalDate, List<AttBillTimeBucket>>>> attBillTimeBucketMap = new NullableConcurrentHashMap<>(4);

    /**
     * Category to raw context dimensions. This is the input that arrangeContextDimensionResult
     * groups.
     */
    private final Map<String, List<RetrievalRuleMatchDimension>> contextDimensionMap = new NullableConcurrentHashMap<>(4);

    /**
     * Raw database dimensions, in the order added. This is the input that arrangeDbDimensionResult
     * groups.
     */
    private final List<RetrievalRuleMatchDimension> dbDimensions = new ArrayList<>(16);

    private final Set<String> dbUnicode = ConcurrentHashMap.newKeySet(16);

    private final Map<String, Set<String>> contextUnicode = new NullableConcurrentHashMap<>(4);

    /**
     * Output of arrangeContextDimensionResult: category to employee to day to dimensions.
     */
    private final Map<String, Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>>> contextDimensionResult = new NullableConcurrentHashMap<>(4);

    /**
     * Output of arrangeDbDimensionResult: employee to day to dimensions.
     */
    private final Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> dbDimensionResult = new NullableConcurrentHashMap<>(16);

    public Map<String, BillRetrievalUnicodeContainer> getUnicodeContainerMap() {
        return unicodeContainerMap;
    }

    public void setUnicodeContainers(List<BillRetrievalUnicodeContainer> unicodeContainers) {
        // Keyed by category. When two containers share a category, the merge function keeps the
        // first one. The field then holds the map that Collectors.toMap builds instead of the
        // concurrent map it started with.
        this.unicodeContainerMap = unicodeContainers.stream().collect(Collectors.toMap(BillRetrievalUnicodeContainer::getCategory, Function.identity(), (o1, o2) -> o1));
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * When the category has no entries, a new empty map is returned but not stored, so anything a
     * caller puts into it is lost.
     */
    public Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> getAttBillTimeBucketByCategory(String category) {
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> longMapMap = attBillTimeBucketMap.get(category);
        if (WTCCollections.isEmpty(longMapMap)){
            longMapMap = Maps.newHashMap();
        }
        return longMapMap;
    }

    /**
     * Looks up three levels: the category, then this object's employeeBoId, then chainDate. A
     * missing or empty level at any point gives a new empty list.
     */
    public List<AttBillTimeBucket> getAttBillTimeBucketByCategoryOfDate(String category){
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> longMapMap = attBillTimeBucketMap.get(category);
        if (WTCCollections.isEmpty(longMapMap)){
            return new ArrayList<>(0);
        }
        Map<LocalDate, List<AttBillTimeBucket>> localDateListMap = longMapMap.get(employeeBoId);
        if (WTCCollections.isEmpty(localDateListMap)){
            return new ArrayList<>(0);
        }
        List<AttBillTimeBucket> attBillTimeBuckets = localDateListMap.get(chainDate);
        if (WTCCollections.isEmpty(attBillTimeBuckets)){
            attBillTimeBuckets = new ArrayList<>(0);
        }
        return attBillTimeBuckets;
    }

    public Map<String, List<RetrievalRuleMatchDimension>> getContextDimensionMap() {
        return contextDimensionMap;
    }

    public void putContextDimensionMap(List<RetrievalRuleMatchDimension> contextDimensions, String category) {
        // Replaces any list already stored for the same category.
        contextDimensionMap.put(category,contextDimensions);
    }

    public List<RetrievalRuleMatchDimension> getDbDimensions() {
        return dbDimensions;
    }

    public void addDbDimension(List<RetrievalRuleMatchDimension> dims) {
        // Duplicates are kept, so adding the same list twice doubles its entries.
        if (WTCCollections.isNotEmpty(dims)) {
            this.dbDimensions.addAll(dims);
        }
    }

    public Set<String> getDbUnicode() {
        return dbUnicode;
    }

    public void addDbUnicode(Set<String> dbUnicode) {
        // Stored as a set, so repeated codes collapse.
        this.dbUnicode.addAll(dbUnicode);
    }

    public Set<String> getContextUnicode(String category) {
        // Returns whatever was put for the category, which is null when nothing was put.
        return contextUnicode.get(category);
    }

    public void putContextUnicode(Set<String> contextUnicode, String category) {
        this.contextUnicode.put(category, contextUnicode);
    }

    public Map<String, Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>>> getContextDimensionResult() {
        return contextDimensionResult;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public List<? extends IEntity> getTimeSeqVersion() {
        return this.timeSeqVersion;
    }

    public void setTimeSeqVersion(List<? extends IEntity> timeSeqVersion) {
        this.timeSeqVersion = timeSeqVersion;
    }

    /**
     * 整理上下文维度检索结果
     */
    public void arrangeContextDimensionResult(){
        Map<String, List<RetrievalRuleMatchDimension>> contextDimensionMap = this.contextDimensionMap;
        if (WTCCollections.isEmpty(contextDimensionMap)){
            return;
        }
        for (Map.Entry<String, List<RetrievalRuleMatchDimension>> contextDimensionEntry : contextDimensionMap.entrySet()) {
            String category = contextDimensionEntry.getKey();
            List<RetrievalRuleMatchDimension> contextDimensionList = contextDimensionEntry.getValue();
            // Dimensions with employee id 0 or no own date are skipped because they cannot be
            // keyed.
            for (RetrievalRuleMatchDimension contextDimension : contextDimensionList) {
                long employeeId = contextDimension.getEmployeeBoId();
                Date ownDate = contextDimension.getOwnDate();
                if (employeeId == 0 || ownDate==null){
                    continue;
                }
                // Inner maps and lists are created on demand and nothing is cleared first. For
                // example, a dimension for employee 7 on day D lands in
                // contextDimensionResult[category][7][D], and a second call of this method appends
                // it again.
                Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> longMapMap = contextDimensionResult.computeIfAbsent(category,
                        item -> Maps.newHashMapWithExpectedSize(16));
                Map<LocalDate, List<RetrievalRuleMatchDimension>> localDateListMap = longMapMap.computeIfAbsent(employeeId,
                        item -> Maps.newHashMapWithExpectedSize(16));
                // The java.util.Date is converted to a LocalDate, so dimensions are grouped by
                // calendar day.
                List<RetrievalRuleMatchDimension> matchDimensions = localDateListMap.computeIfAbsent(WTCDateUtils.toLocalDate(ownDate),
                        item -> new ArrayList<>(16));
                matchDimensions.add(contextDimension);
            }
        }
    }

    public Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> getDbDimensionResult() {
        return dbDimensionResult;
    }

    /**
     * 整理DB维度检索结果
     */
    public void arrangeDbDimensionResult(){
        // Same grouping as the context version, without the category level. Each call appends
        // again, because dbDimensionResult is never cleared.
        for (RetrievalRuleMatchDimension dbDimension : dbDimensions) {
            long employeeId = dbDimension.getEmployeeBoId();
            Date ownDate = dbDimension.getOwnDate();
            if (employeeId == 0 || ownDate==null){
                continue;
            }
            Map<LocalDate, List<RetrievalRuleMatchDimension>> localDateListMap = dbDimensionResult.computeIfAbsent(employeeId,
                    item -> Maps.newHashMapWithExpectedSize(16));
            List<RetrievalRuleMatchDimension> matchDimensions = localDateListMap.computeIfAbsent(WTCDateUtils.toLocalDate(ownDate),
                    item -> new ArrayList<>(16));
            matchDimensions.add(dbDimension);
        }
    }

    public boolean isDirectSetRule() {
        return directSetRule;
    }

    public void setDirectSetRule(boolean directSetRule) {
        this.directSetRule = directSetRule;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
        // If the list is empty, a new list replaces it, so a list handed in earlier through
        // setCategoryList is no longer the one being filled.
        if (WTCCollections.isEmpty(categoryList)){
            this.categoryList = new ArrayList<>(4);
        }
        // Every call appends, so setting the same category twice lists it twice. The current
        // category and the filter list are updated together.
        this.categoryList.add(category);
    }

    public void buildArgs(){
        // Each early return leaves attBillTimeBucketMap exactly as it was.
        if (WTCCollections.isEmpty(initParams)){
            return;
        }
        // Cast without a check, so a value of another type under this key throws
        // ClassCastException.
        AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) initParams.get("BILL_TIME_BUCKET");
        if (attBillTimeBucketData==null){
            return;
        }
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> employeeId2DailyBtb = attBillTimeBucketData.getEmployeeId2DailyBtb();
        if (WTCCollections.isEmpty(employeeId2DailyBtb)){
            return;
        }
        // In non-direct mode, the categories "time_cut" and "ex" receive no buckets at all. Other
        // categories get only the buckets for this employee on chainDate.
        if (!this.isDirectSetRule()){
            if ("time_cut".equals(category)||"ex".equals(category)){
                return;
            }
            Map<LocalDate, List<AttBillTimeBucket>> attBillTimeBucketMap = employeeId2DailyBtb.get(this.getEmployeeBoId());
            if (WTCCollections.isNotEmpty(attBillTimeBucketMap)){
                List<AttBillTimeBucket> attBillTimeBuckets = attBillTimeBucketMap.get(this.chainDate);
                if (WTCCollections.isNotEmpty(attBillTimeBuckets)){
                    addAttBillTimeBucketMap(attBillTimeBuckets,this.getEmployeeBoId(),this.chainDate);
                }
            }
        }else {
            // In direct mode, every employee and every date in the bucket data is filed.
            for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> employeeIdDateEntry : employeeId2DailyBtb.entrySet()) {
                Long employeeId = employeeIdDateEntry.getKey();
                Map<LocalDate, List<AttBillTimeBucket>> dateBucketMap = employeeIdDateEntry.getValue();
                if (WTCCollections.isEmpty(dateBucketMap)){
                    continue;
                }
                for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucketEntry : dateBucketMap.entrySet()) {
                    LocalDate rosterDate = dateBucketEntry.getKey();
                    List<AttBillTimeBucket> allBucketList = dateBucketEntry.getValue();
                    addAttBillTimeBucketMap(allBucketList,employeeId,rosterDate);
                }
            }
        }
    }

    /**
     * Calling buildArgs twice files the same buckets twice, because the lists are appended and
     * never reset.
     */
    private void addAttBillTimeBucketMap(List<AttBillTimeBucket> allBucketList, long employeeId, LocalDate rosterDate) {
        for (AttBillTimeBucket attBillTimeBucket : allBucketList) {
            String billTypeBig = attBillTimeBucket.getBillTypeBig();
            // Keeps a bucket only if its big bill type is in categoryList. For example, with
            // categoryList ["ex"] in direct mode, buckets typed "ex" and "time_cut" on one day
            // give only attBillTimeBucketMap["ex"][employee][day] = [the "ex" bucket].
            if (categoryList.contains(billTypeBig)){
                Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> longMapMap = attBillTimeBucketMap.computeIfAbsent(billTypeBig,
                        item -> Maps.newHashMapWithExpectedSize(16));
                Map<LocalDate, List<AttBillTimeBucket>> localDateListMap = longMapMap.computeIfAbsent(employeeId,
                        item -> Maps.newHashMapWithExpectedSize(16));
                List<AttBillTimeBucket> attBillTimeBuckets = localDateListMap.computeIfAbsent(rosterDate,
                        item -> new ArrayList<>(16));
                attBillTimeBuckets.add(attBillTimeBucket);
            }
        }
    }

}
