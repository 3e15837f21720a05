/*
 * An approved carry-down adjustment of a quota detail ("wtte_qtdetailcarryaj"): its id, number,
 * creation time, the cross day and the carry-down settings replacing the rule's.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.util.Date;

public class QTDetailCarryAdjust extends QTAdjustDetailInfo {

    private long id;

    private String number;

    private Date createTime;

    private Date crossDay;

    private QTDetailCarryDown qtDetailCarryDown;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCrossDay() {
        return crossDay;
    }

    public void setCrossDay(Date crossDay) {
        this.crossDay = crossDay;
    }

    public QTDetailCarryDown getQtDetailCarryDown() {
        return qtDetailCarryDown;
    }

    public void setQtDetailCarryDown(QTDetailCarryDown qtDetailCarryDown) {
        this.qtDetailCarryDown = qtDetailCarryDown;
    }
}
