/*
 * Builds quota calculation info for the request's employees: the service returns a date for each
 * attendance file of each employee. Each such pair becomes one QTCalculateInfo, keyed by file id,
 * inside a QTCalculateInfoCabinet that is returned as a success.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfoCabinet;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;

/**
 * 假期计算信息
 */
public class TieInitializerCalculateInfoForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        List<Long> employeeIds = initRequest.getAttPersonIds();
        Map<Long, Map<Long, Date>> map = AttFileServiceHelper.getInstance().queryQuotaEarliestDateByEmployeeBoId(employeeIds);
        Map<Long, QTCalculateInfo> infoMap = Maps.newHashMapWithExpectedSize(map.size());
        for (Map.Entry<Long, Map<Long, Date>> entry : map.entrySet()) {
            Long employeeId = entry.getKey();
            Map<Long, Date> dateMap = entry.getValue();
            for (Map.Entry<Long, Date> dateEntry : dateMap.entrySet()) {
                QTCalculateInfo qtCalculateInfo = new QTCalculateInfo();
                qtCalculateInfo.setAttFileBoid(dateEntry.getKey());
                qtCalculateInfo.setEmployeeId(employeeId);
                qtCalculateInfo.setQtFirstEffectDate(dateEntry.getValue());
                // The key is the file id, not the employee id, so if one file id came back under
                // two employees, only the entry iterated last would be kept.
                infoMap.put(dateEntry.getKey(), qtCalculateInfo);
            }
        }
        QTCalculateInfoCabinet qtCalculateInfoCabinet = new QTCalculateInfoCabinet(infoMap);
        return QuotaInitParamResult.success(qtCalculateInfoCabinet);
    }

    @Override
    public String category() {
        return "QT_CALCULATE_INIFO";
    }

}
