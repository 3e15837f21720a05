/*
 * Resolves the cut-off date before which quota is not generated for a person. A default is derived
 * from the no-gen date type: type A takes the first effective date from the calculation info, and
 * other types default to null. An extension plugin taken from initParams may then replace this
 * default through the after-resolve event.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.gendate.AfterQteNoGenDateEventArgs;
import kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfo;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;

public class QTGenDateUtils {

    /**
     * This type code makes the first effective date the default cut-off.
     */
    private static final String FIRST_GEN_DATE = "A";

    /**
     * 获取qta度量不归档截止时间
     * @param qtCalculateInfo
     * @param qtNoGenDateType
     * @param attFileModel
     * @param employeeid
     * @param baseDate
     * @param initParams
     * @return
     */
    public static Date getNoGenBeforeDate(QTCalculateInfo qtCalculateInfo, String qtNoGenDateType, AttFileModel attFileModel, long employeeid, LocalDate baseDate, Map<String, Object> initParams) {
        Date noGenDate = null;
        // Without a type, no date is resolved and no plugin is called.
        if (StringUtils.isEmpty(qtNoGenDateType)) {
            return noGenDate;
        }
        // initParams must carry the plugin holder under QT_EXT_PLUGIN; the proxy is looked up by
        // the plugin interface name.
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteNoGenDateResolutionExtPlugin> wtcPluginProxy = (WTCPluginProxy<QteNoGenDateResolutionExtPlugin>)pluginHolder.getPlugin(QteNoGenDateResolutionExtPlugin.class.getName());
        // 关联QT_qt_firstEffectDate 的
        if (QTGenDateUtils.FIRST_GEN_DATE.equals(qtNoGenDateType)) {
            if(qtCalculateInfo != null){
                noGenDate = qtCalculateInfo.getQtFirstEffectDate();
            }
        }
        Object codeExtParam = initParams.get("QT_EXT_PARAM");
        // The event carries the default date and exposes initParams through
        // WTCMaps.unmodifiableMap.
        AfterQteNoGenDateEventArgs event = new AfterQteNoGenDateEventArgs(employeeid,attFileModel.getBid(), attFileModel.getId(), qtNoGenDateType,
                baseDate, noGenDate, codeExtParam, WTCMaps.unmodifiableMap(initParams));
        wtcPluginProxy.invokeReplace(plugin -> plugin.afterResolveNoGenDate(event));
        // A plugin date overrides the default only when it is non-null.
        noGenDate = event.getNoGenDate() != null ? event.getNoGenDate() : noGenDate;
        return noGenDate;
    }


}
