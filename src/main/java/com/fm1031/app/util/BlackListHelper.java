package com.fm1031.app.util;

import com.fm1031.app.model.Answer;
import com.fm1031.app.model.BlackListUser;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hides what users on the signed-in user's blacklist wrote. It keeps the ids of the blocked
 * users, read from /v32/BlackList/Lists (blackId = the blocked user), and drops their questions
 * and answers from the lists the screens show. The list is read again when the user changes or
 * when it is more than a minute old, so a block added or removed elsewhere soon takes effect.
 */
public class BlackListHelper {
	public static final String TAG = "BlackListHelper";

	private static final String LIST_URL = "http://api.server.example:81/v32/BlackList/Lists";
	private static final int PAGE_SIZE = 50;
	private static final long REFRESH_INTERVAL = 60 * 1000;

	/**
	 * Read by isBlack from any thread. done() replaces the contents as a whole while holding the
	 * set's own lock.
	 */
	private static final Set<Integer> blackIds = Collections.synchronizedSet(new HashSet<Integer>());
	private static int loadedUserId = 0;
	private static long loadedTime = 0;
	/**
	 * True while a paged read is in flight. It keeps a second read from starting until done()
	 * runs, whether the read succeeded or failed.
	 */
	private static boolean loading = false;

	/** The questions whose author is not blocked, in their order. */
	public static Collection<Question> questionFilter(List<Question> questions) {
		refresh();
		ArrayList<Question> result = new ArrayList<Question>();
		if (questions == null) {
			return result;
		}
		for (Question question : questions) {
			if (question != null && !isBlack(question.userId)) {
				result.add(question);
			}
		}
		return result;
	}

	/** The answers whose author is not blocked, in their order. */
	public static Collection<Answer> answerFilter(List<Answer> answers) {
		refresh();
		ArrayList<Answer> result = new ArrayList<Answer>();
		if (answers == null) {
			return result;
		}
		for (Answer answer : answers) {
			if (answer != null && !isBlack(answer.userId)) {
				result.add(answer);
			}
		}
		return result;
	}

	/** Whether the signed-in user has blocked this user. */
	public static boolean isBlack(int userId) {
		// A list loaded for an earlier user never hides anything for the current user, and userId
		// 0 is never blocked.
		return userId != 0 && loadedUserId != 0 && loadedUserId == MobileUser.getInstance().id
				&& blackIds.contains(userId);
	}

	/** Reads the blacklist again if it belongs to another user or is out of date. */
	private static synchronized void refresh() {
		int uid = MobileUser.getInstance().id;
		// Signed out: the list is forgotten, so the next user starts with a fresh read.
		if (uid == 0) {
			blackIds.clear();
			loadedUserId = 0;
			return;
		}
		if (loading) {
			return;
		}
		if (uid == loadedUserId && System.currentTimeMillis() - loadedTime < REFRESH_INTERVAL) {
			return;
		}
		loading = true;
		// Ids gather in a new set, so the current list stays in use until every page has been
		// read.
		loadPage(uid, 1, new HashSet<Integer>());
	}

	private static void loadPage(final int uid, final int page, final Set<Integer> found) {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		NewGsonRequest<JsonHolder<List<BlackListUser>>> request = new NewGsonRequest<JsonHolder<List<BlackListUser>>>(
				1, LIST_URL, new TypeToken<JsonHolder<List<BlackListUser>>>() {
				}, new Response.Listener<JsonHolder<List<BlackListUser>>>() {
					@Override
					public void onResponse(JsonHolder<List<BlackListUser>> response) {
						if (response == null || response.state != 200) {
							done(uid, null);
							return;
						}
						int size = 0;
						if (response.data != null) {
							size = response.data.size();
							for (BlackListUser user : response.data) {
								// Rows with blackId 0 are skipped, since isBlack never matches 0
								// anyway.
								if (user != null && user.blackId != 0) {
									found.add(user.blackId);
								}
							}
						}
						// A full page may mean more rows follow. For example, 50 rows asks for
						// page 2, while 49 or fewer ends the read.
						if (size >= PAGE_SIZE) {
							loadPage(uid, page + 1, found);
						} else {
							done(uid, found);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "----blacklist not read----" + error);
						done(uid, null);
					}
				}, params);
		// Not cached, so each read reflects blocks made since the last one.
		request.setShouldCache(false);
		request.setTag(TAG);
		AHttp.getRequestQueue().add(request);
	}

	/** found is null when reading failed: the old list stays and is tried again next time. */
	private static synchronized void done(int uid, Set<Integer> found) {
		loading = false;
		if (found == null) {
			return;
		}
		synchronized (blackIds) {
			blackIds.clear();
			blackIds.addAll(found);
		}
		loadedUserId = uid;
		loadedTime = System.currentTimeMillis();
	}
}
