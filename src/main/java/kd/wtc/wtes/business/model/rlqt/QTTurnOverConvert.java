/*
 * Turnover (off-duty) conversion rule of a quota rule: how quota of a cycle someone leaves in the
 * middle of is reduced, by method, conversion date and factor, and the item the difference is settled to.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;

public class QTTurnOverConvert extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private QTConvertMethodEnum convertMethod;

    private Date convertDate;

    private BigDecimal safActor;

    private long settlementItem;

    public QTTurnOverConvert(long id, String number) {
        super(id, number);
    }

    public QTConvertMethodEnum getConvertMethod() {
        return convertMethod;
    }

    public void setConvertMethod(QTConvertMethodEnum convertMethod) {
        this.convertMethod = convertMethod;
    }

    public void setConvertDate(Date convertDate) {
        this.convertDate = convertDate;
    }

    public BigDecimal getSafActor() {
        return safActor;
    }

    public void setSafActor(BigDecimal safActor) {
        this.safActor = safActor;
    }

    public void setSettlementItem(long settlementItem) {
        this.settlementItem = settlementItem;
    }
}
