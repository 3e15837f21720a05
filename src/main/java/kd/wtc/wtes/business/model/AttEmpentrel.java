/*
 * Records one employee's hire details tied to a TimeLineInfo passed through to
 * AbstractTimeLineInfo. Instances come from withTimeLine() plus a Builder that sets fields on the
 * wrapped object. build() keeps its reference, so setter calls after build() still change the
 * returned object. entryDate can also be replaced later through its public setter.
 */
package kd.wtc.wtes.business.model;

import java.util.Date;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 员工入职信息
 *
 */
public class AttEmpentrel extends AbstractTimeLineInfo {

    private Long employeeId;

    private Date entryDate;

    private String laborrelStatus;

    /**
     * Primitive, so it reads false when the builder never sets it.
     */
    private boolean isHired;

    protected AttEmpentrel(TimeLineInfo timeLineEntity){
        super(timeLineEntity);
    }

    public static Builder withTimeLine(TimeLineInfo timeLineEntity){
        return new Builder(new AttEmpentrel(timeLineEntity));
    }

    public static class Builder{
        private AttEmpentrel attEmpentrel;

        protected Builder(AttEmpentrel attEmpentrel){
            this.attEmpentrel = attEmpentrel;
        }


        public Builder laborrelStatus(String laborrelStatus){
            attEmpentrel.laborrelStatus = laborrelStatus;
            return this;
        }
        public Builder employeeId(Long employeeId){
            attEmpentrel.employeeId = employeeId;
            return this;
        }
        public Builder isHired(boolean isHired){
            attEmpentrel.isHired = isHired;
            return this;
        }

        public Builder entryDate(Date entryDate){
           attEmpentrel.entryDate = entryDate;
           return this;

        }
        /**
         * Returns the same instance on every call, since the builder's reference is never cleared.
         */
        public AttEmpentrel build(){
            AttEmpentrel tmp = attEmpentrel;
            return tmp;
        }
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getLaborrelStatus() {
        return laborrelStatus;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public String getEntryDateStr(){
        // A null entry date gives an empty string rather than null. Otherwise the date is
        // formatted with the "yyyy-MM-dd" pattern through WTCDateUtils.
        return entryDate!=null?WTCDateUtils.date2Str(this.entryDate,"yyyy-MM-dd"):"";
    }

    public boolean isHired() {
        return isHired;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

}
