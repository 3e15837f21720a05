/*
 * Builds the ConfigMix used for a calculation from one configuration-combination record, which
 * comes either from an extension plugin or from the system preset. It attaches data-source
 * conditions and time-sequenced data-source configurations to that record. queryByCountry first
 * lets the plugin fill the query result, then falls back to the cached preset record. It next
 * loads data-source configurations with status "C", maps their version ids to condition strings,
 * and turns the non-current versions into TimeSeqBo objects grouped by business id. transForm2Dto
 * copies the referenced ids onto ConfigMix and passes the entry rows, the condition map and the
 * sequence data to buildBizDataSourceList.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixQueryEventArgs;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.service.impl.ConfigMixInitExtPluginDefault;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * description: 配置集服务
 */
public class ConfigMixServiceImpl implements IConfigMixService{

    private static Log LOG = LogFactory.getLog(ConfigMixServiceImpl.class);


    private static String OLD_HASH_KEY = "hashKey";
    private static String CONFIGMIX_KEY = "configMix";
    private static String OLD_DATASOURCEHASH_KEY = "dataSourceHashKey";


    /**
     * Passed to the proxy factory as the default implementation of TieConfigMixInitExtPlugin.
     */
    private ConfigMixInitExtPluginDefault configMixInitExpServiceDefault = new ConfigMixInitExtPluginDefault();


    @Override
    public ConfigMix queryByCountry(LocalDate fromDate, LocalDate toDate, Long nationalityId) {
        WTCPluginProxy<TieConfigMixInitExtPlugin> wtcPluginProxy
                =WTCPluginProxyFactory.create(configMixInitExpServiceDefault, TieConfigMixInitExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitExtPlugin");
        TieConfigMixQueryEventArgs tieConfigMixQueryEventArgs = new TieConfigMixQueryEventArgs(fromDate,toDate);
        wtcPluginProxy.invokeReplaceIfPresent(plugin ->plugin.onQuery(tieConfigMixQueryEventArgs));
        List<DynamicObject> dynamicObjects = tieConfigMixQueryEventArgs.getConfigMixResult();
        DynamicObject dynamicObject = null;
        // Only the first record returned by the plugin is used. A null or empty list leads to the
        // preset fallback.
        if(WTCCollections.isNotEmpty(dynamicObjects)){
            dynamicObject = dynamicObjects.get(0);
        }
        if(Objects.isNull(dynamicObject)){
            QFilter[] qFilters =  new QFilter[1];
            // The date range only reaches the plugin, and the preset fallback is not filtered by
            // date. If no preset exists, dynamicObject stays null and transForm2Dto returns an
            // empty ConfigMix.
            qFilters[0] = new QFilter("issyspreset", "=", Boolean.TRUE);
            dynamicObject =  BusinessDataServiceHelper.loadSingleFromCache("wtbd_confcombin",
                    "countryid.number,attitemmap.id,attstsmap.id,tbpcrelcnf.id,entryentity.biztype," +
                            "entryentity.exattr,entryentity.attendattr,entryentity.datasource", qFilters);
        }
        Tuple<Map<Long, String>, DasoConfData> dataTuple = getDataSourceMap();
        //数据源配置
        DasoConfData dasoConfData = dataTuple.getValue();
        //格式Map<id，conditions>
        Map<Long, String> dataSourceMap = dataTuple.getKey();
        return transForm2Dto(dynamicObject, dataSourceMap,dasoConfData);
    }

    /**
     * transForm2Dto
     * @param dynamicObject dynamicObject
     * @return ConfigMix
     */
    private ConfigMix transForm2Dto(DynamicObject dynamicObject, Map<Long, String>  dataSourceMap,DasoConfData dasoConfData) {
        ConfigMix configMix = new ConfigMix();
        if(dynamicObject != null){
            configMix.setCountry(dynamicObject.getString("countryid.number"));
            configMix.setAttitemmap(dynamicObject.getLong("attitemmap.id"));
            configMix.setAttstsmap(dynamicObject.getLong("attstsmap.id"));
            configMix.setTbpcrelcnf(dynamicObject.getLong("tbpcrelcnf.id"));

            //数据声明明细
            configMix.buildBizDataSourceList(dynamicObject.getDynamicObjectCollection("entryentity"), dataSourceMap,dasoConfData);
        }
        return configMix;
    }

    /**
     * getDataSourceMap
     * @return Tuple<Map<Long,String>,DasoConfData>
     */
    private Tuple<Map<Long, String>, DasoConfData> getDataSourceMap() {
        QFilter[] qFilters =  new QFilter[1];
        // The same loaded records feed both the id-to-conditions map and the time-sequence data,
        // so both come from one cached query.
        qFilters[0] = new QFilter("status", "=", "C");
        Map<Object, DynamicObject> map =
                BusinessDataServiceHelper.loadFromCache("wtbd_dasoconf",
                        "iscurrentversion,number,boid,id,conditions,bsed,bsled", qFilters);
        Map<Long, String> dataSourceMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Object, DynamicObject> entrySet : map.entrySet()){
            DynamicObject dynamicObject = entrySet.getValue();
            // Keys are version ids, so every loaded version, current or not, gets a conditions
            // entry.
            dataSourceMap.put(dynamicObject.getLong("id"), dynamicObject.getString("conditions"));
        }

        List<Long> warnInfoList = new LinkedList<>();
        DasoConfData dasoConfData = dasoConfData(map.values(), warnInfoList);
        return new Tuple<>(dataSourceMap, dasoConfData);
    }

    /**
     * dasoConfData
     * @param dynamicObjects dynamicObjects
     * @param warnInfoList warnInfoList
     * @return DasoConfData
     */
    @Override
    public DasoConfData dasoConfData(Collection<DynamicObject> dynamicObjects, List<Long> warnInfoList) {
        // Keeps only records whose "iscurrentversion" is false. Current-version records are left
        // out of the time-sequence data, though they remain in the conditions map built by
        // getDataSourceMap.
        List<DynamicObject> collect = dynamicObjects.stream().filter(dynamicObject ->
                !dynamicObject.getBoolean("iscurrentversion")).collect(Collectors.toList());
        List<DasoConf> dasoConfs = Lists.newArrayListWithExpectedSize(collect.size());
        for (final DynamicObject dynamicObject : collect) {
            TimeSeqInfoImpl timeSeqInfo = TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
            DasoConf.Builder<?, ?> dasoConfBuilder = DasoConf.withTimeSeq(timeSeqInfo);
            DasoConf dasoConf = (DasoConf) dasoConfBuilder.coditionStr(dynamicObject.getString("conditions")).build();
            dasoConfs.add(dasoConf);
        }
        // Groups versions by the business id from TimeSeqVersion.getBid, so each group becomes one
        // TimeSeqBo.
        Map<Long, List<DasoConf>> bo2His = dasoConfs.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        List<TimeSeqBo<DasoConf>> dasoConfsBo = listTimeSeqBo(bo2His, warnInfoList);
        return DasoConfData.of(dasoConfsBo);
    }

    /**
     * listTimeSeqBo
     * @param bo2His bo2His
     * @param warnInfoList warnInfoList
     * @return List<TimeSeqBo<DasoConf>>
     */
    private List<TimeSeqBo<DasoConf>> listTimeSeqBo(Map<Long, List<DasoConf>> bo2His, List<Long> warnInfoList){
        List<TimeSeqBo<DasoConf>> DasoConfs = new ArrayList<>(bo2His.size());
        bo2His.forEach((bid, dasoConfs) -> {
            try{
                DasoConf dasoConf = dasoConfs.get(0);
                // The first version decides the shape. If it carries time-sequence info, the whole
                // group becomes one multi-version sequence; for example, three dated versions
                // yield one sequence of three. Otherwise only that first record is kept, as a
                // non-time-sequenced object.
                TimeSeqBo<DasoConf> timeSeqBo = dasoConf.hasTimeSeqInfo() ? TimeSeqBo.ofMultiTimeSeq(dasoConfs)
                        : TimeSeqBo.ofNonTimeSeq(dasoConf);
                DasoConfs.add(timeSeqBo);
            }catch(Exception e){
                LOG.warn("get DasoConf error:", e);
                warnInfoList.add(bid);
            }
        });
        return DasoConfs;
    }



}
