/*
 * Serializable province with an id, a name and its list of cities; equality and hashing rest only
 * on prov_id.
 */
package com.telvovex.data;

import java.io.Serializable;
import java.util.List;

public class ProvinceInfoData implements Serializable{
	
	private static final long serialVersionUID = 1L;	
	/**
	 * 省的ID
	 */
	public String prov_id;
	/**
	 * 省的名称
	 */
	public String name;
	/**
	 * 此省下的所有市
	 */
	public List<CityInfoData> cities;
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
    	if(o != null && o instanceof ProvinceInfoData){
    		ProvinceInfoData data = (ProvinceInfoData)o;
    		// Two provinces with null ids are equal; the name and cities are never compared.
    		if(data.prov_id == null ? this.prov_id == null : data.prov_id.equals(this.prov_id)){
    			result = true;
    		}
    	}
    	return result;
	}	
	@Override
	public int hashCode() {
		// Returns 0 for a null id, which agrees with equals.
		return prov_id == null ? 0 : prov_id.hashCode();
	}
}
