/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): a province/city/county picker dialog over a JSON
 * raw resource: [{"name", "code", "cities": [{"name", "code", "counties": [{"name", "code"}]}]}]. */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AddressPicker extends PickerDialog {

    public static final int PROVINCE_CITY_COUNTY = 0;
    /**
     * Only two modes exist here; the library also has a city-and-county mode.
     */
    public static final int PROVINCE_CITY = 1;

    /**
     * The wheels are the platform's NumberPicker spinners, while the library draws its own wheel
     * views.
     */
    private final NumberPicker provinceWheel;
    private final NumberPicker cityWheel;
    private final NumberPicker countyWheel;
    private final List<ProvinceEntity> provinces = new ArrayList<>();
    private int addressMode = PROVINCE_CITY_COUNTY;
    private OnAddressPickedListener onAddressPickedListener;

    public AddressPicker(Activity activity) {
        super(activity, 0);
        LinearLayout wheels = new LinearLayout(activity);
        provinceWheel = addWheel(wheels);
        cityWheel = addWheel(wheels);
        countyWheel = addWheel(wheels);
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> showCities());
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> showCounties());
        contentView.addView(wheels);
    }

    private NumberPicker addWheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(activity);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setAddressMode(int addressMode) {
        this.addressMode = addressMode;
        countyWheel.setVisibility(addressMode == PROVINCE_CITY ? View.GONE : View.VISIBLE);
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        onAddressPickedListener = listener;
    }

    public void setAddressRaw(int rawId) throws JSONException {
        JSONArray array = new JSONArray(new Scanner(activity.getResources().openRawResource(rawId), "UTF-8")
                .useDelimiter("\\A").next());
        provinces.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            ProvinceEntity province = new ProvinceEntity(p.getString("name"), p.getString("code"));
            JSONArray cities = p.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject c = cities.getJSONObject(j);
                CityEntity city = new CityEntity(c.getString("name"), c.getString("code"));
                JSONArray counties = c.getJSONArray("counties");
                for (int k = 0; k < counties.length(); k++) {
                    JSONObject a = counties.getJSONObject(k);
                    city.getCountyList().add(new CountyEntity(a.getString("name"), a.getString("code")));
                }
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
        showItems(provinceWheel, provinces);
        showCities();
    }

    private void showCities() {
        showItems(cityWheel, selectedProvince().getCityList());
        showCounties();
    }

    private void showCounties() {
        showItems(countyWheel, selectedCity().getCountyList());
    }

    private static void showItems(NumberPicker wheel, List<? extends AddressEntity> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    private ProvinceEntity selectedProvince() {
        return provinces.get(provinceWheel.getValue());
    }

    private CityEntity selectedCity() {
        return selectedProvince().getCityList().get(cityWheel.getValue());
    }

    @Override
    protected void onOk() {
        CountyEntity county = addressMode == PROVINCE_CITY ? null
                : selectedCity().getCountyList().get(countyWheel.getValue());
        onAddressPickedListener.onAddressPicked(selectedProvince(), selectedCity(), county);
    }
}
