package com.miroren.backend;

/**
 * City free car, the info board, lost and found, meetings and shake.
 */
class LifeRoutes {

	static void register(Backend backend) {
	}
}
