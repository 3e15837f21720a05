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

    public void setId(long id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCrossDay(Date crossDay) {
        this.crossDay = crossDay;
    }

    public void setQtDetailCarryDown(QTDetailCarryDown qtDetailCarryDown) {
        this.qtDetailCarryDown = qtDetailCarryDown;
    }
}
