/*
 * validate has no body, so this chain validator never throws.
 */
package kd.wtc.wtes.business.core.validator;

/**
 * 有效人员 - 考勤人员校验节点
 */
public class EffectAttPersonValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
    }
}
