/*
 * Adapts the general attendance-file initializer for simple quota runs, fixing its schedule-config
 * set to QT alone with no project param. It delegates init and category to that
 * TieInitializerAttFile and rewraps its data as a quota result.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashSet;

import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttFile;

/**
 * <h1>定额算法参数初始化：考勤档案</h1>
 *
 */
public class TieInitializerAttFileForSimpleQuota implements QuotaParamInitializer {

    /** 考勤档案 */
    private final TieInitializerAttFile attFile;

    public TieInitializerAttFileForSimpleQuota() {
        HashSet<AttFileScheduleConfig> planEnumSet = new HashSet<>(16);
        // Only the QT config is passed, so the delegate is built the same way for every run.
        planEnumSet.add(AttFileScheduleConfig.QT);
        attFile = new TieInitializerAttFile(planEnumSet);
    }

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // The delegate's data is always rewrapped as a success result.
        InitParamResult init = attFile.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return attFile.category();
    }

}
