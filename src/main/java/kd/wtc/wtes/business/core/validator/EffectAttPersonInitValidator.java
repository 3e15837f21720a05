/*
 * validate is empty, so this parameter validator always passes.
 */
package kd.wtc.wtes.business.core.validator;

/**
 * 有效人员 - 考勤人员校验节点
 */
public class EffectAttPersonInitValidator extends AbstractTieParamValidator {
    @Override
    public void validate() {
    }

}
