package com.miroren.backend;

/**
 * Messages: the chat host, chat history, system notices and user cards for chat.
 */
class ChatRoutes {

	static void register(Backend backend) {
	}
}
