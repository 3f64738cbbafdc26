/*
 * Holds one baike entry as strings plus a list of image strings, with no logic beyond getters and
 * setters. It is Serializable, so a whole entry can be passed as an Intent extra. cname, aliasname
 * and defaultImage have setters but no getters, so they can be filled in but not read back through
 * this class.
 */
package com.belvafen.eneity;

import java.io.Serializable;
import java.util.List;

public class baike implements Serializable {

	private String id;
	private String cname;
	private String ename;
	private String aliasname;
	private String defaultImage;
	private String nationality;
	/**
	 * prive and lifespane are used as spelled, and their accessors follow that same spelling.
	 */
	private String prive;
	private String lifespane;
	/**
	 * height and weight are text, not numbers, so any unit or range in them is kept exactly as
	 * given.
	 */
	private String height;
	private String weight;
	/**
	 * The descriptive fields from character to feeding are free text, with no checks on length or
	 * format.
	 */
	private String character;
	private String diseases;
	private String introduction;
	private String form;
	private String personality;
	private String maintenance;
	private String feeding;
	/**
	 * images is stored and returned as the same list reference, so edits made through getImages
	 * change this entry.
	 */
	private List<String> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setAliasname(String aliasname) {
		this.aliasname = aliasname;
	}

	public void setDefaultImage(String defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPrive() {
		return prive;
	}

	public void setPrive(String prive) {
		this.prive = prive;
	}

	public String getLifespane() {
		return lifespane;
	}

	public void setLifespane(String lifespane) {
		this.lifespane = lifespane;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getDiseases() {
		return diseases;
	}

	public void setDiseases(String diseases) {
		this.diseases = diseases;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getPersonality() {
		return personality;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}

	public String getMaintenance() {
		return maintenance;
	}

	public void setMaintenance(String maintenance) {
		this.maintenance = maintenance;
	}

	public String getFeeding() {
		return feeding;
	}

	public void setFeeding(String feeding) {
		this.feeding = feeding;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
