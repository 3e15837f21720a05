/*
 * Result of computing accumulation cycles: either a list of cycles with the success flag set, or
 * an error message with an empty list and the flag false.
 */
package kd.wtc.wtes.business.model.accmt;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;

/**
 * 周期信息
 */
public class AccumulationCycInfo implements Serializable{

    /**
     * 计算周期
     */
    private List<CircleRestVo> restVos;

    /**
     * 计算结果
     */
    private boolean successFlag;

    /**
     * 错误信息
     */
    private String errorMsg;


    public List<CircleRestVo> getRestVos() {
        return restVos;
    }
    public boolean isSuccessFlag() {
        return successFlag;
    }
    public String getErrorMsg() {
        return errorMsg;
    }

    public AccumulationCycInfo(String errorMsg){
        // An empty list instead of null lets callers iterate the cycles even when the result is a
        // failure.
        this.restVos = Collections.emptyList();
        this.successFlag = false;
        this.errorMsg = errorMsg;
    }

    /**
     * errorMsg stays null on success, so only isSuccessFlag tells the outcome.
     */
    public AccumulationCycInfo(List<CircleRestVo> restVos) {
        this.restVos = restVos;
        successFlag = true;
    }
}
