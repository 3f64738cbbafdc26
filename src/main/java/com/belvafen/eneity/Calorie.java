/*
 * Plain holder of three string values, an id, values and dates, set and read through accessors
 * that do no checks or conversion.
 */
package com.belvafen.eneity;

public class Calorie {

	private String calorie_id;
	private String values;
	private String dates;

	public String getCalorie_id() {
		return calorie_id;
	}

	public void setCalorie_id(String calorie_id) {
		this.calorie_id = calorie_id;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

}
