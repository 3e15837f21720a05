/* Stand-in for the extension SDK (kd.sdk.wtc): event before quota cycles are computed; a plugin may supply the cycles or mark them empty. */
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.init.model.CircleConfig;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleRest;

public class BeforeQteCycSetInitEventArgs {
    private final Long attEmployeeId;
    private final Long attFileBoId;
    private final CircleConfig circleConfig;
    private final Map<String, Object> initParams;
    private List<CircleRest> circleRestValues = new ArrayList<>();
    private boolean emptyCircleTag;

    public BeforeQteCycSetInitEventArgs(Long attEmployeeId, Long attFileBoId, CircleConfig circleConfig,
                                        Map<String, Object> initParams) {
        this.attEmployeeId = attEmployeeId;
        this.attFileBoId = attFileBoId;
        this.circleConfig = circleConfig;
        this.initParams = initParams;
    }

    public Long getAttEmployeeId() {
        return attEmployeeId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public CircleConfig getCircleConfig() {
        return circleConfig;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /** Cycles supplied by the plugin; empty means the built-in calculation runs. */
    public List<CircleRest> getCircleRestValues() {
        return circleRestValues;
    }

    public void setCircleRestValues(List<CircleRest> circleRestValues) {
        this.circleRestValues = circleRestValues;
    }

    /** True when the plugin wants no cycles at all. */
    public boolean isEmptyCircleTag() {
        return emptyCircleTag;
    }

    public void setEmptyCircleTag(boolean emptyCircleTag) {
        this.emptyCircleTag = emptyCircleTag;
    }
}
