/*
 * Adapts an AttFileModel to the AttFileExt interface. The model's extended attributes and
 * time-sequence info go to AbstractDataAttributeExtEnableTimeSeqVersionExt, which supplies
 * attribute access and versioning. Most getters return the model's field directly. The date-taking
 * getters resolve a value in effect on the given day, and two of them convert the model's internal
 * type into an SDK-facing form: an enum becomes its code, and a TimeZone is wrapped in
 * TimeZoneExtImpl.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtEnableTimeSeqVersionExt;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.TimeZone;

/**
 * @description 考勤档案Ext实现
 */
public class AttFileExtImpl extends AbstractDataAttributeExtEnableTimeSeqVersionExt implements AttFileExt {


    /**
     * Backing model for every getter, and the source of the attribute and time-sequence data given
     * to the parent.
     */
    private AttFileModel attFileModel;

    /**
     * The model must be non-null, because its extended attributes and time-sequence info are read
     * in the super call before the field is assigned.
     */
    public AttFileExtImpl(AttFileModel attFileModel) {
        super(attFileModel.getExtAttribute(), attFileModel.getTimeSeqInfo());
        this.attFileModel = attFileModel;
    }

    @Override
    public long getAttPersonId() {
        return attFileModel.getAttPersonId();
    }

    @Override
    public LocalDate getStartDate() {
        return attFileModel.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attFileModel.getEndDate();
    }

    @Override
    public String getDependency() {
        return attFileModel.getDependency();
    }

    @Override
    public boolean isManaged() {
        return attFileModel.isManaged();
    }

    @Override
    public Long getAttTagId() {
        return attFileModel.getAttTagId();
    }

    @Override
    public Long getDependencyId() {
        return attFileModel.getDependencyId();
    }

    @Override
    public Long getOrgId() {
        return attFileModel.getOrgId();
    }

    @Override
    public Long getAdminOrgId() {
        return attFileModel.getAdminOrgId();
    }

    @Override
    public Long getCompanyId() {
        return attFileModel.getCompanyId();
    }

    /**
     * Delegates to the model's getEmpposorgrelId; only the casing differs.
     */
    @Override
    public Long getEmpPosOrgRelId() {
        return attFileModel.getEmpposorgrelId();
    }

    @Override
    public Long getJobId() {
        return attFileModel.getJobId();
    }

    @Override
    public Long getPositionId() {
        return attFileModel.getPositionId();
    }

    @Override
    public Long getAffiliateAdminOrgBid() {
        return attFileModel.getAffiliateAdminOrgBid();
    }


    @Override
    public List<Map<String, Object>> getAffiliateAdminOrgVid() {
        return attFileModel.getAffiliateAdminOrgVid();
    }

    @Override
    public Long getEmpGroup() {
        return attFileModel.getEmpGroup();
    }

    @Override
    public Long getWorkplace() {
        return attFileModel.getWorkplace();
    }

    /**
     * Converts the enum to its String code so callers never see AttModeEnum. When the model has no
     * mode for inDate, the result is null rather than an exception.
     */
    @Override
    public String getAttMode(LocalDate inDate) {
        AttModeEnum attMode = attFileModel.getAttMode(inDate);
        if (null == attMode) {
            return null;
        }
        return attMode.getCode();
    }

    /**
     * The card is looked up for the given day, so the same file can yield different cards on
     * different dates.
     */
    @Override
    public String getAttCard(LocalDate inDate) {
        return attFileModel.getAttCard(inDate);
    }

    /**
     * Builds a new TimeZoneExtImpl on every call, so repeated calls for the same date return
     * distinct wrapper objects. A missing time zone returns null instead of a wrapper around null.
     */
    @Override
    public TimeZoneExt getTimeZone(LocalDate inDate) {
        TimeZone timeZone = attFileModel.getTimeZone(inDate);
        if (null == timeZone) {
            return null;
        }
        return new TimeZoneExtImpl(timeZone);
    }

    @Override
    public Long getPersonGroup() {
        return attFileModel.getPersonGroup();
    }

    @Override
    public Long getHrWorkPlace() {
        return attFileModel.getHrWorkPlace();
    }

    @Override
    public String getEmpNumber() {
        return attFileModel.getEmpNumber();
    }
}
