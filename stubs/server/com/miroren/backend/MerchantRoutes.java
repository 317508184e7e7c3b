package com.miroren.backend;

/**
 * Home, merchants, shop, orders, card package and payment.
 */
class MerchantRoutes {

	static void register(Backend backend) {
	}
}
