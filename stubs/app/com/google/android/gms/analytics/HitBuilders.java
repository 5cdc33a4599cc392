package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

//Stand-in for Google Analytics' HitBuilders (not served): builds the map of a screen view hit.
public class HitBuilders {
	public static class AppViewBuilder {
		public Map<String, String> build(){
			Map<String, String> hit=new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
