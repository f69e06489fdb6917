package com.telvovex.data;

/**
 * 
 * 移动客户端版本实体
 *
 */
public class ClientVersionInfoData {
	/**
	 *强制更新与否
	 */
	public boolean force_upgrade;
	/**
	 * 下载地址
	 */
	public String download_url;
	/**
	 * 描述
	 */
	public String description;
	/**
	 *需要升级版本号
	 */
	public String version;
}
