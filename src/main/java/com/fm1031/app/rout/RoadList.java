/*
 * Shows the shared Rout.roads list of road-condition posts in a ListView. The logged-in author can
 * delete their own posts, and any user can copy a post's text. The adapter, the click handlers and
 * delRoad all read Rout.roads by position, so they depend on that list keeping its order while the
 * screen is open. delRoad confirms in a dialog, sends the delete request, and on success removes
 * the row locally and refreshes the adapter. A long press opens a context menu whose single item
 * copies the post content to the clipboard.
 */
package com.fm1031.app.rout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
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
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class RoadList extends MyActivity {

	public static final String	TAG	= "RoadList";

	@ViewInject(id = R.id.rl_list_lv)
	ListView					roadLv;

	private RoadListAdapter		adapter;

	/**
	 * This is the current-user singleton; its id is compared with each post's userId to decide who
	 * may delete.
	 */
	private MobileUser			mobileUser	= MobileUser.getInstance();

	protected ImageLoader		imageLoader	= ImageLoader.getInstance();

	private DisplayImageOptions	carLogoOptions	= ImageDisplayOptionFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_list_v);

		initData();

		initListView();
	}

	@Override
	public void initListener() {

		super.initListener();
		// A row tap acts only when the position is still inside Rout.roads, the user is logged in
		// and the user owns the post; taps on anyone else's post do nothing.
		roadLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (Rout.roads.size() > position) {
					RoadModel curRoad = Rout.roads.get(position);
					if (curRoad != null && UserUtil.isUserLogin()) {
						if (mobileUser.id == curRoad.userId) {
							delRoad(curRoad.id, position);
						}
					}
				}

			}
		});
	}

	@Override
	public void initData() {

		super.initData();

		navTitleTv.setText("实时路况");

		navRightBtn.setVisibility(View.GONE);
	}

	/**
	 * Registering the list for a context menu is what makes a long press call onCreateContextMenu
	 * below.
	 */
	private void initListView() {

		adapter = new RoadListAdapter();
		roadLv.setAdapter(adapter);
		registerForContextMenu(roadLv);
	}

	/**
	 * rid is the server id of the post, and index is its row position, used to remove the row
	 * locally once the server confirms.
	 */
	private void delRoad(final int rid, final int index) {

		final LoadingDialog probar = new LoadingDialog(this);
		probar.setLoadText("正在处理");

		final Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {

				probar.dismiss();
				// Success needs state 200. Removal uses the saved position and is skipped if the
				// list has since shrunk below it; then the adapter is told to redraw.
				if (response != null && response.state == 200) {
					ToastFactory.toast(RoadList.this, "删除成功", "success");
					if (Rout.roads.size() > index) {
						Rout.roads.remove(index);
					}
					adapter.notifyDataSetChanged();
				} else {

					// Server text in data is shown as the error when present; otherwise a generic
					// try-again message appears.
					if (response != null && !StringUtil.empty(response.data)) {
						ToastFactory.toast(RoadList.this, response.data, "error");
					} else {
						ToastFactory.toast(RoadList.this, "删除失败，稍后再试", "error");
					}
				}
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				probar.dismiss();
				ToastFactory.toast(RoadList.this, "删除失败，稍后再试", "error");
			}
		};

		// The positive button only dismisses, and the request is sent from the negative button.
		// setCancelable(false) below stops back presses or outside taps from closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//设置一个AlertDialog.Builder，首先setMessage是对话框内的提示信息，setTitle是对话框的标题
		builder.setMessage("你确定要删除该条路况?").setTitle("提示")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The params carry the current user's id and the post id, both as strings.
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("userId", mobileUser.id + "");
						params.put("id", rid + "");

						Log.d(TAG, "del road params :" + params.toString());
						// 1 = POST
						NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
								1, "http://api.roadapp.example:81/v32/Recruit/Delete",
								new TypeToken<JsonHolder<String>>() {}, responseListener,
								errorListener, params);

						// The loading dialog is shown before the request is queued, and either
						// listener dismisses it. Caching is off, so each delete goes out as a
						// fresh request.
						probar.show();
						getDataResponse.setShouldCache(false);
						AHttp.getRequestQueue().add(getDataResponse);
					}
				});

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus not opened from an adapter view carry other menu info; the cast then fails,
			// and the item is reported as unhandled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Log.e(TAG, "position is :" + info.position);

		} catch (ClassCastException e) {

			return false;
		}

		int curPosition = info.position;

		switch (item.getItemId()) {

			// Item id 1 matches the copy entry added in onCreateContextMenu. The bounds check
			// guards against the list changing after the menu opened, and empty content is not
			// copied.
			case 1:
				if (Rout.roads != null && curPosition >= 0 && curPosition < Rout.roads.size()) {
					String copyContent = Rout.roads.get(curPosition).content;
					if (!StringUtil.empty(copyContent)) {
						MyClipboardManager.copy(copyContent, this);
					}
				}


				break;

			default:
				break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The arguments are group 0, item id 1 and order 0; the id must stay in step with the case
		// in onContextItemSelected.
		menu.add(0, 1, 0, "复制");

		menu.setHeaderTitle("提示");
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	public class RoadListAdapter extends BaseAdapter {

		private ImageLoadingListener	animateFirstListener	= ImageAnimateDisplayFactory
																	.getInstance(1);

		/**
		 * Count, item and id all read Rout.roads directly, so the list must be non-null while it
		 * is shown; the id is simply the position.
		 */
		@Override
		public int getCount() {

			return Rout.roads.size();
		}

		@Override
		public Object getItem(int position) {

			return Rout.roads.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			ViewHolder itemHolder;

			// Views are inflated once and their children cached in a ViewHolder tag. Recycled rows
			// reuse them and are fully rebound below.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.road_list_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.userNameTv = (TextView) view.findViewById(R.id.rli_uname_tv);
				itemHolder.contentTv = (TextView) view.findViewById(R.id.rli_content_tv);
				itemHolder.timeTv = (TextView) view.findViewById(R.id.rli_car_name_tv);
				itemHolder.faceIv = (ImageView) view.findViewById(R.id.rli_avatar_tv);
				itemHolder.delBtn = (TextView) view.findViewById(R.id.rli_del_tv);

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final RoadModel data = Rout.roads.get(position);
			if (data != null) {
				itemHolder.userNameTv.setText(data.userName + "");
				// Sex "1" shows the male icon; any other value, including null, shows the female
				// one.
				if ("1".equals(data.sex)) {
					itemHolder.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.comment_male, 0);
				} else {
					itemHolder.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.comment_femal, 0);
				}
				itemHolder.contentTv.setText(data.content + "");
				itemHolder.timeTv.setText(data.time + "");

				// Posts without an avatar fall back to the default car image, so a recycled row
				// does not keep an old picture.
				if (!StringUtil.empty(data.avatar)) {

					imageLoader.displayImage(ImageHelper.getThumbImageUrl(data.avatar),
							itemHolder.faceIv, carLogoOptions, animateFirstListener);
				} else {
					itemHolder.faceIv.setImageResource(R.drawable.default_car);
				}
				Log.e(TAG, " --" + mobileUser.id + "   ||  " + data.userId);
				// The delete button is shown only to the logged-in author, matching the rule used
				// for row taps.
				if (data != null && UserUtil.isUserLogin()) {
					if (mobileUser.id == data.userId) {
						itemHolder.delBtn.setVisibility(View.VISIBLE);
					} else {
						itemHolder.delBtn.setVisibility(View.GONE);
					}
				} else {
					itemHolder.delBtn.setVisibility(View.GONE);
				}

				final int curIndex = position;
				// The listener is replaced on every bind, so a recycled row always deletes the
				// post it now shows.
				itemHolder.delBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						delRoad(data.id, curIndex);
					}
				});
			}

			return view;
		}


		private class ViewHolder {

			TextView	userNameTv;

			TextView	contentTv;

			TextView	timeTv;

			ImageView	faceIv;

			TextView	delBtn;
		}

	}



}
