/*
 * Shows a paged, pull-to-refresh list of news and ad cards from the "news/lists" web service,
 * narrowed by an optional city, category and search text. startLoad installs empty adapters, then
 * requests the first page and the city and category lists that fill the two filter spinners.
 * fetchData builds each request from shared fields: offset, isLast, adId, the spinner selections,
 * the search text and the last known location. Its response handler parses records inside a Realm
 * transaction, advances offset by 15 and hands the page to updateAdapter, which sets the load-more
 * flag and the footer. Refresh, reset, the search button, the text watcher and the adapter's
 * load-more listener all call fetchData again, and reset, search and the watcher first clear the
 * list and zero offset so paging restarts from the top.
 */
package com.zenneren.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.realm.News;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * startLoad uses listRecyclerView and citySpinner, which initObjects looks up, so initObjects must
 * have run before startLoad.
 */
public class NewsListFragment extends BaseFragment {

	private ListRecyclerView listRecyclerView;
	private HomeListAdapter adapter;
	private LinearLayout llFilterOptions;
	private TextView tvNotifications;
	private EditText edtSearch;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Sent as "Offset". It is reset to 0 before a fresh first page and grows by 15 after each
	 * non-empty response, matching the "Limit" of 15, so after two full pages the next request
	 * asks for Offset 30.
	 */
	private int offset = 0;
	/**
	 * Set true once a response holds fewer than 15 records (none included); the load-more listener
	 * then stops requesting pages and only clears the footer.
	 */
	private boolean isLast = false;
	private AppCompatSpinner citySpinner;
	private AppCompatSpinner categorySpinner;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * Holds display names with "Select City" at index 0, so cityList index i+1 matches cityRecord
	 * index i; fetchData maps a selection back to a City by name, not by index.
	 */
	private List<String> cityList;
	private List<City> cityRecord;
	private ArrayAdapter<String> categoryAdapter;
	/**
	 * Same layout as cityList: "Select Category" at index 0, then one name per entry in catRecord.
	 */
	private List<String> catList;
	private List<Category> catRecord;
	private FrameLayout frgbg;
	/**
	 * Comma-separated bus ids of the "ads" items already in the list, sent as "ads_id"; left empty
	 * for a refresh or for the first page.
	 */
	private String adId;
	private ImageView ivSearch;
	/**
	 * Text that last started a search; while it is non-empty, emptying the search box triggers one
	 * more reload without a search key.
	 */
	private String lastSearch;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initObjects() {
		this.llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
		this.frgbg = (FrameLayout) findViewById(R.id.fragment_home_bg);
		this.frgbg.setBackgroundColor(ContextCompat.getColor(getActivity(),
				R.color.article_white_bg));
		// The panel starts hidden; toggleFilterOptions reads this visibility to decide whether to
		// open or close it.
		this.llFilterOptions.setVisibility(View.GONE);
		// The shared layout also holds date and distance controls; this screen hides them and
		// shows only the city and category spinners.
		findViewById(R.id.llDate).setVisibility(View.GONE);
		findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
		findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
		llFilterOptions.setOnClickListener(this);
		findViewById(R.id.llFilters).setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.tvFromDate).setVisibility(View.GONE);
		findViewById(R.id.tvToDate).setVisibility(View.GONE);
		findViewById(R.id.customSeekBarDistanceMain).setVisibility(View.GONE);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(
				getContext(), R.color.colorPrimary));
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
		listRecyclerView.setHasFixedSize(true);
		listRecyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		listRecyclerView.setLayoutManager(linearLayoutManager);
		listRecyclerView.addItemDecoration(new SpacesItemDecoration(
				getResources().getDimensionPixelOffset(R.dimen.dp_10)));
		this.citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);
		this.categorySpinner = (AppCompatSpinner) findViewById(R.id.spinner_category);
	}

	/**
	 * Offline, it only stops the spinner. Otherwise it zeroes offset and asks fetchData for a
	 * refresh, which always requests Offset 0 and replaces the list only when the response brings
	 * records, so the old items stay visible while loading.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (!InternetUtils.isNetworkConnected(getContext())) {
				swipeRefreshLayout.setRefreshing(false);
				return;
			}
			offset = 0;
			fetchData(true, false);
		}
	};

	/**
	 * Runs only while cityList is null or empty and the network check passes, so repeat calls
	 * after a successful load do nothing. A failed request is ignored and leaves the empty adapter
	 * from startLoad in place.
	 */
	private void fetchCityList() {

		if ((this.cityList == null || this.cityList.size() == 0)
				&& InternetUtils.checkAndShowAlert(getContext(), false)) {
			new CallWebServiceTask(getContext(), "setting/get_city", null,
					new OnResponseListener() {
						@Override
						public void onSuccess(final String jsonData) {
							try {

								JSONArray jaData = new JSONArray(jsonData);

								if (jaData != null && jaData.length() > 0) {
									cityList = new ArrayList<String>();
									cityRecord = new ArrayList<City>();
									// Index 0 is a placeholder; fetchData sends no cityID while it
									// is selected, and btnReset selects it to drop the filter.
									cityList.add("Select City");
									JSONObject jo = null;
									City city = null;
									for (int i = 0; i < jaData.length(); i++) {
										jo = jaData.getJSONObject(i);
										city = ApiConstants.parseCity(jo);
										cityList.add(city.getName());
										cityRecord.add(city);
									}

									// A new adapter is needed because cityList is now a new list
									// object, not the one the adapter from startLoad was built on.
									cityAdapter = new ArrayAdapter<String>(
											getActivity(),
											R.layout.custom_spinner, cityList);
									cityAdapter
											.setDropDownViewResource(R.layout.custom_dropdown_spinner);
									citySpinner.setAdapter(cityAdapter);
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onError(final int errorCode,
								final String message) {
						}
					}).execute();
		}
	}

	/**
	 * Skipped once catList holds entries. The response is an object whose "categories" array is
	 * parsed in one call by ApiConstants.parseCategories.
	 */
	private void fetchCategoryList() {
		if ((this.catList == null || this.catList.size() == 0)
				&& InternetUtils.checkAndShowAlert(getContext(), false)) {

			new CallWebServiceTask(getContext(), "news/categories", null,
					new OnResponseListener() {
						@Override
						public void onSuccess(final String jsonData) {
							try {

								JSONArray jaData = new JSONObject(jsonData)
										.getJSONArray("categories");

								if (jaData != null && jaData.length() > 0) {
									catList = new ArrayList<String>();
									catRecord = new ArrayList<>();
									catList.add("Select Category");

									// Replaces the list created just above; a null result still
									// leaves the spinner with only the placeholder.
									catRecord = ApiConstants
											.parseCategories(jaData);
									if (catRecord != null) {
										for (int i = 0; i < catRecord.size(); i++) {
											catList.add(catRecord.get(i)
													.getName());
										}
									}

								}

								// When the array is empty, catList keeps its previous value, null
								// on the first load, so no adapter is set; categoryAdapter can
								// then stay null, which btnReset checks for.
								if (catList != null) {
									categoryAdapter = new ArrayAdapter<String>(
											getActivity(), R.layout.custom_spinner,
											catList);
									categoryAdapter
											.setDropDownViewResource(R.layout.custom_dropdown_spinner);
									categorySpinner.setAdapter(categoryAdapter);
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onError(final int errorCode,
								final String message) {
						}
					}).execute();
		}
	}

	@Override
	protected void updateToolbar() {
		super.updateToolbar();
		if (mActivity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) mActivity;
			mainActivity.updateTitle(getStringA(R.string.all_new));
			final LinearLayout layout = (LinearLayout) getActivity()
					.getLayoutInflater().inflate(
							R.layout.menu_filtered_data, null, false);
			layout.findViewById(R.id.ivFilter).setOnClickListener(this);
			layout.findViewById(R.id.rlNotifications).setOnClickListener(this);
			ivSearch = (ImageView) layout.findViewById(R.id.ivSearch);
			ivSearch.setOnClickListener(this);
			edtSearch = mainActivity.getEdtSearch();
			// Removing before adding keeps one watcher on the EditText even when updateToolbar
			// runs several times against the same EditText.
			edtSearch.removeTextChangedListener(textWatcher);
			edtSearch.addTextChangedListener(textWatcher);
			tvNotifications = (MyTextView) layout
					.findViewById(R.id.tvNotifications);
			// The badge is hidden at a count of 0; otherwise it shows the count as formatted by
			// StringUtils.shortCount.
			tvNotifications
					.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE
							: View.GONE);
			tvNotifications.setText(StringUtils
					.shortCount(loginUser.getNotificationCount()));
			mainActivity.updateToolbarOptions(layout);
		}
	}

	@Override
	protected void startLoad() {
		getResources().getDimensionPixelOffset(R.dimen.dp_30);
		// The list adapter and an empty city adapter must exist before the fetches, since the
		// response handlers and reset read them.
		adapter = new HomeListAdapter(new ArrayList<RealmObject>());
		listRecyclerView.setAdapter(adapter);
		// Starting with an empty list makes fetchCityList's empty check pass on this first load.
		cityList = new ArrayList<String>();
		cityAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.custom_spinner, cityList);
		cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
		citySpinner.setAdapter(cityAdapter);
		fetchData(false, false);
		fetchCityList();
		fetchCategoryList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivFilter) {
			KeyboardUtils.hideKeyboard(mActivity);
			toggleFilterOptions();
		} else if (id == R.id.btnReset) {
			// Selecting index 0 picks the placeholders, so the next fetchData sends no cityID or
			// category_id.
			if (cityAdapter.getCount() > 0)
				citySpinner.setSelection(0);

			// categories may not have been loaded yet
			if (categoryAdapter != null && categoryAdapter.getCount() > 0)
				categorySpinner.setSelection(0);

			// Clearing the list and zeroing offset makes fetchData send an empty adId and ask for
			// the first page again; isLast is reset so load-more can run again.
			adapter.clearList();
			isLast = false;
			offset = 0;
			fetchData(false, false);
		} else if (id == R.id.btnSearch) {
			// Toggles the filter panel, then reloads from the first page with the current spinner
			// and search values.
			toggleFilterOptions();
			adapter.clearList();
			isLast = false;
			offset = 0;
			fetchData(false, false);
		} else if (id == R.id.llFilterOptions) {
			toggleFilterOptions();
		} else if (id == R.id.rlNotifications) {
			// Returns when the activity needs a login first, so the notification screen opens only
			// when isNeedToAskForLogin returns false.
			if (mActivity.isNeedToAskForLogin())
				return;

			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).getFragmentUtils().pushFragment(
						new NotificationFragment(), true, true);
			}
		} else if (id == R.id.ivSearch) {
			toggleSearch();
		}
	}

	private void toggleSearch() {
		// The icon's selected state is the on/off flag for search mode, flipped on every tap.
		ivSearch.setSelected(!ivSearch.isSelected());
		if (ivSearch.isSelected()) {
			((MainActivity) mActivity).setTitleVisibility(View.GONE);
			edtSearch.setVisibility(View.VISIBLE);
			KeyboardUtils.showKeyboard(mActivity);
			edtSearch.requestFocus();
		} else {
			KeyboardUtils.hideKeyboard(mActivity);
			// Emptying the box fires the text watcher; if a search ran before, that reloads the
			// list without a search key.
			if (edtSearch.length() > 0) {
				edtSearch.setText("");
			}
			((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
			edtSearch.setVisibility(View.GONE);
		}

	}

	private void toggleFilterOptions() {
		// Closing shrinks scaleY from 1 to 0 over 1000 ms; opening grows it from 0 to 1 over 1000
		// ms with a bounce.
		if (llFilterOptions.getVisibility() == View.VISIBLE) {
			ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(llFilterOptions,
					"scaleY", 1.0f, 0.0f);

			closeAnimator.setDuration(1000);
			closeAnimator.setInterpolator(new LinearOutSlowInInterpolator());

			AnimatorSet closeAnimation = new AnimatorSet();

			closeAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The dimmed background is dropped as soon as closing starts, so only the
					// shrinking panel shows.
					llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// End and cancel both hide the panel, so the next toggle's visibility check
					// sees it closed.
					llFilterOptions.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					llFilterOptions.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			closeAnimation.play(closeAnimator);
			closeAnimation.start();
		} else {
			// A pivot at the top-left makes the panel grow downward from its top edge.
			llFilterOptions.setPivotX(0);
			llFilterOptions.setPivotY(0);
			// Scale is set to 0 before onAnimationStart makes the panel visible, so it never shows
			// at full size first.
			llFilterOptions.setScaleY(0.0f);

			ObjectAnimator openAnimator = ObjectAnimator.ofFloat(llFilterOptions,
					"scaleY", 0.0f, 1.0f);

			openAnimator.setDuration(1000);
			openAnimator.setInterpolator(new BounceInterpolator());

			AnimatorSet openAnimation = new AnimatorSet();

			openAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					llFilterOptions.setVisibility(View.VISIBLE);
					llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The dimmed background is applied only after the panel has fully opened or
					// the animation was cancelled.
					llFilterOptions.setBackgroundColor(ContextCompat.getColor(
							getContext(), R.color.black_trans));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					llFilterOptions.setBackgroundColor(ContextCompat.getColor(
							getContext(), R.color.black_trans));
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			openAnimation.play(openAnimator);
			openAnimation.start();
		}
	}

	/**
	 * isRefresh asks for Offset 0 and replaces the list once records arrive; isSearch clears the
	 * list again in the response handler. Returns without a request when detached or offline, so
	 * the footer and spinner keep their state.
	 */
	private void fetchData(final boolean isRefresh, final boolean isSearch) {

		if (isDetached() || !InternetUtils.isNetworkConnected(getContext()))
			return;

		// When no last location is known, latitude and longitude are sent as "0".
		Location mLastLoc = SmartLocation.with(mActivity).location()
				.getLastLocation();

		List<Request> requests = new ArrayList<>();
		// A refresh ignores offset and turns off load-more until the response decides whether more
		// pages exist.
		if (isRefresh) {
			adapter.setEnableLoadMore(false);
			adId = "";
			requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
			requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
		} else {
			if (offset == 0) {
				adId = "";
			} else {
				// comma-separated ids of the ads already in the list
				adId = "";
				for (int i = 0; i < adapter.getItemList().size(); i++) {
					if (adapter.getItemList().get(i) instanceof News) {
						News news = (News) adapter.getItemList().get(i);
						if (news.getList_type() != null
								&& news.getList_type().equals("ads")) {
							if (adId != null && !adId.equals("")) {
								adId = adId + "," + news.getBus_id();
							} else {
								adId = "" + news.getBus_id();
							}
						}
					}

				}
			}
			// Only non-refresh loads show the progress footer, since a refresh shows the swipe
			// spinner.
			adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
			requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
			requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
		}
		requests.add(new Request("ads_id", adId, Request.TYPE.TEXT));
		requests.add(new Request("deLatitude", mLastLoc != null ? mLastLoc
				.getLatitude() + "" : "0", Request.TYPE.TEXT));
		requests.add(new Request("deLongitude", mLastLoc != null ? mLastLoc
				.getLongitude() + "" : "0", Request.TYPE.TEXT));
		requests.add(new Request("user_id", "" + loginUser.getUserId(),
				Request.TYPE.TEXT));

		// Any non-empty search text is sent; otherwise searchKey is sent as an empty string.
		if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString())) {
			requests.add(new Request("searchKey", ""
					+ edtSearch.getText().toString(), Request.TYPE.TEXT));
		} else {
			requests.add(new Request("searchKey", "", Request.TYPE.TEXT));
		}

		// The first City whose name equals the selected text supplies the id; if none matches, no
		// cityID is sent.
		if (citySpinner != null && citySpinner.getSelectedItem() != null
				&& !citySpinner.getSelectedItem().toString().equals("Select City")) {
			long cityId = -1;
			if (cityRecord != null && cityRecord.size() > 0) {
				for (int i = 0; i < cityRecord.size(); i++) {
					if (cityRecord.get(i).getName().toString()
							.equals(citySpinner.getSelectedItem().toString())) {
						cityId = cityRecord.get(i).getId();
						break;
					}
				}
				if (cityId != -1)
					requests.add(new Request("cityID", "" + cityId,
							Request.TYPE.TEXT));
			}

		}
		// Same lookup as for the city: first name match wins, and no category_id is sent without a
		// match.
		if (categorySpinner != null && categorySpinner.getSelectedItem() != null
				&& !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
			long catId = -1;
			if (catRecord != null && catRecord.size() > 0) {
				for (int i = 0; i < catRecord.size(); i++) {
					if (catRecord.get(i).getName().toString()
							.equals(categorySpinner.getSelectedItem().toString())) {
						catId = catRecord.get(i).getId();
						break;
					}
				}
				if (catId != -1)
					requests.add(new Request("category_id", "" + catId,
							Request.TYPE.TEXT));
			}

		}
		String method = "news/lists";
		new CallWebServiceTask(getContext(), method, requests,
				new OnResponseListener() {
					@Override
					public void onSuccess(final String jsonData) {
						try {
							List<RealmObject> list = null;
							// parseNews runs inside this open transaction; the finally block
							// commits it whenever the realm is still open, including after an
							// exception.
							realm.beginTransaction();
							JSONArray jaRecords = new JSONArray(
									jsonData);
							if (jaRecords != null && jaRecords.length() > 0) {
								list = ApiConstants.parseNews(realm,
										jaRecords);
								isLast = false;
								// Offset advances by 15 for any non-empty page, so a first page
								// moves it from 0 to 15.
								offset = offset + 15;
								adapter.setEnableLoadMore(true);
								swipeRefreshLayout.setRefreshing(false);
							} else {
								adapter.setEnableLoadMore(false);
								swipeRefreshLayout.setRefreshing(false);
								isLast = true;
							}
							// A refresh clears only when new records came back, so an empty
							// refresh keeps the items already shown.
							if (isRefresh && list != null && list.size() > 0)
								adapter.clearList();
							if (isSearch)
								adapter.clearList();
							// A short page marks the end: 9 records still move offset by 15 but
							// set isLast and disable load-more.
							if (list == null || list.size() < 15) {
								adapter.setEnableLoadMore(false);
								swipeRefreshLayout.setRefreshing(false);
								isLast = true;
							}
							updateAdapter(list);
						} catch (Exception ex) {
							ex.printStackTrace();
							// A parse failure takes the error path, which shows the footer and the
							// alert when the list is empty.
							onError(400, "data not valid");
						} finally {
							if (realm != null && !realm.isClosed())
								realm.commitTransaction();
						}
					}

					@Override
					public void onError(final int errorCode,
							final String message) {
						// A failed refresh turns load-more back on and stops the spinner; the
						// alert appears only when the adapter holds no items, and its button
						// leaves the screen via onBackPressed.
						if (isRefresh) {
							adapter.setEnableLoadMore(true);
							swipeRefreshLayout.setRefreshing(false);
						}
						if (isSearch)
							adapter.clearList();
						updateAdapter(null);
						if (adapter.getItemCount() <= 0) {
							AlertUtils.showSimpleAlert(
									getContext(),
									getStringA(R.string.e_error_title),
									getStringA(R.string.e_unknown),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											onBackPressed();
										}
									});
						}
					}
				}).execute();
	}

	/**
	 * Sets load-more from isLast and appends any records. With items listed, the footer is
	 * cleared; otherwise it shows an error text, the no-internet message when offline and the
	 * no-news message otherwise.
	 */
	private void updateAdapter(final List<RealmObject> list) {
		adapter.setEnableLoadMore(!isLast);
		if (list != null) {
			adapter.addList(list);
		}
		if (adapter.getItemListCount() > 0) {
			adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
		} else {
			String noData = getStringA(R.string.no_news_available);
			if (!InternetUtils.isNetworkConnected(getContext()))
				noData = getStringA(R.string.e_no_internet);
			adapter.updateFooter(LoadMoreFData.ViewType.ERROR, noData);
		}
	}

	/**
	 * Two row types: 1 for News whose list_type is "ads", shown with ADViewHolder, and 0 for other
	 * News, shown with ViewHolder.
	 */
	private class HomeListAdapter extends
			LoadMoreRecyclerBaseAdapter<RealmObject> {
		public HomeListAdapter(List<RealmObject> itemList) {
			super(itemList, listRecyclerView);
			DisplayMetrics metrics = new DisplayMetrics();

			mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			this.setFooterTextColor(ContextCompat.getColor(getContext(),
					R.color.textBlack));
			this.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					if (InternetUtils.isNetworkConnected(mActivity)) {
						if (!isLast) {
							fetchData(false, false);
						} else {
							updateFooter(LoadMoreFData.ViewType.NONE, null);
						}
					} else {
						updateFooter(LoadMoreFData.ViewType.ERROR,
								getStringA(R.string.e_no_internet));
					}
				}
			});
		}

		@Override
		public int getItemViewType(int position) {

			// Positions outside the list, the last adapter position and non-News items are left to
			// the base class.
			if (position >= 0 && getItemList().size() > 0
					&& position < getItemCount() - 1 && getItem(position) instanceof News) {
				News item = ((News) getItemList().get(position));
				if (item.getList_type().equals("ads")) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return super.getItemViewType(position);
			}
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(
				final ViewGroup parent, final int viewType) {

			RecyclerView.ViewHolder holder = null;

			// Only type 1 gets the ad layout; every other view type reaching this method gets the
			// news holder.
			if (viewType == 1) {
				ViewGroup itemView = (ViewGroup) LayoutInflater.from(
						parent.getContext()).inflate(R.layout.item_ads_list,
						parent, false);
				holder = new ADViewHolder(itemView);
			} else {
				ViewGroup itemView = (ViewGroup) LayoutInflater.from(
						parent.getContext()).inflate(R.layout.item_news_list,
						parent, false);
				holder = new ViewHolder(itemView);
			}

			return holder;

		}

		@Override
		protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder,
				final int position) {
			// Binding is chosen by holder class, so each row uses the bindData that matches its
			// layout.
			final RealmObject rbzBusiness = getItem(position);
			if (holder instanceof ViewHolder)
				((ViewHolder) holder).bindData(rbzBusiness);
			else if (holder instanceof ADViewHolder)
				((ADViewHolder) holder).bindData(rbzBusiness);
		}

		/**
		 * A tap on an ad card opens the business details screen, passing the item's bus id under
		 * "id_key".
		 */
		public class ADViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {

			public TextView tvTitle;
			public TextView tvRating;
			public RoundedImageView rivImage;
			public TextView tvDesc;
			private final CardView cvClick;

			public ADViewHolder(final ViewGroup itemView) {
				super(itemView);

				this.tvTitle = (TextView) itemView
						.findViewById(R.id.my_tv_title);
				this.tvRating = (TextView) itemView
						.findViewById(R.id.my_tv_rating);
				this.rivImage = (RoundedImageView) itemView
						.findViewById(R.id.my_rl_iv_image);
				this.tvDesc = (TextView) itemView.findViewById(R.id.my_tv_desc);
				this.cvClick = (CardView) itemView.findViewById(R.id.my_fl_main);

				cvClick.setOnClickListener(this);
			}

			public void bindData(RealmObject object) {
				if (object instanceof News) {
					News news = (News) object;
					tvTitle.setText(news.getTitle());
					// A null or empty description hides the text view instead of leaving an empty
					// line.
					if (news.getDescription() != null && !news.getDescription().equals(""))
					{
						tvDesc.setVisibility(View.VISIBLE);
						tvDesc.setText(news.getDescription());
					} else {
						tvDesc.setVisibility(View.GONE);
					}
					tvRating.setText(news.getRatings() + "");
					DisplayImageUtils.displayFillCoverImage(
							rivImage, news.getCoverImage());
				}
			}

			@Override
			public void onClick(final View v) {

				// NO_POSITION means the row is no longer bound to an item, so the tap is ignored.
				int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION)
					return;
				// The cast holds because getItemViewType gives type 1 only to News items.
				News bzBusiness = (News) HomeListAdapter.this
						.getItem(position);
				BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
				Bundle args = new Bundle();
				args.putLong("id_key", bzBusiness.getBus_id());
				detailsFragment.setArguments(args);
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity)
							.getFragmentUtils().pushFragment(
									detailsFragment, true, true);
				}
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {

			public TextView tvTitle;
			public TextView tvType;
			public CardView cvMain;
			public TextView tvDes;
			public TextView tvCity;
			public RoundedImageView rivImage;

			public ViewHolder(final ViewGroup itemView) {
				super(itemView);

				this.tvTitle = (TextView) itemView.findViewById(R.id.news_tv_title);
				this.tvType = (TextView) itemView.findViewById(R.id.news_tv_type);
				this.cvMain = (CardView) itemView.findViewById(R.id.news_fl_main);
				this.tvDes = (TextView) itemView.findViewById(R.id.news_tv_desc);
				this.tvCity = (TextView) itemView.findViewById(R.id.news_tv_city);
				this.rivImage = (RoundedImageView) itemView
						.findViewById(R.id.news_iv);

				cvMain.setOnClickListener(this);
			}

			public void bindData(final RealmObject realmObject) {
				if (realmObject instanceof News) {
					News news = (News) realmObject;
					// String.valueOf turns a null city name into the text "null".
					tvCity.setText(String.valueOf(news.getCity_name()));
					tvTitle.setText(news.getTitle());
					tvDes.setText(news.getDescription());
					// The category label is shown, first letter capitalized, only when the name is
					// non-empty.
					if (news.getCategory_name() != null
							&& !news.getCategory_name().equals("")) {
						tvType.setText(StringUtils.doCapitalFirstLetter(news
								.getCategory_name()));
						tvType.setVisibility(View.VISIBLE);
					} else {
						tvType.setVisibility(View.GONE);
					}
					DisplayImageUtils.displayPhoto(rivImage,
							news.getCoverImage());
				}
			}

			@Override
			public void onClick(final View v) {

				final int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION)
					return;
				// News items open the news details screen with their id under "id_key"; any other
				// item only shows an "In Progress!" alert.
				RealmObject data = adapter.getItem(position);
				if (data instanceof News) {
					News book = (News) data;
					NewsDetailsFragment detailsFragment = new NewsDetailsFragment();
					Bundle args = new Bundle();
					args.putLong("id_key", book.getId());
					detailsFragment.setArguments(args);
					((MainActivity) mActivity).getFragmentUtils()
							.pushFragment(detailsFragment, true, true);
				} else {
					AlertUtils.showSimpleAlert(getContext(),
							"In Progress!");
				}
			}
		}
	}

	/**
	 * Only afterTextChanged acts. Typing "ab" does nothing, "abc" reloads with searchKey "abc",
	 * and emptying the box reloads without a filter because lastSearch is "abc"; deleting back to
	 * "ab" leaves the "abc" results shown.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {

		}

		@Override
		public void afterTextChanged(final Editable editable) {
			if (isDetached())
				return;

			if (editable.length() > 2
					|| (!StringUtils.isEmpty(lastSearch) && editable.length() == 0)) {
				adapter.clearList();
				isLast = false;
				offset = 0;
				lastSearch = editable.toString();
				// isSearch makes the response handler clear the list again before adding the new
				// page.
				fetchData(false, true);
			}
		}
	};
}
