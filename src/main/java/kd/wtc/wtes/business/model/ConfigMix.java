/*
 * Holds a country value, three mapping ids and the list of business data sources built from
 * configuration entry rows. buildBizDataSourceList must run, or setBizDataSourceList be called,
 * before any getDataSource overload is used. Every overload scans that list linearly and returns
 * the first match, or null.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.predata.wtbd.PreDataBizType;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class ConfigMix {

    /**
     * 国家
     */
    private String country;

    /**
     * 值集映射初始类
     */
    private Long tbpcrelcnf;

    /**
     * 考勤状态映射初始类
     */
    private Long attstsmap;

    /**
     * 考勤项目映射初始类
     */
    private Long attitemmap;

    private List<BizDataSource> bizDataSourceList;

    public Long getTbpcrelcnf() {
        return tbpcrelcnf;
    }

    public void setTbpcrelcnf(Long tbpcrelcnf) {
        this.tbpcrelcnf = tbpcrelcnf;
    }

    public Long getAttstsmap() {
        return this.attstsmap;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAttstsmap(Long attstsmap) {
        this.attstsmap = attstsmap;
    }

    public Long getAttitemmap() {
        return attitemmap;
    }

    public void setAttitemmap(Long attitemmap) {
        this.attitemmap = attitemmap;
    }

    public List<BizDataSource> getBizDataSourceList() {
        return bizDataSourceList;
    }

    public void setBizDataSourceList(List<BizDataSource> bizDataSourceList) {
        this.bizDataSourceList = bizDataSourceList;
    }

    /**
     * Each row with a biztype becomes one BizDataSource. The extra attribute id comes from exattr
     * for PD_1040_S, from attendattr for PD_1050_S, and stays null for other types. The display
     * name is looked up in dataSourceMap by datasource id and may be null when absent. The new
     * list replaces any earlier one rather than appending to it.
     */
    public void buildBizDataSourceList(DynamicObjectCollection entryentity, Map<Long, String> dataSourceMap, DasoConfData dasoConfData) {
        List<BizDataSource> bizDataSources = Lists.newArrayList();
        for (DynamicObject dynamicObject : entryentity) {
            DynamicObject biztype = dynamicObject.getDynamicObject("biztype");
            // Rows without a business type are skipped entirely.
            if (biztype == null) {
                continue;
            }
            long bizTypeId = biztype.getLong("id");
            Long exAttrId = null;
            if (bizTypeId == PreDataBizType.PD_1040_S.longValue()) {
                exAttrId = dynamicObject.getLong("exattr.id");
            } else if (bizTypeId == PreDataBizType.PD_1050_S.longValue()) {
                exAttrId = dynamicObject.getLong("attendattr.id");
            }
            Long datasourceId = dynamicObject.getLong("datasource.id");
            BizDataSource bizDataSource = new BizDataSource(biztype.getString("number"), exAttrId, datasourceId, dataSourceMap.get(datasourceId), dasoConfData.getByBid(datasourceId.longValue()));
            bizDataSources.add(bizDataSource);
        }
        setBizDataSourceList(bizDataSources);
    }

    public BizDataSource getDataSource(BizTypeEnum biztype, Long exattr) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            // Objects.equals lets a null exattr match entries built without an extra attribute,
            // such as those of business types other than PD_1040_S and PD_1050_S.
            if (bizDataSource.getBiztype().equals(biztype.code) && Objects.equals(bizDataSource.getExattr(), exattr)) {
                return bizDataSource;
            }
        }
        return null;
    }

    /**
     * Ignores the extra attribute, so when a type has several entries, the first one in row order
     * wins.
     */
    public BizDataSource getDataSource(BizTypeEnum biztype) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            if (bizDataSource.getBiztype().equals(biztype.code)) {
                return bizDataSource;
            }
        }
        return null;
    }

    /**
     * Matches on the stored datasource id and returns null when no entry uses it.
     */
    public BizDataSource getDataSource(Long dasoConfId) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            if (bizDataSource.getDatasourceId().equals(dasoConfId)) {
                return bizDataSource;
            }
        }
        return null;
    }

}
