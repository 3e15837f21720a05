/*
 * Codes special quota types by a one-letter string; only parental leave exists. The check and the
 * lookup both return false or null for null input instead of throwing.
 */
package kd.wtc.wtes.business.quota.model;

/**特殊假期类型*/
public enum SpecialQuotaTypeEnum {
	PARENTAL_LEAVE("A");
	
	private final String code;

	SpecialQuotaTypeEnum(String code) {
		this.code = code;
	}
	public String getCode(){
		return code;
	}

	/**
	 * Matches on the QuotaType's special type code.
	 */
	public static boolean isParentalLeave(QuotaType quotaType) {
		return quotaType != null && PARENTAL_LEAVE.getCode().equals(quotaType.getSpecialType());
	}
	public static SpecialQuotaTypeEnum of(String code){
		if (code == null){
			return null;
		}
		for (SpecialQuotaTypeEnum value : SpecialQuotaTypeEnum.values()) {
			// Unknown codes fall through to null, so callers must handle a null result.
			if (value.code.equals(code)){
				return value;
			}
		}
		return null;
	}
}
