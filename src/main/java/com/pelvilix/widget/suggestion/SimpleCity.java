/*
 * A serializable city entry that is compared and hashed by cityName alone, so entries with the
 * same name but different pinyin or search key count as equal. searchKey doubles as the city URL
 * through its getter and setter, and describe doubles as the display text. keyName picks the
 * search key when CheckUtils.isExist accepts it and otherwise the name.
 */
package com.pelvilix.widget.suggestion;

import com.pelvilix.utls.CheckUtils;

import java.io.Serializable;

public class SimpleCity implements Serializable {
    private static final long serialVersionUID = 1L;
     
    /**
     * Defaults to an empty string, and both equals and hashCode read it.
     */
    public String cityName="";
    public String jpy = "";// 存放比如北京--->beijing
    public String searchKey = "";// 基本UI中给用于查询的关键字Key与cityUrl一致
    public String describe = null;
    public String country = null;

    public SimpleCity() {
    }

    public SimpleCity(String cname, String jpy, String searchKey) {
        this.cityName = cname;
        this.jpy = jpy;
        this.searchKey = searchKey;
    }

    public void setCityUrl(String cityUrl) {
        this.searchKey = cityUrl;
    }

    public String getCityUrl() {
        return this.searchKey;
    }

    public void setDisplay(String display) {
        this.describe = display;
    }

    public String getDisplay() {
        return this.describe;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only cityName, the one field equals compares, with the usual multiplier of 31. A null
        // name counts as 0.
        result = prime * result + ((cityName == null) ? 0 : cityName.hashCode());
        return result;
    }
    
    /**
     * 返回作为关键字的名，如果城市存在搜索关键字则返回搜索关键字，否则返回城市名
     */
    public String keyName() {
        return CheckUtils.isExist(searchKey)?searchKey:cityName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SimpleCity other = (SimpleCity) obj;
        // Two null names are equal, and a null name never equals a non-null one.
        if (this.cityName == null) {
            return !(other.cityName != null);
        }
        return this.cityName.equals(other.cityName);
    }
}
