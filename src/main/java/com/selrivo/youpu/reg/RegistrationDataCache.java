/*
 * Holds one shared copy of the registration province and industry lists so that screens in the
 * same process can read them after a single load. getInstance uses double-checked locking on a
 * volatile field, so threads racing on first use still share one instance. The setters store the
 * given list reference itself, so the getters return that same list, including null if null was
 * set.
 */
package com.selrivo.youpu.reg;

import com.selrivo.youpu.reg.entity.IndustryEntity;
import com.selrivo.youpu.reg.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class RegistrationDataCache {

    private static volatile RegistrationDataCache instance;

    /**
     * Both lists start empty, so a read before any set returns an empty list rather than null.
     */
    private List<ProvinceEntity> provinces = new ArrayList<>();
    private List<IndustryEntity> industries = new ArrayList<>();

    private RegistrationDataCache() {};
    public static RegistrationDataCache getInstance() {
        if (instance == null) {
            synchronized (RegistrationDataCache.class) {
                if (instance == null) {
                    instance = new RegistrationDataCache();
                }
            }
        }
        return instance;
    }


    public void setProvinces(List<ProvinceEntity> provinces) {
        this.provinces = provinces;
    }
    public List<ProvinceEntity> getProvinces() {
        return provinces;
    }

    public void setIndustries(List<IndustryEntity> industries) {
        this.industries = industries;
    }
    public List<IndustryEntity> getIndustries() {
        return industries;
    }
}
