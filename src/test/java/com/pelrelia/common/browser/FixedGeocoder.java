package com.pelrelia.common.browser;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: the platform Geocoder answers both lookups with the list the test sets. */
@Implements(Geocoder.class)
public class FixedGeocoder {
	/**
	 * Static and shared by every test that uses this shadow; set it before the lookup. The same
	 * list is returned for any name, position or maxResults, and is not trimmed to maxResults.
	 */
	public static List<Address> results = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		return results;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return results;
	}
}
