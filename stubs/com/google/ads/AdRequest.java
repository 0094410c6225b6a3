// Stand-in for the ad service's request: it carries nothing and asks for nothing.
package com.google.ads;

public class AdRequest {
	public void addTestDevice(String id) {}
}
