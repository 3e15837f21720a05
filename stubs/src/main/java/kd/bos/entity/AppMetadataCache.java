/* Stand-in for the host platform (kd.bos): application info by number (the id is the number unless "kd.app.<number>.id" is set). */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static AppInfo getAppInfo(String appNumber) {
        return APPS.computeIfAbsent(appNumber,
                n -> new AppInfo(System.getProperty("kd.app." + n + ".id", n), n));
    }
}
