/*
 * Describes one attendance item definition as a time-sequence version: its DataType, unit,
 * precision settings, carry-over item bids, combo members and accumulation settings. Instances are
 * made through a builder: withTimeSeq starts from a TimeSeqInfo, withNonTimeSeq from an id and
 * number, and withCopy from an existing spec, and each returns a BuilderImpl whose building()
 * calls the protected constructor. The builder is self-typed so setters can be chained and still
 * return the concrete builder through self(). Only extAttribute has a setter once the spec is
 * built.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤项目规范
 * 存储在时序模型中的考勤项目
 *
 */
public class AttItemSpec extends AbstractTimeSeqVersion {

    /**
     * 数据类型
     */
    private final DataType dataType;

    /**
     * 考勤项目类型：日统计、月统计等
     */
    private final String itemType;

    /**
     * 考勤项目单位
     */
    private final String unit;

    /**
     * 精度
     */
    private final int dataAccuracy;

    /**
     * 精度截断方式
     */
    private final String precisionTail;

    /**
     * 传递项：日统计结果、月统计结果等
     */
    private final String transferType;

    /**
     * 上期结转
     */
    private final long lastTermItemBid;

    /**
     * 上年结转
     */
    private final long lastYearItemBid;

    /**
     * 是否组合考勤项目
     */
    private final boolean combo;

    /**
     * 组合项目列表
     */
    private final List<Long> comboItemBids;

    /**
     * 是否薪资项目
     */
    private final boolean salaryItem;

    /**
     * 是否原始项目
     */
    private final boolean originalItem;

    /**
     * 是否持久化
     */
    private final boolean persistence;

    /**
     * 名称
     */
    private String name;

    /**
     * 扩展参数
     */
    private Map<String, Object> extAttribute;

    /**
     * 是否累计项目
     */
    private boolean isAccumulation;

    /**
     * 累计方案
     */
    private Long accumulationSet;

    /**
     * 时间维度
     */
    private String dimension;

    /**
     * 日历周期方案
     */
    private Long cycSet;

    /**
     * Copies every builder value across one by one, so a field added to Builder also needs a line
     * here or it keeps its default; extAttribute is not read from the builder and starts null.
     */
    protected AttItemSpec(Builder<?, ?> builder) {
        super(builder);
        this.dataType = builder.getDataType();
        this.itemType = builder.getItemType();
        this.unit = builder.getUnit();
        this.dataAccuracy = builder.getDataAccuracy();
        this.precisionTail = builder.getPrecisionTail();
        this.transferType = builder.getTransferType();
        this.lastTermItemBid = builder.getLastTermItemBid();
        this.lastYearItemBid = builder.getLastYearItemBid();
        this.combo = builder.isCombo();
        this.comboItemBids = builder.getComboItemBids();
        this.salaryItem = builder.isSalaryItem();
        this.originalItem = builder.isOriginalItem();
        this.persistence = builder.isPersistence();
        // Reads the builder's private name field directly, which the enclosing class may do with a
        // nested class; the result is the same as calling a getter.
        this.name = builder.name;
        this.isAccumulation = builder.isAccumulation();
        this.accumulationSet = builder.getAccumulationSet();
        this.dimension = builder.getDimension();
        this.cycSet = builder.getCycSet();
    }

    /**
     * Starts a versioned spec from time-sequence info; item fields keep their defaults until set
     * on the returned builder.
     */
    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * For an item with no time sequence, identified only by id and number.
     */
    public static Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(id, number);
    }

    /**
     * Returns a builder pre-filled from attItemSpec through Builder(E), so setters called
     * afterwards override single fields; for example, withCopy(spec).name(n).building() gives a
     * spec with spec's item fields except the name. extAttribute is not carried over, and
     * comboItemBids is the same list object as in the source.
     */
    public static Builder<?, ?> withCopy(AttItemSpec attItemSpec) {
        return new BuilderImpl(attItemSpec);
    }

    /**
     * 根据信息构建考勤项目对象
     *
     * @param <E> 目标构造对象
     * @param <B> 构造器
     */
    public static abstract class Builder<E extends AttItemSpec, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B> {

        /**
         * 数据类型
         */
        private DataType dataType;

        /**
         * 考勤项目类型：日统计、月统计等
         */
        private String itemType;

        /**
         * 考勤项目单位
         */
        private String unit;

        /**
         * 精度
         */
        private int dataAccuracy;

        /**
         * 精度截断方式
         */
        private String precisionTail;

        /**
         * 传递项：日统计结果、月统计结果等
         */
        private String transferType;

        /**
         * 上期结转
         */
        private long lastTermItemBid;

        /**
         * 上年结转
         */
        private long lastYearItemBid;

        /**
         * 是否组合考勤项目
         */
        private boolean combo;

        /**
         * 组合项目列表
         */
        private List<Long> comboItemBids;

        /**
         * 是否薪资项目
         */
        private boolean salaryItem;

        /**
         * 是否原始项目
         */
        private boolean originalItem;


        /**
         * 是否持久化
         */
        private boolean persistence;

        /**
         * 名称
         */
        private String name;

        /**
         * 是否累计
         */
        private boolean isAccumulation;

        /**
         * 累计方案
         */
        private Long accumulationSet;

        /**
         * 时间维度
         */
        private String dimension;


        /**
         * 日历周期方案
         */
        private Long cycSet;

        /**
         * Unset item fields keep Java defaults: dataType, the strings, comboItemBids,
         * accumulationSet and cycSet are null, the numbers 0 and the flags false.
         */
        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Copy constructor: super(source) handles the time-sequence part, then each item field is
         * taken from source's getters.
         */
        protected Builder(E source) {
            super(source);
            this.dataType = source.getDataType();
            this.itemType = source.getItemType();
            this.unit = source.getUnit();
            this.dataAccuracy = source.getDataAccuracy();
            this.precisionTail = source.getPrecisionTail();
            this.transferType = source.getTransferType();
            this.lastTermItemBid = source.getLastTermItemBid();
            this.lastYearItemBid = source.getLastYearItemBid();
            this.combo = source.isCombo();
            // Shares the list reference, so a change made through either spec's getComboItemBids
            // is seen by both.
            this.comboItemBids = source.getComboItemBids();
            this.salaryItem = source.isSalaryItem();
            this.originalItem = source.isOriginalItem();
            this.persistence = source.isPersistence();
            this.name = source.getName();
            this.isAccumulation = source.isAccumulation();
            this.accumulationSet = source.getAccumulationSet();
            this.dimension = source.getDimension();
            this.cycSet = source.getCycSet();
        }

        public B cycSet(Long cycSet) {
            this.cycSet = cycSet;
            return self();
        }

        public Long getCycSet() {
            return cycSet;
        }

        public B dimension(String dimension) {
            this.dimension = dimension;
            return self();
        }

        public String getDimension() {
            return dimension;
        }


        public B accumulationSet(Long accumulationSet) {
            this.accumulationSet = accumulationSet;
            return self();
        }

        public Long getAccumulationSet() {
            return accumulationSet;
        }

        /**
         * Shares its name with the isAccumulation() getter below; the boolean argument tells the
         * two overloads apart.
         */
        public B isAccumulation(boolean isAccumulation) {
            this.isAccumulation = isAccumulation;
            return self();
        }

        /**
         * AttItemInstance.isTimesData and isDurationData compare this value against DataType.TIMES
         * and DataType.DURATION.
         */
        public B dataType(DataType dataType) {
            this.dataType = dataType;
            return self();
        }

        public B itemType(String itemType) {
            this.itemType = itemType;
            return self();
        }

        public B unit(String unit) {
            this.unit = unit;
            return self();
        }

        /**
         * No range check, so any int is stored as the precision, negative values included.
         */
        public B dataAccuracy(int dataAccuracy) {
            this.dataAccuracy = dataAccuracy;
            return self();
        }

        public B precisionTail(String precisionTail) {
            this.precisionTail = precisionTail;
            return self();
        }

        public B transferType(String transferType) {
            this.transferType = transferType;
            return self();
        }

        public B lastTermItemBid(long lastTermItemBid) {
            this.lastTermItemBid = lastTermItemBid;
            return self();
        }

        public B lastYearItemBid(long lastYearItemBid) {
            this.lastYearItemBid = lastYearItemBid;
            return self();
        }

        public B combo(boolean combo) {
            this.combo = combo;
            return self();
        }

        /**
         * Stores the given reference; the built spec returns that same list from getComboItemBids.
         */
        public B comboItemBids(List<Long> comboItemBids) {
            this.comboItemBids = comboItemBids;
            return self();
        }

        public B salaryItem(boolean salaryItem) {
            this.salaryItem = salaryItem;
            return self();
        }

        public B originalItem(boolean originalItem) {
            this.originalItem = originalItem;
            return self();
        }

        public B persistence(boolean persistence) {
            this.persistence = persistence;
            return self();
        }

        public B name(String name) {
            this.name = name;
            return self();
        }

        public DataType getDataType() {
            return dataType;
        }

        public String getItemType() {
            return itemType;
        }

        public String getUnit() {
            return unit;
        }

        public int getDataAccuracy() {
            return dataAccuracy;
        }

        public String getPrecisionTail() {
            return precisionTail;
        }

        public String getTransferType() {
            return transferType;
        }

        public long getLastTermItemBid() {
            return lastTermItemBid;
        }

        public long getLastYearItemBid() {
            return lastYearItemBid;
        }

        public boolean isCombo() {
            return combo;
        }

        public List<Long> getComboItemBids() {
            return comboItemBids;
        }

        public boolean isSalaryItem() {
            return salaryItem;
        }

        public boolean isOriginalItem() {
            return originalItem;
        }

        public boolean isPersistence() {
            return persistence;
        }

        public boolean isAccumulation() {
            return isAccumulation;
        }


        /**
         * Adds no checks of its own, so a spec can be built without dataType or unit being set;
         * any validation is whatever super.check() performs.
         */
        @Override
        protected void check() {
            super.check();
        }
    }

    /**
     * The only concrete Builder here; with BuilderImpl as its own type argument, self() returns
     * this builder and chained calls keep the concrete type.
     */
    private static final class BuilderImpl extends Builder<AttItemSpec, BuilderImpl> {
        BuilderImpl(AttItemSpec attItemSpec) {
            super(attItemSpec);
        }

        BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        BuilderImpl(long id, String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        /**
         * Hands this builder to the protected constructor, which reads every item field from it.
         */
        @Override
        public AttItemSpec building() {
            return new AttItemSpec(this);
        }
    }

    @NotNull
    public DataType getDataType() {
        return dataType;
    }

    public String getItemType() {
        return itemType;
    }

    @NotNull
    public String getUnit() {
        return unit;
    }

    public int getDataAccuracy() {
        return dataAccuracy;
    }

    public String getPrecisionTail() {
        return precisionTail;
    }

    public String getTransferType() {
        return transferType;
    }

    public long getLastTermItemBid() {
        return lastTermItemBid;
    }

    public long getLastYearItemBid() {
        return lastYearItemBid;
    }

    public boolean isCombo() {
        return combo;
    }

    /**
     * Returns the stored list itself, which the builder and any withCopy-derived spec may also
     * reference.
     */
    public List<Long> getComboItemBids() {
        return comboItemBids;
    }

    public boolean isSalaryItem() {
        return salaryItem;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public boolean isPersistence() {
        return persistence;
    }

    public String getName() {
        return name;
    }

    /**
     * Null unless setExtAttribute has been called, since neither the constructor nor the builder
     * sets it.
     */
    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    /**
     * Replaces the map reference after construction; the one item field that can still change once
     * the spec is built.
     */
    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

    public boolean isAccumulation() {
        return isAccumulation;
    }

    /**
     * Boxed Long that is null when the builder never set an accumulation set, so unboxing it
     * without a check throws.
     */
    public Long getAccumulationSet() {
        return accumulationSet;
    }

    public Long getCycSet() {
        return cycSet;
    }

    public String getDimension() {
        return dimension;
    }

}
