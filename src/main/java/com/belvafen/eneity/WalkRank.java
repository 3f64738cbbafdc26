/*
 * One day's ranking: a date string, its year, month and day parts, and the ranked walkers in
 * wrList. Nothing keeps date in step with the three parts. The rank adapter builds its heading
 * from the parts only, and it treats a null wrList as no rows.
 */
package com.belvafen.eneity;

import java.util.List;

public class WalkRank {

	private String date;
	private String year;
	private String month;
	private String day;
	private List<WalkRankChild> wrList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<WalkRankChild> getWrList() {
		return wrList;
	}

	public void setWrList(List<WalkRankChild> wrList) {
		this.wrList = wrList;
	}
}
