/*
 * Serializable city with an id and a name; equality and hashing use only the city_id string.
 */
package com.telvovex.data;

import java.io.Serializable;

public class CityInfoData implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * 市的ID
	 */
	public String city_id;
	/**
	 * 市的名称
	 */
	public String name;
	@Override
	public boolean equals(Object o) {
		boolean result = false;
    	if(o != null && o instanceof CityInfoData){
    		CityInfoData data = (CityInfoData)o;
    		// Two cities with null ids are equal, and the name is never compared.
    		if(data.city_id == null ? this.city_id == null : data.city_id.equals(this.city_id)){
    			result = true;
    		}
    	}
    	return result;
	}
	@Override
	public int hashCode() {
		// Returns 0 for a null id, which agrees with equals treating two null ids as equal.
		return city_id == null ? 0 : city_id.hashCode();
	}
}
