/*
 * Pairs each level of a place (district, city and area) with its id, all as strings in a plain
 * bean. Getters and setters only return and store, so nothing keeps an id consistent with its
 * name, or an area within its city; whoever fills the object keeps them in step.
 */
package net.miterix.bloodline.modal;

public class PlaceInfo {
	private String districtId;
	private String district;
	private String cityId;
	private String city;
	private String areaId;
	private String area;

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
