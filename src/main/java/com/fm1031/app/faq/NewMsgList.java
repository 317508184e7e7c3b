/*
 * Lists new replies to the signed-in user's posts, fetched page by page for that user's id, and
 * keeps the shared RedHint message count in step with what is shown. loadData and responseListener
 * fill msgs, and NewMsgAdapter draws each entry. A tap opens NewAnswerDetail with the message,
 * drops it from msgs and lowers the count by one. The right-hand button calls ignoreAll, which
 * clears both the list and the count once the server confirms. An empty first page that comes back
 * with state 200 also sets the count to zero.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新消息：别人对我的帖子的新回复（Message/Lists，分页）。点击一条打开帖子详情并由详情标记已读；
 * 右上"全部忽略"把所有新消息标为已读（Message/Ignore）。从问吧首页和推送（MyReceiver）打开。
 */
public class NewMsgList extends AListActivity {
	public static final String TAG = "NewMsgList";
	/**
	 * A reply with fewer than 12 entries ends paging; one with exactly 12 leaves the footer idle.
	 */
	private static final int PAGE_SIZE = 12;

	private ArrayList<Question> msgs = new ArrayList<Question>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(1);
	/**
	 * Created on the first ignoreAll call and reused by later ones.
	 */
	private LoadingDialog ignoreDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msg_list_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("新消息");
		navRightBtn.setText("全部忽略");
		mListView.setDivider(null);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new NewMsgAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 3;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < msgs.size()) {
					Question curMsg = msgs.get(index);
					Intent intent = new Intent(NewMsgList.this, NewAnswerDetail.class);
					intent.putExtra("question", curMsg);
					// 详情界面据此标记该消息已读
					intent.putExtra("act_from_nml", true);
					startActivity(intent);
					// The entry is removed and the count lowered on the device right after the
					// detail screen starts, without waiting for the server. hint.message is never
					// taken below zero.
					msgs.remove(index);
					mAdapter.notifyDataSetChanged();
					RedHint hint = RedHint.getInstance();
					if (hint.message > 0) {
						hint.message--;
					}
				}
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// When nothing is listed, the server is not called and a toast is shown instead.
		if (msgs.size() == 0) {
			ToastFactory.toast(this, "没有新消息", "info");
			return;
		}
		// When UserUtil.isUserLogin returns false, ignoreAll is not called.
		if (UserUtil.isUserLogin(this)) {
			ignoreAll();
		}
	}

	@Override
	protected void loadData(int page) {
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		UserUtil.initUser();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", MobileUser.getInstance().id + "");
		params.put("page", mPage + "");
		params.put("pagesize", PAGE_SIZE + "");
		Log.d(TAG, " 新消息列表参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Question>>>(1,
				"http://api.app.example:81/v32/Message/Lists",
				new TypeToken<JsonHolder<ArrayList<Question>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
		// Read at build time because onResponse increments mPage. Only a page-1 reply clears msgs
		// and stops the spinner.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<Question>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Question>> response) {
				Log.i(TAG, "新消息返回:" + response);
				if (isRefreshFromTop) {
					msgs.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage moves on even for a failed reply.
				mPage++;
				// A null reply, a state other than 200 or an empty data list all end paging. For
				// example, state 500 on page 1 sets TheEnd but keeps the RedHint count, because
				// only a successful empty first page clears it.
				if (response == null || response.state != 200 || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
					if (isRefreshFromTop && response != null && response.state == 200) {
						// 服务器说没有新消息，红点随之消失
						RedHint.getInstance().message = 0;
					}
				} else {
					msgs.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * 全部标记已读，成功后清空列表和问吧红点。
	 */
	private void ignoreAll() {
		if (ignoreDialog == null) {
			ignoreDialog = new LoadingDialog(this);
		}
		ignoreDialog.setLoadText("正在处理");
		// Both the response listener and the error listener dismiss this dialog, so it closes
		// whatever the outcome.
		ignoreDialog.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", MobileUser.getInstance().id + "");
		Log.d(TAG, " 全部忽略参数:" + params.toString());
		NewGsonRequest<JsonHolder<String>> ignoreRequest = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.app.example:81/v32/Message/Ignore",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						ignoreDialog.dismiss();
						// Success needs a non-null reply with state 200. The list, the footer and
						// RedHint are then reset on the device without reloading.
						if (response != null && response.state == 200) {
							msgs.clear();
							mAdapter.notifyDataSetChanged();
							mListView.setState(LoadingFooter.State.TheEnd);
							RedHint.getInstance().message = 0;
							ToastFactory.toast(NewMsgList.this, StringUtil.getRealStr(response.msg, "已全部忽略"), "success");
						} else {
							// A null reply carries no msg, so the fallback failure text is shown.
							String msg = response == null ? null : response.msg;
							ToastFactory.toast(NewMsgList.this, StringUtil.getRealStr(msg, "操作失败"), "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ignoreDialog.dismiss();
						ToastFactory.toast(NewMsgList.this, R.string.net_error, "error");
					}
				}, params);
		ignoreRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(ignoreRequest);
	}

	class NewMsgAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A holder is built once for each inflated row and stored in its tag; recycled
				// rows get it back from the tag.
				convertView = getLayoutInflater().inflate(R.layout.new_msg_item_v, null);
				holder = new ViewHolder();
				holder.avatarIv = (ImageView) convertView.findViewById(R.id.nmi_avatar_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.nmi_uname_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.nmi_time_tv);
				holder.answerTv = (TextView) convertView.findViewById(R.id.nmi_answer_tv);
				holder.questionTv = (TextView) convertView.findViewById(R.id.nmi_question_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Question msg = msgs.get(position);
			// Missing fields fall back through getRealStr, and the name line always ends with "
			// 回复了你".
			holder.nameTv.setText(StringUtil.getRealStr(msg.userName, "车友") + " 回复了你");
			holder.timeTv.setText(StringUtil.getRealStr(msg.createtime, ""));
			holder.answerTv.setText(StringUtil.getRealStr(msg.answercontent, ""));
			holder.questionTv.setText("原帖：" + StringUtil.getRealStr(msg.content, ""));
			// When emptyAll reports the avatar as empty, the default head image replaces any
			// picture left over from a recycled row.
			if (!StringUtil.emptyAll(msg.avatar)) {
				imageLoader.displayImage(ImageHelper.getFrdHeadUrl(msg.avatar), holder.avatarIv, avatarOptions, animateFirstListener);
			} else {
				holder.avatarIv.setImageResource(R.drawable.default_head);
			}
			return convertView;
		}
	}

	/**
	 * Caches one list row's child views.
	 */
	static class ViewHolder {
		ImageView avatarIv;
		TextView nameTv, timeTv, answerTv, questionTv;
	}
}
