package com.miroren.backend;

/**
 * The radio's notices (seeded: the app only reads them).
 */
class AnnounceRoutes {

	static void register(Backend backend) {
		final Store store = backend.store;
		backend.route("Announce/lists", call -> call.page(Store.newestFirst(store.table("announces"))));
	}
}
