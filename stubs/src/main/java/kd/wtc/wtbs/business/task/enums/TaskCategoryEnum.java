/* Stand-in for the wtbs base module: task categories (entity keys of the calculation tasks). */
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    QT_TIE("wtte_qttie");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
