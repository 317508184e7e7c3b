package com.miroren.backend;

/**
 * The accident server (Accident.ashx, its own JSON shape).
 */
class AccidentRoutes {

	static void register(Backend backend) {
	}
}
