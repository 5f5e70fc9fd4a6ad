/*
 * A province holding its cities; reading the list sets this province as the parent of each city,
 * and that read needs a non-null list.
 */
package com.selrivo.youpu.reg.entity;

import java.util.List;

public class ProvinceEntity extends BaseEntity {
    private List<CityEntity> city;

    public List<CityEntity> getCityList() {
        for (CityEntity cityEntity : city) {
            cityEntity.setProvince(this);
        }
        return city;
    }

    public void setCityList(List<CityEntity> city) {
        this.city = city;
    }
}
