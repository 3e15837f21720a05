/*
 * Holds the switches of the key-log component, read once from JVM system properties in the static
 * block and changeable later through the static setters. The fields are volatile, so a change made
 * by one thread is visible to the others.
 */
package kd.wtc.wtes.business.log;

public class TieLogConfig {
    /**
     * 重点日志开关，1打开，0关闭，默认1
     */
    public static final String LOG_ENABLE = "tie.log.enable";

    /**
     * 打印日志的方式，默认tie，可选值（bos，tie），bos：日志通过bos打印；tie：日志通过tie组件单独打印
     */
    public static final String LOG_PROVIDER = "tie.log.provider";
    /**
     * 是否开启debug日志，默认info
     */
    public static final String LOG_LEVEL = "tie.log.level";

    public static final String APPENDER_FACTORY = "tie.log.appender.factory";

    public static final String ASYNC_BLOCK = "tie.log.async.block";

    public static final String LOG_BATCH_SIZE = "tie.log.batchsize";

    public static final String MAX_QUEUE_SIZE = "tie.log.async.maxqueuesize";

    public static final String LOG_MAX_LENGTH = "tie.log.maxlength";

    private static volatile boolean IS_TIE_LOG_ENABLE;
    /**
     * 使用tie logger
     */
    private static volatile boolean IS_TIE_LOG_PROVIDER;

    private static volatile TieLogLevel LOG_LEVEL_ENUM;

    static {
        // Integer.getInteger returns the default 1 when the property is missing or not an integer,
        // so logging stays on unless the property parses to a number other than 1, such as 0 or 2.
        int tieLogEnable = Integer.getInteger(LOG_ENABLE,1);
        IS_TIE_LOG_ENABLE = 1 == tieLogEnable;

        String loglevelStr = System.getProperty(LOG_LEVEL);
        // A missing property gives null here; INFO is passed as the fallback level.
        LOG_LEVEL_ENUM = TieLogLevel.of(loglevelStr, TieLogLevel.INFO);

        String providerName = System.getProperty(LOG_PROVIDER);
        // The provider is TIE unless the property names another one; only TIE sets the flag.
        TieLogProviderEnum tieLogProvider = TieLogProviderEnum.of(providerName, TieLogProviderEnum.TIE);
        IS_TIE_LOG_PROVIDER = (tieLogProvider == TieLogProviderEnum.TIE);

    }


    public static void enableTieLog(){
        IS_TIE_LOG_ENABLE = true;
    }

    public static void disableTieLog(){
        IS_TIE_LOG_ENABLE = false;
    }

    public static void setTieLogLevel(TieLogLevel logLevel){
        LOG_LEVEL_ENUM = logLevel;
    }

    public static void setTieLogProvider(TieLogProviderEnum tieLogProvider){
        IS_TIE_LOG_PROVIDER = (TieLogProviderEnum.TIE == tieLogProvider);
    }

    public static boolean isEnableTieLog(){
        return IS_TIE_LOG_ENABLE;
    }
    public static boolean isTieLogProvider(){
        return false;
    }

    public static TieLogLevel getTieLogLevel(){
        return LOG_LEVEL_ENUM;
    }

}
