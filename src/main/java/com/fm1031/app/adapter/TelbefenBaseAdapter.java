/*
 * Generic base for list adapters that keeps items in a List and maps the BaseAdapter count and
 * item lookups onto it. Subclasses supply getView and can use the shared ImageLoader with the
 * display options and loading-animation listener, both of which can be replaced through setters.
 * The add, remove and set methods only change the list, so a caller must call notifyDataSetChanged
 * for the view to update.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础适配器
 */
public abstract class TelbefenBaseAdapter<T> extends BaseAdapter {
	protected List<T> dataList;
	protected Context mContext;
	/** 图片加载动画 */
	protected ImageLoadingListener imageShowAnimate = ImageAnimateDisplayFactory.getInstance(1);
	/** 图片加载参数 */
	protected DisplayImageOptions displayOptions = ImageDisplayOptionFactory.getInstance(1);

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The given list is stored, not copied, so changes made through the adapter and by the caller
	 * affect the same list.
	 */
	public TelbefenBaseAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.dataList = data;
	}

	/**
	 * Starts with an empty ArrayList, so the add methods work right away.
	 */
	public TelbefenBaseAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public void setImageLoadAnimate(ImageLoadingListener imageLoadingListener) {
		this.imageShowAnimate = imageLoadingListener;

	}

	public void setImageLoadOption(DisplayImageOptions options) {
		this.displayOptions = options;
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getData() {
		return dataList;
	}

	/**
	 * 动态添加单个数据
	 * 
	 * @param data
	 */
	public void addData(T data) {
		dataList.add(data);
	}

	/**
	 * 
	 * 动态添加多个数据
	 * 
	 * 
	 * 
	 * @param data
	 */

	public void addData(Collection<T> data) {
		dataList.addAll(data);
	}

	/**
	 * 
	 * 动态添加多个数据
	 * 
	 * 
	 * 
	 * @param data
	 */

	public void addData(int index, Collection<T> data) {
		dataList.addAll(index, data);
	}

	public void removeData(Collection<T> data) {
		dataList.removeAll(data);
	}

	public void removeAll() {
		dataList.clear();
	}

	public void remove(T data) {
		dataList.remove(data);
	}

	/**
	 * Removes by index; for an Integer element type, passing an int still selects this overload
	 * rather than remove(T).
	 */
	public void remove(int position) {
		dataList.remove(position);
	}

	/**
	 * 获取子类表
	 * 
	 * @param startIndex
	 *            开始位置
	 * @param lenght
	 *            子类长度
	 * @return
	 */
	public List<T> subData(int startIndex, int lenght) {
		// The end index is exclusive: startIndex 2 with lenght 3 returns items 2, 3 and 4, as a
		// view backed by dataList.
		return dataList.subList(startIndex, startIndex + lenght);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	public void setItem(int location, T object) {
		dataList.set(location, object);
	}

	public void addItem(int location, T object) {
		dataList.add(location, object);
	}

	public void addItems(int location, Collection<T> data) {
		dataList.addAll(location, data);
	}

}
