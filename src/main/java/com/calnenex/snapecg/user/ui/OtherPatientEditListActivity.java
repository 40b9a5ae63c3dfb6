/*
 * Lists the logged-in user's other patients and lets each one be opened for editing. onCreate
 * binds the ListView through ButterKnife, attaches an adapter that shows an edit icon, sets up the
 * title bar and closes the screen when no user is logged in. Each onResume reloads the patients
 * for userInfo.user_id from the database, so the list is re-read every time the screen comes back
 * to the front. Tapping a row opens OtherPatientInfoActivity for that patient, and a click on the
 * operation view closes the list.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.OtherPatientAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OtherPatientEditListActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    @Bind(R.id.lv_patient_list)
    ListView patientListView;

    OtherPatientAdapter adapter;
    List<OtherPatient> patients = new ArrayList<>();

    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_patient_edit_list);
        ButterKnife.bind(this);

        adapter = new OtherPatientAdapter(OtherPatientEditListActivity.this, R.drawable.ic_edit);
        patientListView.setAdapter(adapter);
        patientListView.setOnItemClickListener(OtherPatientEditListActivity.this);
        patientListView.setOnLongClickListener(OtherPatientEditListActivity.this);

        initTitleBar();

        userInfo = SettingPrefs.getUserInfo();

        if (!SettingPrefs.isLoggedIn()) {
            finish();
        }
    }


    protected void initTitleBar() {
        setTopTitle(R.string.friend_info_name, false);
        setRightButton(R.string.finish, 0, this);
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    public void loadPatients() {
        // Assigns a new list from the database query instead of changing the old one, then gives
        // that new list to the adapter.
        patients = database.getOtherPatients(userInfo.user_id);
        adapter.setData(patients);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem can return null here, and the tap is then ignored instead of opening the detail
        // screen without a patient.
        OtherPatient patient = (OtherPatient) adapter.getItem(position);
        if (patient == null) {
            return;
        }

        startActivity(new Intent(this, OtherPatientInfoActivity.class)
                .putExtra("isAdd", false)
                .putExtra("other_patient", patient));
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so BaseActivity's own click handling still happens before the
        // operation check.
        super.onClick(v);

        if (v.getId() == R.id.operation) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadPatients();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Goes through the view binder's unbind, which clears the patientListView reference.
        ButterKnife.unbind(this);
    }
}
