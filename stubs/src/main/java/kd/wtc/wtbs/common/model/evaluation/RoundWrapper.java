/* Stand-in for the wtbs base module: a rounding rule (wtbd_roundrule) with its bands. */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoundWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private List<Round> roundList = new ArrayList<>();
    private String settingMode;
    private String functionMode;
    private int accuracy;

    public RoundWrapper() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Round> getRoundList() {
        return roundList;
    }

    public void setRoundList(List<Round> roundList) {
        this.roundList = roundList;
    }

    public String getSettingMode() {
        return settingMode;
    }

    public void setSettingMode(String settingMode) {
        this.settingMode = settingMode;
    }

    public String getFunctionMode() {
        return functionMode;
    }

    public void setFunctionMode(String functionMode) {
        this.functionMode = functionMode;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

}
