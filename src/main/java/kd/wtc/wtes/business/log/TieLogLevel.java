/*
 * Level of the engine's key log: DEBUG also writes detail lines, INFO only the key ones. of reads
 * a level name case-insensitively.
 */
package kd.wtc.wtes.business.log;

public enum TieLogLevel {

    DEBUG,

    INFO;

    /**
     * The level named by name (ignoring case), or defaultLevel for null or an unknown name.
     */
    public static TieLogLevel of(String name, TieLogLevel defaultLevel) {
        for (TieLogLevel value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return defaultLevel;
    }
}
