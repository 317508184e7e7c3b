package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK's PoiItemDetail: the details of one place, answered by a detail
 * search. The app never asks for details; the type is here for the listener's signature.
 */
public class PoiItemDetail {

	private PoiItemDetail() {
	}
}
