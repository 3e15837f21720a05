/*
 * Turns every rounding rule record into a RoundWrapper keyed by rule id, memoized in the shared
 * TieInitializerCache round map. Each call loads the records and fingerprints them with the map's
 * hashCode. When the fingerprint matches the stored one it returns the stored result; otherwise it
 * rebuilds the wrappers and stores both the new fingerprint and the new map.
 */
package kd.wtc.wtes.business.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.init.cache.TieInitializerCache;

public class RoundServiceImpl implements IRoundService {
    /**
     * Keys in the shared round map: one holds the fingerprint, the other the built rule map.
     */
    private static String ROUND_HASH_KEY = "roundHashKey";
    private static String ROUND_MAP_KEY = "roundMapKey";
    @Override
    public Map<Long, RoundWrapper> queryAllRoundRule(){
        Map<Object, DynamicObject> roundDyMap = BusinessDataServiceHelper.loadFromCache("wtbd_roundrule",new QFilter[]{});
        
        // Equal hash codes are taken to mean unchanged rules; the hash is stored as an Integer,
        // which the cast below unboxes.
        int dyHashCode = roundDyMap.hashCode();
        
        // 规则数据未变化时直接复用缓存结果
        Object odHashCode = TieInitializerCache.getInstance().getRoundMap().get(ROUND_HASH_KEY);
        if( odHashCode != null && dyHashCode == (Integer)odHashCode){
            return (Map<Long, RoundWrapper>)TieInitializerCache.getInstance().getRoundMap().get(ROUND_MAP_KEY);
        }
        
        // An empty rule set yields an empty map, which is cached like any other result.
        Map<Long, RoundWrapper> map = Maps.newHashMapWithExpectedSize(roundDyMap.size());
        for(Map.Entry<Object,DynamicObject> entry : roundDyMap.entrySet()){
            DynamicObject roundDy = entry.getValue();

            RoundWrapper roundWrapper = new RoundWrapper();
            
            DynamicObjectCollection entryDys = roundDy.getDynamicObjectCollection("entryentity");

            List<Round> roundList = Lists.newArrayListWithCapacity(entryDys.size());
            // Each entry row becomes one Round bracket with its lower and upper bounds,
            // inclusivity flags, target value and flags; list order follows the row collection.
            for(DynamicObject entryDy : entryDys){
                Round round = new Round();
                round.setLowerLimitValue(entryDy.getBigDecimal("lowerlimitvalue"));
                round.setContainLower(entryDy.getBoolean("containlower"));
                round.setUpperLimitValue(entryDy.getBigDecimal("upperlimitvalue"));
                round.setContainUpper(entryDy.getBoolean("containupper"));
                round.setOriginValue(entryDy.getBoolean("isoriginvalue"));
                round.setTargetValue(entryDy.getBigDecimal("targetvalue"));
                round.setCirculate(entryDy.getBoolean("circulate"));

                roundList.add(round);
            }
            roundWrapper.setId(roundDy.getLong("id"));
            roundWrapper.setRoundList(roundList);
            roundWrapper.setSettingMode(roundDy.getString("settingmode"));
            roundWrapper.setFunctionMode(roundDy.getString("function"));
            roundWrapper.setAccuracy(roundDy.getInt("accuracy"));

            // The key is the record's own id field, not the key of the loaded map.
            map.put(roundDy.getLong("id"), roundWrapper);
        }

        TieInitializerCache.getInstance().getRoundMap().put(ROUND_HASH_KEY, dyHashCode);
        TieInitializerCache.getInstance().getRoundMap().put(ROUND_MAP_KEY, map);
        
        return map;
    }
}
