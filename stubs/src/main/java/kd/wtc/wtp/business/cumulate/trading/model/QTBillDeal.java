/* Stand-in for the wtp module (kd.wtc.wtp): the deduction record of one bill against the quota of one attendance file. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QTBillDeal {
    private long id;
    private long billId;
    private String billNumber;
    private long parentBillId;
    private long attFileBoId;
    private Date applyTime;
    private List<QTBillEntryDeal> entryDealList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }
}
