/*
 * Gives extension code read and write access to an AttFileQueryParam through the
 * AttFileQueryParamExt interface. Every setter writes straight into the wrapped parameter object,
 * so changes made by an extension alter the attendance-file query that later uses that object.
 * getInstance hands back the underlying object for callers that need fields the interface does not
 * expose.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtes.business.tie.init.attfile.AttFileQueryParamExt;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * description: 档案查询参数Ext实现
 *
 */
public class AttFileQueryParamExtImpl implements AttFileQueryParamExt {

    private AttFileQueryParam attFileQueryParam;

    public AttFileQueryParamExtImpl(AttFileQueryParam attFileQueryParam) {
        this.attFileQueryParam = attFileQueryParam;
    }

    @Override
    public Date getStartDate() {
        return attFileQueryParam.getStartDate();
    }

    @Override
    public void setStartDate(Date startDate) {
        attFileQueryParam.setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return attFileQueryParam.getEndDate();
    }

    @Override
    public void setEndDate(Date endDate) {
        attFileQueryParam.setEndDate(endDate);
    }

    /**
     * The Ext calls these attendance-person set ids, but they are stored in the parameter's
     * employee set ids; the setter below writes the same field.
     */
    @Override
    public Set<Long> getAttPersonSetIds() {
        return attFileQueryParam.getEmployeeSetIds();
    }

    @Override
    public void setAttPersonSetIds(Set<Long> personSetIds) {
        attFileQueryParam.setEmployeeSetIds(personSetIds);
    }

    /**
     * This interface has no matching getter; the filter is only readable through the object
     * returned by getInstance.
     */
    @Override
    public void setQFilter(QFilter qFilter) {
        attFileQueryParam.setqFilter(qFilter);
    }

    /**
     * This is an unchecked cast, and the caller chooses T. Asking for a type other than
     * AttFileQueryParam or one of its supertypes throws ClassCastException where the result is
     * assigned, not inside this method.
     */
    @Override
    public <T> T getInstance() {
        return (T) attFileQueryParam;
    }
}
