/* Stand-in for the wtp module (kd.wtc.wtp): a line sign as a quota formula sees and returns it. */
package kd.wtc.wtp.business.cumulate.formula;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

public class QTTieLineDetailSign {
    private String label;
    private String value;

    public QTTieLineDetailSign() {
    }

    /**
     * A new line-detail sign with this label and value; the caller ties it to a detail.
     */
    public QTLineDetailSign lineData() {
        QTLineDetailSign sign = new QTLineDetailSign();
        sign.setLabel(label);
        sign.setValue(value);
        return sign;
    }
}
