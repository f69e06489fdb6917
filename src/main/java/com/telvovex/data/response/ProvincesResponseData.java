/*
 * Holds the list of provinces returned by the server; it is Serializable.
 */
package com.telvovex.data.response;

import com.telvovex.data.ProvinceInfoData;

import java.io.Serializable;
import java.util.List;

public class ProvincesResponseData implements Serializable{

    private static final long serialVersionUID = 628027833813295375L;
    public List<ProvinceInfoData> provinces;
}
