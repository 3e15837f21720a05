/* Stand-in for the extension SDK (kd.sdk.wtc): event of a bill query (overtime, trip, leave): extra fields first, then the loaded bills a plugin may filter. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class OnBuildBillListQueryEventArgs {
    private final String queryProperties;
    private Set<String> extQueryProperties = new LinkedHashSet<>();
    private List<DynamicObject> dataList;

    public OnBuildBillListQueryEventArgs(String queryProperties) {
        this.queryProperties = queryProperties;
    }

    /** The standard field list, comma separated. */
    public String getQueryProperties() {
        return queryProperties;
    }

    /** Extra fields the plugin wants loaded; starts empty. */
    public Set<String> getExtQueryProperties() {
        return extQueryProperties;
    }

    public void setExtQueryProperties(Set<String> extQueryProperties) {
        this.extQueryProperties = extQueryProperties;
    }

    /** The loaded bills; the plugin may replace or filter the list. */
    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
