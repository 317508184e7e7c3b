package com.fm1031.app.msg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.base.IMEntrance;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.im.util.IMStringUtil;
import com.telbefen.app.im.util.RCDateUtils;
import com.fm1031.app.MyActivity;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.CarFriend;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.circle.CircleHelper;
import com.fm1031.app.faq.circle.MyCircles;
import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.VibratorUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MsgMainActivity extends MyActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, IMListenerInterface {

	public static final String TAG = "MsgMainActivity";

	public static final int REFRESH_FLAG = 0x01;

	private static final int REFRESH_TAB_READ_POINT = 0x15;// 刷新底部Tab有未读

	public static final int REFRESH_NET_STATUS_MSG = 0x11;

	public static final int MSG_TYPE_CHAT = 1;// 私聊
	public static final int MSG_TYPE_SYSTEM = 2;// 系统消息
	public static final int MSG_TYPE_FM_NEW = 3;// 广播台通知
	public static final int MSG_TYPE_PARTY = 4;// 活动
	public static final int MSG_TYPE_SUGGEST = 5;// 好友推荐
	public static final int MSG_TYPE_CIRCLE = 6;// 圈子
	public static final int MSG_TYPE_FM_ACTIVITY = 7;// 广播台活动

	private int countNum;
	protected BaseAdapter mAdapter;

	protected SwipeRefreshLayout mSwipeLayout;

	protected ListView mListView;

	private View msgSearchHeader;

	/** 用于显示搜索车友条数 */
	private TextView msgSearchCount;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions option = ImageDisplayOptionFactory
			.getInstance(1);

	private static List<SystemMsg> sMsgsList = new ArrayList<SystemMsg>();

	private DatabaseHelper databaseHelper;

	private Dao<SystemMsg, Integer> msgDao;

	private SystemMsgImpl daoImpl;

	private MsgDataUpdateBroadcast msgDataUpdateBroadcast;

	/** 当前打开聊天界面的用户id 收到此人的信息时忽略 */
	private int curTargetId = 0;

	/** 接收数据库改变的广播 用于清空 */
	private DbChangeBroadCast dbChangeBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMEntrance.addListener(this);
		setContentView(R.layout.msg_main_v);
		registerDataChangeBroadCast();
	}

	@Override
	public void initUi() {
		super.initUi();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
		mListView = (ListView) findViewById(R.id.telbefen_lv);// listview
	}

	protected View initCurHeadView() {
		msgSearchHeader = LayoutInflater.from(this).inflate(
				R.layout.msg_search_header_v, null);
		msgSearchCount = (TextView) msgSearchHeader
				.findViewById(R.id.msg_search_count);
		msgSearchHeader.setOnClickListener(this);
		return msgSearchHeader;
	}

	public void initListView() {
		mAdapter = new SMsgLvAdapter();
		mListView.setDividerHeight(0);
		mListView.addHeaderView(initCurHeadView());
		mListView.setAdapter(mAdapter);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one,
				R.color.telbefen_pcolor_two, R.color.telbefen_pcolor_three,
				R.color.telbefen_pcolor_foure);
		loadFirst();
	}

	public void initLvData() throws Exception {
		Log.e(TAG, "--------本地数据库中获取数据开始--------");
		if (daoImpl == null) {
			daoImpl = new SystemMsgImpl();
		}
		if (msgDao == null) {
			msgDao = this.getHelper().getMsgDataDao();
		}
		ArrayList<SystemMsg> tmpMsgsList = (ArrayList<SystemMsg>) daoImpl
				.findAllMsgs(msgDao);

		// 格式化时间显示
		int count = tmpMsgsList.size();
		for (int i = 0; i < count; i++) {
			try {
				long timeStamp = ((long) tmpMsgsList.get(i).getTime()) * 1000;
				tmpMsgsList.get(i).setContent(
						IMStringUtil.getDbContentStr(tmpMsgsList.get(i)
								.getContent()));
				tmpMsgsList.get(i).setTmpTimeStr(
						RCDateUtils.getConvastionFromatDate(new Date(timeStamp)));
			} catch (Exception e) {
				tmpMsgsList.get(i).setTmpTimeStr("");
			}
		}

		sMsgsList.clear();
		if (tmpMsgsList != null && tmpMsgsList.size() > 0) {
			sMsgsList.addAll(tmpMsgsList);
			mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 100);
		}
	}

	public void freshListViewData() {
		try {
			initLvData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		loadFirst();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
			daoImpl = new SystemMsgImpl();
			try {
				msgDao = databaseHelper.getMsgDataDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		curTargetId = 0;
	}

	@Override
	public void initData() {
		super.initData();
		try {
			initLvData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initListView();
		getDateCount();
	}

	@Override
	public void onClick(View v) {
		if (v == msgSearchHeader) {
			Intent it = new Intent(this, SearchFriendActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// 查找车友
		if (UserUtil.isUserLogin()) {
			Intent it = new Intent(this, CarFriend.class);
			startActivity(it);
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占一个位置
				itemSelect(position - 1);
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Log.e(TAG, "--------------" + position);
				if (sMsgsList.size() >= position && position > 0) {
					SystemMsg sm = sMsgsList.get(position - 1);
					Log.e(TAG, "--------------" + sm.toString());
					switch (sm.getType()) {
					case MSG_TYPE_CHAT:// 私聊
						Intent it = new Intent(MsgMainActivity.this,
								ConversationActivity.class);
						it.putExtra("cur_target_id",
								new StringBuilder(String.valueOf(sm.getId()))
										.toString());
						curTargetId = sm.getId();
						startActivity(it);
						break;
					case MSG_TYPE_SYSTEM:// 系统消息
						Intent it1 = new Intent(MsgMainActivity.this,
								MySystemMsgActivity.class);
						startActivity(it1);
						break;
					case MSG_TYPE_FM_NEW:// 广播台通知
						Intent it2 = new Intent(MsgMainActivity.this,
								NoticeList.class);
						startActivity(it2);
						break;
					case MSG_TYPE_PARTY:// 活动
						break;
					case MSG_TYPE_SUGGEST:// 好友推荐
						Intent it3 = new Intent(MsgMainActivity.this,
								RecommendList.class);
						startActivity(it3);
						break;
					case MSG_TYPE_CIRCLE:// 圈子
						Intent it4 = new Intent();
						it4.setClass(MsgMainActivity.this, MyCircles.class);
						CircleHelper.CIRCLE_ICON = sm.getIcon();
						startActivity(it4);
						break;
					case MSG_TYPE_FM_ACTIVITY:// 广播台活动
						Intent it5 = new Intent(MsgMainActivity.this,
								RadioActivityList.class);
						startActivity(it5);
						break;
					default:
						break;
					}
					delayUpdateMsgTagRead(position);
				}
			}
		});
	}

	/**
	 * 延迟更新 ui直接同步 db延迟更新
	 */
	private void delayUpdateMsgTagRead(final int position) {
		sMsgsList.get(position - 1).setTag(0);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					daoImpl.updateMsgRead(msgDao, sMsgsList.get(position - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(REFRESH_FLAG, 200);
				mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
			}
		}, 200);
	}

	private void getDateCount() {
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.d(TAG, " 获取系统消息参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.app-server.example:81/v32/Chat/Number",
				new TypeToken<JsonHolder<String>>() {
				}, responseListenerCount(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<String>> responseListenerCount() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				Log.e(TAG, "-----网络获取数据成功--" + response.toString());
				if (response.state == 200) {
					countNum = Integer.parseInt(response.data);
					Log.e(TAG,
							"----------------------------------------------"
									+ countNum);
					msgSearchCount.setText("搜索" + countNum + "位车友");
				}
			}
		};
	}

	// 网络 获取
	private void loadFirst() {
		mSwipeLayout.setRefreshing(true);
		HashMap<String, String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", new StringBuilder(String.valueOf(mobileUser.id))
				.toString());// 当前用户id
		Log.d(TAG, " 获取系统消息参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SystemMsg>>>(
				1, "http://api.app-server.example:81/v32/Chat/ChatUserList",
				new TypeToken<JsonHolder<ArrayList<SystemMsg>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	// 刷新 list
	private Response.Listener<JsonHolder<ArrayList<SystemMsg>>> responseListener() {
		return new Response.Listener<JsonHolder<ArrayList<SystemMsg>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SystemMsg>> response) {
				Log.e(TAG, "-----网络获取数据成功--" + String.valueOf(response));
				mSwipeLayout.setRefreshing(false);
				if (response != null && response.data != null
						&& response.data.size() != 0) {
					daoImpl.addMsgsData(msgDao, response.data);
					freshListViewData();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper == null) {
			databaseHelper = null;
		}
		unRegisterDataChangeBroadCast();
		IMEntrance.removeListener(this);
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public class SMsgLvAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		private int blueColorResId = getResources().getColor(
				R.color.v3_font_l_blue);
		private int usualColorResId = getResources().getColor(
				R.color.v3_font_w_content);

		@Override
		public int getCount() {
			return sMsgsList.size();
		}

		@Override
		public Object getItem(int position) {
			return sMsgsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.msg_list_item_v,
						null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.textOneTv = (TextView) view
						.findViewById(R.id.mli_text_one_tv);
				itemHolder.textTwoTv = (EmoticonsTextView) view
						.findViewById(R.id.mli_text_two_tv);
				itemHolder.textThreeTv = (TextView) view
						.findViewById(R.id.mli_text_three_tv);
				itemHolder.tagTv = (TextView) view.findViewById(R.id.mli_tag_tv);
				itemHolder.iconIv = (ImageView) view
						.findViewById(R.id.mli_thum_cv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			SystemMsg data = sMsgsList.get(position);
			if (data != null) {
				itemHolder.textOneTv.setText(new StringBuilder(String
						.valueOf(data.getTitle())).toString());
				itemHolder.textTwoTv.setText(new StringBuilder(String
						.valueOf(data.getContent())).toString());
				itemHolder.textThreeTv.setText(new StringBuilder(String
						.valueOf(data.getTmpTimeStr())).toString());

				if (data.getTag() > 0) {
					itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(new StringBuilder(String
							.valueOf(data.getTag())).toString());
				} else {
					itemHolder.tagTv.setVisibility(View.GONE);
				}

				// textOneTv
				switch (data.getType()) {
				case MSG_TYPE_SYSTEM:
				case MSG_TYPE_FM_NEW:
				case MSG_TYPE_PARTY:
				case MSG_TYPE_SUGGEST:
				case MSG_TYPE_CIRCLE:
				case MSG_TYPE_FM_ACTIVITY:
					if (data.getTag() > 0) {
						itemHolder.tagTv.getLayoutParams().width = ScreenUtil
								.sp2px(MsgMainActivity.this, 10);
						itemHolder.tagTv.getLayoutParams().height = ScreenUtil
								.dip2px(MsgMainActivity.this, 10);
						itemHolder.tagTv.setPadding(0, 0, 0, 0);
						itemHolder.tagTv.setVisibility(View.VISIBLE);
						itemHolder.tagTv.setText("");
					} else {
						itemHolder.tagTv.setVisibility(View.GONE);
					}
					itemHolder.textOneTv.setTextColor(blueColorResId);
					break;
				case MSG_TYPE_CHAT:
				default:
					if (data.getTag() > 0) {
						itemHolder.tagTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						itemHolder.tagTv.getLayoutParams().height = ScreenUtil
								.dip2px(MsgMainActivity.this, 15);
						itemHolder.tagTv.setMinWidth(ScreenUtil.dip2px(
								MsgMainActivity.this, 15));
						itemHolder.tagTv.setPadding(5, 0, 5, 0);
						itemHolder.tagTv.setVisibility(View.VISIBLE);
						itemHolder.tagTv.setText(new StringBuilder(String
								.valueOf(data.getTag())).toString());
					} else {
						itemHolder.tagTv.setVisibility(View.GONE);
					}
					itemHolder.textOneTv.setTextColor(usualColorResId);
					break;
				}
				// iconIv
				if (!StringUtil.empty(data.getIcon())) {
					String tmpImgUrl = "http://media.app-server.example/get.php?id="
							+ data.getIcon();
					imageLoader.displayImage(tmpImgUrl, itemHolder.iconIv,
							option, animateFirstListener);
				} else {
					itemHolder.iconIv.setImageResource(R.drawable.default_car);
				}
			}
			return view;
		}

		private class ViewHolder {

			ImageView iconIv;

			TextView textOneTv;

			EmoticonsTextView textTwoTv;

			TextView textThreeTv;

			TextView tagTv;

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_FLAG:
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_TAB_READ_POINT:
				updateTagRedPoint(isHasUnreadInfo());
				break;
			case 2049:// 网络连接
				Log.e(TAG, "-----------网络连接----------");
				navTitleTv.setText("消息");
				break;
			case 2050:// 网络未连接
				Log.e(TAG, "-----------网络未连接----------");
				navTitleTv.setText(R.string.net_bad);
				break;
			default:
				break;
			}
		};
	};

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			mSwipeLayout.setRefreshing(false);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onMsgRecv(UIMessage uMsg) {
		if (uMsg != null && UserUtil.isUserLogin()) {
			Log.e(TAG, "----------新的未读消息 准备插入本地数据库----------");
			updateRecUserInfo(uMsg, false);
		}
	}

	@Override
	public void onMsgSyn(UIMessage uMsg) {
		if (uMsg != null && UserUtil.isUserLogin()) {
			Log.e(TAG, "----------新的同步消息 准备插入本地数据库----------");
			updateRecUserInfo(uMsg, true);
		}
	}

	@Override
	public void onMsgAck(ChatMsgSendSp paramChatRoomRichMsg) {

	}

	private void updateRecUserInfo(UIMessage uim, final boolean isSyn) {
		final int uid = Integer.valueOf(uim.getSenderUserId());
		if (curTargetId == uid) {
			Log.e(TAG, "--------收到信息id 与当前打开的聊天页面uid 相同 忽略----");
		} else {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId",
					new StringBuilder(String.valueOf(uid)).toString());// 好友id
			params.put("uid",
					new StringBuilder(String.valueOf(uid)).toString());// 好友id
			params.put("userId", new StringBuilder(String.valueOf(MobileUser
					.getInstance().id)).toString());// 当前用户id
			Log.e(TAG, "获取targetid 头像信息  参数:" + params.toString());
			NewGsonRequest<JsonHolder<IMUserModel>> ugr = new NewGsonRequest<JsonHolder<IMUserModel>>(
					1,
					"http://api.app-server.example:81/v32/User/InfoIM",
					new TypeToken<JsonHolder<IMUserModel>>() {
					}, new Response.Listener<JsonHolder<IMUserModel>>() {
						@Override
						public void onResponse(JsonHolder<IMUserModel> response) {
							Log.d(TAG, "获取头像信息 : " + response.toString());
							if (response.state == 200
									&& response.data != null) {
								String contentStr = uim.getCopyContentStr();
								Log.e(TAG, "----------准备插入本地数据库----------");
								SystemMsg sm = new SystemMsg();
								String userName;
								if (StringUtil.empty(response.data.userName)) {
									userName = "未知";
								} else {
									userName = response.data.userName;
								}
								sm.setTitle(userName);
								sm.setContent(contentStr);
								sm.setIcon(response.data.userIcon);
								if (isSyn) {
									sm.setTag(0);
								} else {
									sm.setTag(1);
								}
								sm.setId(uid);
								sm.setTime((int) (uim.getSentTime() / 1000));
								sm.setType(1);
								if (msgDao == null) {
									try {
										msgDao = getHelper().getMsgDataDao();
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
								daoImpl.insertUniqueMsg(msgDao, sm);
								freshListViewData();
								VibratorUtil.Vibrate(MsgMainActivity.this, 100L);
							}
						}
					}, null, params);
			ugr.setShouldCache(true);
			AHttp.getRequestQueue().add(ugr);
		}
	}

	@Override
	public void socketChange(int code) {
		Message msg = new Message();
		msg.what = REFRESH_NET_STATUS_MSG;
		msg.obj = code;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onRecNearUserNum(NearUserNumRcvMsg nearUserNumRcvMsg) {

	}

	@Override
	public void onRecRoadInfo(RoadInfoRcvMsg roadInfoRcvMsg) {

	}

	@Override
	public void onRecUserEnter(UserEnterRcvMsg userEnterRcvMsg) {

	}

	@Override
	public void onRecRoadVoiceInfo(VoiceRoadRcvMsg voiceRoadRcvMsg) {

	}

	/** 长按菜单 删除对话或屏蔽此人 */
	private void itemSelect(final int position) {
		if (sMsgsList != null && position >= 0 && position < sMsgsList.size()) {
			final SystemMsg sm = sMsgsList.get(position);
			String[] menuStr = null;
			if (MSG_TYPE_CHAT == sm.getType()) {
				menuStr = new String[] { "删除", "屏蔽此人" };
			} else if (MSG_TYPE_FM_NEW == sm.getType()
					|| MSG_TYPE_CIRCLE == sm.getType()) {
				return;
			} else {
				menuStr = new String[] { "删除" };
			}
			Dialog dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setItems(menuStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Log.e(TAG,
										"showDialog---------------------you select "
												+ which);
								if (sm.getType() == MSG_TYPE_CHAT) {
									sMsgsList.remove(position);
									try {
										delServerChat(sm);
										daoImpl.softDelMsg(msgDao, sm);
									} catch (Exception e) {
										e.printStackTrace();
									}
									mAdapter.notifyDataSetChanged();
									mHandler.sendEmptyMessageDelayed(
											REFRESH_TAB_READ_POINT, 500);
								} else if (sm.getType() != MSG_TYPE_FM_NEW
										&& MSG_TYPE_CIRCLE != sm.getType()) {
									sMsgsList.remove(position);
									try {
										daoImpl.softDelMsg(msgDao, sm);
									} catch (Exception e) {
										e.printStackTrace();
									}
									mAdapter.notifyDataSetChanged();
									mHandler.sendEmptyMessageDelayed(
											REFRESH_TAB_READ_POINT, 500);
								}
								break;
							case 1:
								if (UserUtil.isUserLogin() && sm.getId() != 0) {
									FaqHelper
											.maskMember(
													MobileUser.getInstance().id,
													sm.getId());
								}
								break;
							default:
								break;
							}
						}
					}).create();
			dialog.show();
		}
	}

	public void delServerChat(SystemMsg sm) {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", new StringBuilder(String.valueOf(MobileUser
				.getInstance().id)).toString());
		params.put("ChatUserId",
				new StringBuilder(String.valueOf(sm.getId())).toString());
		Log.d(TAG, "请求参数:" + params.toString());
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app-server.example:81/v32/Chat/DeleteAll",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.i(TAG, "----onResponse---:" + response);
						if (response != null) {
							int state = response.state;
						}
					}
				}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private void registerDataChangeBroadCast() {
		msgDataUpdateBroadcast = new MsgDataUpdateBroadcast();
		IntentFilter msgIntentFilter = new IntentFilter();
		msgIntentFilter
				.addAction(MsgDataUpdateBroadcast.MSG_DATA_UPDATE_BROADCAST);
		registerOwnReceiver(msgDataUpdateBroadcast, msgIntentFilter);

		IntentFilter dbIntentFilter = new IntentFilter();
		dbIntentFilter.addAction(DbChangeBroadCast.DB_CHANGE_BROADCAST);
		dbChangeBroadCast = new DbChangeBroadCast();
		registerOwnReceiver(dbChangeBroadCast, dbIntentFilter);
	}

	/** Registers a receiver that only this app's own broadcasts reach. */
	private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.RECEIVER_NOT_EXPORTED", null);
		}
	}

	private void unRegisterDataChangeBroadCast() {
		if (msgDataUpdateBroadcast != null) {
			unregisterReceiver(msgDataUpdateBroadcast);
		}
		if (dbChangeBroadCast != null) {
			unregisterReceiver(dbChangeBroadCast);
		}
	}

	public class MsgDataUpdateBroadcast extends BroadcastReceiver {

		public static final String MSG_DATA_UPDATE_BROADCAST = "com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast";

		public MsgDataUpdateBroadcast() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "----mdub----");
			SystemMsg sm = (SystemMsg) intent.getSerializableExtra("msg_data");
			if (sm != null && (sm.getId() > 0 || sm.getCid() > 0)
					&& UserUtil.isUserLogin()) {
				Log.e(TAG, " sm is:  " + sm.toString());
				if (sMsgsList != null) {
					Iterator<SystemMsg> iterator = sMsgsList.listIterator();
					while (iterator.hasNext()) {
						SystemMsg item = iterator.next();
						if (sm.getType() != MSG_TYPE_CHAT) {
							if (sm.getType() == item.getType()) {
								iterator.remove();
							}
						} else {
							if (sm.getId() == item.getId()) {
								iterator.remove();
							}
						}
					}
					// 格式化时间显示
					long timeStamp = ((long) sm.getTime()) * 1000;
					sm.setTitle(IMStringUtil.getDbContentStr(sm.getTitle()));
					sm.setTmpTimeStr(RCDateUtils
							.getConvastionFromatDate(new Date(timeStamp)));

					sMsgsList.add(0, sm);
					mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT,
							500);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public class DbChangeBroadCast extends BroadcastReceiver {

		public static final String DB_CHANGE_BROADCAST = "com.fm1031.app.msg.MsgMainActivity.DbChangeBroadCast";

		public DbChangeBroadCast() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "----mdub----");
			// 数据库清空 数据库相关的实例也要清空
			sMsgsList.clear();
			mAdapter.notifyDataSetChanged();
			databaseHelper = null;
			msgDao = null;
			mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
		}
	}

	/** 是否存在小红点 tag */
	private boolean isHasUnreadInfo() {
		boolean tag = false;
		if (sMsgsList != null && sMsgsList.size() > 0) {
			Iterator<SystemMsg> iterator = sMsgsList.iterator();
			while (iterator.hasNext()) {
				SystemMsg sm = iterator.next();
				if (sm.getTag() > 0) {
					if (sm.getType() != MSG_TYPE_CIRCLE) {
						tag = true;
						break;
					}
				}
			}
		}
		return tag;
	}

	private void updateTagRedPoint(boolean isShow) {
		((MainActivity) getParent()).showMyTag(isShow);
	}

	// 退出双击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
