/*
 * Gives the engine's error codes, each pairing a fixed error number with a localized description.
 * Most descriptions carry a {0} placeholder for the caller to fill in. Every getter builds a new
 * ErrorCode through of, so the text is loaded in the current language at call time.
 */
package kd.wtc.wtes.business.core;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * @desc: 考勤核算引擎异常
 */
public class TieEngineErrorCodes {

    /**
     * Error numbers starting with B have a {0} slot for detail, and B02003 takes a traceId. The
     * C-numbered codes from getEngineTerminated on mostly have fixed text, except getLineBreak,
     * getParamValidateErr and getLineValidateErr.
     */
    public static ErrorCode getParamInitErr() {
        return of("B01002", ResManager.loadKDString("参数初始化出错：{0}",
            "TieEngineErrorCodes_1", "wtc-wtes-business"));
    }

    public static ErrorCode getChainExecutorErr() {
        return of("B01003", ResManager.loadKDString("核算链执行出错：{0}",
            "TieEngineErrorCodes_2", "wtc-wtes-business"));
    }

    public static ErrorCode getPeriodExecutorErr() {
        return of("B02003",
            ResManager.loadKDString("考勤核算期间汇总异常，排查可查看系统日志：traceId：{0}",
                "TieEngineErrorCodes_13", "wtc-wtes-business"));
    }

    public static ErrorCode getLineRunnerErr() {
        return of("B01004", ResManager.loadKDString("计算流水线运行出错：{0}",
            "TieEngineErrorCodes_3", "wtc-wtes-business"));
    }

    public static ErrorCode getDrouterErr() {
        return of("B01005", ResManager.loadKDString("数据包路由出错：{0}",
            "TieEngineErrorCodes_4", "wtc-wtes-business"));
    }

    public static ErrorCode getExporterErr() {
        return of("B01006", ResManager.loadKDString("状态上报出错：{0}",
            "TieEngineErrorCodes_5", "wtc-wtes-business"));
    }

    public static ErrorCode getExporterLineErr() {
        return of("B01007", ResManager.loadKDString("流水线状态上报出错：{0}",
            "TieEngineErrorCodes_6", "wtc-wtes-business"));
    }

    public static ErrorCode getEngineTerminated() {
        return of("C01100", ResManager.loadKDString("用户终止计算",
            "TieEngineErrorCodes_7", "wtc-wtes-business"));
    }

    public static ErrorCode getNonPersonNeedToTie() {
        return of("C01101", ResManager.loadKDString("没有需要核算的考勤人",
            "TieEngineErrorCodes_8", "wtc-wtes-business"));
    }


    public static ErrorCode getNonParamInitializer() {
        return of("C01102", ResManager.loadKDString("没有配置参数初始化器，跳过参数初始化过程",
            "TieEngineErrorCodes_9", "wtc-wtes-business"));
    }

    public static ErrorCode getLineBreak() {
        return of("C01103", ResManager.loadKDString("{0}计算出错，流水线退出。",
            "TieEngineErrorCodes_10", "wtc-wtes-business"));
    }

    public static ErrorCode getParamValidateErr() {
        return of("C01104", ResManager.loadKDString("参数校验出错：{0}",
            "TieEngineErrorCodes_11", "wtc-wtes-business"));
    }

    public static ErrorCode getLineValidateErr() {
        return of("C01105", ResManager.loadKDString("流水线校验出错：{0}",
            "TieEngineErrorCodes_12", "wtc-wtes-business"));
    }

    /**
     * The resource key is made from the number, for example "B01002" gives
     * "TieEngineErrorCodes_B01002", under the wtc-wtes-business project. Unlike the other getters,
     * this is public and can be called with any number and pattern.
     */
    public static ErrorCode of(String errorNumber, String descriptionPattern) {
        return ErrorCode.of(errorNumber, "TieEngineErrorCodes_" + errorNumber,
            "wtc-wtes-business", descriptionPattern);
    }

}
