/*
 * Which attendance items a time bucket is mapped to (init key ATT_LABEL_RELATION): by the
 * bucket's label (its punch-card tag, or else its shift time-bucket property code), the bids of
 * the attendance items its duration counts into.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AttItemLabelConfigData {

    private final Map<String, List<Long>> labelAttItemMap;

    public AttItemLabelConfigData(Map<String, List<Long>> labelAttItemMap) {
        this.labelAttItemMap = labelAttItemMap;
    }

    public List<Long> getAttItemBids(String label) {
        List<Long> bids = label == null ? null : labelAttItemMap.get(label);
        return bids == null ? Collections.emptyList() : bids;
    }
}
