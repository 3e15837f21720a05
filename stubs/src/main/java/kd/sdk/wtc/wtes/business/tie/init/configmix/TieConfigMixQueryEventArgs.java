/* Stand-in for the extension SDK (kd.sdk.wtc): event asking a plugin for the configuration-mix rows valid in a date range. */
package kd.sdk.wtc.wtes.business.tie.init.configmix;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TieConfigMixQueryEventArgs {
    private final LocalDate fromDate;
    private final LocalDate toDate;
    private List<DynamicObject> configMixResult;

    public TieConfigMixQueryEventArgs(LocalDate fromDate, LocalDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public LocalDate getFromDate() {
        return fromDate;
    }

    public LocalDate getToDate() {
        return toDate;
    }

    /** Rows supplied by the plugin (wtbd_confcombin shape); null when none. */
    public List<DynamicObject> getConfigMixResult() {
        return configMixResult;
    }

    public void setConfigMixResult(List<DynamicObject> configMixResult) {
        this.configMixResult = configMixResult;
    }
}
