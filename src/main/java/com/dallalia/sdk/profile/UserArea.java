/*
 * Stores province, city and district codes as strings and pads short codes with one leading zero.
 * A six-character area code can instead be split into all three parts by prefix.
 */
package com.dallalia.sdk.profile;

public class UserArea {
    private static final String ADD_AREA_STRING = "0";
    private static final int AREA_LENGTH = 6;
    private static final int CITY_LENGTH = 4;
    private static final int PROVINCE_LENGTH = 2;
    private static final int DISTRICT_LENGTH = 6;
    //省
    private String province;
    //市
    private String city;
    //县
    private String district;

    /**
     * 设置省地址
     *
     * @param province
     */
    public void setProvince(String province) {
        // Only one zero is ever added, so "1" becomes "01" but an empty string becomes "0". A null
        // argument throws NullPointerException.
        if (province.length() < PROVINCE_LENGTH) {
            this.province = ADD_AREA_STRING + province;
        } else {
            this.province = province;
        }
    }

    /**
     * 获取省地址
     *
     * @return
     */
    public String getProvince() {
        return this.province;
    }

    /**
     * 设置市地址
     *
     * @param city
     */
    public void setCity(String city) {
        if (city.length() < CITY_LENGTH) {
            this.city = ADD_AREA_STRING + city;
        } else {
            this.city = city;
        }
    }

    public String getCity() {
        return this.city;
    }

    public void setDistrict(String district) {
        // A five-character code such as "12345" becomes "012345", while shorter codes still end up
        // under six characters.
        if (district.length() < DISTRICT_LENGTH) {
            this.district = ADD_AREA_STRING + district;
        } else {
            this.district = district;
        }
    }

    public String getDistrict() {
        return this.district;
    }

    public void setUserArea(String userArea) {
        // Any other length is ignored and leaves all three fields unchanged. For "330106" the
        // district is "330106", the city is "3301" and the province is "33".
        if (userArea.length() == AREA_LENGTH) {
            this.district = userArea;
            this.city = userArea.substring(0, CITY_LENGTH);
            this.province = userArea.substring(0, PROVINCE_LENGTH);
        }
    }
}
