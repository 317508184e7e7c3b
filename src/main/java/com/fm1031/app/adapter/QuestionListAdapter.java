/*
 * Binds a list of Question records to rows showing the asker's avatar, verification mark, sex
 * icon, name, time, city, content and reply count. Rows are reused through a ViewHolder stored as
 * the view tag, so the branches below set both states of each view they change. Questions with
 * status "1" show content in the normal colour, an @-mention prefix and a picture grid backed by a
 * fresh UrlCoverImageAdapter. Any other status shows the plain text in another colour and hides
 * the grid. Tapping the avatar opens that user's CarFriendDetail.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.NoScrollGridView;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 用户的咨询列表
 * */
public class QuestionListAdapter extends BaseAdapter {
	private ArrayList<Question> questions;
	private ViewHolder itemHolder;
	private Context context;
	/**
	 * Colour of the @-mention span, read once from resources in initArg.
	 */
	private int sayToTagColor;
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public QuestionListAdapter(Context context, ArrayList<Question> questions) {
		this.questions = questions;
		this.context = context;
		initArg();
	}

	private void initArg() {
		sayToTagColor = context.getResources().getColor(
				R.color.v3_font_l_blue);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View curentView, ViewGroup parent) {
		// A new row is inflated and its views looked up only when no recycled view is passed;
		// otherwise the holder is read back from the tag.
		if (curentView == null) {
			curentView = LayoutInflater.from(context).inflate(
					R.layout.question_list_item, null);
			itemHolder = new ViewHolder();
			curentView.setTag(itemHolder);
			itemHolder.avatarIv = (ImageView) curentView
					.findViewById(R.id.qli_avatar_tv);
			itemHolder.vipTagV = curentView.findViewById(R.id.user_tag_v);
			itemHolder.uName = (TextView) curentView
					.findViewById(R.id.qli_uname_tv);
			itemHolder.sex = (TextView) curentView
					.findViewById(R.id.qli_sex_tv);
			itemHolder.content = (EmoticonsTextView) curentView
					.findViewById(R.id.qli_content_tv);
			itemHolder.createTime = (TextView) curentView
					.findViewById(R.id.qli_time_tv);
			itemHolder.cityName = (TextView) curentView
					.findViewById(R.id.qli_city_tv);
			itemHolder.replyCount = (TextView) curentView
					.findViewById(R.id.qli_reply_tv);
			itemHolder.mGridView = (NoScrollGridView) curentView
					.findViewById(R.id.qli_imgs_gv);
		} else {
			itemHolder = (ViewHolder) curentView.getTag();
		}
		
		final Question curQuestrion = questions.get(position);
		if (curQuestrion != null) {
			if(!StringUtil.empty(curQuestrion.avatar)){
				imageLoader.displayImage(
						ImageHelper.getThumbImageUrl(curQuestrion.avatar),
						itemHolder.avatarIv, carLogoOptions,
						animateFirstListener);
			}
			else{
				itemHolder.avatarIv.setImageResource(R.drawable.default_car);
			}
			
			// Any non-zero authentic value marks a verified user; INVISIBLE rather than GONE keeps
			// the tag's space in the layout for both kinds of row.
			if (curQuestrion.authentic != 0) {
				itemHolder.vipTagV.setVisibility(View.VISIBLE);
				itemHolder.uName.setTextColor(context.getResources().getColor(R.color.v3_font_l_blue));
			} else {
				itemHolder.vipTagV.setVisibility(View.INVISIBLE);
				itemHolder.uName.setTextColor(context.getResources().getColor(R.color.v3_font_l_content));
			}
			itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CarFriendDetail.class);
					// The city code is passed under the key "address".
					intent.putExtra("car_friend_id",curQuestrion.userId);
					intent.putExtra("address", curQuestrion.cityCode);
					context.startActivity(intent);
				}
			});
			
			// Only the value 1 picks the male icon; every other value gets the female one.
			if(1 == curQuestrion.sex){
				itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
			}else{
				itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
			}
			itemHolder.uName.setText(curQuestrion.userName);

			itemHolder.createTime.setText(curQuestrion.createtime);
			itemHolder.cityName.setText(curQuestrion.cityCode);


			String content = curQuestrion.content;
			if("1".equals(curQuestrion.status)){
				itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));
				if(!StringUtil.emptyAll(curQuestrion.toUserName)){
					// The mention prefix is "@", the name and a space, and the span covers only
					// the "@" and the name. For toUserName "Tom" and content "hello", content
					// becomes "@Tom hello", atLength is 4, and indexes 0 to 3 are coloured.
					int atLength =curQuestrion.toUserName.length()+1;
					content="@"+curQuestrion.toUserName+ " "+ content;
					SpannableStringBuilder style=new SpannableStringBuilder(content);
					style.setSpan(new ForegroundColorSpan(sayToTagColor),0,atLength,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
					itemHolder.content.setText(style);
				}
				else{
					itemHolder.content.setText(content);
				}
				

				if(curQuestrion.pic!=null && curQuestrion.pic.size()>0){
					// A single picture with an empty URL hides the grid, but the adapter below is
					// still set.
					if(1 == curQuestrion.pic.size() && StringUtil.empty(curQuestrion.pic.get(0).pic_url)){
						itemHolder.mGridView.setVisibility(View.GONE);
					}else{
						itemHolder.mGridView.setVisibility(View.VISIBLE);
					}

					int resId = 0;
					// The column layout depends on the picture count. One picture gets a single
					// 480-pixel column, two or four get two 86dp columns (a 2×2 block for four),
					// and three, or five and more, get three 60dp columns.
					switch (curQuestrion.pic.size()) {
					case 1:
						itemHolder.mGridView.setNumColumns(1);
						resId = R.layout.faq_gv_item_one;
						itemHolder.mGridView.setColumnWidth(480);
						break;
					case 2:
					case 4:
						itemHolder.mGridView.setNumColumns(2);
						resId = R.layout.faq_gv_item_two;
						itemHolder.mGridView
								.setColumnWidth(ScreenUtil.dip2px(context, 86));	
						break;					
					default:
						itemHolder.mGridView.setNumColumns(3);
						resId = R.layout.faq_gv_item_three;
						itemHolder.mGridView
								.setColumnWidth(ScreenUtil.dip2px(context, 60));
						break;
					}
					// A new adapter is built on each bind, so a recycled row never keeps the
					// previous question's pictures.
					UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(context, resId, curQuestrion.pic);
					itemHolder.mGridView.setAdapter(mAdapter);
				}
				else{
					itemHolder.mGridView.setVisibility(View.GONE);
				}
			}
			else{
				itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_l_content));
				itemHolder.content.setText(content);
				itemHolder.mGridView.setVisibility(View.GONE);
			}

			// Converted to a String so setText receives text; TextView.setText(int) would treat a
			// bare int as a string resource id.
			itemHolder.replyCount.setText(new StringBuilder().append(
					curQuestrion.count).toString());
		}
		return curentView;
	}

	static class ViewHolder {
		ImageView avatarIv;
		TextView uName; // 用户名
		TextView sex;
		TextView createTime;
		TextView cityName;
		TextView replyCount;
		EmoticonsTextView content;
		View vipTagV;
		NoScrollGridView mGridView;
	}
}
