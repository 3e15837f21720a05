/*
 * All data-source conditions (wtbd_dasoconf) loaded for a run, by data source id.
 */
package kd.wtc.wtes.business.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class DasoConfData {

    private final Map<Long, TimeSeqBo<DasoConf>> dasoConfMap;

    private DasoConfData(Map<Long, TimeSeqBo<DasoConf>> dasoConfMap) {
        this.dasoConfMap = dasoConfMap;
    }

    public static DasoConfData of(List<TimeSeqBo<DasoConf>> dasoConfs) {
        Map<Long, TimeSeqBo<DasoConf>> map = new HashMap<>(dasoConfs.size());
        for (TimeSeqBo<DasoConf> dasoConf : dasoConfs) {
            map.put(dasoConf.getBid(), dasoConf);
        }
        return new DasoConfData(map);
    }

    /**
     * The condition versions of one data source, or null when it was not loaded.
     */
    public TimeSeqBo<DasoConf> getByBid(long bid) {
        return dasoConfMap.get(bid);
    }
}
