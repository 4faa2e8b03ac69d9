package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A province of a country in the address picker, as listed by /user/province_list.php.
 */
public class Province {

	private int provinceId;
	private String provinceName;

	public int getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public Province parserToObj(String province) throws JSONException {
		JSONObject jsonObject = new JSONObject(province);
		provinceId = jsonObject.getInt("province_id");
		provinceName = jsonObject.getString("province_name");
		return this;
	}
}
