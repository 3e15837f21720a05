/* Stand-in for the wtp module (kd.wtc.wtp): a quota line detail as quota formulas read and return it (a copy of the line whose status is its text). */
package kd.wtc.wtp.business.cumulate.formula;

import java.util.List;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTTieLineDetail extends QTLineDetail {
    private String busstatus;
    private List<QTTieLineDetailSign> qtTieLineDetailSigns;

    public QTTieLineDetail() {
    }

    /**
     * A formula-side copy of a stored or current line; the status becomes its text.
     */
    public QTTieLineDetail(QTLineDetail line) {
        setBid(line.getBid());
        setId(line.getId());
        setSource(line.getSource());
        setGenStartDate(line.getGenStartDate());
        setGenEndDate(line.getGenEndDate());
        setUseStartDate(line.getUseStartDate());
        setUseEndDate(line.getUseEndDate());
        setGenValue(line.getGenValue());
        setOwnValue(line.getOwnValue());
        setOwnOdValue(line.getOwnOdValue());
        setNoUseGenValue(line.getNoUseGenValue());
        setPastValue(line.getPastValue());
        setCarryDownedValue(line.getCarryDownedValue());
        setSettlementValue(line.getSettlementValue());
        setUsableValue(line.getUsableValue());
        setFreezeValue(line.getFreezeValue());
        setUsedValue(line.getUsedValue());
        setCanBeOdValue(line.getCanBeOdValue());
        setFrozenOdValue(line.getFrozenOdValue());
        setUseOdValue(line.getUseOdValue());
        setFmCdInvalidValue(line.getFmCdInvalidValue());
        this.busstatus = QTFormulaKDString.textOf(line.getBusstatus(), QTFormulaUtils.getLang());
    }

    /** The status text ("effective" / "not effective" in the user's language). */
    @Override
    public String getBusstatus() {
        return busstatus;
    }

    @Override
    public void setBusstatus(String busstatus) {
        this.busstatus = busstatus;
    }

    public List<QTTieLineDetailSign> getQtTieLineDetailSigns() {
        return qtTieLineDetailSigns;
    }

    /**
     * The line business status ("0"/"1") the status text stands for, or null when it stands for none.
     */
    public String getQTLineDetailBusStatus() {
        return QTFormulaKDString.statusOf(busstatus);
    }

    @Override
    public String toString() {
        return "QTTieLineDetail{id=" + getId() + ", bid=" + getBid() + ", source=" + getSource() + ", busstatus=" + busstatus
                + ", genValue=" + getGenValue() + ", ownValue=" + getOwnValue() + ", ownOdValue=" + getOwnOdValue() + "}";
    }
}
