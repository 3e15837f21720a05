/*
 * Shares one instance, fetched as a bean from WTCAppContextHelper, whose roundMap is public and
 * concurrent, so callers read and write it directly through getInstance or getRoundMap.
 */
package kd.wtc.wtes.business.init.cache;

import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class TieInitializerCache {

    private static final TieInitializerCache INSTANCE = WTCAppContextHelper.getBean(TieInitializerCache.class);

    public Map<String, Object> roundMap = new NullableConcurrentHashMap<>(2);

    public static TieInitializerCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getRoundMap() {
        return roundMap;
    }
}
