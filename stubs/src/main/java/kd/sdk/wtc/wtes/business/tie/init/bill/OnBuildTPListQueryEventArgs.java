/* Stand-in for the extension SDK (kd.sdk.wtc): event of the trip bill query: extra fields first, then the loaded bills a plugin may filter. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public class OnBuildTPListQueryEventArgs extends OnBuildBillListQueryEventArgs {

    public OnBuildTPListQueryEventArgs(String queryProperties) {
        super(queryProperties);
    }
}
