package kd.wtc.wtes.business.engine;

import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * 智能考勤引擎对外暴露，供外部调用接口
 */
public interface TieEngineService {

    /**
     * 同步提交TIE请求
     *
     * @param tieRequestStd 提交内容
     */
    void submitSyncTieRequest(TieRequestStd tieRequestStd);

}
