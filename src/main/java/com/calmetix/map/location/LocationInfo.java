package com.calmetix.map.location;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point on the map with its address text. id is the server's location id (loc_id), source is 0
 * for a location the server knows and 1 for a place-search result not saved yet, canDelete tells
 * whether the user may delete the server entry. The coordinate is the "lat,lng" text stored with
 * blogs; it follows the latitude and longitude, and setting it sets them.
 */
public class LocationInfo implements Parcelable {

	private int id;
	private double latitude;
	private double longitude;
	private String address;
	private String coordinate;
	private int source;
	private boolean canDelete;

	public LocationInfo() {
	}

	public LocationInfo(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.coordinate = latitude + "," + longitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		this.coordinate = latitude + "," + longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		this.coordinate = latitude + "," + longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoordinate() {
		return coordinate;
	}

	/**
	 * Keeps the text as given; when it is "lat,lng" the latitude and longitude are taken from it.
	 */
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
		if (coordinate != null) {
			String[] parts = coordinate.split(",");
			if (parts.length == 2) {
				try {
					latitude = Double.parseDouble(parts[0].trim());
					longitude = Double.parseDouble(parts[1].trim());
				} catch (NumberFormatException e) {
					// not a coordinate pair: only the text is kept
				}
			}
		}
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	/**
	 * Reads a location entry of the server: locId, address, latitude, longitude and canDelete (1
	 * when the user created it). Server entries have source 0.
	 */
	public LocationInfo parserToObj(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		id = jsonObj.getInt("locId");
		address = jsonObj.getString("address");
		setLatitude(jsonObj.getDouble("latitude"));
		setLongitude(jsonObj.getDouble("longitude"));
		canDelete = jsonObj.optInt("canDelete") == 1;
		source = 0;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
		dest.writeString(coordinate);
		dest.writeInt(source);
		dest.writeInt(canDelete ? 1 : 0);
	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {

		@Override
		public LocationInfo createFromParcel(Parcel source) {
			LocationInfo info = new LocationInfo();
			info.id = source.readInt();
			info.latitude = source.readDouble();
			info.longitude = source.readDouble();
			info.address = source.readString();
			info.coordinate = source.readString();
			info.source = source.readInt();
			info.canDelete = source.readInt() == 1;
			return info;
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
