/*
 * Holds one account's fields as strings: the user id, the nickname, sex and icon, the source, pass
 * and tel, an access token, and code, state, lang, country, openid and unionid. Each field has a
 * plain getter and setter with no checks, so any of them can be null.
 */
package com.belvafen.eneity;

public class User {

	private String linkiid;
	private String nickname;
	private String sex;
	private String icon;
	/**
	 * source is free text, and nothing here limits it to particular values.
	 */
	private String source;
	private String pass;
	private String tel;
	/**
	 * The underscore carries into the accessor names, getAccess_token and setAccess_token.
	 */
	private String access_token;
	private String code;
	private String state;
	private String lang;
	private String country;
	private String openid;
	private String unionid;

	public String getLinkiid() {
		return linkiid;
	}

	public void setLinkiid(String linkiid) {
		this.linkiid = linkiid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
