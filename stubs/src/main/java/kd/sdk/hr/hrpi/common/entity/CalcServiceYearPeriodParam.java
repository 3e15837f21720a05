/* Stand-in for the HR SDK (kd.sdk.hr): query parameter for service years over a date range. */
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.sdk.hr.hrpi.common.enums.HRModelType;
import kd.sdk.hr.hrpi.common.enums.ServiceYearQueryModel;
import kd.sdk.hr.hrpi.common.enums.ServiceYearType;

public class CalcServiceYearPeriodParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Long> idList;
    private Date startDate;
    private Date endDate;
    private ServiceYearQueryModel serviceYearQueryModel;
    private ServiceYearType serviceYearType;
    private HRModelType hrModelType;

    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setServiceYearQueryModel(ServiceYearQueryModel serviceYearQueryModel) {
        this.serviceYearQueryModel = serviceYearQueryModel;
    }

    public ServiceYearType getServiceYearType() {
        return serviceYearType;
    }

    public void setServiceYearType(ServiceYearType serviceYearType) {
        this.serviceYearType = serviceYearType;
    }

    public HRModelType getHrModelType() {
        return hrModelType;
    }

    public void setHrModelType(HRModelType hrModelType) {
        this.hrModelType = hrModelType;
    }
}
