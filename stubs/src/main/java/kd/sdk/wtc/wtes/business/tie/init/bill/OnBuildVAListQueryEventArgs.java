/* Stand-in for the extension SDK (kd.sdk.wtc): event of the leave bill query: extra fields first, then the loaded bills a plugin may filter. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public class OnBuildVAListQueryEventArgs extends OnBuildBillListQueryEventArgs {

    public OnBuildVAListQueryEventArgs(String queryProperties) {
        super(queryProperties);
    }
}
