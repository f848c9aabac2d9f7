/*
 * Photo list response: data becomes extras, holding a photo count and a list of CGI044.PhotoInfo.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CGI031 extends CGI {

	@SerializedName("data")
	private CGI031_C01 extras;

	public CGI031_C01 getExtras() {
		return extras;
	}

	public void setExtras(CGI031_C01 extras) {
		this.extras = extras;
	}

	public static class CGI031_C01 {
		/**
		 * Taken from the reply as sent, not from photoList.size(); nothing here keeps the two
		 * equal.
		 */
		private int photoCount;
		private ArrayList<CGI044.PhotoInfo> photoList;

		public int getPhotoCount() {
			return photoCount;
		}

		public void setPhotoCount(int photoCount) {
			this.photoCount = photoCount;
		}

		public ArrayList<CGI044.PhotoInfo> getPhotoList() {
			return photoList;
		}

		public void setPhotoList(ArrayList<CGI044.PhotoInfo> photoList) {
			this.photoList = photoList;
		}
	}
}
