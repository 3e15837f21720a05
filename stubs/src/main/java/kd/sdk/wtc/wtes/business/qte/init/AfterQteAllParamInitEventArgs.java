/* Stand-in for the extension SDK (kd.sdk.wtc): event after all quota init parameters are loaded; the plugin may return extension data. */
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.QteRequest;

public class AfterQteAllParamInitEventArgs {
    private final QteRequest request;
    private final Map<String, Object> initParams;
    private Object initDataExt;

    public AfterQteAllParamInitEventArgs(QteRequest request, Map<String, Object> initParams) {
        this.request = request;
        this.initParams = initParams;
    }

    public QteRequest getRequest() {
        return request;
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
