/*
 * Holds a country's numeric id, name and main flag, filled from a JSON object.
 */
package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家实体
 */
public class Country {

	private int countryId;
	private String countryName;
	private boolean isMain;

	public int getCountryId() {
		return countryId;
	}
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public boolean getIsMain() {
		return isMain;
	}
	public void setIsMain(boolean isMain) {
		this.isMain = isMain;
	}

	/**
	 * 根据JSON字符串解析并填充当前Country对象
	 * @param country
	 * @throws JSONException
	 */
	public void parserToObj(String country) throws JSONException{
		JSONObject jsonObject = new JSONObject(country);
		// The keys use underscores, such as country_id, unlike the field names.
		this.setCountryId(jsonObject.getInt("country_id"));
		this.setCountryName(jsonObject.getString("country_name"));
		// Only 1 sets isMain to true; 0 or any other number gives false, and a missing key throws
		// JSONException.
		int main = jsonObject.getInt("is_main");
		if(main == 1) {
			this.setIsMain(true);
		} else {
			this.setIsMain(false);
		}
	}

}
