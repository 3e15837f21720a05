/*
 * Maps the stored status codes to the three item states; of() turns a code string back into a
 * constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;

/**
 * 额度考勤项状态
 */
public enum QuotaAttItemStatus {

    EFFECT("0"),LOSE_EFFECT("1"),SYS_LOSE_EFFECT("2");

    private String code;

    QuotaAttItemStatus(String code){
        this.code = code;
    }

    /**
     * An empty code yields EFFECT; an unknown code, such as "3", throws KDBizException.
     */
    public static QuotaAttItemStatus of(String code){
        if(StringUtils.isEmpty(code)){
            return QuotaAttItemStatus.EFFECT;
        }
        for (QuotaAttItemStatus value : QuotaAttItemStatus.values()) {
            if(value.code.equals(code)){
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be "+code);
    }

    public String getCode() {
        return code;
    }
}
