/*
 * Bottom-docked picker that returns either a province, city and district or a gender to the
 * activity that started it, depending on the "kind" extra. In area mode it parses the
 * province_data.xml asset into ProvinceModel lists and fills three cascading wheels. It preselects
 * the names saved in the user's profile. Turning a wheel rebuilds the wheels below it through
 * updateCities and updateDistricts, which keep selectedProvince, selectedCity and selectedDistrict
 * current. In gender mode only a two-item wheel is shown. The sure button packs the current
 * selection into the result intent, while cancel closes the screen.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.selectcityadapter.ArrayWheelAdapter;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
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
 * Acts as its own wheel-change and click listener, so onChanged tells sources apart by comparing
 * wheel references and onClick by comparing view ids.
 */
public class CityActivity extends BaseActivity implements OnWheelChangedListener {

	/**
	 * Raw "flag" extra, which may be null; in gender mode it only decides which item starts
	 * selected.
	 */
	private String intentFlag;

	/**
	 * Codes sent back as the "flagInfo" extra: MALE_CODE for wheel position 0 and FEMALE_CODE for
	 * position 1.
	 */
	private static final String MALE_CODE = "1";
	private static final String FEMALE_CODE = "2";

	public static final int KIND_SELECT_AREA = 1;

	/**
	 * Mode read from the "kind" extra, defaulting to KIND_SELECT_AREA; any other value shows the
	 * gender wheel instead of the area wheels.
	 */
	private int kind;

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private WheelView genderWheel;
	private TextView sureView;
	private TextView cancelView;
	private LinearLayout cityLayout;
	/**
	 * Selections copied into the area result; they stay null in gender mode and until updateCities
	 * has run once.
	 */
	private ProvinceModel selectedProvince;
	private CityModel selectedCity;
	private DistrictModel selectedDistrict;

	/**
	 * Parallel arrays with one slot per entry of provinces; provinceNames backs the province wheel
	 * adapter, so loadProvinceData must fill it before setupWheels builds that adapter.
	 */
	protected String[] provinceNames;
	protected String[] provinceIds;

	/**
	 * Lookup maps keyed by name, so a later province, city or district with the same name replaces
	 * the earlier entry; zipcodeByDistrict stores each district's id.
	 */
	protected Map<String, String[]> cityNamesByProvince = new HashMap<String, String[]>();
	protected Map<String, String[]> districtNamesByCity = new HashMap<String, String[]>();
	protected Map<String, String> zipcodeByDistrict = new HashMap<String, String>();

	/**
	 * Parsed tree from the asset; wheel positions index directly into it and into its nested city
	 * and district lists.
	 */
	List<ProvinceModel> provinces = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		kind = getIntent().getIntExtra("kind", KIND_SELECT_AREA);
		intentFlag = getIntent().getStringExtra("flag");
		initViews();
		setupWheels();
	}

	private void initViews() {
		sureView = (TextView) findViewById(R.id.tv_dialog_base_sure);
		cancelView = (TextView) findViewById(R.id.tv_dialog_base_cancel);
		genderWheel = (WheelView) findViewById(R.id.id_gender);
		cityLayout = (LinearLayout) findViewById(R.id.ll_city);
		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		districtWheel = (WheelView) findViewById(R.id.id_district);

	}

	private void setGenderListeners() {
		genderWheel.addChangingListener(this);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	private void setAreaListeners() {
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * In the area branch the order matters: data is loaded before the adapter reads provinceNames,
	 * and updateCities runs last so the city and district wheels and all three selections match
	 * the preselected province.
	 */
	private void setupWheels() {
		if(kind==KIND_SELECT_AREA){
			cityLayout.setVisibility(View.VISIBLE);
			setAreaListeners();
			loadProvinceData();
			provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
			// 设置可见条目数量
			provinceWheel.setVisibleItems(7);
			cityWheel.setVisibleItems(7);
			districtWheel.setVisibleItems(7);
			UserInfo userInfo = SettingPrefs.getUserInfo();
			provinceIndex = 0;
			// Matches the saved province by name, and only when both the saved id and name are
			// non-empty; with no match the index stays 0. For example, a saved name equal to
			// provinceNames[2] gives provinceIndex 2.
			if (!isEmptyText(userInfo.user_province_id) && !isEmptyText(userInfo.user_province_name)) {
				for (int i = 0; i < provinceNames.length; i++) {
					String name = provinceNames[i];
					if (userInfo.user_province_name.equals(name)) {
						provinceIndex = i;
						break;
					}
				}
			}
			provinceWheel.setCurrentItem(provinceIndex);
			updateCities();
		}else{
			cityLayout.setVisibility(View.GONE);
			genderWheel.setVisibility(View.VISIBLE);
			setGenderListeners();
			String[] arr = new String[]{EcgApplication.getStringById(R.string.male), EcgApplication.getStringById(R.string.female)};
			genderWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, arr));

			// 设置可见条目数量
			genderWheel.setVisibleItems(7);
			// A flag equal to "男" selects position 0, the R.string.male entry; any other flag,
			// including null, selects position 1.
			if("男".equals(intentFlag)){
				genderWheel.setCurrentItem(0);
			}else{
				genderWheel.setCurrentItem(1);
			}
		}
	}

	/**
	 * A province change rebuilds both lower wheels and a city change rebuilds the district wheel.
	 * A district change only re-reads selectedDistrict from selectedCity, which updateDistricts
	 * must already have set.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {

			updateCities();
		} else if (wheel == cityWheel) {
			updateDistricts();
		} else if (wheel == districtWheel) {
			int pCurrent = districtWheel.getCurrentItem();
			selectedDistrict = selectedCity.getDistrictList().get(pCurrent);
		} else if (wheel == genderWheel) {
			onGenderChanged();
		}
	}

	/**
	 * 性别选择改变了
	 */
	private String genderCode = MALE_CODE;

	/**
	 * Maps the wheel position to genderCode, which starts as MALE_CODE and changes only here; a
	 * position other than 0 or 1 leaves it as it was.
	 */
	private void onGenderChanged() {
		int position = genderWheel.getCurrentItem();
		if (position == 0 )
			genderCode = MALE_CODE;
		if (position == 1 )
			genderCode = FEMALE_CODE;
	}

	/**
	 * Resolves the city at the city wheel's position and defaults selectedDistrict to that city's
	 * first district, so each city needs at least one district. It then rebinds the district wheel
	 * to that city's names and moves it to the saved area name when both the saved area id and
	 * name are non-empty.
	 */
	private void updateDistricts() {
		int pCurrent = cityWheel.getCurrentItem();
		selectedCity = selectedProvince.getCityList().get(pCurrent);
		List<DistrictModel> districtlist = selectedCity.getDistrictList();
		selectedDistrict = districtlist.get(0);
		String[] districtMap = new String[selectedCity.getDistrictList().size()];
		for (int i = 0; i < selectedCity.getDistrictList().size(); i++) {
			districtMap[i] = selectedCity.getDistrictList().get(i).getName();
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, districtMap));
		districtWheel.setCurrentItem(0);
		UserInfo userInfo = SettingPrefs.getUserInfo();
		districtIndex = 0;
		if (!isEmptyText(userInfo.user_area_id) && !isEmptyText(userInfo.user_area_name)) {
			for (int i = 0; i < districtMap.length; i++) {
				String area = districtMap[i];
				if (userInfo.user_area_name.equals(area)) {
					districtIndex = i;
					break;
				}
			}
		}
		districtWheel.setCurrentItem(districtIndex);
	}

	/**
	 * Last preselected positions; each is reset to 0 before its search, so a failed match falls
	 * back to the first entry.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int districtIndex = 0;

	/**
	 * Same pattern one level up: picks the province at the wheel's position, rebinds the city
	 * wheel, preselects the saved city name and then calls updateDistricts so the district wheel
	 * follows the chosen city.
	 */
	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		selectedProvince = provinces.get(pCurrent);
		String[] cities = new String[selectedProvince.getCityList().size()];

		for (int i = 0; i < selectedProvince.getCityList().size(); i++) {
			cities[i] = selectedProvince.getCityList().get(i).getName();
		}

		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWheel.setCurrentItem(0);

		UserInfo userInfo = SettingPrefs.getUserInfo();
		cityIndex = 0;
		if (!isEmptyText(userInfo.user_city_id) && !isEmptyText(userInfo.user_city_name)) {
			for (int i = 0; i < cities.length; i++) {
				String city = cities[i];
				if (userInfo.user_city_name.equals(city)) {
					cityIndex = i;
					break;
				}
			}
		}

		cityWheel.setCurrentItem(cityIndex);
		updateDistricts();
	}

	/**
	 * 选择完后点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Cancel finishes without setResult, so the caller receives Android's default
		// RESULT_CANCELED with no extras.
		case R.id.tv_dialog_base_cancel:
			finish();
			break;
		case R.id.tv_dialog_base_sure:
			// The area result uses code 20001 with the ids and names of all three levels; the
			// gender result uses code 20024 with genderCode under "flagInfo".
			if(kind==KIND_SELECT_AREA){
				Intent intent_address = new Intent();
				intent_address.putExtra("provinceId", selectedProvince.getId());
				intent_address.putExtra("cityId", selectedCity.getId());
				intent_address.putExtra("districtId", selectedDistrict.getId());
				intent_address.putExtra("province", selectedProvince.getName());
				intent_address.putExtra("city", selectedCity.getName());
				intent_address.putExtra("district", selectedDistrict.getName());
				setResult(20001, intent_address);
				finish();
			}else{
				Intent intent_gender = new Intent();
				intent_gender.putExtra("flagInfo", genderCode);
				setResult(20024, intent_gender);
				finish();
			}
			break;
		}
	}


	/**
	 * 解析省市区的XML数据
	 */

	protected void loadProvinceData() {
		// 解析省市区的XML数据

		AssetManager asset = getAssets();
		// Parses the asset with a SAX handler, then walks every province, city and district to
		// fill the arrays and the three name maps. Any failure is only printed, keeping whatever
		// was filled before it.
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			ProvinceXmlHandler xmlParser = new ProvinceXmlHandler();
			parser.parse(input, xmlParser);
			input.close();

			// 获取解析出来的数据
			provinces = xmlParser.getProvinceList();
			if (provinces != null && !provinces.isEmpty()) {
				List<CityModel> cityList = provinces.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					cityList.get(0).getDistrictList();
				}
			}

			// Both arrays follow the document order of provinces, so provinceIds[i] belongs to
			// provinceNames[i].
			provinceNames = new String[provinces.size()];
			provinceIds = new String[provinces.size()];

			for (int i = 0; i < provinces.size(); i++) {
				// 遍历所有省的数据
				provinceNames[i] = provinces.get(i).getName();
				provinceIds[i] = provinces.get(i).getId();
				List<CityModel> cityList = provinces.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];

				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
					// Each district is copied into a new DistrictModel carrying its name and id,
					// and the copies' names form the array stored in districtNamesByCity.
					for (int k = 0; k < districtList.size(); k++) {
						// 遍历市下面所有区/县的数据
						DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(),
								districtList.get(k).getId());
						// 区/县对于的邮编，保存到zipcodeByDistrict
						zipcodeByDistrict.put(districtList.get(k).getName(), districtList.get(k).getId());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据，保存到districtNamesByCity
					districtNamesByCity.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据，保存到cityNamesByProvince
				cityNamesByProvince.put(provinces.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Once the window is attached, this docks it to the bottom of the screen and stretches it to
	 * the full display width, so the picker appears as a bottom panel.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		WindowManager m = getWindowManager(); // 为获取屏幕宽、高
		int width = m.getDefaultDisplay().getWidth();
		int height = m.getDefaultDisplay().getHeight();
		View view = getWindow().getDecorView(); // 获得dialog的window窗口
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams(); // 获得窗口参数
		lp.gravity = Gravity.BOTTOM; // 设置window窗口底部对齐
		lp.width = width; // 设置窗口宽度为充满全屏
		getWindowManager().updateViewLayout(view, lp); // 设置生效
	}
}
