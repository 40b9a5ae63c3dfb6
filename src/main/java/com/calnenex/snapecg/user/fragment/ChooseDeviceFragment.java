/*
 * Lets the user choose the collection device type from a list of rows. A click on a device row
 * stores a CollectionDeviceType in SettingPrefs and then asks the MainActivity instance to refresh
 * its current tab, while the ll_device_get row opens a store page in X5WebViewActivity. The
 * fragment registers itself as the click listener, and onClick first defers to BaseFragment so a
 * back view still finishes the activity.
 */
package com.calnenex.snapecg.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.LinkUrls;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.X5WebViewActivity;

/**
 * 描述 ：选择采集设备列表Fragment
 *
 */

public class ChooseDeviceFragment extends BaseFragment {
    @Bind(R.id.ll_setting)
    LinearLayout settingLayout;
    @Bind(R.id.top_title_blue)
    TextView titleText;
    @Bind(R.id.ll_device_h19_af)
    View deviceH19AfLayout;
    @Bind(R.id.ll_device_h19)
    View deviceH19Layout;
    @Bind(R.id.ll_device_b10)
    View deviceB10Layout;
    @Bind(R.id.ll_device_u08)
    View deviceU08Layout;
    @Bind(R.id.ll_device_h09)
    View deviceH09Layout;
    @Bind(R.id.ll_device_h08)
    View deviceH08Layout;
    @Bind(R.id.ll_device_get)
    View deviceGetLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_device, container, false);
        ButterKnife.bind(this, view);
        // Listeners must be attached after ButterKnife.bind, because the fields are null until
        // then; titleText gets no listener.
        setupClickListeners();
        return view;
    }


    private void setupClickListeners() {
        settingLayout.setOnClickListener(this);
        deviceH19AfLayout.setOnClickListener(this);
        deviceH19Layout.setOnClickListener(this);
        deviceB10Layout.setOnClickListener(this);
        deviceU08Layout.setOnClickListener(this);
        deviceH09Layout.setOnClickListener(this);
        deviceH08Layout.setOnClickListener(this);
        deviceGetLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Type values do not follow layout order: the h19_af row maps to TYPE_SIX and the h19 row
        // to TYPE_ZERO, so check both sides before reordering.
        switch (v.getId()) {
            case R.id.ll_device_h19_af:
                // Saving comes before the refresh, so anything the refresh reads from SettingPrefs
                // already sees the new type.
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_SIX);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_h19:
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ZERO);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_b10:
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ONE);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_u08:
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_TWO);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_h09:
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_THREE);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_h08:
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_FOUR);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.ll_device_get:
                // The store address is looked up under the micro_store_address key and passed
                // along with the into_store string resource and the buyByHome marker.
                startActivity(X5WebViewActivity.createIntent(activity, LinkUrls.getLink("micro_store_address"), R.string.into_store, "buyByHome"));
                break;
            default:
                break;
        }
    }

    public void updateTitle() {
        // isAdded keeps this from touching titleText while the fragment is detached.
        if (isAdded()) {
            titleText.setText(R.string.install);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the nine bound fields so the fragment holds no views after its view is destroyed.
        ButterKnife.unbind(this);
    }
}
