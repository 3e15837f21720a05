/* Stand-in for the wtbs base module: sources of supplementary sign-card records (wtpm_signcard.source). */
package kd.wtc.wtbs.wtp.enums.supple;

public enum SignCardSourceEnum {
    /** 补签单生成 */
    SOURCE_1010_S(1010L);

    private final Long id;

    SignCardSourceEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
