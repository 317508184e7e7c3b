package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's SuggestionCity: another city a POI search proposes when the
 * keyword has no result in the city searched. The stand-in search proposes none, and callers read
 * nothing from it but the size of the list.
 */
public class SuggestionCity {

	private SuggestionCity() {
	}
}
