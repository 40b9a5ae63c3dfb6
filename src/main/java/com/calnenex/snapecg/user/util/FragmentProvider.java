/*
 * Hands out one shared instance of each main-screen fragment and picks the main page from the
 * stored device-type and mode settings.
 */
package com.calnenex.snapecg.user.util;

import android.support.v4.app.Fragment;

import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.fragment.ChooseDeviceFragment;
import com.calnenex.snapecg.user.fragment.CollectECGFragment;
import com.calnenex.snapecg.user.fragment.CollectRecoveryFragment;
import com.calnenex.snapecg.user.fragment.HistoryFragment;
import com.calnenex.snapecg.user.fragment.MineFragment;

public class FragmentProvider {

    /**
     * The fragments are created once, when the class loads, and every call returns the same
     * instances, so their state persists across callers.
     */
    private static final ChooseDeviceFragment deviceFragment = new ChooseDeviceFragment();
    private static final CollectECGFragment collectFragment = new CollectECGFragment();
    private static final CollectRecoveryFragment recoveryFragment = new CollectRecoveryFragment();
    private static final HistoryFragment historyFragment = new HistoryFragment();
    private static final MineFragment mineFragment = new MineFragment();

    public static Fragment getMainFragment() {
        // With no device chosen, the device fragment is returned. Check mode with TYPE_ONE returns
        // the recovery fragment, and every other setting returns the collect fragment.
        if (SettingPrefs.getCollectionDeviceType() == SettingPrefs.CollectionDeviceType.NONE) {
            return deviceFragment;
        } 
        if (SettingPrefs.isCheckMode() && SettingPrefs.getCollectionDeviceType() == SettingPrefs.CollectionDeviceType.TYPE_ONE) {
            return recoveryFragment;
        } 
        return collectFragment;
    }

    /**
     * checkRecordsAndShow runs on every call, before the shared instance is returned;
     * getMineFragment does the same with updateLoginState.
     */
    public static HistoryFragment getHistoryFragment() {
        historyFragment.checkRecordsAndShow();
        return historyFragment;
    }

    public static MineFragment getMineFragment() {
        mineFragment.updateLoginState();
        return mineFragment;
    }
}
