/*
 * Product list response: the data array becomes extras, each CGI027_C01 holding an id, names, a
 * logo, a month value, a price and a hot value.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CGI027 extends CGI {

	@SerializedName("data")
	private ArrayList<CGI027_C01> extras;

	public ArrayList<CGI027_C01> getExtras() {
		return extras;
	}

	public void setExtras(ArrayList<CGI027_C01> extras) {
		this.extras = extras;
	}

	/**
	 * Only the item is Serializable, so items can be written on their own but the CGI027 wrapper
	 * cannot.
	 */
	public static class CGI027_C01 implements Serializable{

		private static final long serialVersionUID = 8812665113311280967L;
		private String prodcutId;
		private String parentName;
		private String presentLogo;
		private int month;
		private double money;
		private int hot;

		public String getPresentLogo() {
			return presentLogo;
		}

		public void setPresentLogo(String presentLogo) {
			this.presentLogo = presentLogo;
		}

		public double getMoney() {
			return money;
		}

		public void setMoney(double money) {
			this.money = money;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public String getProdcutId() {
			return prodcutId;
		}

		public void setProdcutId(String prodcutId) {
			this.prodcutId = prodcutId;
		}

		public int getHot() {
			return hot;
		}

		public void setHot(int hot) {
			this.hot = hot;
		}

		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}
	}
}
