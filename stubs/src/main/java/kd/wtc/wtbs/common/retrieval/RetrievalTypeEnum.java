/* Stand-in for the wtbs base module: how a retrieval condition gets its value (standard field or configured retrieval). */
package kd.wtc.wtbs.common.retrieval;

public enum RetrievalTypeEnum {
    STANDARD("0"),
    CONFIG("1");

    private final String value;

    RetrievalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
