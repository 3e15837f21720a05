/*
 * Holds one attendance file: the attendance person's identity and organisation links, plus
 * date-ranged schedules of modes, cards, time zones, work schedules and many plan packages. Each
 * schedule is a list of AttFileScheduleEntity entries, and each entry has a start date, an end
 * date and a payload. Instances are assembled only through the nested Builder. It is started
 * either by withTimeSeq, which passes time-sequence info to AbstractTimeSeqVersion, or by
 * Builder.withNonTimeSeq, and build() hands the object over once. Callers then read plain getters
 * or call the per-date lookups, which scan one list for an entry whose inclusive range covers the
 * date and return its payload.
 */
package kd.wtc.wtes.business.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlswshift.SwShiftPlanPackage;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 考勤档案模型
 */
public class AttFileModel extends AbstractTimeSeqVersion {

    /**
     * Primitive long, while the builder's attPersonId setter takes a Long, so the value is unboxed
     * on assignment and a null argument throws NullPointerException.
     */
    private long attPersonId;
    /**
     * Validity range of this file. getStartDateTime and getEndDateTime convert these dates to
     * Date, and both need the matching field to be non-null.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Set independently of dependencyId and dependencyNumber through separate builder calls.
     */
    private String dependency;
    /**
     * Primitive boolean filled from a Boolean in the builder, so a null argument fails when it is
     * unboxed.
     */
    private boolean isManaged;
    private Long attTagId;

    private Long dependencyId;
    private Long orgId;
    private Long adminOrgId;
    private Long companyId;
    private Long empposorgrelId;
    /**
     * Also unboxed from a Boolean in the builder, so the same non-null rule holds.
     */
    private boolean isEmpposorgrelPrimary;
    /**
     * 作废状态
     */
    private boolean epRelDeleteStatus;
    private Long jobId;
    private Long positionId;
    /**
     * 非展现属性数据：隶属行政组织BID
     */
    private Long affiliateAdminOrgBid;
    /**
     * 非展现属性数据：隶属行政组织编码
     */
    private String affiliateAdminOrgBoNumber;
    /**
     * Each map carries exactly the keys id, bsed and bsled, written by
     * Builder.affiliateAdminOrgVid. getAffiliateAdminOrgVid(LocalDate) treats bsed and bsled as an
     * inclusive Date range. The field stays null when the builder receives a null list.
     */
    private List<Map<String, Object>> affiliateAdminOrgVid;
    /**
     * 员工组BID
     */
    private Long empGroup;
    /**
     * 关联 工作地 的主键ID
     */
    private Long workplace;

    // 展示属性
    private String orgNumber;

    /**
     * Display-only number that sits beside dependency and dependencyId, as do the other *Number
     * fields below.
     */
    private String dependencyNumber;

    /**
     * 隶属行政组织编码
     */
    private String affiliateAdminOrgNumber;

    private String workplaceNumber;

    private String attTagNumber;

    private String empGroupNumber;
    /**
     * Separate from attPersonId; the builder sets the two through different calls.
     */
    private Long employeeId;

    private Long assignment;
    private Long agreedLocationId;
    /**
     * 人员分类
     */
    private Long personGroup;
    private Long hrWorkPlace;
    /**
     * 员工编号
     */
    private String empNumber;

    /**
     * 模式设置
     */
    private List<AttFileScheduleEntity<AttModeEnum>> attModesList;
    /**
     * 考勤卡设置
     */
    private List<AttFileScheduleEntity<String>> attCardList;
    /**
     * 时区设置
     */
    private List<AttFileScheduleEntity<TimeZone>> timeZoneList;
    /**
     * 工作制度
     */
    private List<AttFileScheduleEntity<WorkScheduleSimple>> workScheduleList;
    /**
     * 休假套餐
     */
    private List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPackageList;
    /**
     * Date-ranged TbAttPackage versions, resolved per date by getAttTbPackage.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTbPackageList;
    /**
     * 加班套餐
     */
    private List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList;
    /**
     * 异常套餐
     */
    private List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExPackageList;
    /**
     * Date-ranged IncrDecrPlan versions, resolved by getIncrDecrPlan rather than by a getter named
     * after this field.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPackageList;
    /**
     * 考勤套餐
     */
    private List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attAttPackageList;
    /**
     * Date-ranged QTScheme versions, resolved by getAttQtPackage.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPackageList;
    /**
     * Date-ranged AdPlanPackage versions, resolved by getAdPlanPackage.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPackageList;
    /**
     * 固定公式计算方案
     */
    private List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList;
    /**
     * Same element type as attFormulaPlanPackageList but kept apart and read only by
     * getQTAttFormulaPlanPackage, so the two lists never mix.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> qtAttFormulaPlanPackageList;
    /**
     * Date-ranged SwShiftPlanPackage versions, resolved by getAttSwShiftPlanPackage.
     */
    private List<AttFileScheduleEntity<TimeSeqBo<SwShiftPlanPackage>>> attSwShiftPackageList;

    /**
     * 扩展属性
     */
    @JsonIgnore
    @JSONField(serialize=false)
    private Map<String, Object> extAttribute;

    public long getAttPersonId() {
        return attPersonId;
    }

    public String getDependency() {
        return dependency;
    }

    public List<AttFileScheduleEntity<AttModeEnum>> getAttModesList() {
        return attModesList;
    }

    public List<AttFileScheduleEntity<String>> getAttCardList() {
        return attCardList;
    }

    public List<AttFileScheduleEntity<TimeZone>> getTimeZoneList() {
        return timeZoneList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> getAttVaPackageList() {
        return attVaPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> getAttTbPackageList() {
        return attTbPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> getAttOtPackageList() {
        return attOtPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> getAttExPackageList() {
        return attExPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> getAttIdPackageList() {
        return attIdPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> getAttAttPackageList() {
        return attAttPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> getAttQtPackageList() {
        return attQtPackageList;
    }

    public Long getAssignment() {
        return assignment;
    }

    public void setAssignment(Long assignment) {
        this.assignment = assignment;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> getAttFormulaPlanPackageList() {
        return attFormulaPlanPackageList;
    }

    /**
     * Returns epRelDeleteStatus under a different name; true means the void status flag was set
     * through the builder.
     */
    public boolean epRelStatusDiscard() {
        return epRelDeleteStatus;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> getQtAttFormulaPlanPackageList() {
        return qtAttFormulaPlanPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<SwShiftPlanPackage>>> getAttSwShiftPackageList() {
        return attSwShiftPackageList;
    }

    /**
     * Used by Builder.withNonTimeSeq to build a model without time-sequence info.
     */
    protected AttFileModel() {
    }

    /**
     * Hands the time-sequence info to AbstractTimeSeqVersion, which owns the id and number fields
     * the builder writes.
     */
    protected AttFileModel(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Entry point for time-sequenced models. It takes the concrete TimeSeqInfoImpl, whereas the
     * constructor accepts the TimeSeqInfo interface.
     */
    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity){
        return new Builder(new AttFileModel(timeSeqEntity));
    }

    public Long getAffiliateAdminOrgBid() {
        return affiliateAdminOrgBid;
    }

    public String getAffiliateAdminOrgBoNumber() {
        return affiliateAdminOrgBoNumber;
    }

    public Long getEmpGroup() {
        return empGroup;
    }

    /**
     * Returns the whole list of version maps; the LocalDate overload further down picks a single
     * id out of it.
     */
    public List<Map<String, Object>> getAffiliateAdminOrgVid() {
        return affiliateAdminOrgVid;
    }

    public Long getDependencyId() {
        return dependencyId;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    /**
     * Converts endDate to midnight at the start of that day in the zone from
     * KDDateUtils.getSysTimeZone(). If endDate is the 10th, the result is the first instant of the
     * 10th, not its end, so an instant compare on the last day must allow for that.
     */
    public Date getEndDateTime() {
        return Date.from(this.endDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    public boolean isManaged() {
        return isManaged;
    }

    public Long getAttTagId() {
        return attTagId;
    }

    public boolean isEmpposorgrelPrimary() {
        return isEmpposorgrelPrimary;
    }

    /**
     * One-shot builder that writes straight into a single AttFileModel. Every setter returns this
     * for chaining, and build() releases the instance.
     */
    public static class Builder {
        /**
         * Factory for models without time-sequence info; it lives on Builder, while the
         * time-sequenced factory withTimeSeq lives on the outer class.
         */
        public static Builder withNonTimeSeq() {
            return new Builder(new AttFileModel());
        }

        /**
         * Becomes null once build() has run, and all setters dereference it.
         */
        private AttFileModel attFileModel;

        protected Builder(AttFileModel attFileModel) {
            this.attFileModel = attFileModel;
        }

        public Builder orgId(Long orgId) {
            attFileModel.orgId = orgId;
            return this;
        }

        public Builder adminOrgId(Long adminOrgId) {
            attFileModel.adminOrgId = adminOrgId;
            return this;
        }

        /**
         * id and number are inherited fields of AbstractTimeSeqVersion, assigned directly because
         * the builder is nested in a subclass.
         */
        public Builder id(long id) {
            attFileModel.id = id;
            return this;
        }

        public Builder number(String number) {
            attFileModel.number = number;
            return this;
        }

        public Builder companyId(Long companyId) {
            attFileModel.companyId = companyId;
            return this;
        }

        public Builder attTagId(Long attTagId) {
            attFileModel.attTagId = attTagId;
            return this;
        }
        public Builder empposorgrelId(Long empposorgrelId) {
            attFileModel.empposorgrelId = empposorgrelId;
            return this;
        }

        public Builder jobId(Long jobId) {
            attFileModel.jobId = jobId;
            return this;
        }

        public Builder positionId(Long positionId) {
            attFileModel.positionId = positionId;
            return this;
        }

        public Builder dependency(String dependency) {
            attFileModel.dependency = dependency;
            return this;
        }

        /**
         * The Boolean parameter is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder isManaged(Boolean isManaged) {
            attFileModel.isManaged = isManaged;
            return this;
        }

        public Builder isEmpposorgrelPrimary(Boolean isEmpposorgrelPrimary) {
            attFileModel.isEmpposorgrelPrimary = isEmpposorgrelPrimary;
            return this;
        }

        public Builder workplace(Long workplace) {
            attFileModel.workplace = workplace;
            return this;
        }

        /**
         * The Long parameter is unboxed into the primitive attPersonId, so null must not be
         * passed.
         */
        public Builder attPersonId(Long attPersonId) {
            attFileModel.attPersonId = attPersonId;
            return this;
        }

        public Builder startDate(LocalDate startDate) {
            attFileModel.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDate endDate) {
            attFileModel.endDate = endDate;
            return this;
        }

        public Builder affiliateAdminOrgBid(Long affiliateAdminOrgBid) {
            attFileModel.affiliateAdminOrgBid = affiliateAdminOrgBid;
            return this;
        }

        public Builder epRelDeleteStatus(boolean epRelDeleteStatus){
            attFileModel.epRelDeleteStatus = epRelDeleteStatus;
            return this;
        }

        public Builder affiliateAdminOrgBoNumber(String affiliateAdminOrgBoNumber) {
            attFileModel.affiliateAdminOrgBoNumber = affiliateAdminOrgBoNumber;
            return this;
        }

        /**
         * Copies only id, bsed and bsled out of each DynamicObject into a plain map, so the model
         * keeps none of the DynamicObjects. Two org versions, for example, yield a list of two
         * maps of three entries each, which matches the expected size of 3. A null list skips the
         * copy and leaves the field unchanged.
         */
        public Builder affiliateAdminOrgVid(List<DynamicObject> affiliateAdminOrgVidList) {
            if (null != affiliateAdminOrgVidList) {
                List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(affiliateAdminOrgVidList.size());
                for (DynamicObject affiliateAdminOrgVid : affiliateAdminOrgVidList) {
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                    map.put("id", affiliateAdminOrgVid.getLong("id"));
                    map.put("bsed", affiliateAdminOrgVid.getDate("bsed"));
                    map.put("bsled", affiliateAdminOrgVid.getDate("bsled"));
                    list.add(map);
                }
                attFileModel.affiliateAdminOrgVid = list;
            }
            return this;
        }

        public Builder empGroup(Long empGroup) {
            attFileModel.empGroup = empGroup;
            return this;
        }
        public Builder dependencyId(Long dependencyId) {
            attFileModel.dependencyId = dependencyId;
            return this;
        }


        /**
         * This and the other list setters store the given reference as is. The per-date lookups
         * stream over these lists, so each list must be set before its lookup is called; only
         * getAttPlan checks for null.
         */
        public Builder attModesList(List<AttFileScheduleEntity<AttModeEnum>> attModesList) {
            attFileModel.attModesList = attModesList;
            return this;
        }

        public Builder timeZoneList(List<AttFileScheduleEntity<TimeZone>> timeZoneList) {
            attFileModel.timeZoneList = timeZoneList;
            return this;
        }

        public Builder attCardList(List<AttFileScheduleEntity<String>> attCardList) {
            attFileModel.attCardList = attCardList;
            return this;
        }

        public Builder workScheduleList(List<AttFileScheduleEntity<WorkScheduleSimple>> workScheduleList) {
            attFileModel.workScheduleList = workScheduleList;
            return this;
        }

        public Builder attVaPackageList(List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPackageList) {
            attFileModel.attVaPackageList = attVaPackageList;
            return this;
        }

        public Builder attTbPackageList(List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTbPackageList) {
            attFileModel.attTbPackageList = attTbPackageList;
            return this;
        }

        public Builder attOtPackageList(List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList) {
            attFileModel.attOtPackageList = attOtPackageList;
            return this;
        }

        public Builder attExPackageList(List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExPackageList) {
            attFileModel.attExPackageList = attExPackageList;
            return this;
        }

        public Builder attIdPackageList(List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPackageList) {
            attFileModel.attIdPackageList = attIdPackageList;
            return this;
        }

        /**
         * Sets attAttPackageList, which getAttPlan reads.
         */
        public Builder attAttPackageList(List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attIdPackageList) {
            attFileModel.attAttPackageList = attIdPackageList;
            return this;
        }

        public Builder attAdPackageList(List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPackageList) {
            attFileModel.attAdPackageList = attAdPackageList;
            return this;
        }

        public Builder attQtPackageList(List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPackageList) {
            attFileModel.attQtPackageList = attQtPackageList;
            return this;
        }
        public Builder attFormulaPlanPackageList(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList) {
            attFileModel.attFormulaPlanPackageList = attFormulaPlanPackageList;
            return this;
        }

        public Builder qtAttFormulaPlanPackageList(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> qtAttFormulaPlanPackageList) {
            attFileModel.qtAttFormulaPlanPackageList = qtAttFormulaPlanPackageList;
            return this;
        }
        public Builder attSwShiftPackageList(List<AttFileScheduleEntity<TimeSeqBo<SwShiftPlanPackage>>> attSwShiftPackageList) {
            attFileModel.attSwShiftPackageList = attSwShiftPackageList;
            return this;
        }
        /**
         * Not serialized: it is skipped by both Jackson (JsonIgnore) and fastjson (JSONField
         * serialize=false).
         */
        public Builder extAttribute(Map<String, Object> extAttribute) {
            attFileModel.extAttribute = extAttribute;
            return this;
        }
        /**
         * Returns the model and drops the builder's reference to it, so the builder cannot change
         * the returned object afterwards. A second build() returns null, and any setter called
         * after build() throws NullPointerException.
         */
        public AttFileModel build() {
            AttFileModel tmp = attFileModel;
            attFileModel = null;
            return tmp;
        }

        public Builder orgNumber(String orgNumber) {
            attFileModel.orgNumber = orgNumber;
            return this;
        }

        public Builder dependencyNumber(String dependencyNumber) {
            attFileModel.dependencyNumber = dependencyNumber;
            return this;
        }

        public Builder affiliateAdminOrgNumber(String affiliateAdminOrgNumber) {
            attFileModel.affiliateAdminOrgNumber = affiliateAdminOrgNumber;
            return this;
        }
        public Builder workplaceNumber(String workplaceNumber) {
            attFileModel.workplaceNumber = workplaceNumber;
            return this;
        }
        public Builder attTagNumber(String attTagNumber) {
            attFileModel.attTagNumber = attTagNumber;
            return this;
        }
        public Builder empGroupNumber(String empGroupNumber) {
            attFileModel.empGroupNumber = empGroupNumber;
            return this;
        }
        public Builder employeeId(Long employeeId) {
            attFileModel.employeeId = employeeId;
            return this;
        }

        public Builder assignment(Long assignment) {
            attFileModel.assignment = assignment;
            return this;
        }

        public Builder agreedLocationId(Long agreedLocationId) {
            attFileModel.agreedLocationId = agreedLocationId;
            return this;
        }

        public Builder personGroup(Long personGroup) {
            attFileModel.personGroup = personGroup;
            return this;
        }

        public Builder hrWorkPlace(Long hrWorkPlace) {
            attFileModel.hrWorkPlace = hrWorkPlace;
            return this;
        }

        public Builder empNumber(String empNumber) {
            attFileModel.empNumber = empNumber;
            return this;
        }
    }

    /**
     * Keeps entries whose range includes inDate at both ends, then takes any match. An entry from
     * the 1st to the 10th answers for both the 1st and the 10th, while a query for the 11th
     * returns null. If ranges overlap, findAny does not fix which entry wins.
     */
    public AttModeEnum getAttMode(LocalDate inDate){
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<AttModeEnum>> any = attModesList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    /**
     * Same inclusive range match as getAttMode, but when no entry covers the date it throws
     * WtesBizException, and the message includes the date.
     */
    public AttModeEnum getAttModeMust(LocalDate inDate){
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<AttModeEnum>> any = attModesList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity)
                .orElseThrow(() -> new WtesBizException("Could not get att mode in " + inDate));
    }

    /**
     * Returns the card string of the entry covering inDate, or null when no entry covers it.
     */
    public String getAttCard(LocalDate inDate){
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<String>> any = attCardList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }
    /**
     * Returns the TimeZone payload covering inDate, or null when the date falls outside every
     * entry.
     */
    public TimeZone getTimeZone(LocalDate inDate){
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeZone>> any = timeZoneList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    /**
     * Returns the work schedule covering inDate, or null when the date falls outside every entry.
     */
    public WorkScheduleSimple getWorkSchedule(LocalDate inDate){
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<WorkScheduleSimple>> any = workScheduleList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    public List<AttFileScheduleEntity<WorkScheduleSimple>> getWorkScheduleList(){
        return this.workScheduleList;
    }

    /**
     * Works in two steps: it first picks the schedule entry covering inDate, then asks that
     * entry's TimeSeqBo for the version valid on the same date and casts it to VaAttPackage. The
     * result is null when no entry matches or the entry has no TimeSeqBo.
     */
    public VaAttPackage getAttVaPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> any = attVaPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ?   (VaAttPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Same two-step resolution as getAttVaPackage, applied to attTbPackageList.
     */
    public TbAttPackage getAttTbPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> any = attTbPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (TbAttPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate)  : null).orElse(null);
    }

    /**
     * Same two-step resolution, applied to attOtPackageList; the version is cast to OtAttPackage.
     */
    public OtAttPackage getAttOtPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> any = attOtPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (OtAttPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Same two-step resolution over attQtPackageList, yielding a QTScheme version.
     */
    public QTScheme getAttQtPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> any = attQtPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ?  (QTScheme) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Same two-step resolution over attExPackageList, yielding an ExAttPackage version.
     */
    public ExAttPackage getAttExPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> any = attExPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (ExAttPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Resolves through attIdPackageList: first the covering entry, then its version by date.
     */
    public IncrDecrPlan getIncrDecrPlan(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> any = attIdPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (IncrDecrPlan) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Unlike the other package lookups, it returns null up front when attAttPackageList was never
     * set, instead of streaming over it.
     */
    public AttPlan getAttPlan(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        if(attAttPackageList == null){
            return null;
        }
        Optional<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> any = attAttPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (AttPlan) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    /**
     * Returns 0L, not null, in three cases: the list is null, the list is empty, or no version
     * covers the date. Callers must therefore treat 0 as "no version".
     */
    public Long getAffiliateAdminOrgVid(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        // The LocalDate is turned into a Date by WTCDateUtils.toDate so it can be compared with
        // the stored bsed and bsled Date values.
        Date date = WTCDateUtils.toDate(inDate);
        if (affiliateAdminOrgVid == null || affiliateAdminOrgVid.size() == 0) {
            return 0L;
        }
        Map<String, Object> dy = affiliateAdminOrgVid.stream()
                .filter(affiliateAdminOrg -> {// 按生效日期区间过滤行政组织版本
                    return date.compareTo((Date) affiliateAdminOrg.get("bsed")) >= 0
                            && date.compareTo((Date) affiliateAdminOrg.get("bsled")) <= 0;
                })
                .findAny().orElse(null);
        // The id is parsed from its string form, so any numeric type stored under id works. A map
        // with id 42 whose bsed..bsled range includes the converted date returns 42.
        return null == dy ? 0L: Long.parseLong(dy.get("id").toString());
    }

    public List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> getAttAdPackageList() {
        return this.attAdPackageList;
    }

    /**
     * Two-step resolution over attAdPackageList, yielding the AdPlanPackage version valid on
     * inDate.
     */
    public AdPlanPackage getAdPlanPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> any = attAdPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (AdPlanPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate)  : null).orElse(null);
    }

    /**
     * Two-step resolution over attFormulaPlanPackageList only; qtAttFormulaPlanPackageList is
     * never consulted here.
     */
    public FormulaPlanPackage getAttFormulaPlanPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> any = attFormulaPlanPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (FormulaPlanPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate)  : null).orElse(null);
    }
    /**
     * Two-step resolution over qtAttFormulaPlanPackageList, kept separate from
     * getAttFormulaPlanPackage although the element types match.
     */
    public FormulaPlanPackage getQTAttFormulaPlanPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> any = qtAttFormulaPlanPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (FormulaPlanPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate)  : null).orElse(null);
    }
    /**
     * Two-step resolution over attSwShiftPackageList, yielding the SwShiftPlanPackage version
     * valid on inDate.
     */
    public SwShiftPlanPackage getAttSwShiftPlanPackage(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        Optional<AttFileScheduleEntity<TimeSeqBo<SwShiftPlanPackage>>> any = attSwShiftPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? (SwShiftPlanPackage) timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate)  : null).orElse(null);
    }
    public Long getOrgId() {
        return orgId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getJobId() {
        return jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    /**
     * Same conversion as getEndDateTime: midnight at the start of startDate in the system zone,
     * which requires startDate to be set.
     */
    public Date getStartDateTime() {
        return Date.from(this.startDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public String getDependencyNumber() {
        return dependencyNumber;
    }

    public String getAffiliateAdminOrgNumber() {
        return affiliateAdminOrgNumber;
    }

    public String getWorkplaceNumber() {
        return workplaceNumber;
    }

    public String getAttTagNumber() {
        return attTagNumber;
    }

    public String getEmpGroupNumber() {
        return empGroupNumber;
    }

    /**
     * Returns the map reference held by the model; it is left out of JSON output by the field
     * annotations.
     */
    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public Long getAgreedLocationId() {
        return agreedLocationId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public Long getPersonGroup() {
        return personGroup;
    }

    public Long getHrWorkPlace() {
        return hrWorkPlace;
    }

    public String getEmpNumber() {
        return empNumber;
    }

}
