/* Stand-in for the host platform (kd.bos): basic data of an installed application. */
package kd.bos.entity;

public class AppInfo {

    private final String id;
    private final String number;

    public AppInfo(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }
}
