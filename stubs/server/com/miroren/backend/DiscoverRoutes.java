package com.miroren.backend;

/**
 * The discover tab: activities, used cars, violations, tip-offs, snapshots.
 */
class DiscoverRoutes {

	static void register(Backend backend) {
	}
}
