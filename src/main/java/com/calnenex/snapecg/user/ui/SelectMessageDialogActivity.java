/*
 * Shows a bottom-anchored, dialog-style picker. The "kind" extra selects either a three-level
 * province, city and district picker built from an XML asset, or a single wheel for sex, level,
 * department or age. The picker returns the choice as a comma-joined string under key_result.
 * onCreate reads the extras, then runs initViews, initEvents and initData in that order. initViews
 * chooses the visible wheel and the default index, initEvents wires every listener to this
 * activity, and initData fills the adapters and restores the saved position. Wheel changes cascade
 * through onChanged, and confirming builds the result with getResultValue.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.selectcityadapter.ArrayWheelAdapter;
import com.calnenex.snapecg.user.domain.mine.selectcity.CityModel;
import com.calnenex.snapecg.user.domain.mine.selectcity.DistrictModel;
import com.calnenex.snapecg.user.domain.mine.selectcity.ProvinceModel;
import com.calnenex.snapecg.user.ui.widget.selectcity.OnWheelChangedListener;
import com.calnenex.snapecg.user.ui.widget.selectcity.WheelView;
import com.calnenex.snapecg.user.util.ProvinceXmlHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 描述：对话框
 */
public class SelectMessageDialogActivity extends Activity implements View.OnClickListener,
        OnWheelChangedListener {

    /**
     * Province tree parsed from the asset by loadProvinceData. updateCities indexes into it by the
     * province wheel position, so it must be filled before any address wheel is used.
     */
    private List<ProvinceModel> provinces = null;

    /**
     * Lookup tables filled by loadProvinceData and keyed by display name: province name to its
     * city names, city name to its district names, and district name to its id. A repeated name
     * overwrites the earlier entry.
     */
    protected Map<String, String[]> provinceCities = new HashMap<String, String[]>();

    protected Map<String, String[]> cityDistricts = new HashMap<String, String[]>();

    protected Map<String, String> districtCodes = new HashMap<String, String>();

    /**
     * Parallel arrays in province order: index i of provinceNames and of provinceIds describe the
     * same province. provinceNames feeds the province wheel.
     */
    protected String provinceNames[];

    protected String provinceIds[];

    private LinearLayout cityLayout; //选择地址
    /**
     * 省、市、区wheelview
     */
    private WheelView provinceWheel, cityWheel, districtWheel;
    /**
     * 性别、年龄、职称、科别
     */
    private WheelView sexWheel, ageWheel, levelWheel, departmentWheel;

    private TextView sureButton;//确定按钮

    private TextView cancelButton;//取消按钮

    /**
     * Current address selection. updateCities, updateDistricts and onChanged keep it in step with
     * the three wheels, and initDistricts reads it to build the result.
     */
    private ProvinceModel selected_province;

    private CityModel selected_city;

    private DistrictModel selected_district;

    /**
     * Result string returned under key_result. Whichever update method ran last overwrites it, so
     * getResultValue recomputes it for the active kind before returning.
     */
    private String selected_text;
    /**
     * 接收直接传递过来的数据
     */
    private int kind;//种类0：地址；1：性别；2：职称；3：科别；4：年龄
    private String sex_index;//性别选中项下标
    private String age_index;//年龄选中项下标
    private String level_index;//职称选中项下标
    private String department_index;//科别选中项下标
    private String city_index;//地址选中项下标
    private String[] sexValue;//性别数组
    private String[] ageValue;//年龄数组
    private String[] levelValue;//职称数组
    private String[] departmentValue;//科别数组
    /**
     * Incoming preselection from key_index. It holds one index for the single wheels, or three
     * comma-separated indexes for the address, e.g. "3,1,0".
     */
    private String recieverIndex;//定位数据下标


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //获取被传递过来的参数
        kind = getIntent().getIntExtra("kind", 1);
        // Only the option array for the requested kind is read. Sex uses string resources and the
        // address uses the asset, so kinds 0 and 1 need no array extra. When kind is absent it
        // defaults to 1 (sex).
        recieverIndex = getIntent().getStringExtra("key_index");
        if (kind == 3) {
            departmentValue = getIntent().getStringArrayExtra("key_department");
        } else if (kind == 2) {
            levelValue = getIntent().getStringArrayExtra("key_level");
        } else if (kind == 4) {

            ageValue = getIntent().getStringArrayExtra("key_age");
        }

        // The layout must be set before initViews looks up views. initViews must run before
        // initData, because it sets the default index strings that initData parses.
        setContentView(R.layout.dialog_activity_select_message);
        initViews();
        initEvents();
        initData();
    }

    private void initViews() {

        cityLayout = (LinearLayout) findViewById(R.id.ll_city_select);

        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);

        sexWheel = (WheelView) findViewById(R.id.id_select_sex);
        ageWheel = (WheelView) findViewById(R.id.id_select_age);
        levelWheel = (WheelView) findViewById(R.id.id_select_level);
        departmentWheel = (WheelView) findViewById(R.id.id_select_department);

        sureButton = (TextView) findViewById(R.id.tv_dialog_base_sure);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_base_cancel);

        // Each branch copies the incoming index into the field for its kind, defaulting to the
        // first item, and shows only that kind's wheel or the address row.
        if (kind == 0) {//地址
            city_index = recieverIndex;
            if (TextUtils.isEmpty(city_index)) {
                city_index = "0,0,0";//分别代表省，市，县的选中index
            }
            sexWheel.setVisibility(View.GONE);
            ageWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.GONE);
            departmentWheel.setVisibility(View.GONE);
            cityLayout.setVisibility(View.VISIBLE);

        } else if (kind == 1) {//性别
            sex_index = recieverIndex;
            if (TextUtils.isEmpty(sex_index)) {
                sex_index = "0";
            }
            cityLayout.setVisibility(View.GONE);
            ageWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.GONE);
            departmentWheel.setVisibility(View.GONE);
            sexWheel.setVisibility(View.VISIBLE);

        } else if (kind == 2) {//职称
            level_index = recieverIndex;
            if (TextUtils.isEmpty(level_index)) {
                level_index = "0";
            }
            cityLayout.setVisibility(View.GONE);
            sexWheel.setVisibility(View.GONE);
            ageWheel.setVisibility(View.GONE);
            departmentWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.VISIBLE);

        } else if (kind == 3) {//科别
            department_index = recieverIndex;
            if (TextUtils.isEmpty(department_index)) {
                department_index = "0";
            }
            cityLayout.setVisibility(View.GONE);
            sexWheel.setVisibility(View.GONE);
            ageWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.GONE);
            departmentWheel.setVisibility(View.VISIBLE);

        } else if (kind == 4) {//年龄
            age_index = recieverIndex;
            if (TextUtils.isEmpty(age_index)) {
                age_index = "0";
            }
            cityLayout.setVisibility(View.GONE);
            sexWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.GONE);
            departmentWheel.setVisibility(View.GONE);
            ageWheel.setVisibility(View.VISIBLE);

        }
    }

    private void initEvents() {

        // This activity handles every wheel change and both buttons; onChanged tells the wheels
        // apart by reference.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        sexWheel.addChangingListener(this);
        ageWheel.addChangingListener(this);
        levelWheel.addChangingListener(this);
        departmentWheel.addChangingListener(this);
        sexWheel.setOnClickListener(this);
        ageWheel.setOnClickListener(this);
        levelWheel.setOnClickListener(this);
        departmentWheel.setOnClickListener(this);
    }

    private void initData() {

        //判断当前都选中哪一项
        if (kind == 0) {
            // Parses the asset synchronously on the UI thread, before the province adapter is
            // built from provinceNames.
            loadProvinceData();
            ArrayWheelAdapter<String> provinceWheelAdapter = new ArrayWheelAdapter<String>(this, provinceNames);
            provinceWheel.setViewAdapter(provinceWheelAdapter);
            provinceWheel.setVisibleItems(7);//设置最多显示7项
            cityWheel.setVisibleItems(7);
            districtWheel.setVisibleItems(7);
            // Fills the city and district wheels for the current province, so selected_province,
            // selected_city and selected_district are set before the saved positions are applied.
            updateCities();
            updateDistricts();
            // Restores the saved address: "3,1,0" selects province 3, city 1 and district 0. The
            // string must hold three integer fields, otherwise indexing the split array or
            // parseInt throws.
            String[] city_position = city_index.split(",");
            provinceWheel.setCurrentItem(Integer.parseInt(city_position[0]));
            cityWheel.setCurrentItem(Integer.parseInt(city_position[1]));
            districtWheel.setCurrentItem(Integer.parseInt(city_position[2]));

        } else if (kind == 1) {

            // Sex options come from string resources in a fixed order, so a stored index of 1
            // always means the second entry.
            sexValue = new String[]{getResources().getString(R.string.male),
                    getResources().getString(R.string.female)};
            ArrayWheelAdapter<String> sexWheelAdapter = new ArrayWheelAdapter<String>(this, sexValue);
            sexWheel.setViewAdapter(sexWheelAdapter);
            sexWheel.setVisibleItems(7);
            // The stored index must be numeric and within the option array.
            sexWheel.setCurrentItem(Integer.parseInt(sex_index));

        } else if (kind == 2) {
            ArrayWheelAdapter<String> levelWheelAdapter = new ArrayWheelAdapter<String>(this, levelValue);
            levelWheel.setViewAdapter(levelWheelAdapter);
            levelWheel.setVisibleItems(7);
            levelWheel.setCurrentItem(Integer.parseInt(level_index));

        } else if (kind == 3) {
            ArrayWheelAdapter<String> departmentWheelAdapter = new ArrayWheelAdapter<String>(this, departmentValue);
            departmentWheel.setViewAdapter(departmentWheelAdapter);
            departmentWheel.setVisibleItems(7);
            departmentWheel.setCurrentItem(Integer.parseInt(department_index));

        } else if (kind == 4) {
            ArrayWheelAdapter<String> ageWheelAdapter = new ArrayWheelAdapter<String>(this, ageValue);
            ageWheel.setViewAdapter(ageWheelAdapter);
            ageWheel.setVisibleItems(7);
            ageWheel.setCurrentItem(Integer.parseInt(age_index));

        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade downward. A new province rebuilds the cities, which rebuilds the
        // districts; a new city rebuilds the districts; a district change only updates
        // selected_district.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            int pos_district = districtWheel.getCurrentItem();
            selected_district = (DistrictModel) selected_city.getDistrictList().get(pos_district);
        } else if (wheel == sexWheel) {
            updateSex();
        } else if (wheel == levelWheel) {
            updateLevel();
        } else if (wheel == departmentWheel) {
            updateDepartment();
        } else if (wheel == ageWheel) {
            updateAge();
        }
    }

    //选中数据
    private void updateSex() {
        int pos_sex = sexWheel.getCurrentItem();
        // The result is the option text and its position joined by a comma; position 1 gives the
        // second option's text followed by ",1".
        selected_text = sexValue[pos_sex] + "," + pos_sex;
    }

    private void updateAge() {
        int pos_age = ageWheel.getCurrentItem();
        selected_text = ageValue[pos_age] + "," + pos_age;
    }

    private void updateLevel() {
        int pos_level = levelWheel.getCurrentItem();
        selected_text = levelValue[pos_level] + "," + pos_level;
    }

    private void updateDepartment() {
        int pos_department = departmentWheel.getCurrentItem();
        selected_text = departmentValue[pos_department] + "," + pos_department;
    }

    /**
     * Rebuilds the district wheel for the city at the city wheel's current position and resets it
     * to the first district. get(0) requires each city to have at least one district.
     */
    private void updateDistricts() {
        int pos_city = cityWheel.getCurrentItem();
        selected_city = (CityModel) selected_province.getCityList().get(pos_city);
        selected_district = (DistrictModel) selected_city.getDistrictList().get(0);
        String districts[] = new String[selected_city.getDistrictList().size()];
        for (int i = 0; i < selected_city.getDistrictList().size(); i++) {
            districts[i] = ((DistrictModel) selected_city.getDistrictList().get(i)).getName();
        }
        ArrayWheelAdapter districtsAdapter = new ArrayWheelAdapter<String>(this, districts);
        districtWheel.setViewAdapter(districtsAdapter);
        districtWheel.setCurrentItem(0);

    }

    /**
     * Rebuilds the city wheel for the selected province, resets it to the first city, then calls
     * updateDistricts so all three selections agree after a province change.
     */
    private void updateCities() {

        int pos_province = provinceWheel.getCurrentItem();
        selected_province = provinces.get(pos_province);
        String cities[] = new String[selected_province.getCityList().size()];
        for (int i = 0; i < selected_province.getCityList().size(); i++) {
            cities[i] = ((CityModel) selected_province.getCityList().get(i)).getName();
        }
        ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<String>(this, cities);
        cityWheel.setViewAdapter(cityWheelAdapter);
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    @Override
    public void onClick(View v) {
        // Confirm returns RESULT_OK with a freshly computed string. Cancel finishes without
        // setting a result, so the caller receives the default cancelled result.
        switch (v.getId()) {
            case R.id.tv_dialog_base_sure:
                Intent data = new Intent();
                data.putExtra("key_result", getResultValue());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_dialog_base_cancel:
                finish();
                break;

        }
    }

    /**
     * 选择地址的事件处理
     */
    private void initDistricts() {

        // The address result has nine comma-separated fields in province, city, district order,
        // each level as name, id and wheel position, e.g. "name,id,3,name,id,1,name,id,0". The
        // three positions can be sent back as key_index.
        selected_text = selected_province.getName() + "," + selected_province.getId() + ","
                + provinceWheel.getCurrentItem() + "," + selected_city.getName()
                + "," + selected_city.getId() + "," + cityWheel.getCurrentItem() + ","
                + selected_district.getName() + "," + selected_district.getId() + ","
                + districtWheel.getCurrentItem();
    }

    /**
     * Recomputes selected_text for the current kind. This keeps the result correct even when no
     * wheel change fired, such as when the preselected item is accepted.
     */
    private String getResultValue() {
        //判断当前都选中哪一项
        if (kind == 0) {
            initDistricts();
        } else if (kind == 1) {
            updateSex();
        } else if (kind == 2) {
            updateLevel();
        } else if (kind == 3) {
            updateDepartment();
        } else if (kind == 4) {
            updateAge();
        }
        return selected_text;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, when the decor view carries WindowManager layout
        // params. It pins the window to the bottom edge and stretches it to the full display
        // width.
        Display d = getWindowManager().getDefaultDisplay();
        int width = d.getWidth();//屏幕宽度
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams wl = (WindowManager.LayoutParams) decorView
                .getLayoutParams();
        wl.gravity = Gravity.BOTTOM;
        wl.width = width;
        getWindowManager().updateViewLayout(decorView, wl);
    }

    protected void loadProvinceData() {
        InputStream input = null;
        try {
            // Reads the province, city and district tree from the bundled asset through a SAX
            // handler, which collects the province list.
            input = getAssets().open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            provinces = handler.getProvinceList();

            if (provinces != null && !provinces.isEmpty()) {
                List<CityModel> cities = provinces.get(0).getCityList();
                if (cities != null && !cities.isEmpty()) {
                    List<DistrictModel> district = cities.get(0).getDistrictList();
                }
            }
            // Flattens the tree into the name and id arrays and the three lookup maps, visiting
            // every province, then each city, then each district.
            provinceNames = new String[provinces.size()];
            provinceIds = new String[provinces.size()];
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames[i] = provinces.get(i).getName();
                provinceIds[i] = provinces.get(i).getId();
                List<CityModel> cities = provinces.get(i).getCityList();
                String cityNames[] = new String[cities.size()];
                for (int j = 0; j < cities.size(); j++) {
                    cityNames[j] = cities.get(j).getName();

                    List<DistrictModel> districts = cities.get(j)
                            .getDistrictList();
                    String distrinctNames[] = new String[districts.size()];
                    DistrictModel parts[] = new DistrictModel[districts.size()];
                    for (int k = 0; k < districts.size(); k++) {
                        // Each district is copied into a new model holding only its name and id.
                        DistrictModel districtModel = new DistrictModel(
                                districts.get(k).getName(), districts.get(k)
                                .getId());
                        districtCodes.put(districts.get(k).getName(),
                                districts.get(k).getId());
                        parts[k] = districtModel;
                        distrinctNames[k] = districtModel.getName();
                    }
                    cityDistricts.put(cityNames[j], distrinctNames);
                }
                provinceCities.put(provinces.get(i).getName(), cityNames);
            }

        } catch (Throwable e) {
            // Any error from opening, parsing or walking the tree is caught and printed here
            // instead of reaching initData.
            e.printStackTrace();
        }
    }
}
