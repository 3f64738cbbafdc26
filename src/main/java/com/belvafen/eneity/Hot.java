/*
 * Plain holder of six string values keyed by StroyId, each reached through a getter and setter
 * that store the reference without checks.
 */
package com.belvafen.eneity;

public class Hot {

	private String StroyId;
	private String Zan;
	private String Share;
	private String Brows;
	/**
	 * IsZan and IsShared are typed String, not boolean, so an unset one reads as null and callers
	 * compare text.
	 */
	private String IsZan;
	private String IsShared;

	public String getIsShared() {
		return IsShared;
	}

	public void setIsShared(String isShared) {
		this.IsShared = isShared;
	}

	public String getStroyId() {
		return StroyId;
	}

	public void setStroyId(String StroyId) {
		this.StroyId = StroyId;
	}

	public String getZan() {
		return Zan;
	}

	public void setZan(String zan) {
		this.Zan = zan;
	}

	public String getShare() {
		return Share;
	}

	public void setShare(String share) {
		this.Share = share;
	}

	public String getBrows() {
		return Brows;
	}

	public void setBrows(String brows) {
		this.Brows = brows;
	}

	public String getIsZan() {
		return IsZan;
	}

	public void setIsZan(String isZan) {
		this.IsZan = isZan;
	}
}
