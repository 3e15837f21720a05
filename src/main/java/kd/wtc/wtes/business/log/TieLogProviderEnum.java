/*
 * Who writes the engine's key log: the platform logger (BOS) or the engine's own component (TIE).
 * of reads a provider name case-insensitively.
 */
package kd.wtc.wtes.business.log;

public enum TieLogProviderEnum {

    BOS,

    TIE;

    /**
     * The provider named by name (ignoring case), or defaultProvider for null or an unknown name.
     */
    public static TieLogProviderEnum of(String name, TieLogProviderEnum defaultProvider) {
        for (TieLogProviderEnum value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return defaultProvider;
    }
}
