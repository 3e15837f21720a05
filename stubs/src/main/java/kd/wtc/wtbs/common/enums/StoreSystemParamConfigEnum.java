/* Stand-in for the wtbs base module: system-parameter keys that switch on history storage. */
package kd.wtc.wtbs.common.enums;

public enum StoreSystemParamConfigEnum {
    /** 保留统计消息历史 */
    COUNT_MSG("countmsgcheckbox");

    private final String key;

    StoreSystemParamConfigEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
