/* Stand-in for the wtbs base module: a translatable enum text (text, resource key, project, args) loaded through ResManager. */
package kd.wtc.wtbs.common;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;
    private final String key;
    private final String project;
    private final Object[] args;

    public MultiLangEnumBridge(String text, String key, String project) {
        this(text, key, project, new Object[0]);
    }

    public MultiLangEnumBridge(String text, String key, String project, Object[] args) {
        this.text = text;
        this.key = key;
        this.project = project;
        this.args = args == null ? new Object[0] : args;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project, args);
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
