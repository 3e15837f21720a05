/* Stand-in for the wtp module (kd.wtc.wtp): the deduction of one bill entry, split over quota line details. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QTBillEntryDeal {
    private long id;
    private long billEntryId;
    private long deductRuleId;
    private Date startDate;
    private Date endDate;
    private List<QTBillEntryDealDetail> detailList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public void setDeductRuleId(long deductRuleId) {
        this.deductRuleId = deductRuleId;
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

    public List<QTBillEntryDealDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<QTBillEntryDealDetail> detailList) {
        this.detailList = detailList;
    }
}
