/*
 * Holds one attendance bill time slice: its ids, bill class and type, roster date, start and end
 * times, duration, and the bill and entry DynamicObject rows it came from. Instances are made only
 * through Builder. with() starts from an empty instance. buildWith() starts a builder preloaded
 * with every field of this instance, so a caller can change a few fields and build a modified copy
 * while this object stays as it is. The three DynamicObject fields are transient, and their
 * getters are excluded from Jackson and fastjson output, so serialized forms carry only the plain
 * values. getBillDyn uses billTypeBig to choose which bill row applies.
 */
package kd.wtc.wtes.business.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

/**
 * <p>  考勤单据时间桶<br>
 * 开始或结束时间为空时视为无时间
 *
 */
public class AttBillTimeBucket {
    /**
     * 单据动态对象
     */
    private transient DynamicObject vaBillDyn;
    /**
     * Bill row that getBillDyn returns for "OT" buckets; vaBillDyn serves "BT" and "VA" buckets.
     */
    private transient DynamicObject otpBillDyn;
    /**
     * 单据分录行
     */
    private transient DynamicObject entryRowDy;
    /**
     * 单据时间桶id
     */
    protected long id;
    /**
     * 单据id
     */
    protected long billId;
    /**
     * 补休类型
     */
    protected Long compenTypeId;
    /**
     * 单据编号
     */
    protected String number;
    /**
     * 大类 OT/BT/VA
     */
    protected String billTypeBig;
    /**
     * 小类
     */
    protected long billType;
    /**
     * 所属日期
     */
    protected LocalDate rosterDate;
    /**
     * 开始时间
     */
    protected LocalDateTime startTime;
    /**
     * 结束时间
     */
    protected LocalDateTime endTime;
    /**
     * 时段类型
     */
    protected BillTimeBucketType type;
    /**
     * 人员
     */
    protected long employeeId;
    /**
     * 补偿类型
     */
    protected int compenType;
    /**
     * 非工作日计划
     */
    protected BillNonPlanEnum billNonPlan;
    /**
     * 时长
     */
    protected Long duration;


    /**
     * Boxed, so it can be null, unlike the primitive id fields, which default to 0.
     */
    public Long getCompenTypeId() {
        return compenTypeId;
    }

    /**
     * Protected, so callers obtain instances through with() or buildWith() and never a half-set
     * object directly.
     */
    protected AttBillTimeBucket(){
    }
    /**
     * Copies every field into a fresh instance. The DynamicObject fields are assigned by
     * reference, so the copy and this object share the same rows. billNonPlan goes through the
     * billNonPlanEnum setter.
     */
    public Builder buildWith(){
        AttBillTimeBucket attBillTimeBucket = new AttBillTimeBucket();
        Builder builder = new Builder(attBillTimeBucket);
       builder.duration(this.duration).id(this.id)
               .compenTypeId(this.compenTypeId)
               .employeeId(this.employeeId)
               .billType(this.billType)
               .billId(this.billId)
               .billTypeBig(this.billTypeBig)
               .compenType(this.compenType)
               .billNonPlanEnum(this.billNonPlan)
               .startTime(this.startTime)
               .endTime(this.endTime)
               .otpBillDyn(this.otpBillDyn)
               .vaBillDyn(this.vaBillDyn)
               .entryRowDy(this.entryRowDy)
               .rosterDate(this.rosterDate)
               .type(this.type)
               .number(this.number);
        return builder;

    }

    /**
     * The new instance has primitive fields at 0 and object fields null until setters fill them.
     */
    public static Builder with(){
        return new Builder(new AttBillTimeBucket());
    }

    /**
     * A bucket counts as having no time if either end is missing, even when a duration is set. For
     * example, a start of 08:00 with a null end returns true.
     */
    public boolean isNonTime(){
        return startTime == null || endTime == null;
    }


    /**
     * Each setter writes straight into the wrapped instance and returns this for chaining. Call
     * order does not matter, and a later call for the same field overwrites the earlier value.
     */
    public static class Builder{

        protected AttBillTimeBucket attBillTimeBucket;

        protected Builder(AttBillTimeBucket attBillTimeBucket){
            this.attBillTimeBucket = attBillTimeBucket;
        }

        public Builder entryRowDy(DynamicObject entryRowDy){
            attBillTimeBucket.entryRowDy = entryRowDy;
            return this;
        }

        public Builder otpBillDyn(DynamicObject otpBillDyn){
            attBillTimeBucket.otpBillDyn = otpBillDyn;
            return this;
        }
        public Builder vaBillDyn(DynamicObject vaBillDyn){
            attBillTimeBucket.vaBillDyn = vaBillDyn;
            return this;
        }

        public Builder id(long id){
            attBillTimeBucket.id=id;
            return this;
        }
        public Builder billId(long billId){
            attBillTimeBucket.billId=billId;
            return this;
        }
        public Builder compenTypeId(Long compenTypeId){
            attBillTimeBucket.compenTypeId=compenTypeId;
            return this;
        }
        public Builder number(String number){
            attBillTimeBucket.number=number;
            return this;
        }
        public Builder billType(long billType){
            attBillTimeBucket.billType=billType;
            return this;
        }
        public Builder billTypeBig(String billTypeBig){
            attBillTimeBucket.billTypeBig=billTypeBig;
            return this;
        }
        public Builder rosterDate(LocalDate rosterDate){
            attBillTimeBucket.rosterDate=rosterDate;
            return this;
        }
        public Builder startTime(LocalDateTime startTime){
            attBillTimeBucket.startTime=startTime;
            return this;
        }
        public Builder endTime(LocalDateTime endTime){
            attBillTimeBucket.endTime=endTime;
            return this;
        }
        public Builder type(BillTimeBucketType type){
            attBillTimeBucket.type=type;
            return this;
        }
        public Builder  employeeId(long employeeId){
            attBillTimeBucket.employeeId=employeeId;
            return this;
        }
        public Builder compenType(int compenType){
            attBillTimeBucket.compenType=compenType;
            return this;
        }
        public Builder billNonPlanEnum(BillNonPlanEnum billNonPlanEnum){
            attBillTimeBucket.billNonPlan=billNonPlanEnum;
            return this;
        }
        public Builder duration(Long duration){
            attBillTimeBucket.duration=duration;
            return this;
        }

        /**
         * Drops the builder's reference before returning, so each builder yields one instance. A
         * second build() returns null, and a setter called afterwards throws NullPointerException.
         */
        public AttBillTimeBucket build(){
            AttBillTimeBucket tmp = attBillTimeBucket;
            attBillTimeBucket = null;
            return tmp;
        }

    }


    /**
     * Together with the transient field, these annotations keep raw bill rows out of both Jackson
     * and fastjson serialization.
     */
    @JsonIgnore
    @JSONField(serialize=false)
    public DynamicObject getOtpBillDyn() {
        return otpBillDyn;
    }

    @JsonIgnore
    @JSONField(serialize=false)
    public DynamicObject getEntryRowDy() {
        return entryRowDy;
    }

    @JsonIgnore
    @JSONField(serialize=false)
    public DynamicObject getVaBillDyn(){
        return this.vaBillDyn;
    }

    public long getId() {
        return id;
    }

    public long getBillId() {
        return billId;
    }

    public String getNumber() {
        return number;
    }

    public String getBillTypeBig() {
        return billTypeBig;
    }

    public long getBillType() {
        return billType;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public BillTimeBucketType getType() {
        return type;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public int getCompenType() {
        return compenType;
    }

    public BillNonPlanEnum getBillNonPlan() {
        return billNonPlan;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * The comparison is an exact, case-sensitive match, so any other value, including null or
     * "ot", returns null.
     */
    @JsonIgnore
    @JSONField(serialize=false)
    public DynamicObject getBillDyn(){
        if("OT".equals(this.getBillTypeBig())){
            return getOtpBillDyn();
        }
        if("BT".equals(this.getBillTypeBig())||
                "VA".equals(this.getBillTypeBig())){
            return getVaBillDyn();
        }
        return null;
    }
}
