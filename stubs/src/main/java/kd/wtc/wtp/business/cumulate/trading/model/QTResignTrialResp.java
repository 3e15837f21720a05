/* Stand-in for the wtp module (kd.wtc.wtp): the answer of a resignation trial: the trial rows or an error text. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.List;

public class QTResignTrialResp {
    private String errorMsg;
    private List<QTResignTrial> qtResignTrialList;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<QTResignTrial> getQtResignTrialList() {
        return qtResignTrialList;
    }

    public void setQtResignTrialList(List<QTResignTrial> qtResignTrialList) {
        this.qtResignTrialList = qtResignTrialList;
    }
}
