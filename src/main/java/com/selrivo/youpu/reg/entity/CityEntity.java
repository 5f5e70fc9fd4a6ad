/*
 * A city that holds plain area-name strings and a reference to its province, and builds area
 * entities from those names when asked.
 */
package com.selrivo.youpu.reg.entity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity extends BaseEntity{
    private List<String> area;
    private List<AreaEntity> areaEntities;
    private ProvinceEntity province;

    public List<String> getAreaList() {
        return area;
    }

    public void setAreaList(List<String> area) {
        this.area = area;
    }

    public void setAreaEntities(List<AreaEntity> areaEntities) {
        this.areaEntities = areaEntities;
    }

    /**
     * Builds a new list on every call, replacing whatever setAreaEntities stored, and links each
     * new AreaEntity back to this city. For example, names ["A","B"] yield two entities whose
     * getCity() is this object. The area-name list must be set first, or the loop throws
     * NullPointerException.
     */
    public List<AreaEntity> getAreaEntities() {
        areaEntities = new ArrayList<>();
        for (String area : area) {
            AreaEntity entity = new AreaEntity(area, this);
            areaEntities.add(entity);
        }
        return areaEntities;
    }

    public void setProvince(ProvinceEntity province) {
        this.province = province;
    }

    public ProvinceEntity getProvince() {
        return province;
    }
}
