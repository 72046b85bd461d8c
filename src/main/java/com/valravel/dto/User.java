package com.valravel.dto;

import java.io.Serializable;

/**
 * A user as lists and wall records carry it: id, login and picture URL.
 */
public class User implements Serializable {
	private Integer user_id;
	private String login;
	private String user_pic;

	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
