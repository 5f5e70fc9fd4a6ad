/*
 * A named area that keeps a reference back to the city containing it; the name is set through the
 * inherited setName.
 */
package com.selrivo.youpu.reg.entity;

public class AreaEntity extends BaseEntity {
    private CityEntity city;

    public AreaEntity(String s, CityEntity cityEntity) {
        setName(s);
        setCity(cityEntity);
    }

    public CityEntity getCity() {
        return city;
    }

    public void setCity(CityEntity city) {
        this.city = city;
    }

}
