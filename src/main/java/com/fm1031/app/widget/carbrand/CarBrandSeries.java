/*
 * Shows one factory's car series as a sectioned list with a pinned header, and records the series
 * the user taps. initData starts LoadBrandSeriesThread on a pool thread. That thread first looks
 * for a cached line in the app file series.txt; otherwise it posts a request and appends the
 * returned JSON to that file. Either path fills titles, composerss and all, then signals mHandler,
 * which installs SectionComposerAdapter on the list. The chosen series goes into the shared
 * CarSelect instance, whose closeCarSelect flag makes this screen finish.
 */
package com.fm1031.app.widget.carbrand;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.BrandSeriesRef;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.HttpConnectionUtil;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandSeries extends MyActivity{

	public final static String TAG = "CarBrandSeries";
	
	
	/**
	 * The process-wide selection: taps here write into it, and onResume reads its closeCarSelect
	 * flag.
	 */
	private CarSelect carSelect = CarSelect.getInstance();
	/**
	 * Launch mode from the intent extra "intent", default 0; only the value 5 makes a tap save the
	 * choice and close the screen.
	 */
	private int intentt;

	@ViewInject(id=R.id.brand_series)
	SosUniversalListView mComposer;
	@ViewInject(click="btnClick", id=R.id.nav_right_pbar)
	ProgressBar myProgressBar;
	private HttpConnectionUtil hcu;
	// 工厂Code
	private String factory_code;
	private BrandData brandData;
	/**
	 * Brand headings, one per element of the series JSON array, in array order.
	 */
	private String[] titles = null;
	/**
	 * composerss[i] holds brand i's series, and stays null when that brand's series array is
	 * empty.
	 */
	private Composer[][] composerss = null;
	/**
	 * Sections built by BrandData from titles and composerss; the adapter reads it for counts,
	 * items and positions, and it is assigned before SUCCESS is sent.
	 */
	List<Pair<String, List<Composer>>> all = null;
	// 利用线程池加载车系数据
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * SUCCESS and FAILED are sent by the load path in this class; UPDATE and UPDATE_FAILED are
	 * public and either close the screen or show a retry toast.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	public static final int UPDATE = 3;
	public static final int UPDATE_FAILED = 4;
	MobileUser mobileUser = MobileUser.getInstance();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_series);

	}
	
	/**
	 * 初始化图片应用框架Universal-image-Loader
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The default car drawable is shown while loading, for an empty URI and on failure, and images
	 * are cached in memory and on disc; initData calls this before the list can bind any rows.
	 */
	private void initImgLoading(){
		options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_car)
					.showImageForEmptyUri(R.drawable.default_car)
					.showImageOnFail(R.drawable.default_car)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
	}
	
	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The launching intent must carry extras, since getExtras() is dereferenced without a check;
	 * the progress bar stays visible until mHandler gets SUCCESS, FAILED or UPDATE.
	 */
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(carSelect.Brand + "");

		navRightBtn.setVisibility(View.GONE);
		
		intentt = getIntent().getIntExtra("intent", 0);
		factory_code = this.getIntent().getExtras().getString("factory_code");


		hcu = new HttpConnectionUtil();
		
		initImgLoading();
		myProgressBar.setVisibility(View.VISIBLE);
		// Running on the pool keeps the cache read and the JSON parsing off the UI thread.
		mThreadPool.execute(new LoadBrandSeriesThread());
	}

	
	/**
	 * Cache first: a cached value for factory_code is parsed directly, and the network request is
	 * made only when readFile returns "".
	 */
	class LoadBrandSeriesThread implements Runnable {
		
		@Override
		public void run() {
			Log.d(TAG, "--LoadBrandSeriesThread");
			
			//-- cache data info
			String response = null;
			try {
				response = readFile("series.txt", factory_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "car factory respone is :" + response);
			// readFile returns "" both when the file is missing and when no line matches, so both
			// cases fall through to the request.
			if(!"".equals(response)){
				seriesSettings(response);
			}else{
				Map<String,String> maps = AHttpParams.getInstance();
		        maps.put("factory", factory_code);
		        Log.e(TAG,"F_CODE" + factory_code);
				NewGsonRequest<JsonHolder<List<BrandSeriesRef>>> getDataResponse = new NewGsonRequest<JsonHolder<List<BrandSeriesRef>>>
						(1, "http://api.carapp.example:81/v32/CarType/series", 
						new TypeToken<JsonHolder<List<BrandSeriesRef>>>(){}, 
								new Response.Listener<JsonHolder<List<BrandSeriesRef>>>() {
									@Override
									public void onResponse(JsonHolder<List<BrandSeriesRef>> response) {
										Log.i(TAG, String.valueOf(response));
										// A null response is logged as "null" and skipped by
										// this check. A non-200 state sends no message.
										if (null != response) {
											if (response.state == 200 && response.data != null) {
												// The list is serialised back to JSON so the same
												// text can be cached and then parsed with org.json,
												// as a cache hit is.
												String result = GsonUtil.objectToJson(response.data);
												if (!StringUtil.empty(result)) {
													try {
														// Appends one "code=json" line per fetch; a write
														// failure is only printed and parsing still goes on.
														saveAppend("series.txt",factory_code + "=" + result + "\r\n");
													} catch (Exception e) {
														e.printStackTrace();
													}
													try {
														JSONArray jsonArray = new JSONArray(result);
														// Same parsing as seriesSettings, which has a worked
														// example.
														for (int i = 0; i < jsonArray.length(); i++) {
															int length = jsonArray.length();
											            	if(i == 0) {
											            		titles = new String[length];
											            		composerss = new Composer[length][];
															}
											            	JSONObject brandSeries = jsonArray.getJSONObject(i);
															titles[i] = brandSeries.getString("brand");
															JSONArray series = brandSeries.getJSONArray("series");
															if (series != null && series.length() != 0) {
																for(int j = 0; j < series.length(); j++){
																	if(j == 0) {
																		int series_length = series.length();
																		composerss[i] = new Composer[series_length];
																	}
																	JSONObject seriesInfo = series.getJSONObject(j);
																	String brand_series = seriesInfo.getString("Brand_Series");
																	String Brand_Series_code = seriesInfo.getString("Brand_Series_code");
																	composerss[i][j] = new Composer(brand_series, Brand_Series_code);
																}
															} else {
																Log.d(TAG, "--series is null");
															}
														}
														brandData = new BrandData(titles, composerss);
														all = brandData.getAllData();
														mHandler.sendEmptyMessage(SUCCESS);
														// On success the method returns here. A
														// JSONException skips to the catch, which sends
														// FAILED.
														return;
													} catch (JSONException e) {
														e.printStackTrace();
														mHandler.sendEmptyMessage(FAILED);
													}
												} else {
													mHandler.sendEmptyMessage(FAILED);
												}
											} 
										} 
									}
								}, 
								
								new Response.ErrorListener() {
									
									@Override
									public void onErrorResponse(VolleyError error) {
										mHandler.sendEmptyMessage(FAILED);
									}
								}, maps);
						// Caching is off, so each cache miss goes to the server, and results reach
						// later runs only through series.txt.
						getDataResponse.setTag(1001);
						getDataResponse.setShouldCache(false);
						AHttp.getRequestQueue().add(getDataResponse);

			}
	}
	
	
	}
	
	/**
	 * Opens the app-private file in append mode, which creates it if absent, and writes the text
	 * as UTF-8; a write failure is thrown to the caller.
	 */
	public void saveAppend(String fileName, String context) throws Exception{
		FileOutputStream fos = this.openFileOutput(fileName,MODE_APPEND);
		fos.write(context.getBytes("UTF-8"));
		fos.close();
	}
	
	
	/**
	 * Every exception is caught here, so a read failure also yields "", just as a missing file or
	 * an unmatched code does.
	 */
	public String readFile(String fileName,String code) throws Exception{
		try{
			// 判断文件是否存在
			File file = new File("/data/data/cn.czfwn.app/files/", fileName);
			if (!file.exists()) {
				return "";
			}
			
			InputStreamReader ir = new InputStreamReader
					(this.openFileInput(fileName));
			BufferedReader br = new BufferedReader(ir);
			String line;
			// Lines are scanned in file order, so the first line for a code wins over any appended
			// for it later.
			while ((line = br.readLine()) != null) {
				if (line.startsWith(code + "=")) {
					// Only split[1] is returned, so a line is read as "code=json". Any '=' inside
					// the cached JSON cuts the value short, and only a line whose code matches
					// exactly is used.
					String[] split = line.split("=");
					return split[1];
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Example: [{"brand":"A","series":[s1,s2]},{"brand":"B","series":[]}] gives titles ["A","B"],
	 * composerss[0] with two Composer entries and composerss[1] left null. A JSONException sends
	 * FAILED instead of SUCCESS.
	 */
	private void seriesSettings(String response){
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
            	int length = jsonArray.length();
            	// The arrays are sized on the first element; an empty array skips the loop and
            	// leaves titles and composerss as they were before this call.
            	if(i == 0) {
            		titles = new String[length];
            		composerss = new Composer[length][];
				}
            	JSONObject brandSeries = jsonArray.getJSONObject(i);
				titles[i] = brandSeries.getString("brand");
				
				JSONArray series = brandSeries.getJSONArray("series");
				if (series != null && series.length() != 0) {
					for(int j = 0; j < series.length(); j++){
						if(j == 0) {
							int series_length = series.length();
							composerss[i] = new Composer[series_length];
						}
						JSONObject seriesInfo = series.getJSONObject(j);
						String brand_series = seriesInfo.getString("Brand_Series");
						String Brand_Series_code = seriesInfo.getString("Brand_Series_code");
						composerss[i][j] = new Composer(brand_series, Brand_Series_code);
					}
				} else {
					Log.d(TAG, "--series is null");
				}
			}
			brandData = new BrandData(titles, composerss);
			all = brandData.getAllData();
			mHandler.sendEmptyMessage(SUCCESS);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FAILED);
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so messages from the load thread or the request
	 * callbacks are handled where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SUCCESS:
				// The header is inflated against mComposer without attaching it, and is pinned
				// before the adapter is set.
				View composerheader = LayoutInflater.from(CarBrandSeries.this).inflate(R.layout.item_composer_header, mComposer, false);
				mComposer.setPinnedHeaderView(composerheader);
				mComposer.setAdapter(new SectionComposerAdapter());
				myProgressBar.setVisibility(View.GONE);
				break;
			case FAILED:
				myProgressBar.setVisibility(View.GONE);
				break;
			case UPDATE:
				myProgressBar.setVisibility(View.GONE);
				// The flag lives in the shared CarSelect, so it outlasts this screen.
				carSelect.closeCarSelect = true;
				finish();
				break;
			
			case UPDATE_FAILED:
				//如果设置失败，提示重试
				ToastFactory.toast(CarBrandSeries.this, "车型设置失败,稍后再试", "error",false);
				myProgressBar.setVisibility(View.GONE);
				break;
			}
			
		};
	};

	@Override
	protected void onResume() {
		// The flag is not cleared here, so the screen finishes on every resume while it stays
		// true.
		if (carSelect.closeCarSelect) {
			finish();
		}
		super.onResume();
	}
	
	/**
	 * Fades each image URI in only on its first successful load; the list is static and
	 * synchronized, so all instances share it and it grows for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Shows all as one flat list: positions run through each section's items in order, and each
	 * lookup sums section sizes to find a position's section.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {

		@Override
		protected void onNextPageRequested(int page) {
			
		}

		@Override
		protected void bindSectionHeader(View convertView, int position, boolean displaySectionHeader) {
			// When a header is requested for this row, it shows the title of the row's section;
			// otherwise it is hidden.
			if (displaySectionHeader) {
				convertView.findViewById(R.id.header).setVisibility(View.VISIBLE);

				TextView lSectionTitle = (TextView)convertView.findViewById(R.id.header);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				convertView.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// Sums the section sizes; sections of 2 and 3 give 5 rows.
			int res = 0;
			for (int i = 0;i < all.size();i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public Composer getItem(int position) {
			// c is the first position of section i. With sizes [2, 3], position 3 misses [0,2),
			// falls in [2,5) and returns item 1 of section 1; a position past the end gives null.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			final Composer composer = getItem(position);
			CarViewHolder holder = null;
			View res = convertView;
			// A row is inflated only when no recycled view is given; a reused view gets its
			// CarViewHolder back from the tag.
			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.item_series_composer, null);
				holder = new CarViewHolder();
				holder.car_icon = (ImageView) res.findViewById(R.id.car_icon);
				holder.brand = (TextView) res.findViewById(R.id.brand);
				res.setTag(holder);
			} else {
				holder = (CarViewHolder) res.getTag();
			}
			
			// The view is tagged with the series code. No image is requested for an empty code,
			// and the recycled view is cleared of whatever image it had before.
			holder.car_icon.setTag(composer.code);
			// The URL is built even for an empty code, because the click handler stores it.
			final String imageUrl = "http://media.carapp.example/get.php?id=brand_" + composer.code;
			if (!StringUtil.empty(composer.code)) {
				Log.i(TAG, imageUrl);
				imageLoader.displayImage(imageUrl, holder.car_icon, options, animateFirstListener);
			} else {
				imageLoader.displayImage(null, holder.car_icon, options);
			}
			
			holder.brand.setText(composer.name);
			// Each bind sets a new listener bound to this row's composer and URL; the series
			// always goes into carSelect, but only mode 5 also takes the brand from the
			// "brandName" extra and factory_code, then saves.
			res.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					carSelect.Brand_Series = composer.name;
					carSelect.Brand_Series_code = composer.code;
					carSelect.Brand_Series_image = imageUrl;
					if(intentt == 5){
						carSelect.Brand = getIntent().getStringExtra("brandName");
						carSelect.Brand_code = factory_code;
						
						saveSelectCar();
					}
				}
			});
			return res;
		}
		
		/**
		 * Copies the chosen series into the profile being edited, marks it changed, raises
		 * closeCarSelect, finishes this screen and then calls BaseApp.exitActivity with this
		 * class's tag.
		 */
		private void saveSelectCar() {
			ModifyUserInfoHelper.getPersonInfo().brandSeriesCode = carSelect.Brand_Series_code;
			ModifyUserInfoHelper.getPersonInfo().brandSeriesType = carSelect.Brand_Series;
			carSelect.closeCarSelect = true;
			ModifyUserInfoHelper.isChange = true;
			finish();
			BaseApp.exitActivity(TAG);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// The header view must itself be a TextView, since it is cast directly.
			TextView lSectionHeader = (TextView)header;
			lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped: with sizes [2, 3], section 5 becomes 1 and
			// returns position 2; with no sections nothing is looped and 0 comes back.
			if (section < 0) section = 0;
			if (section >= all.size()) section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) { 
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Same cumulative walk as getItem, but it returns the section index, or -1 past the
			// last row.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
		
		class CarViewHolder {
			ImageView car_icon;
			TextView brand;
		}
	}
}
