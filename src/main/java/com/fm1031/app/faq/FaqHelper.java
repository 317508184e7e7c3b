/*
 * Builds and sends the question-and-answer server calls: deleting a question, answer, private
 * message or repair request, marking a question read, reporting content, blocking a user, and
 * posting a question or snapshot. Each delete method first shows a non-cancellable confirm dialog;
 * the confirming button shows a LoadingDialog, fills a parameter map and queues a NewGsonRequest
 * on AHttp's shared queue. Callbacks close the loading dialog and toast the result, and a
 * successful delete empties FaqHome.questions and passes the tag to BaseApp.exitActivity. A
 * question's is_public value of 0 is sent as 1 throughout, and the static helpers at the end apply
 * the same default.
 */
package com.fm1031.app.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AStringRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: FaqHelper
 * @Description: 问吧帮助类
 */
public class FaqHelper {
	/**
	 * Values of Question.is_public: 1 for a public question, 2 for a private one. The code treats
	 * 0 as 1.
	 */
	public static final int PRIVATE_QUSTION = 2;
	public static final int PUB_QUSTION = 1;
	public static final String TAG = "FaqHelper";

	// 删除咨询
	public static void delQuestionDialog(final Activity activity,
			final Question q, final String tag) {

		// The button labelled dialog_cancel is set as the positive button and only closes the
		// dialog. The delete runs from the negative button, labelled dialog_ok.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							// Closes the dialog without sending anything.
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							// The loading dialog is created here so that both response callbacks
							// below can close it.
							public void onClick(DialogInterface dialog, int id) {
								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();
								// initUser runs before the MobileUser singleton is read, so the
								// userId sent is read after that setup step.
								UserUtil.initUser();
								MobileUser user = MobileUser.getInstance();

								String url = "http://api.app.example:81/v32/Questions/delete";
								HashMap<String, String> params = null;
								params = AHttpParams.getInstance();
								params.put("userId", user.id + "");
								params.put("id", q.id + "");
								// A question with is_public 0 is sent as "1", while 2 stays "2".
								int is_public = q.is_public == 0 ? 1
										: q.is_public;
								params.put("is_public", is_public + "");
								Log.d(tag, " params is :" + params.toString());

								// Posts the map and parses the reply into JsonHolder<String>. The
								// anonymous TypeToken subclass keeps the generic type for Gson.
								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										url,
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													JsonHolder<String> r) {
												probar.dismiss();
												Log.d(tag, " http response :"
														+ r);
												// Only state 200 counts as a success. Any other
												// state, whatever the HTTP status, takes the failure
												// branch.
												if (r.state == 200) {
													ToastFactory
															.toast(activity,
																	R.string.com_del_success,
																	"success");
													// Replaces the shared question list with an empty
													// one before leaving the screen. Keeping the old
													// list would show the deleted question again.
													FaqHome.questions = new ArrayList<Question>();
													BaseApp.exitActivity(tag);
												} else {
													// Shows the server's msg when it is non-empty,
													// otherwise the generic com_del_failed text.
													String message = StringUtil
															.empty(r.msg) ? activity
															.getString(R.string.com_del_failed)
															: r.msg;
													ToastFactory.toast(
															activity, message,
															"error");
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												// Network or parse errors also close the loading
												// dialog; otherwise it would stay on screen.
												probar.dismiss();
												ToastFactory
														.toast(activity,
																R.string.com_del_failed,
																"error");

											}
										}, params);

								// Caching is turned off so a repeated delete always reaches the
								// server.
								ugr.setShouldCache(false);
								AHttp.getRequestQueue().add(ugr);

							}
						});

		Dialog q_dialog = builder.create();
		// With cancelable false, Back does not close the dialog; only its two buttons do.
		q_dialog.setCancelable(false);
		q_dialog.show();
	}

	/**
	 * Deletes one answer by its id aid. qtype is the question's is_public value, and on success
	 * index is handed back to the listener so the caller can drop that row.
	 */
	public static void delAnswerDialog(final Activity activity, final int aid,
			final int qtype, final int index, final String tag,
			final OnDelAnswerSuccessListener onDelAnswerSuccess) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del_answer)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								UserUtil.initUser();
								MobileUser user = MobileUser.getInstance();

								String url = "http://api.app.example:81/v32/Answer/delete";
								HashMap<String, String> params = null;
								params = AHttpParams.getInstance();
								params.put("userId", user.id + "");
								params.put("id", aid + "");
								// Same default as for questions: qtype 0 is sent as "1".
								params.put("is_public", (qtype == 0 ? 1 : qtype)
										+ "");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										url,
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													JsonHolder<String> r) {
												probar.dismiss();
												Log.d(tag, " http response :"
														+ r);
												if (r.state == 200) {
													ToastFactory
															.toast(activity,
																	R.string.com_del_success,
																	"success");
													// The listener is called without a null check, so
													// callers must pass a non-null listener or a
													// successful delete throws here.
													onDelAnswerSuccess
															.delSuccess(index);
												} else {
													String message = StringUtil
															.empty(r.msg) ? activity
															.getString(R.string.com_del_failed)
															: r.msg;
													ToastFactory.toast(
															activity, message,
															"error");
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												probar.dismiss();
												ToastFactory
														.toast(activity,
																R.string.com_del_failed,
																"error");

											}
										}, params);

								ugr.setShouldCache(false);
								AHttp.getRequestQueue().add(ugr);

							}
						});

		Dialog q_dialog = builder.create();
		q_dialog.setCancelable(false);
		q_dialog.show();

	}
	
	/**
	 * Gets the position of the answer that was deleted, as passed to delAnswerDialog.
	 */
	public interface OnDelAnswerSuccessListener{
		void delSuccess(int index);
	}
	
	//标记新咨询已读
	public static void doMarkedQuestion(Question q) {

		// Sends the read mark in the background, with no dialog and no toast. Only the raw reply
		// is logged.
		String url = "http://api.app.example:81/v32/Message/ReadNew";
		HashMap<String, String> params = AHttpParams.getInstance();
		// pushId identifies the message record and questionId the question. Both go in the same
		// request.
		params.put("id", q.pushId + "");
		params.put("questionId", q.id + "");
		UserUtil.initUser();
		MobileUser user = MobileUser.getInstance();
		params.put("userId", user.id + "");
		int qtype = q.is_public == 0 ? 1 : q.is_public;
		params.put("is_public", qtype + "");
		Log.d(TAG, " 标记问题已读参数:" + params.toString());

		// AStringRequest gives back the body as a plain string, since no field of the reply is
		// read. The empty error listener means failures are not reported.
		AStringRequest asr = new AStringRequest(1, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.d(TAG, " 标记问题返回数据:" + result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, params);
		asr.setShouldCache(false);
		AHttp.getRequestQueue().add(asr);

	}

	// 删除私信
	public static void delPrivateMsg(final Activity activity, final Question q,
			final String tag) {

		// Works like delQuestionDialog, with the same dialog, parameters and success handling, but
		// posts to the deleteMessage endpoint.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();
								UserUtil.initUser();
								MobileUser user = MobileUser.getInstance();

								String url = "http://api.app.example:81/v32/Questions/deleteMessage";
								HashMap<String, String> params = null;
								params = AHttpParams.getInstance();
								params.put("userId", user.id + "");
								params.put("id", q.id + "");
								int is_public = q.is_public == 0 ? 1
										: q.is_public;
								params.put("is_public", is_public + "");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										url,
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													JsonHolder<String> r) {
												probar.dismiss();
												Log.d(tag, " http response :"
														+ r);
												if (r.state == 200) {
													ToastFactory
															.toast(activity,
																	R.string.com_del_success,
																	"success");
													// Same list reset and exit as after a question
													// delete.
													FaqHome.questions = new ArrayList<Question>();
													BaseApp.exitActivity(tag);
												} else {
													String message = StringUtil
															.empty(r.msg) ? activity
															.getString(R.string.com_del_failed)
															: r.msg;
													ToastFactory.toast(
															activity, message,
															"error");
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												probar.dismiss();
												ToastFactory
														.toast(activity,
																R.string.com_del_failed,
																"error");

											}
										}, params);

								ugr.setShouldCache(false);
								AHttp.getRequestQueue().add(ugr);

							}
						});

		Dialog q_dialog = builder.create();
		q_dialog.setCancelable(false);
		q_dialog.show();
	}

	// 删除报修
	public static void delMaintainFixMsg(final Activity activity,
			final Question q, final String tag) {

		// Uses the same confirm-and-delete flow, posting to BusinessOrder/DeleteQuestion.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								UserUtil.initUser();
								MobileUser.getInstance();

								String url = "http://api.app.example:81/v32/BusinessOrder/DeleteQuestion";
								HashMap<String, String> params = null;
								params = AHttpParams.getInstance();
								// Unlike the other deletes, this request sends only id and
								// is_public, with no userId.
								params.put("id", q.id + "");
								int is_public = q.is_public == 0 ? 1
										: q.is_public;
								params.put("is_public", is_public + "");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										url,
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													JsonHolder<String> r) {
												probar.dismiss();
												Log.d(tag, " http response :"
														+ r);
												if (r.state == 200) {
													ToastFactory
															.toast(activity,
																	R.string.com_del_success,
																	"success");
													FaqHome.questions = new ArrayList<Question>();
													BaseApp.exitActivity(tag);
												} else {
													String message = StringUtil
															.empty(r.msg) ? activity
															.getString(R.string.com_del_failed)
															: r.msg;
													ToastFactory.toast(
															activity, message,
															"error");
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												probar.dismiss();
												ToastFactory
														.toast(activity,
																R.string.com_del_failed,
																"error");

											}
										}, params);

								ugr.setShouldCache(false);
								AHttp.getRequestQueue().add(ugr);

							}
						});

		Dialog q_dialog = builder.create();
		q_dialog.setCancelable(false);
		q_dialog.show();
	}



	// 举报咨询
	public static void reportRubbishMsg(HashMap<String, String> params) {
		// The caller builds the whole parameter map, and it is posted unchanged.
		Log.e(TAG, "----举报参数---：" + params.toString());
		// The error listener is null, so a failed report shows nothing. Only a success is toasted,
		// through the application context BaseApp.mApp rather than an activity.
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app.example:81/v32/Questions/Accusation",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.e(TAG, "-----举报----");
						// A null parsed reply or a non-200 state is ignored without a message.
						if (response != null && response.state == 200) {
							ToastFactory
									.toast(BaseApp.mApp, "举报成功", "success");
						}
					}
				}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	// 屏蔽某人
	public static void maskMember(int mid, int aim) {

		// Puts mid in userId and aim in blackId, and posts them to BlackList/Add. The reply is
		// only logged.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mid + "");
		params.put("blackId", aim + "");
		Log.d(TAG, "请求屏蔽某人params is :" + params.toString());
		// 请求数据
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app.example:81/v32/BlackList/Add",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.d(TAG, "请求屏蔽某人params is :" + response.toString());
					}
				}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}
	
	//用户发布问题请求
	public static void postQuestion(final Context context,HashMap<String, String> params,Response.Listener<JsonHolder<String>> listener,final LoadingDialog pgb){
		
		// The caller's listener handles success, including closing pgb. This method only handles
		// errors.
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app.example:81/v32/Questions/iPhoneAsk",	new TypeToken<JsonHolder<String>>() {},
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// pgb may be null, in which case only the failure toast appears.
						if (pgb != null) pgb.dismiss();
						ToastFactory
						.toast(context,
								"发布失败", "error");
					}}, params);
		Log.i(TAG,"---------tag:PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
		
	}

	/**
	 * True only when the list is non-null and non-empty and its first image has a non-empty
	 * pic_url. Later images are not checked.
	 */
	public static boolean isSingleImageExist(ArrayList<ImageInfoModel> pics) {
        return pics != null && pics.size() > 0 && ! StringUtil.empty(pics.get(0).pic_url);
    }
    
    public static String getSingleImageUrl(ArrayList<ImageInfoModel> pics){
        // Returns "" instead of null when there is no usable first image, so callers can pass the
        // result on directly.
        return isSingleImageExist(pics)?pics.get(0).pic_url:"";
    }

    // 屏蔽的咨询不能继续聊天
    public static boolean isForbited(String curState) {
        // Any state other than "1" counts as blocked, including null. For example, "0" gives true
        // and "1" gives false.
        return !"1".equals(curState);
    }

    public static int getQuestionState(Question im) {
        // A null question or is_public 0 gives 1. Otherwise the stored value is returned, for
        // example 2 for a private question.
        return im != null && im.is_public != 0 ? im.is_public :  1;
    }

	
	/**
	 * Works like postQuestion but posts to Snapshot/Add. The failure toast and the "PubQuestion"
	 * log text are the same.
	 */
	public static void postPhoto(final Context context,HashMap<String, String> params,Response.Listener<JsonHolder<String>> listener,final LoadingDialog pgb){
		
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app.example:81/v32/Snapshot/Add",new TypeToken<JsonHolder<String>>() {},
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pgb != null) pgb.dismiss();
						ToastFactory
								.toast(context,
										"发布失败", "error");
					}}, params);
		Log.i(TAG,"---------tag:PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
		
	}
	
	
	
}
