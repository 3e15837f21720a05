/*
 * Wraps a map of quota calculation info keyed by attendance file bo id. The map passed to the
 * constructor is used as is, and both getters return that same map.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Map;

public class QTCalculateInfoCabinet {

    private Map<Long, QTCalculateInfo> qtCalculateInfoMap;

    public QTCalculateInfo getByAttFileBoId(long attFileBoid) {
        // Returns null for a file with no entry, the same result as a plain get.
        return qtCalculateInfoMap.getOrDefault(attFileBoid, null);
    }

    public Map<Long, QTCalculateInfo> getQTCalculateInfoMap() {
        return qtCalculateInfoMap;
    }

    public QTCalculateInfoCabinet(Map<Long, QTCalculateInfo> qtCalculateInfoMap){
        this.qtCalculateInfoMap = qtCalculateInfoMap;
    }

    /**
     * Returns the same map as getQTCalculateInfoMap.
     */
    public Map<Long, QTCalculateInfo> getQtCalculateInfoMap() {
        return qtCalculateInfoMap;
    }
}
