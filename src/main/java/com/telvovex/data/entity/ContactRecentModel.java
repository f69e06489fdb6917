/*
 * Plain holder for one recent-contact row: the owning user and the contact's id, name and phone,
 * all stored as strings, each with a getter and a setter and no checks.
 */
package com.telvovex.data.entity;

/**
 * 最近联系人(表 user_recently 的一行)
 */
public class ContactRecentModel {
	private String user_id;
	private String contact_id;
	private String contact_name;
	private String contact_phone;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
}
