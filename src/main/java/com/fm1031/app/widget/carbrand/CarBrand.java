/*
 * Shows the brands from FactoryData as a sectioned list with a pinned section title, leaving out
 * sections with no rows. The adapter maps each flat list position onto a section and a row by
 * adding up section sizes. Tapping a row writes the brand into the shared CarSelect singleton
 * before starting CarBrandSeries. onResume reads the same singleton's closeCarSelect flag to close
 * this screen once the later step has set it.
 */
package com.fm1031.app.widget.carbrand;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Car brand picker, first step of choosing a car model: the brands A to Z with a pinned letter
 * header. Tapping a brand records it in CarSelect and opens its series (CarBrandSeries, extras
 * factory_code, brandName and the caller's "intent"; 5 = from the profile, the chosen series
 * is saved into it). When the series step is done (CarSelect.closeCarSelect) this screen closes
 * itself on return.
 */
public class CarBrand extends MyActivity {

	public final static String TAG = "CarBrand";

	/**
	 * Shared singleton: openSeries writes Brand and Brand_code into it, and onResume reads
	 * closeCarSelect from it.
	 */
	private CarSelect carSelect = CarSelect.getInstance();
	/**
	 * Read from the "intent" extra, or 0 when it is absent, and passed on unchanged to the series
	 * screen.
	 */
	private int intentt;
	private SosUniversalListView brandLv;
	/**
	 * Holds only sections with at least one row. Positions run across them in order: with sizes 3
	 * and 2, positions 0 to 2 are section 0 and 3 to 4 are section 1.
	 */
	private List<Pair<String, List<Composer>>> all = new ArrayList<Pair<String, List<Composer>>>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		intentt = getIntent().getIntExtra("intent", 0);
	}

	@Override
	public void initUi() {
		super.initUi();
		brandLv = (SosUniversalListView) findViewById(R.id.car_brand_lv);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("选择品牌");
		navRightBtn.setVisibility(View.GONE);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_car)
				.showImageForEmptyUri(R.drawable.default_car)
				.showImageOnFail(R.drawable.default_car)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		// Dropping empty sections means each section index in getSections covers at least one row,
		// so its title can appear as a row header.
		for (Pair<String, List<Composer>> section : FactoryData.getAllData()) {
			if (section.second != null && section.second.size() > 0) {
				all.add(section);
			}
		}
		// The list view is passed as parent without attaching the header, so the header's layout
		// params resolve against the list. The list draws the header itself.
		View header = LayoutInflater.from(this).inflate(R.layout.item_composer_header, brandLv, false);
		brandLv.setPinnedHeaderView(header);
		// The list view rejects any other adapter type and makes this adapter its scroll listener.
		brandLv.setAdapter(new BrandAdapter());
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume, so the screen finishes as soon as it comes back to the
		// front after the series step.
		if (carSelect.closeCarSelect) {
			finish();
			BaseApp.exitActivity(TAG);
		}
		super.onResume();
	}

	private void openSeries(Composer composer) {
		// Records the brand in the singleton before the next screen starts.
		carSelect.Brand = composer.name;
		carSelect.Brand_code = composer.code;
		Intent intent = new Intent(this, CarBrandSeries.class);
		intent.putExtra("factory_code", composer.code);
		intent.putExtra("brandName", composer.name);
		intent.putExtra("intent", intentt);
		startActivity(intent);
	}

	class BrandAdapter extends SosUniversalAdapter {

		/**
		 * The base adapter calls this when the last row is shown. Here it does nothing, because
		 * every row is already loaded.
		 */
		@Override
		protected void onNextPageRequested(int page) {
			// Every brand is already in the list.
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			TextView header = (TextView) view.findViewById(R.id.header);
			if (displaySectionHeader) {
				header.setVisibility(View.VISIBLE);
				header.setText(getSections()[getSectionForPosition(position)]);
			} else {
				header.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// Recomputed on every call by adding the section sizes, for example 3 + 2 = 5.
			int res = 0;
			for (Pair<String, List<Composer>> section : all) {
				res += section.second.size();
			}
			return res;
		}

		@Override
		public Composer getItem(int position) {
			// Walks the sections, keeping c as the start of the current one. With sizes 3 and 2,
			// position 4 fails 4 < 3, then c becomes 3 and 4 < 5 gives row 1 of section 1. A
			// position past the end returns null.
			int c = 0;
			for (Pair<String, List<Composer>> section : all) {
				if (position >= c && position < c + section.second.size()) {
					return section.second.get(position - c);
				}
				c += section.second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			final Composer composer = getItem(position);
			View res = convertView;
			// Recycled rows are reused as they are. Only the text, icon and click target are
			// rebound.
			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.item_series_composer, parent, false);
			}
			ImageView icon = (ImageView) res.findViewById(R.id.car_icon);
			TextView brand = (TextView) res.findViewById(R.id.brand);
			brand.setText(composer.name);
			// With a code, the icon is loaded by code through the image loader, and the options
			// show default_car while loading, for an empty URI and on failure. Without a code,
			// default_car is set directly.
			if (!StringUtil.empty(composer.code)) {
				imageLoader.displayImage("http://media.carapp.example/get.php?id=brand_" + composer.code,
						icon, options);
			} else {
				icon.setImageResource(R.drawable.default_car);
			}
			// The listener is set again on each bind, so a recycled row opens the brand it now
			// shows.
			res.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSeries(composer);
				}
			});
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			int section = getSectionForPosition(position);
			// getSectionForPosition returns -1 for a position outside the rows. The header text is
			// then left as it was.
			if (section >= 0) {
				((TextView) header).setText(getSections()[section]);
			}
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped. With two sections, section 5 becomes 1 and the
			// result is 3. When all is empty the loop never runs and the result is 0.
			if (section < 0) {
				section = 0;
			}
			if (section >= all.size()) {
				section = all.size() - 1;
			}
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
			// Same running-start walk as getItem. It returns -1 for a negative position or one
			// past the end.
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
	}
}
