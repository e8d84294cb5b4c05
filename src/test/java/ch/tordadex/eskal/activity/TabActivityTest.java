package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import org.junit.Test;

public class TabActivityTest extends AppTestBase {

    @Test
    public void startsOnHomeWithSixTabs() {
        TabActivity app = startApp();
        TabHost tabHost = (TabHost) app.findViewById(R.id.tabHost);
        assertEquals(6, tabHost.getTabWidget().getTabCount());
        HomeActivity home = (HomeActivity) currentTab(app);
        waitFor(() -> ((TextView) home.findViewById(R.id.textDescscription)).getText().length() > 0);
        assertEquals(View.GONE, tabHost.getTabWidget().getVisibility());
    }
}
