/*
 * Localized texts raised by the engine and its lines. loadKDString loads the text in the current
 * language and fills its {n} placeholders with the given arguments.
 */
package kd.wtc.wtes.business.core.engine;

import kd.bos.dataentity.resource.ResManager;

public enum TieEngineKDStrings {

    /**
     * {0}: the chain date.
     */
    NULL_DATA_PACKAGE("{0}未产生核算结果，已提交空数据包。", "TieEngineKDStrings_0");

    private final String text;
    private final String resourceKey;

    TieEngineKDStrings(String text, String resourceKey) {
        this.text = text;
        this.resourceKey = resourceKey;
    }

    public String loadKDString(Object... args) {
        return ResManager.loadKDString(text, resourceKey, "wtc-wtes-business", args);
    }
}
