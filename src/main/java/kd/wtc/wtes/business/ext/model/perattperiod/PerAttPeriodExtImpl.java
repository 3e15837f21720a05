/*
 * Presents an employee's attendance period to extension code through PerAttPeriodExt. Its
 * extension attributes go to the AbstractDataAttributeExtendable base, and each getter forwards to
 * the wrapped PerAttPeriod. Some getters map to differently named accessors: getPersonId reads
 * getEmployeeId, while getAttFileId and getAttFileBoId read getFileId and getFileBoId.
 */
package kd.wtc.wtes.business.ext.model.perattperiod;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtendable;

/**
 * @Description 员工考勤期间
 *
 */
public class PerAttPeriodExtImpl extends AbstractDataAttributeExtendable implements PerAttPeriodExt {

    private PerAttPeriod perAttPeriod;

    public PerAttPeriodExtImpl(PerAttPeriod perAttPeriod) {
        // Reading getExtAttribute here makes a null period fail at construction instead of on a
        // later getter.
        super(perAttPeriod.getExtAttribute());
        this.perAttPeriod = perAttPeriod;
    }

    @Override
    public String getId() {
        return perAttPeriod.getId();
    }

    @Override
    public Long getPersonId() {
        return perAttPeriod.getEmployeeId();
    }

    @Override
    public Date getPerAttBeginDate() {
        return perAttPeriod.getPerAttBeginDate();
    }

    @Override
    public Date getPerAttEndDate() {
        return perAttPeriod.getPerAttEndDate();
    }

    @Override
    public Long getMhsa() {
        return perAttPeriod.getMhsa();
    }

    @Override
    public Long getAttPeriodId() {
        return perAttPeriod.getAttPeriodId();
    }

    @Override
    public Long getAttFileId() {
        return perAttPeriod.getFileId();
    }

    @Override
    public Long getAttFileBoId() {
        return perAttPeriod.getFileBoId();
    }
    
    @Override
    public Date getAttPeriodStartDate() {
        return perAttPeriod.getAttPeriodStartDate();
    }

    @Override
    public Date getAttPeriodEndDate() {
        return perAttPeriod.getAttPeriodEndDate();
    }
    
    @Override
    public Long getPeriodId() {
        return perAttPeriod.getPeriodId();
    }

    @Override
    public boolean isLastStorage() {
        return perAttPeriod.isLastStorage();
    }

    @Override
    public boolean isFirstNotStorage() {
        return perAttPeriod.isFirstNotStorage();
    }

    @Override
    public String getNumber() {
        return perAttPeriod.getNumber();
    }

    /**
     * getPrimaryId and getId are separate values. getId returns a String, while getPrimaryId
     * returns a Long from the model's own accessor.
     */
    @Override
    public Long getPrimaryId() {
        return perAttPeriod.getPrimaryId();
    }

    /**
     * The year-month is returned as the string the model stores; no parsing or formatting happens
     * here.
     */
    @Override
    public String getAscriptionYearMonth() {
        return perAttPeriod.getAscriptionYearMonth();
    }

    @Override
    public String getPerAttPeriodName() {
        return perAttPeriod.getPerAttPeriodName();
    }

    @Override
    public String getPeriodName() {
        return perAttPeriod.getPeriodName();
    }
}
