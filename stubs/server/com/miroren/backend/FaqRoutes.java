package com.miroren.backend;

/**
 * The question-and-answer community and the car-friend circles.
 */
class FaqRoutes {

	static void register(Backend backend) {
	}
}
