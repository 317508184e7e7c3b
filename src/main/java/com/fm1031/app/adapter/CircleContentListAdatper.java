/*
 * Binds each circle post to a recycled row: author name and avatar, a delete action shown only on
 * the signed-in user's own posts, text whose leading @-mention is tinted, time, city and a grid of
 * pictures. getView inflates the row once and caches its child views in a ViewHolder stored as the
 * view's tag. It then rebinds every field on each call, so a recycled row carries nothing over
 * from its previous post. Clicks are forwarded by position to the OnAvatarClick and OnDelListener
 * set through the two setters, which are called without a null check, so both must be set before
 * rows are clicked.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.NoScrollGridView;
import com.miroren.app.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleContentListAdatper extends TelbefenBaseAdapter<CirclePostModel> {

    private OnDelListener onDelListener;
    private OnAvatarClick onAvatarClick;
    /**
     * Fetched once when the adapter is built; its id is compared with each post's userId to decide
     * whether the delete action shows.
     */
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Field initializers run after super(context, data) returns, so this lookup relies on the
     * superclass constructor having set mContext.
     */
    private int sayToTagColor = mContext.getResources().getColor(R.color.v3_font_l_blue);

    public CircleContentListAdatper(Context context, List<CirclePostModel> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder itemHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.circle_post_item, null);
            itemHolder = new ViewHolder();
            convertView.setTag(itemHolder);

            itemHolder.avatarIv = (ImageView) convertView
                    .findViewById(R.id.qli_avatar_tv);
            itemHolder.uName = (TextView) convertView
                    .findViewById(R.id.qli_uname_tv);
            itemHolder.deleteTv = (TextView) convertView
                    .findViewById(R.id.qli_delete_tv);
            itemHolder.content = (EmoticonsTextView) convertView
                    .findViewById(R.id.qli_content_tv);
            itemHolder.createTime = (TextView) convertView
                    .findViewById(R.id.qli_time_tv);
            itemHolder.cityName = (TextView) convertView
                    .findViewById(R.id.qli_city_tv);
            itemHolder.mGridView = (NoScrollGridView) convertView
                    .findViewById(R.id.qli_imgs_gv);

        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listeners created below report the position this row was
        // bound to.
        final int curPosition = position;
        CirclePostModel data = dataList.get(position);
        if (data != null) {

            itemHolder.uName.setText(data.userName);
            // Listeners are reassigned on every bind because a recycled row would otherwise report
            // the position of an earlier post.
            itemHolder.uName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAvatarClick.onClick(curPosition);
                }
            });
            if (!StringUtil.empty(data.avatar)) {
                String tmpImgUrl = ImageHelper.getBrandLogoPath(data.avatar);
                imageLoader.displayImage(tmpImgUrl, itemHolder.avatarIv, displayOptions, imageShowAnimate);
            } else {
                imageLoader.displayImage(null, itemHolder.avatarIv, displayOptions);
            }
            itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAvatarClick.onClick(curPosition);
                }
            });

            // mobileUser.id is turned into a string so it can be compared with the string userId.
            // INVISIBLE rather than GONE keeps the row layout the same for other users' posts.
            if (data.userId.equals(mobileUser.id + "")) {
                itemHolder.deleteTv.setVisibility(View.VISIBLE);
                itemHolder.deleteTv
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onDelListener.onDelListener(curPosition);
                            }
                        });
            } else {
                itemHolder.deleteTv.setVisibility(View.INVISIBLE);
            }

            String content = data.content;
            if (!StringUtil.empty(content)) {
                // The trailing space lets a post that is only a mention, such as "@bob", still
                // satisfy the pattern, which needs whitespace after the name.
                content = content + " ";
                itemHolder.content.setVisibility(View.VISIBLE);

                Pattern pattern = Pattern.compile("(^@\\S+)\\s"); //@xxx xxxxx
                Matcher m = pattern.matcher(content);
                // Example: "@bob hi" becomes "@bob hi ", so group(0) is "@bob " with length 5 and
                // characters 0 to 5 get sayToTagColor. Text not starting with @ is set unstyled.
                if (m.find()) {
                    String matchStr = m.group(0);
                    SpannableStringBuilder style = new SpannableStringBuilder(content);
                    style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, matchStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    itemHolder.content.setText(style);
                }else {
                    itemHolder.content.setText(content);
                }

            } else {// * 去掉默认显示 只有图片时 不显示文本
                // Clearing the text as well as hiding it keeps a recycled row from holding an
                // earlier post's text.
                itemHolder.content.setVisibility(View.GONE);
                itemHolder.content.setText("");
            }


            itemHolder.createTime.setText(data.createTime);
            itemHolder.cityName.setText(data.cityCode);

            // A single picture with an empty URL counts as no picture and hides the grid, though
            // the adapter below is still set on it.
            if (data.pic != null && data.pic.size() > 0) {
                if (data.pic.size() == 1) {
                    if (StringUtil.empty(data.pic.get(0).pic_url)) {// *没有图片
                        itemHolder.mGridView.setVisibility(View.GONE);
                    } else {
                        itemHolder.mGridView.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.mGridView.setVisibility(View.VISIBLE);
                }
                int resId;
                // The column count follows the picture count. One picture gives one column 480
                // pixels wide, a raw value not converted from dp. Two or four pictures give two
                // columns of 86dp. Three, or five and more, give three columns of 60dp.
                switch (data.pic.size()) {
                    case 1:
                        itemHolder.mGridView.setNumColumns(1);
                        resId = R.layout.faq_gv_item_one;
                        itemHolder.mGridView.setColumnWidth(480);
                        break;
                    case 2:
                    case 4:
                        itemHolder.mGridView.setNumColumns(2);
                        resId = R.layout.faq_gv_item_two;
                        itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(mContext, 86));
                        break;
                    default:
                        itemHolder.mGridView.setNumColumns(3);
                        resId = R.layout.faq_gv_item_three;
                        itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(mContext, 60));
                        break;
                }
                // A new adapter is created on each bind, so the grid always shows this post's own
                // picture list.
                UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(mContext, resId, data.pic);
                itemHolder.mGridView.setAdapter(mAdapter);

            } else {
                itemHolder.mGridView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView avatarIv;
        TextView uName;
        TextView deleteTv;
        EmoticonsTextView content;
        TextView cityName;
        TextView createTime;
        NoScrollGridView mGridView;

    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    public void setOnAvatarClick(OnAvatarClick onAvatarClick) {
        this.onAvatarClick = onAvatarClick;
    }

    /**
     * Receives the position of the row whose delete text was tapped.
     */
    public interface OnDelListener {
        public void onDelListener(int position);
    }

    /**
     * Receives the position of the row whose avatar or user name was tapped.
     */
    public interface OnAvatarClick {
        public void onClick(int position);
    }
}
