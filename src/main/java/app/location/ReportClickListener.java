/*
 * Click handler shared by two screens. In mode 0 the host must be a ReportEditActivity, and index
 * is the status to set. In any other mode the host must be a ReportListActivity, and index is the
 * tab to show before refreshing the list.
 */
package app.location;

import androidx.activity.ComponentActivity;

import android.view.View;

import com.dalnovex.traffic.ReportEditActivity;
import com.dalnovex.traffic.ReportListActivity;

public final class ReportClickListener implements View.OnClickListener {
    public final int mode;
    public final ComponentActivity host;
    public final int index;

    /**
     * Argument order is host, index, mode.
     */
    public ReportClickListener(ComponentActivity host, int i, int i2) {
        this.mode = i2;
        this.host = host;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        ComponentActivity host = this.host;
        switch (this.mode) {
            case 0:
                ((ReportEditActivity) host).setStatus(i);
                return;
            default:
                ReportListActivity reportListActivity = (ReportListActivity) host;
                reportListActivity.selectedTab = i;
                reportListActivity.refreshList();
                return;
        }
    }
}
