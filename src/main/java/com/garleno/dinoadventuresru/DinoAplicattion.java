/*
 * Holds two analytics trackers for the whole process, each created on its first request. The
 * getters are synchronized, so two threads asking at once cannot create two instances of the same
 * tracker.
 */
package com.garleno.dinoadventuresru;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class DinoAplicattion extends Application {
	private Tracker tracker;
	private Tracker trackerNostre;

	//Tracker del cliente
	public synchronized Tracker getTracker(){
		if(tracker==null) tracker=new Tracker("dinoadventuresru");
		return tracker;
	}

	//Tracker propio
	public synchronized Tracker getTrackerNostre(){
		if(trackerNostre==null) trackerNostre=new Tracker("garleno");
		return trackerNostre;
	}
}
