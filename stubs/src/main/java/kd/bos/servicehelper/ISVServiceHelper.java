/* Stand-in for the host platform (kd.bos): the current ISV, named by property "kd.isv.name" (none when unset). */
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        String name = System.getProperty("kd.isv.name");
        return name == null ? null : new ISVInfo(name, name);
    }
}
