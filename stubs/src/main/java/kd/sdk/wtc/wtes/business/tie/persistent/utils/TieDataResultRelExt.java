/* Stand-in for the extension SDK (kd.sdk.wtc): a result main row with its detail rows, as handed to save plugins. */
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.List;

public class TieDataResultRelExt {
    private final TieDataResultExt main;
    private final List<TieDataResultExt> details;

    public TieDataResultRelExt(TieDataResultExt main, List<TieDataResultExt> details) {
        this.main = main;
        this.details = details;
    }

    public TieDataResultExt getMain() {
        return main;
    }

    public List<TieDataResultExt> getDetails() {
        return details;
    }
}
