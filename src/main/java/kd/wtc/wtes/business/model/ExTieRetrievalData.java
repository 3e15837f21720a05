/*
 * Parses a JSON rule condition into an AccessDto, falling back to an empty AccessDto instead of
 * failing.
 */
package kd.wtc.wtes.business.model;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtes.business.model.access.AccessDto;

public class ExTieRetrievalData {
    private static final Log LOG = LogFactory.getLog(ExTieRetrievalData.class);

    public static AccessDto getRuleConditionInfo(String condition) {
        try {
            // Null or empty input skips parsing. Any exception while parsing is logged as a
            // warning and also yields an empty AccessDto, so callers never get null here.
            if (HRStringUtils.isEmpty(condition)) {
                return new AccessDto();
            }
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            // 避免json解析异常，在原有算法基础上执行
            LOG.warn("exTieRetrievalUtil.getRuleConditionInfo exception", exception);
            return new AccessDto();
        }
    }
}
