/*
 * Adapts the general attendance-file initializer for quota runs. The constructor builds the
 * schedule-config set from the project param "quota.init.att.file.param", and init and category
 * both delegate to that TieInitializerAttFile, rewrapping its data as a quota result.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashSet;
import java.util.List;

import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttFile;

/**
 * <h1>定额算法参数初始化：考勤档案</h1>
 *
 */
public class TieInitializerAttFileForQuota implements QuotaParamInitializer {

    /** 考勤档案 */
    private final TieInitializerAttFile attFile;

    public TieInitializerAttFileForQuota() {
        HashSet<AttFileScheduleConfig> planEnumSet = new HashSet<>(16);
        // The param is cast to a list of strings. Keys that match no AttFileScheduleConfig are
        // skipped, and if the param is absent, an empty set is passed to the delegate.
        Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.file.param");
        if (param != null) {
            List<String> planTypes = (List<String>) param;
            for (String planType : planTypes) {
                AttFileScheduleConfig fileScheduleEnum = AttFileScheduleConfig.getAttFileScheduleEnumByKey(planType);
                if (fileScheduleEnum != null) {
                    planEnumSet.add(fileScheduleEnum);
                }
            }
        }
        attFile = new TieInitializerAttFile(planEnumSet);
    }

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // The delegate's data is always rewrapped as a success; the category comes from the
        // delegate, so both variants register under the same key.
        InitParamResult init = attFile.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return attFile.category();
    }

}
