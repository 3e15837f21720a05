/* Stand-in for the extension SDK (kd.sdk.wtc): event after all calculation init parameters are loaded; the plugin may return extension data. */
package kd.sdk.wtc.wtes.business.tie.core.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;

public class AfterTieAllParamInitEventArgs {
    private final TieRequestExt initRequest;
    private final Map<String, Object> initParams;
    private Object initDataExt;

    public AfterTieAllParamInitEventArgs(TieRequestExt initRequest, Map<String, Object> initParams) {
        this.initRequest = initRequest;
        this.initParams = initParams;
    }

    public TieRequestExt getInitRequest() {
        return initRequest;
    }

    /** Read-only view of the init parameters. */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public Object getInitDataExt() {
        return initDataExt;
    }

    public void setInitDataExt(Object initDataExt) {
        this.initDataExt = initDataExt;
    }
}
