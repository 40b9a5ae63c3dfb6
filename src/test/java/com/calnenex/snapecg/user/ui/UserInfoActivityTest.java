/*
 * Drives the profile screens against the server MineTestServer runs. Each edit follows the same
 * path: a row click starts another screen, and the test hands its result back to UserInfoActivity
 * with receiveResult, because Robolectric records a started activity but does not run it. The
 * result is then checked in SettingPrefs and, for the name, in a fresh log-in on the server. The
 * picker and modify screens are also run on their own to check what they return or refuse. Each
 * test starts the server or logs in itself, and tearDown stops the server.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.StartApp;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.widget.selectcity.WheelView;
import com.calnenex.snapecg.user.util.PasswordEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Profile hub: edit a field through its screen and save it on the server; area picker; log out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void editedNameIsSavedOnServerAndLocally() throws Exception {
        UserInfo user = MineTestServer.logIn();
        // The name extra gives the hub the value it shows before any edit.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("name", user.user_fullname)).setup().get();
        activity.findViewById(R.id.user_info_name_row).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoModifyActivity.class.getName(), edit.getComponent().getClassName());
        // The name row opens the modify screen with ID 5, the same ID emptyNameIsRefused passes
        // in.
        assertEquals(5, edit.getIntExtra("ID", 0));

        // Feeds back the reply the modify screen sends, result code 20001 with the new value under
        // flagInfo, without running that screen.
        shadowOf(activity).receiveResult(edit, 20001, new Intent().putExtra("flagInfo", "李四"));
        // The new name reaches SettingPrefs only after the click path has run, so the check waits
        // for it.
        assertTrue(waitFor(() -> "李四".equals(SettingPrefs.getUserInfo().user_fullname)));
        assertEquals("李四", ((TextView) activity.findViewById(R.id.user_info_name)).getText().toString());
        // Logs in again with the account's user name and password to read the name from the
        // server's copy, not from the app's cache.
        String onServer = MineTestServer.post("/auth/auth/ulogin", "login_type", "1", "user_name", user.user_name,
                "user_validation", PasswordEncoder.encode("abc123")).getAsJsonObject("data").get("user_fullname").getAsString();
        assertEquals("李四", onServer);
    }

    @Test
    public void familyNumberIsEnteredAndSaved() throws Exception {
        MineTestServer.logIn();
        FamilyNumberActivity family = Robolectric.buildActivity(FamilyNumberActivity.class).setup().get();
        ((EditText) family.findViewById(R.id.et_address)).setText("13812345678");
        family.findViewById(R.id.operation).performClick();
        // Confirming the typed number sets result code 20022, and the test reuses that code and
        // intent below.
        assertEquals(20022, shadowOf(family).getResultCode());

        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.user_info_family_row).performClick();
        // Passes the family screen's own result intent through, so the hub reads the number the
        // way it would from a real return.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 20022, shadowOf(family).getResultIntent());
        assertTrue(waitFor(() -> "13812345678".equals(SettingPrefs.getUserInfo().user_family_phone)));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        // Only the server is started. No user is logged in, and the empty name must be refused on
        // the screen itself.
        MineTestServer.start();
        UserInfoModifyActivity activity = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent().putExtra("ID", 5).putExtra("flag", "张三")).setup().get();
        ((EditText) activity.findViewById(R.id.et_address)).setText("");
        activity.findViewById(R.id.operation).performClick();
        assertFalse(activity.isFinishing());
    }

    /** Reads assets/province_data.xml: needs src/main/assets packed into the test resources (aapt -A in pom.xml). */
    @Test
    public void areaPickerReturnsTheChosenDistrict() throws Exception {
        MineTestServer.start();
        CityActivity activity = Robolectric.buildActivity(CityActivity.class,
                new Intent().putExtra("kind", CityActivity.KIND_SELECT_AREA)).setup().get();
        ((com.calnenex.snapecg.user.ui.widget.selectcity.WheelView) activity.findViewById(R.id.id_province)).setCurrentItem(3);
        activity.findViewById(R.id.tv_dialog_base_sure).performClick();
        assertEquals(20001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("440000", result.getStringExtra("provinceId"));
        assertEquals("广州市", result.getStringExtra("city"));
        assertEquals("440104", result.getStringExtra("districtId"));
    }

    /** The area picked and saved still shows after the next start, whose token log-in stores the server's user. */
    @Test
    public void savedAreaShowsAfterTheNextStart() throws Exception {
        UserInfo user = MineTestServer.logIn();
        SettingPrefs.setLoginType(1); // as the password log-in leaves them
        SettingPrefs.setLoginName(user.user_name);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.user_info_area_row).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Builds the picker from the intent the area row started, so the picker gets the kind
        // extra the hub chose.
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ((WheelView) city.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) city.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) city.findViewById(R.id.id_district)).setCurrentItem(1);
        city.findViewById(R.id.tv_dialog_base_sure).performClick();
        // Forwards the picker's actual result code and intent to the hub.
        shadowOf(activity).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The stored area id changes only after the hub has handled the result, so the check waits
        // for it.
        assertTrue(waitFor(() -> "330212".equals(SettingPrefs.getUserInfo().user_area_id)));

        // Launches the app as on a fresh start, runs it until the welcome screen is no longer on
        // top, and then closes every screen.
        StartApp.Phone phone = new StartApp.Phone();
        phone.launch();
        phone.runUntil(() -> !(phone.top() instanceof WelcomeActivity));
        phone.closeAll();
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The new hub reads the user that the start-up log-in stored, so the area text shows the
        // server kept the pick: province, city and district joined by spaces.
        assertEquals("浙江省 宁波市 鄞州区", ((TextView) again.findViewById(R.id.user_info_area)).getText().toString());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        MineTestServer.logIn();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.user_info_logout).performClick();
        // The log-out click opens a confirm dialog; pressing its positive button does the log-out.
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        assertFalse(SettingPrefs.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
