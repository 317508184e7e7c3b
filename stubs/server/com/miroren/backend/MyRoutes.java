package com.miroren.backend;

/**
 * The personal centre, settings, violations of one's own car, VIP card, goods.
 */
class MyRoutes {

	static void register(Backend backend) {
	}
}
