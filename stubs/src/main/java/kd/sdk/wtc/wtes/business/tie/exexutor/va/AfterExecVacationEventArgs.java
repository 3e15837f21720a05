/* Stand-in for the extension SDK (kd.sdk.wtc): event after the leave step; the plugin fills the item values it returns. */
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecVacationEventArgs {
    private final AfterExecVacationParam param;
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecVacationEventArgs(AfterExecVacationParam param) {
        this.param = param;
    }

    public AfterExecVacationParam getParam() {
        return param;
    }

    public List<AttItemInstanceExt> getTieDataNodeExtList() {
        return tieDataNodeExtList;
    }

    public void setTieDataNodeExtList(List<AttItemInstanceExt> tieDataNodeExtList) {
        this.tieDataNodeExtList = tieDataNodeExtList;
    }
}
