/*
 * Holds app-wide static state and builds the server base URLs. The URL methods read system
 * properties on every call, so a property changed at run time shows up in the next URL built.
 * Other fields are plain mutable statics any class may reassign; latitude and longitude read 0.0
 * until assigned.
 */
package com.zalvavo.pms.util;

import android.app.Activity;

import java.util.ArrayList;

public class Constants {
	public static boolean isDebug = false;

	public static double latitude;

	public static double longitude;

	public static boolean isFBS = false;

	/*
	 * The server addresses' hosts are settings: the system properties pms.host and site.host, with
	 * the addresses below as defaults.
	 */
	public static String PMSURL() {
		return "http://" + System.getProperty("pms.host", "203.0.113.10") + "/";
	}

	public static String PMSFJURL() {
		return  "http://" + System.getProperty("pms.host", "203.0.113.10") + ":8282/UpLoadFiles/";
	}

	/**
	 * Builds the same string as FJURL(): port 9757 with path ServiceWeb.
	 */
	public static String URL() {
		return

				"http://" + System.getProperty("pms.host", "203.0.113.10") + ":9757/ServiceWeb/";


	}

	public static String FJURL() {

				return "http://" + System.getProperty("pms.host", "203.0.113.10") + ":9757/ServiceWeb/";

	}


	public static String SiteURL() {

		return "http://" + System.getProperty("site.host", "203.0.113.11") + ":9010/";


	}

	
	public static final String CHARSETNAME = "utf-8";

	
	public static String TAG = "jcgkinfos";

	public static ArrayList<Activity> activitys = new ArrayList<Activity>();
	
	public static  String path = "sczdamrfiles";//测量文件存储位置
	

}
