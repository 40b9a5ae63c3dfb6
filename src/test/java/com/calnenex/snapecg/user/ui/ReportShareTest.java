/*
 * Checks WeChat sharing from the report menu on a device without WeChat: the share must end in the
 * install-first toast and close its popup. Native graphics mode lets the report picture be really
 * drawn.
 */
package com.calnenex.snapecg.user.ui;

import android.widget.PopupWindow;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportShareTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000046", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Share to WeChat makes the report picture, then finds WeChat not installed and says so. */
    @Test
    public void weChatShareWithoutWeChatAsksToInstallIt() throws Exception {
        // A five-beat recording from six hours ago, uploaded and opened once its heart rates show.
        ReportDetailsActivity report = ReportTestSupport.openReport(ReportTestSupport.recorded(user,
                System.currentTimeMillis() - 21600_000L, new short[]{1000, 1000, 1000, 1000, 1000}, 800));

        report.findViewById(R.id.operation).performClick();
        PopupWindow popup = shadowOf(report.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_wechat).performClick();
        final String install = report.getString(R.string.install_WeChat_first);
        // The picture is made before the check, so the toast can arrive later and the test waits
        // for it.
        TestServer.waitFor(() -> install.equals(lastToast()));
        // Choosing a share target dismisses the menu even though the share fails.
        assertEquals(false, popup.isShowing());
    }
}
