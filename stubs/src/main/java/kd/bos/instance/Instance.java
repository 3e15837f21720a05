/* Stand-in for the host platform (kd.bos): id of this running instance (property "kd.instance.id", else the JVM name). */
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    public static String getInstanceId() {
        String id = System.getProperty("kd.instance.id");
        return id != null ? id : ManagementFactory.getRuntimeMXBean().getName();
    }
}
