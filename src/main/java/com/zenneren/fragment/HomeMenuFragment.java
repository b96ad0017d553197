/*
 * Builds the home screen: a paged image slider plus horizontal card lists and two-column grids of
 * events, businesses, articles, offers, news, spotlights and categories, all filled from one
 * "user/home" request. fetchData sends the user id, distance type and last known coordinates, then
 * parses each section of the JSON "data" object inside one Realm transaction. It replaces the
 * matching adapter's list and hides any section card whose adapter ends up empty. It runs from
 * startLoad, on swipe-to-refresh, and from a CountDownTimer started in updateToolbar that also
 * advances the slider. Taps on items, "view all" rows, categories, slider pages and the
 * notification icon push a detail or list fragment through MainActivity's fragment utilities.
 */
package com.zenneren.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Article;
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.realm.Event;
import com.zenneren.realm.News;
import com.zenneren.realm.Offer;
import com.zenneren.realm.SliderData;
import com.zenneren.realm.Spotlight;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.MyTextView;
import com.zenneren.widgets.RatingBar;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views and adapters held in these fields are created once in initObjects; later loads only
 * clear and refill the adapters' lists, so each RecyclerView keeps the same adapter instance for
 * the fragment's lifetime.
 */
public class HomeMenuFragment extends BaseFragment {
    private RecyclerView businessRv, otherEventRv, otherArticleRv, otherNewsRv, categoryRv, otherOfferRv, otherSpotlightRv;
    private ViewPager infiniteViewPager;
    private SliderPagerAdapter sliderAdapter;
    /**
     * These four adapters share one card layout; what each row shows depends on the runtime type
     * of the parsed object (Business, Event, Offer or Spotlight).
     */
    private HomeSliderListAdapter homeBusinesSliderListAdapter, homeEventSliderListAdapter, homeOfferSliderListAdapter,
            homeSpotLightSliderListAdapter;
    private HomeCategoryAdapter categoryAdapter;
    /**
     * Grid adapters for the two-column article and news sections.
     */
    private HomeSliderGridListAdapter homeArticleSliderGridListAdapter, homeNewsSliderGridListAdapter;
    private CircleIndicator indicater;
    /**
     * Self-restarting timer that drives the slider and the periodic reload; updateToolbar replaces
     * it and onDestroy cancels it.
     */
    private CountDownTimer timer;
    /**
     * Badge in the toolbar options layout that shows the unread notification count.
     */
    private TextView tvNotifications;
    /**
     * Milliseconds counted by the timer since its last reload; it grows in steps of 5000 and is
     * reset to 0 at 60000.
     */
    private long lastTime;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Pull-to-refresh only starts a new fetch; the spinner is stopped later by fetchData on each
     * of its paths (no network, success, error).
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchData();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_home;
    }

    /**
     * Looks up the section views, gives every list an adapter backed by its own new empty
     * ArrayList, sets each list's layout manager, and wires the "view all" rows and refresh
     * gesture. The adapters keep and mutate these same lists, so fetchData can refill them without
     * re-setting adapters.
     */
    @Override
    protected void initObjects() {
        categoryRv = (RecyclerView) findViewById(R.id.fragment_home_item_category);
        infiniteViewPager = (ViewPager) findViewById(R.id.fragment_home_item_header);
        indicater = (CircleIndicator) findViewById(R.id.fragment_home_item_header_circular);
        businessRv = (RecyclerView) findViewById(R.id.fragment_home_item_business);
        otherEventRv = (RecyclerView) findViewById(R.id.fragment_home_item_event_other);
        otherArticleRv = (RecyclerView) findViewById(R.id.fragment_home_item_article_other);
        otherSpotlightRv = (RecyclerView) findViewById(R.id.fragment_home_item_spotlight_other);
        otherNewsRv = (RecyclerView) findViewById(R.id.fragment_home_item_news_other);
        otherOfferRv = (RecyclerView) findViewById(R.id.fragment_home_item_offer_other_final);
        categoryRv = (RecyclerView) findViewById(R.id.fragment_home_item_category);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // The slider starts empty. Registering the indicator's observer on the adapter lets the
        // page dots follow the page count whenever fetchData calls notifyDataSetChanged.
        sliderAdapter = new SliderPagerAdapter(getActivity(), new ArrayList<>());
        infiniteViewPager.setAdapter(sliderAdapter);
        indicater.setViewPager(infiniteViewPager);
        sliderAdapter.registerDataSetObserver(indicater.getDataSetObserver());

        // With nested scrolling turned off, drags on these lists are not dispatched as nested
        // scrolls to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(categoryRv, false);
        ViewCompat.setNestedScrollingEnabled(businessRv, false);
        ViewCompat.setNestedScrollingEnabled(otherEventRv, false);
        ViewCompat.setNestedScrollingEnabled(otherArticleRv, false);
        ViewCompat.setNestedScrollingEnabled(otherSpotlightRv, false);
        ViewCompat.setNestedScrollingEnabled(otherNewsRv, false);

        homeBusinesSliderListAdapter = new HomeSliderListAdapter(new ArrayList<>());
        homeEventSliderListAdapter = new HomeSliderListAdapter(new ArrayList<>());
        homeOfferSliderListAdapter = new HomeSliderListAdapter(new ArrayList<>());
        homeSpotLightSliderListAdapter = new HomeSliderListAdapter(new ArrayList<>());
        homeArticleSliderGridListAdapter = new HomeSliderGridListAdapter(new ArrayList<>());
        homeNewsSliderGridListAdapter = new HomeSliderGridListAdapter(new ArrayList<>());

        // Card sections (business, event, offer, spotlight, category) scroll horizontally in a
        // single row.
        businessRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        businessRv.setAdapter(homeBusinesSliderListAdapter);

        otherEventRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        otherEventRv.setAdapter(homeEventSliderListAdapter);

        otherOfferRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        otherOfferRv.setAdapter(homeOfferSliderListAdapter);

        // Articles and news are laid out in a two-column grid.
        otherArticleRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        otherArticleRv.setAdapter(homeArticleSliderGridListAdapter);

        otherSpotlightRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        otherSpotlightRv.setAdapter(homeSpotLightSliderListAdapter);

        otherNewsRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        otherNewsRv.setAdapter(homeNewsSliderGridListAdapter);

        categoryAdapter = new HomeCategoryAdapter(new ArrayList<>());
        categoryRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);

        // Each "view all" row and, later, the notification icon route taps to this fragment's
        // onClick, which tells them apart by view id.
        findViewById(R.id.fragment_home_item_news_ll_view_all).setOnClickListener(this);
        findViewById(R.id.fragment_home_item_spotlight_ll_view_all).setOnClickListener(this);
        findViewById(R.id.fragment_home_item_article_ll_view_all).setOnClickListener(this);
        findViewById(R.id.fragment_home_item_event_ll_view_all).setOnClickListener(this);
        findViewById(R.id.fragment_home_item_ll_view_all).setOnClickListener(this);
        findViewById(R.id.fragment_home_item_offer_ll_view_all_final).setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

    }

    /**
     * Only acts when the host is MainActivity: sets the title, installs a toolbar options layout
     * with filter and search hidden and the notification icon shown, then replaces the slider
     * timer with a fresh one.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.home));
            // The options layout is inflated with no parent and handed to MainActivity, which
            // places it in the toolbar.
            LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            linearLayout.findViewById(R.id.ivFilter).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.rlNotifications).setVisibility(View.VISIBLE);
            linearLayout.findViewById(R.id.ivSearch).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.rlNotifications).setOnClickListener(this);
            tvNotifications = (MyTextView) linearLayout.findViewById(R.id.tvNotifications);
            // The badge is hidden for a count of zero or less; otherwise StringUtils.shortCount
            // formats the count for display.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(linearLayout);
            // updateToolbar can run more than once, so the previous timer is cancelled first;
            // otherwise two self-restarting timers would each advance the slider and each trigger
            // reloads.
            if (timer != null)
                timer.cancel();
            // The new timer counts its minute from zero.
            lastTime = 0;
            // Advances the slider every 5 seconds and reloads the data every minute
            timer = new CountDownTimer(5000, 5000) {
                // Interval and total duration are both 5000 ms, so all work is done in onFinish
                // rather than here.
                public void onTick(long millisUntilFinished) {
                }

                // Moves the slider forward one page and wraps from the last page to the first;
                // with 3 slides and page 2 showing, the next page is 0. After each 5-second step
                // lastTime grows by 5000, and the twelfth step reloads the data.
                public void onFinish() {
                    if (infiniteViewPager.getCurrentItem() == sliderAdapter.getCount() - 1)
                        infiniteViewPager.setCurrentItem(0);
                    else
                        infiniteViewPager.setCurrentItem(infiniteViewPager.getCurrentItem() + 1);
                    lastTime += 5000l;
                    // Exact equality works because lastTime starts at 0 and only moves in 5000
                    // steps: 12 steps give 60000.
                    if (lastTime == 60000) {
                        lastTime = 0;
                        fetchData();
                        Log.i("called", "refresh method");
                    }
                    // Restarting the same timer from its own onFinish turns the one-shot countdown
                    // into a repeating loop that runs until cancel is called.
                    timer.start();
                    Log.i("called", "method");
                }
            };
            timer.start();
        }
    }

    /**
     * Shows the progress view and hides the content before the first fetch; fetchData's success
     * handler swaps them back.
     */
    @Override
    protected void startLoad() {
        findViewById(R.id.ll_content_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_content_main).setVisibility(View.GONE);
        fetchData();
    }

    /**
     * Dispatches by the tapped view's id. Each branch acts only when the host is MainActivity and
     * pushes the new fragment through its fragment utilities; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_home_item_ll_view_all) {
            if (mActivity instanceof MainActivity) {
                // The business "view all" list is opened with data_type_key set to DATA_BUSINESS
                // and no category filter.
                FilteredBusinessDataFragment fragment = new FilteredBusinessDataFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                bundle.putInt("data_type_key", BundleKey.DATA_BUSINESS);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        } else if (v.getId() == R.id.fragment_home_item_event_ll_view_all) {
            if (mActivity instanceof MainActivity) {
                CommonEventListFragment fragment = new CommonEventListFragment();
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        } else if (v.getId() == R.id.fragment_home_item_article_ll_view_all) {
            if (mActivity instanceof MainActivity) {
                ArticleFragment fragment = new ArticleFragment();
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        } else if (v.getId() == R.id.fragment_home_item_offer_ll_view_all_final) {
            // The offer "view all" list is opened with data_type_key set to DATA_SPECIAL_OFFERS.
            if (mActivity instanceof MainActivity) {
                FilteredOfferFragment fragment = new FilteredOfferFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                bundle.putInt("data_type_key", BundleKey.DATA_SPECIAL_OFFERS);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        } else if (v.getId() == R.id.fragment_home_item_news_ll_view_all) {
            if (mActivity instanceof MainActivity) {
                NewsListFragment fragment = new NewsListFragment();
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        } else if (v.getId() == R.id.rlNotifications) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
            }
        } else if (v.getId() == R.id.fragment_home_item_spotlight_ll_view_all) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(new FilteredSpotlightFragment(), true, true);
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. With a network connection it sends one
     * "user/home" request; the listener then fills every section or shows an error dialog.
     */
    private void fetchData() {
        if (!isDetached()) {
            // Without a network connection a toast is shown, the loading indicators are ended and
            // no request is made.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
                swipeRefreshLayout.setRefreshing(false);
                findViewById(R.id.ll_content_progress).setVisibility(View.GONE);
            } else {
                // The last known location can be null; then both coordinates are sent as the text
                // "0". A latitude of 12.5 is sent as "12.5" through string concatenation.
                Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
                List<Request> requests = new ArrayList<>();
                requests.add(new Request("deLatitude",
                        mLastLoc != null ? (mLastLoc.getLatitude() + "") : "0", Request.TYPE.TEXT));
                requests.add(new Request("deLongitude",
                        mLastLoc != null ? (mLastLoc.getLongitude() + "") : "0", Request.TYPE.TEXT));
                // User id and distance type come from loginUser and are sent as text fields like
                // the coordinates.
                requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                requests.add(new Request("DistanceType", loginUser.getDistanceType() + "", Request.TYPE.TEXT));


                String method = "user/home";
                // The request task is built with the context, the endpoint path, the request
                // fields and this listener; its result arrives in onSuccess or onError.
                new CallSimpleWebServiceTask(getContext(), method, requests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            JSONObject joData = new JSONObject(jsonData);
                            // The transaction opened here is committed in the finally block, after
                            // a full parse and also after a failed one.
                            realm.beginTransaction();
                            // If "data" is missing or is not an object, optJSONObject returns null
                            // and the first has call throws, which the catch turns into onError.
                            JSONObject jaRecords = joData.optJSONObject("data");

                            // The content is shown before sections are parsed; if parsing then
                            // fails, onError hides it again.
                            findViewById(R.id.ll_content_progress).setVisibility(View.GONE);
                            findViewById(R.id.ll_content_main).setVisibility(View.VISIBLE);

                            // Each section follows the same steps: it is used only when its key is
                            // present and holds an array, then the adapter's list is cleared,
                            // refilled and notified. A section absent from the response keeps the
                            // items from the previous load.
                            if (jaRecords.has("events")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("events");
                                if (jsonArray != null) {
                                    List<RealmObject> events = ApiConstants.parseEvents(realm, jsonArray);
                                    homeEventSliderListAdapter.clearList();
                                    homeEventSliderListAdapter.addItem(events);
                                    homeEventSliderListAdapter.notifyDataSetChanged();
                                }
                            }
                            if (jaRecords.has("business")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("business");
                                if (jsonArray != null) {
                                    List<RealmObject> events = ApiConstants.parseBusiness(realm, jsonArray);
                                    homeBusinesSliderListAdapter.clearList();
                                    homeBusinesSliderListAdapter.addItem(events);
                                    homeBusinesSliderListAdapter.notifyDataSetChanged();
                                }
                            }
                            if (jaRecords.has("articles")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("articles");
                                if (jsonArray != null) {
                                    List<RealmObject> events = ApiConstants.parseArticleData(realm, jsonArray);
                                    homeArticleSliderGridListAdapter.clearList();
                                    homeArticleSliderGridListAdapter.addItem(events);
                                    homeArticleSliderGridListAdapter.notifyDataSetChanged();
                                }
                            }

                            // Slider data goes to the pager adapter; because getItemPosition
                            // returns POSITION_NONE, notifyDataSetChanged makes the pager recreate
                            // every page with the new images.
                            if (jaRecords.has("slider")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("slider");
                                if (jsonArray != null) {
                                    List<RealmObject> events = ApiConstants.parseSliderData(realm, jsonArray);
                                    sliderAdapter.clearList();
                                    sliderAdapter.addItem(events);
                                    sliderAdapter.notifyDataSetChanged();
                                }
                            }

                            if (jaRecords.has("offers")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("offers");
                                if (jsonArray != null) {
                                    List<RealmObject> offer = ApiConstants.parseOffer(realm, jsonArray);
                                    homeOfferSliderListAdapter.clearList();
                                    homeOfferSliderListAdapter.addItem(offer);
                                    homeOfferSliderListAdapter.notifyDataSetChanged();
                                }
                            }

                            if (jaRecords.has("news")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("news");
                                if (jsonArray != null) {
                                    List<RealmObject> events = ApiConstants.parseNews(realm, jsonArray);
                                    homeNewsSliderGridListAdapter.clearList();
                                    homeNewsSliderGridListAdapter.addItem(events);
                                    homeNewsSliderGridListAdapter.notifyDataSetChanged();
                                }
                            }

                            // Categories are parsed into a typed List<Category>, matching the
                            // category adapter's list type.
                            if (jaRecords.has("categories")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("categories");
                                if (jsonArray != null) {
                                    List<Category> categories = ApiConstants.parseCategories(realm, jsonArray);
                                    categoryAdapter.clearList();
                                    categoryAdapter.addItem(categories);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }

                            if (jaRecords.has("spotlight")) {
                                JSONArray jsonArray = jaRecords.optJSONArray("spotlight");
                                if (jsonArray != null) {
                                    List<RealmObject> sportlight = ApiConstants.parseSportlight(realm, jsonArray);
                                    homeSpotLightSliderListAdapter.clearList();
                                    homeSpotLightSliderListAdapter.addItem(sportlight);
                                    homeSpotLightSliderListAdapter.notifyDataSetChanged();
                                }
                            }


                            // After all sections are parsed, each card is hidden when its adapter
                            // has no items and shown otherwise. A section missing from the
                            // response therefore keeps its previous item count and its previous
                            // visibility.
                            if (homeEventSliderListAdapter == null || homeEventSliderListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_event_cv_main).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_event_cv_main).setVisibility(View.VISIBLE);

                            if (homeOfferSliderListAdapter == null || homeOfferSliderListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_offer_cv_main_final).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_offer_cv_main_final).setVisibility(View.VISIBLE);

                            if (homeBusinesSliderListAdapter == null || homeBusinesSliderListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_cv_business).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_cv_business).setVisibility(View.VISIBLE);

                            if (homeSpotLightSliderListAdapter == null || homeSpotLightSliderListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_spotlight_cv_main).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_spotlight_cv_main).setVisibility(View.VISIBLE);

                            if (homeArticleSliderGridListAdapter == null || homeArticleSliderGridListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_article_cv_main).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_article_cv_main).setVisibility(View.VISIBLE);

                            if (homeNewsSliderGridListAdapter == null || homeNewsSliderGridListAdapter.getItemCount() == 0)
                                findViewById(R.id.fragment_home_item_news_cv_main).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_news_cv_main).setVisibility(View.VISIBLE);

                            // The slider header hides when there are no slides; the pager adapter
                            // reports its size through getCount rather than getItemCount.
                            if (sliderAdapter == null || sliderAdapter.getCount() == 0)
                                findViewById(R.id.fragment_home_item_header_main).setVisibility(View.GONE);
                            else
                                findViewById(R.id.fragment_home_item_header_main).setVisibility(View.VISIBLE);


                        } catch (Exception e) {
                            // Any exception while parsing or updating views, including a JSON
                            // error, ends in onError with code 400.
                            e.printStackTrace();
                            onError(400, "data not valid");
                        } finally {
                            // Runs on success and on failure: the refresh spinner always stops,
                            // and the transaction is committed only if the Realm is still open and
                            // a transaction is still active.
                            swipeRefreshLayout.setRefreshing(false);
                            if (!(realm == null || realm.isClosed()) && realm.isInTransaction())
                                realm.commitTransaction();
                        }
                    }


                    // Stops the spinner, hides both the progress and the content views, and shows
                    // an alert with fixed title and message strings; errorCode and message are not
                    // shown. Tapping the alert button calls onBackPressed.
                    @Override
                    public void onError(int errorCode, String message) {
                        swipeRefreshLayout.setRefreshing(false);
                        findViewById(R.id.ll_content_progress).setVisibility(View.GONE);
                        findViewById(R.id.ll_content_main).setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title),
                                getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                    }

                }).execute();
            }
        }
    }

    /**
     * The timer restarts itself from onFinish, so it must be cancelled here or it would keep
     * advancing the slider and reloading after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Grid adapter for the article and news sections. It binds Article, News or Spotlight objects
     * by runtime type; objects of other types are not bound. The list passed in is kept and
     * mutated directly.
     */
    private class HomeSliderGridListAdapter extends RecyclerView.Adapter<HomeSliderGridListAdapter.ViewHolder> {
        List<RealmObject> mylist;

        public HomeSliderGridListAdapter(List<RealmObject> list) {
            mylist = list;
        }

        /**
         * Every grid cell inflates item_home_grid_business without attaching it; RecyclerView
         * attaches the view itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_home_grid_business, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        /**
         * Each supported type shows its cover image through DisplayImageUtils.displayCoverImage
         * and its title.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            if (mylist.get(i) instanceof Article) {
                Article article = (Article) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, article.getCover_image());
                viewHolder.tvName.setText(article.getTitle());
            } else if (mylist.get(i) instanceof News) {
                News news = (News) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, news.getCoverImage());
                viewHolder.tvName.setText(news.getTitle());
            } else if (mylist.get(i) instanceof Spotlight) {
                Spotlight spotlight = (Spotlight) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, spotlight.getCoverImage());
                viewHolder.tvName.setText(spotlight.getTitle());
            }
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        /**
         * Appends only; the caller must call notifyDataSetChanged afterwards, as fetchData does
         * right after clearList and addItem.
         */
        public void addItem(List<RealmObject> list) {
            mylist.addAll(list);
        }

        public void clearList() {
            mylist.clear();
        }


        /**
         * The tap listener sits on the row's main layout. The position is looked up at tap time,
         * so it stays correct after the list changes.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RoundedImageView rivProfileImage;
            public MyTextView tvName;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.item_home_busniess_rl_main).setOnClickListener(this);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.item_home_busniess_iv);
                tvName = (MyTextView) itemView.findViewById(R.id.item_home_busniess_tv_title);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns NO_POSITION while the holder is being removed or the
                // data change has not been laid out yet; such taps are ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // An article opens its details with id_key set to the article id and is_my_article
                // false; news and spotlight items pass only id_key.
                if (mylist.get(position) instanceof Article) {
                    Article article = (Article) mylist.get(position);
                    ArticleDetailsFragment fragment = new ArticleDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", article.getArticle_id());
                    bundle.putBoolean("is_my_article", false);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }
                if (mylist.get(position) instanceof News) {
                    News news = (News) mylist.get(position);
                    NewsDetailsFragment fragment = new NewsDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", news.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }

                if (mylist.get(position) instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) mylist.get(position);
                    SpotlightDetailsFragment fragment = new SpotlightDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", spotlight.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }
            }


        }
    }

    /**
     * Card adapter shared by the business, event, offer and spotlight sections. Events and
     * businesses show avg_ratting, offers show ratings, and spotlights hide the rating row. The
     * list passed in is kept and mutated directly.
     */
    private class HomeSliderListAdapter extends RecyclerView.Adapter<HomeSliderListAdapter.ViewHolder> {
        List<RealmObject> mylist;

        public HomeSliderListAdapter(List<RealmObject> list) {
            mylist = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_home_business, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            if (mylist.get(i) instanceof Event) {
                Event event = (Event) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, event.getCoverImage());
                viewHolder.tvName.setText(event.getTitle());
                // A zero rating is written as "0" instead of the "0.0" that String.valueOf would
                // give; a rating of 4.5 shows as "4.5". The bar is always set from the same value
                // cast to float.
                if (event.getAvg_ratting() == 0.0) {
                    viewHolder.tvRateCount.setText("0");
                } else {
                    viewHolder.tvRateCount.setText(String.valueOf(event.getAvg_ratting()));
                }
                viewHolder.ratingBar.setScore((float) event.getAvg_ratting());
            } else if (mylist.get(i) instanceof Business) {
                Business business = (Business) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, business.getCoverImage());
                viewHolder.tvName.setText(business.getTitle());
                if (business.getAvg_ratting() == 0.0) {
                    viewHolder.tvRateCount.setText("0");
                } else {
                    viewHolder.tvRateCount.setText(String.valueOf(business.getAvg_ratting()));
                }
                viewHolder.ratingBar.setScore((float) business.getAvg_ratting());
            } else if (mylist.get(i) instanceof Offer) {
                Offer offer = (Offer) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, offer.getCoverImage());
                viewHolder.tvName.setText(offer.getTitle());
                // Offers read their score from getRatings instead of getAvg_ratting; the zero case
                // is handled the same way.
                if (offer.getRatings() == 0.0) {
                    viewHolder.tvRateCount.setText("0");
                } else {
                    viewHolder.tvRateCount.setText(String.valueOf(offer.getRatings()));
                }
                viewHolder.ratingBar.setScore((float) offer.getRatings());
            } else if (mylist.get(i) instanceof Spotlight) {
                // Spotlight cards hide the rating row. Spotlights have their own adapter instance,
                // so rows from other types are not recycled into this one.
                viewHolder.bottomLayout.setVisibility(View.GONE);
                Spotlight spotlight = (Spotlight) mylist.get(i);
                DisplayImageUtils.displayCoverImage(viewHolder.rivProfileImage, spotlight.getCoverImage());
                viewHolder.tvName.setText(spotlight.getTitle());
            }
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        /**
         * Appends only; the caller must call notifyDataSetChanged afterwards.
         */
        public void addItem(List<RealmObject> data) {
            mylist.addAll(data);
        }

        public void clearList() {
            mylist.clear();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RoundedImageView rivProfileImage;
            public MyTextView tvName, tvRateCount;
            public RatingBar ratingBar;
            public LinearLayout bottomLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.item_home_busniess_rl_main).setOnClickListener(this);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.item_home_busniess_iv);
                tvName = (MyTextView) itemView.findViewById(R.id.item_home_busniess_tv_title);
                tvRateCount = (MyTextView) itemView.findViewById(R.id.item_home_busniess_tv_rating);
                ratingBar = (RatingBar) itemView.findViewById(R.id.item_home_busniess_rating);
                bottomLayout = (LinearLayout) itemView.findViewById(R.id.item_home_busniess_rating_main);
                ratingBar.setScrollToSelect(false);
            }

            @Override
            public void onClick(View view) {
                // Taps on a holder with no adapter position are ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Events and businesses open their details with id_key and an "is_my_" flag set to
                // false; offers and spotlights pass only id_key. An object matches at most one of
                // the type checks, so at most one fragment is pushed.
                if (mylist.get(position) instanceof Event) {
                    Event event = (Event) mylist.get(position);
                    EventDetailsFragment fragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", event.getId());
                    bundle.putBoolean("is_my_event", false);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else if (mylist.get(position) instanceof Business) {
                    Business business = (Business) mylist.get(position);
                    BusinessDetailsFragment fragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", business.getId());
                    bundle.putBoolean("is_my_business", false);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else if (mylist.get(position) instanceof Offer) {
                    Offer offer = (Offer) mylist.get(position);
                    OfferDetailsFragment fragment = new OfferDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", offer.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }

                if (mylist.get(position) instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) mylist.get(position);
                    SpotlightDetailsFragment fragment = new SpotlightDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", spotlight.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }

            }


        }
    }


    /**
     * Horizontal category strip. Each row stores its position as a tag, and a tap opens the
     * filtered business list for that category.
     */
    private class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {
        List<Category> mylist;

        public HomeCategoryAdapter(List<Category> list) {
            mylist = list;
        }

        @Override
        public HomeCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_home_category, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Category icons are loaded with displayUserImage rather than the cover-image loader
            // used by the other sections.
            DisplayImageUtils.displayUserImage(viewHolder.ivIcon, mylist.get(i).getImage());
            viewHolder.tvName.setText(mylist.get(i).getName());
            // The tag is reset on every bind, so a recycled row always holds the position it
            // currently shows; onClick reads it back.
            viewHolder.mainLayout.setTag(i);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        public void clearList() {
            mylist.clear();
        }

        public void addItem(List<Category> categories) {
            mylist.addAll(categories);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView ivIcon;
            public MyTextView tvName;
            public LinearLayout mainLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.item_home_category_iv_name);
                tvName = (MyTextView) itemView.findViewById(R.id.item_home_category_tv_name);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.item_home_category_ll_main);
                mainLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The tag is unboxed to the list index. The category id is cast to int for putInt
                // and sent with data_type_key set to DATA_BUSINESS.
                int pos = (int) view.getTag();
                FilteredBusinessDataFragment fragment = new FilteredBusinessDataFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("data_type_key", BundleKey.DATA_BUSINESS);
                bundle.putInt("category_id", (int) mylist.get(pos).getId());
                fragment.setArguments(bundle);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }


        }
    }

    /**
     * ViewPager adapter for the header slider. Each page shows one SliderData image, and a tap
     * opens the details screen chosen by the item's type string.
     */
    class SliderPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private List<RealmObject> list;
        LayoutInflater mLayoutInflater;
        Context mContext;

        /**
         * Keeps the passed list by reference, so clearList and addItem change it directly; the
         * inflater comes from the context's system service.
         */
        public SliderPagerAdapter(Context context, ArrayList<RealmObject> objects) {
            list = objects;
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged
            // destroys and rebuilds all pages instead of keeping the old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key object, so a page
            // matches its key only when both are the same view.
            return view == ((RelativeLayout) object);
        }

        /**
         * Inflates row_slider, tags its image with the page position, loads the slide image and
         * adds the page to the container. Every list element is treated as SliderData here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.row_slider, container, false);
            ImageView ivProfile = (ImageView) itemView.findViewById(R.id.row_slider_img);
            // The tag lets onClick find the tapped slide without keeping a view-to-item map.
            ivProfile.setTag(position);
            DisplayImageUtils.displayCoverImage(ivProfile,
                    ((SliderData) list.get(position)).getImageUrl());
            ivProfile.setOnClickListener(this);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added for this position.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Appends only; fetchData calls notifyDataSetChanged afterwards.
         */
        public void addItem(List<RealmObject> data) {
            list.addAll(data);
        }

        @Override
        public void onClick(View view) {
            // The type string picks the screen: "offer", "event", "business" or "spotlight", each
            // opened with id_key set to the slide's id. A slide of type "event" with id 7 opens
            // event details with id_key 7 and is_my_event false. Any other type string does
            // nothing.
            int pos = (int) view.getTag();
            if (list.get(pos) instanceof SliderData) {
                SliderData sliderData = (SliderData) list.get(pos);
                if (sliderData.getType().equals("offer")) {
                    OfferDetailsFragment detailsFragment = new OfferDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", sliderData.getId());
                    detailsFragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                    }
                } else if (sliderData.getType().equals("event")) {
                    EventDetailsFragment fragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", sliderData.getId());
                    bundle.putBoolean("is_my_event", false);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else if (sliderData.getType().equals("business")) {
                    BusinessDetailsFragment fragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", sliderData.getId());
                    bundle.putBoolean("is_my_business", false);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else if (sliderData.getType().equals("spotlight")) {
                    SpotlightDetailsFragment fragment = new SpotlightDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", sliderData.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }

            }
        }

        /**
         * Empties the shared list without notifying; fetchData refills it and notifies after
         * addItem.
         */
        public void clearList() {
            list.clear();
        }
    }


}
