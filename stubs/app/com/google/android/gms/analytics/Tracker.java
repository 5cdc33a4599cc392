package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

//Stand-in for Google Analytics' Tracker (not served): it logs each hit and sends nothing.
public class Tracker {
	private final String id;
	private String screenName;

	public Tracker(String id){
		this.id=id;
	}

	public void setScreenName(String screenName){
		this.screenName=screenName;
	}

	public void send(Map<String, String> hit){
		Log.i("Tracker", id+" "+screenName+" "+hit);
	}
}
