/*
 * Checks that a device connected over USB while a user is logged in ends up bound to that account
 * on the server and remembered in SettingPrefs. The test logs in, starts the SDK on the
 * Robolectric context, plugs the device in through DeviceInRange, waits for the link and then
 * polls the server for the account's device. tearDown closes the SDK link and the device's side
 * and stops the server, so no link carries over to the next test.
 */
package com.calnenex.snapecg.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device that connects while the user is signed in is bound to the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindUtilTest {
    private final StandInEcgDevice device = new StandInEcgDevice("USB", "U08", "U08180100051");

    @After
    public void tearDown() {
        // Disconnects only if a link is up or being set up.
        if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
            EcgSdkHelper.disconnect("test");
        }
        device.disconnect();
        MineTestServer.stop();
    }

    /**
     * Reads the serial the server holds for the user's current device, asking with the user's own
     * token.
     */
    private static String boundSerial(UserInfo user) throws Exception {
        JsonObject reply = MineTestServer.postAs(user.user_token, "/devc/device/get-current-user-device", "user_id", user.user_id);
        return reply.getAsJsonObject("data").get("device_sn").getAsString();
    }

    @Test
    public void connectedDeviceIsBoundToTheAccount() throws Exception {
        UserInfo user = MineTestServer.logIn();
        EcgSdkHelper.init(DeviceInRange.context());
        DeviceInRange.plugInUsb(device);
        EcgSdkHelper.setDeviceMode(400000);

        assertTrue("connected", DeviceInRange.waitFor(EcgSdkHelper::isConnected, 10000));
        // Binding follows the connection as a separate server call, so the server is polled until
        // the serial shows up there.
        assertTrue("bound", MineTestServer.waitFor(() -> "U08180100051".equals(boundSerial(user))));
        assertEquals("U08180100051", SettingPrefs.getDeviceInfoSn());
    }
}
