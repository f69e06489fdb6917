/*
 * Serializable marker record whose time field holds seconds, so it is multiplied by 1000 wherever
 * it is passed to Date or Utils.
 */
package com.telvovex.data;

import com.telvovex.common.Utils;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 标记信息实体
 *
 */
public class MarkerInfoData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
     * 分类
     */
    public String category_name;
    /**
     * 分类ID
     */
    public int cid;
    /**
     * 用户信息
     */
    public UserInfoData user;
    /**
     * AID
     */
    public long aid;
    /**
     * 时间戳
     */
    public long time;
    /**
     * QID
     */
    public long qid;
    
    /**
     * 获得描述时间
     * @return
     */
    public String getTimeDescribe(){
    	String date = "";
    	//判断给出时间戳是否为今天,如果是今天
    	if(Utils.isTody(time * 1000)){
    		Date now = new Date(System.currentTimeMillis());
    		Date marker = new Date(time * 1000);
    		long interval = 0;
    		long nowTime = now.getTime();
    		long markerTime = marker.getTime();
    		if(markerTime > nowTime){
    			interval = markerTime - nowTime;
    		}else{
    			interval = nowTime - markerTime;
    		}
    		long days = interval / (1000 * 60 * 60 * 24);
    		long hours = (interval / (1000 * 60 * 60) - (days * 24));
    		long minutes = (interval / (1000 * 60) - (days * 24 * 60) - (hours * 60));
    		if(hours < 1){
    			date = minutes + "分钟前";
    		}else{
    			date = "今天" + Utils.formatByPattern("HH:mm", marker);
    		}
    	}else{
    		// Markers from earlier days show only the month and day.
    		date = Utils.formatByPattern("MM月dd日", time * 1000);
    	}
    	return date;
    }
}
