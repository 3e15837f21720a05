/*
 * Lets extension code read and adjust the query parameters used to load employee attendance
 * periods. Every setter writes straight into the wrapped PerAttPeriodQueryParam, so changes reach
 * whatever query later uses that object.
 */
package kd.wtc.wtes.business.ext.model.perattperiod;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.PerAttPeriodQueryParamExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * @Description 员工考勤期间查询参数扩展类
 *
 */
public class PerAttPeriodQueryParamExtImpl implements PerAttPeriodQueryParamExt {

    private PerAttPeriodQueryParam param;

    public PerAttPeriodQueryParamExtImpl(PerAttPeriodQueryParam param) {
        this.param = param;
    }

    @Override
    public Date getStartDate() {
        return param.getStartDate();
    }

    @Override
    public void setStartDate(Date startDate) {
        param.setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return param.getEndDate();
    }

    @Override
    public void setEndDate(Date endDate) {
        param.setEndDate(endDate);
    }

    /**
     * The attendance person ids map onto the parameter's employee id set, and the setter hands the
     * given set to setEmployeeIdSet.
     */
    @Override
    public Set<Long> getAttPersonSetIds() {
        return param.getEmployeeIdSet();
    }

    @Override
    public void setAttPersonSetIds(Set<Long> personSetIds) {
        param.setEmployeeIdSet(personSetIds);
    }

    /**
     * The filter is stored as the parameter's extend filter, and this class has no getter to read
     * it back.
     */
    @Override
    public void setQFilter(QFilter qFilter) {
        param.setExtendQFilter(qFilter);
    }

    /**
     * Returns the wrapped parameter itself through an unchecked cast. Asking for any type other
     * than PerAttPeriodQueryParam fails with ClassCastException at the caller's assignment.
     */
    @Override
    public <T> T getInstance() {
        return (T) param;
    }
}
