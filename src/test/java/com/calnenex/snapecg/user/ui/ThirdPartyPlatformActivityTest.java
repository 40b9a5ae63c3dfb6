/*
 * Tests ThirdPartyPlatformActivity against TestServer, with a new server and a signed-in user in
 * setUp and the server stopped in tearDown. The test links a platform in the server's backend and
 * waits for it to load into the pull-to-refresh list. It then unbinds the platform through the
 * row's button and the confirming dialog. Finally it checks the no-data view, the empty list and
 * the success toast.
 */
package com.calnenex.snapecg.user.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.ThirdPartyPlatform;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPlatformActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000043", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The linked platform is listed; unbinding it (confirmed) empties the list. */
    @Test
    public void listsAndUnbindsLinkedPlatform() throws Exception {
        // linkThird must return true. The platform name given here is the one later read back from
        // the list's first row.
        assertTrue(server.backend().linkThird(user.user_id, "111111", "心电随访平台", "t-43"));
        ThirdPartyPlatformActivity activity = Robolectric.buildActivity(ThirdPartyPlatformActivity.class).setup().get();
        // PullToRefreshListView wraps a plain ListView. Its adapter positions include header rows,
        // so the first data row sits at getHeaderViewsCount().
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.third_party_list)).getRefreshableView();
        View noData = activity.findViewById(R.id.no_data_layout);
        TestServer.waitFor(() -> rows(list) == 1);
        // The item at the first data position is a ThirdPartyPlatform whose plat_name must equal
        // the linked name.
        assertEquals("心电随访平台", ((ThirdPartyPlatform) list.getAdapter().getItem(list.getHeaderViewsCount())).plat_name);

        // The row is built through the adapter's getView, so the unbind button is reached without
        // depending on the list's laid-out children.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.third_party_unbind).performClick();
        // The unbind button opens an AlertDialog, and only its positive button goes on to unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The no-data layout becomes visible once the list has been emptied, which marks the end
        // of the unbind.
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        assertEquals(activity.getString(R.string.xsl_unbind_success), lastToast());
    }
}
