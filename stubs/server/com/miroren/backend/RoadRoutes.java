package com.miroren.backend;

/**
 * The road tab: road reports, road options, trips and same-road friends.
 */
class RoadRoutes {

	static void register(Backend backend) {
	}
}
