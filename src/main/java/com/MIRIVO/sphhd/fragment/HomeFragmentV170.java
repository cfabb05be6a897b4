/*
 * Builds a home screen: a pull-to-refresh product list whose header holds a rotating banner, a
 * paged category grid, a row of function tiles, an activity gallery, five entrance images and a
 * horizontal type tab strip, with a sticky copy of that strip shown once the header scrolls away.
 * All data comes from one endpoint through NetControllerV170. onLoadCache or onNetResult fill the
 * tmp lists and productMap, onNetComplete picks the handling by request flag, and
 * refreshViewAndsaveCache moves each non-empty tmp list into its live list, rebuilds the matching
 * views and may write the cache. Products are kept per type id, with page counters in
 * selectPositionPageMap and per-product indices in storageSpace so like broadcasts can update
 * single items. typeSelectPosition and tmpTypeId together choose the shown type, and a scroll
 * offset built from recorded row heights drives the title bar fade, the sticky strip and the
 * back-to-top button.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SearchAct;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.adapter.CategoryAdapter;
import com.MIRIVO.sphhd.adapter.HomeActV170Adapter;
import com.MIRIVO.sphhd.adapter.HomeListViewAdapter;
import com.MIRIVO.sphhd.adapter.HomeViewPagerAdapter;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.HomeCacheBean;
import com.MIRIVO.sphhd.bean.HomeSecondHandListBean;
import com.MIRIVO.sphhd.bean.TypeBean;
import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.IOnScrollListener;
import com.MIRIVO.sphhd.listener.IScrollChangeListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.CanScrollGallery;
import com.MIRIVO.sphhd.widget.ScrollListenerHorizontalScrollView;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentV170 extends Fragment implements OnPageChangeListener,
        OnClickListener, OnNetResultListenerV170, OnRefreshListener2<ListView>,
        OnItemClickListener, IOnScrollListener, AnimationListener {

    /**
     * Sent as both the model type and the type id when a request covers the whole home page; the
     * parser also gives "-1" to a title without a typeId, and tab and page keys fall back to it
     * when a type id is null.
     */
    private static final String REQUEST_ALL = "-1";
    /**
     * Model type sent when only one type's products are fetched: pull-up paging, tab switches and
     * the focus refreshes started by broadcasts.
     */
    private static final String REQUEST_PRODUCT = "2";

    /**
     * A product page shorter than this is taken as the last one, so the list drops to
     * Mode.PULL_DOWN_TO_REFRESH and pull-up loading stops; 20 or more keeps Mode.BOTH.
     */
    private static final int MIN_REQUEST_ITEM = 20;

    /**
     * Type id of the tab whose content depends on login. Focus-refresh results are stored under
     * this key, and an empty result for it shows a login prompt or an empty-follow message instead
     * of the generic empty text.
     */
    private static final String FOCUS_ID = "2";

    /**
     * The three request flags (291, 292, 293) travel with each request and come back to
     * onNetComplete, which uses them to choose a full rebuild, a replacement of the shown type's
     * list, or an appended page.
     */
    private static final int FLAG_ALL = 291;
    private static final int FLAG_SECONDLIST = FLAG_ALL + 1;
    private static final int FLAG_ADDSECOND = FLAG_SECONDLIST + 1;

    /**
     * File name handed to the controller with every request for its cache.
     */
    private static String CACHE_FILENAME = "home_data";

    /**
     * Delay of 10 s before MainActivity's handler receives message 0 after the first successful
     * full load; ALPHA_ANIM_TIME below is the 300 ms length of both title bar fades.
     */
    private final int TIP_DELAY_TIME = 10000;
    private final int ALPHA_ANIM_TIME = 300;

    private View rootView, headView;
    private ViewPager bannerView;
    private LinearLayout bannerPointLayout, hScrollLayout, fuctionLayout,
            cateGroupLayout;
    private RelativeLayout searchLayout, bannerLayout, cateLayout, topLayout,
            topScrollRootLayout, errLayout, actLayout;
    private ViewPager catePager;
    private ScrollListenerHorizontalScrollView hScrollView;
    private PullToRefreshListView listView;
    private HomeViewPagerAdapter bannerAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Each live list has a tmp twin. Parsing and cache loading fill only the tmp lists;
     * refreshViewAndsaveCache copies a non-empty tmp list into its live list and clears it, so an
     * empty tmp list means no new data for that section.
     */
    private List<AdvBean> bannerList, topList, fuctionList, tmpBannerList,
            tmpTopList, tmpFuctionList, categoryList, tmpCategoryList,
            activityList, tmpActivityList, entranceList, tmpEntranceList;
    /**
     * images holds the category pager's dots and bannerImgs the banner's dots; both lists are
     * rebuilt on refresh and indexed by page number modulo their size.
     */
    private List<ImageView> images, bannerImgs;
    private List<TypeBean> typeList = new ArrayList<TypeBean>(),
            tmpTypeList = new ArrayList<TypeBean>();

    private NetControllerV170 mNetController;
    /**
     * Products per type id. Each response replaces its type's entry, so an entry holds the latest
     * page received; appending pages to the shown list is done by the adapter.
     */
    private Map<String, ArrayList<HomeSecondHandListBean>> productMap;
    /**
     * selectPositionMap maps a tab index, as a string, to the first visible list position plus one
     * when that tab was left, and is cleared whenever the header scrolls back into view.
     * selectPositionPageMap maps a type id to the last page requested for it.
     */
    private Map<String, Integer> selectPositionMap, selectPositionPageMap;
    private HomeListViewAdapter listViewAdapter;
    private HomeActV170Adapter actAdapter;
    private HomeCacheBean cacheBean;

    /**
     * isSucc and errMsg are written by onNetResult and read by onNetComplete; isFocusRefresh marks
     * a request started by a login, logout or focus broadcast, so its products are stored under
     * FOCUS_ID.
     */
    private boolean isOneImg, isSucc, isFocusRefresh;
    private String errMsg;
    /**
     * curPage is the next banner item; scrollY the last computed list offset; scrollWidth the
     * horizontal offset shared by both type strips; typeSelectPosition indexes typeList; itemWidth
     * is one tab's width, measured lazily; headViewHeight is the offset past which the sticky
     * strip shows, and stays 0 until measured, which pauses scroll tracking.
     */
    private int curPage, scrollY, scrollWidth, cateCurPager,
            typeSelectPosition = 0, itemWidth, actGallerypage = 0,
            headViewHeight;
    /**
     * Banner auto-advance interval, 5 s.
     */
    private final int delayedTime = 5 * 1000;
    /**
     * Cleared by scroll2Top when it had to jump, so the back-to-top button stays hidden at the
     * next idle state; each idle state sets it back to true.
     */
    private boolean is2topbtnShow = true;

    private ImageButton bottom2TopBtn, topLeftBtn;
    private ImageView topRightBtn, errImg, entranceView1, entranceView2,
            entranceView3, entranceView4, entranceView5;
    private Button screenBtn, topScreenBtn;
    private TextView errText;
    private CanScrollGallery actGallery;
    private AlphaAnimation hideAnimation, showAnimation;
    private LinearLayout entranceLayout, topScrollLayout;
    private ScrollListenerHorizontalScrollView topScrollView;

    /**
     * Message 1 moves the banner to curPage and reschedules itself every delayedTime. The banner's
     * page listener sets curPage to the selected item plus one, so each tick advances one page.
     * onPause removes pending ticks, and restoreHandler and refreshViewAndsaveCache start them
     * again.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Keeps curPage in range before it is used as a pager item.
                    if (curPage >= Integer.MAX_VALUE) {
                        curPage = 0;
                    }
                    bannerView.setCurrentItem(curPage);
                    handler.sendEmptyMessageDelayed(1, delayedTime);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private LikeReceiver likeReceiver;
    /**
     * Height and top of list rows, keyed by adapter position and captured whenever that row is the
     * first visible one; getScrollY sums these to estimate the scroll offset.
     */
    private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
    private int mCurrentfirstVisibleItem = 0;
    /**
     * When non-null, the type id the list shows in preference to typeSelectPosition. onResume sets
     * it from MainActivity, and refreshViewAndsaveCache sets it to the selected type before
     * rebuilding the tabs when the home tab is not being dealt.
     */
    String tmpTypeId = null;

    /**
     * Each flag lets its fade start once: onAnimationStart clears the flag of the animation that
     * began, and onScroll re-arms it when the opposite fade runs.
     */
    private boolean isNeedHide = true, isNeedShow = true;


    /**
     * Inflates the root and, separately, the header that init attaches to the list. The controller
     * is made only when null, so it outlives view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.home_fragment_v170, null);
        headView = inflater.inflate(R.layout.home_fragment_headview_v170, null);
        if (mNetController == null) {
            mNetController = new NetControllerV170();
        }
        // Does nothing while the receiver registered in onCreate is still set; after onDestroyView
        // has unregistered it, this registers it again for the new view.
        registReceiver();

        findView();
        init();
        return rootView;
    }

    /**
     * Resolves views in two trees: rootView holds the title bar, the sticky type strip, the list
     * and the error view, while headView holds the header sections.
     */
    private void findView() {
        // rootview
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.home_fragment_v170_listView);
        topLeftBtn = (ImageButton) rootView
                .findViewById(R.id.home_fragment_v170_topLeftBtn);
        topRightBtn = (ImageView) rootView
                .findViewById(R.id.home_fragment_v170_topRightBtn);
        searchLayout = (RelativeLayout) rootView
                .findViewById(R.id.home_fragment_v170_searchLayout);
        topScrollView = (ScrollListenerHorizontalScrollView) rootView
                .findViewById(R.id.home_fragment_v170_type_layout_hscrollV);
        topScrollLayout = (LinearLayout) rootView
                .findViewById(R.id.home_fragment_v170_type_layout_typeView);
        topScrollRootLayout = (RelativeLayout) rootView
                .findViewById(R.id.home_fragment_v170_type_layout_root);
        topLayout = (RelativeLayout) rootView
                .findViewById(R.id.home_fragment_v170_topLayout);
        screenBtn = (Button) rootView
                .findViewById(R.id.home_fragment_v170_type_btn);
        bottom2TopBtn = (ImageButton) rootView
                .findViewById(R.id.home_fragment_v170_2topBtn);
        errLayout = (RelativeLayout) rootView.findViewById(R.id.net_err);
        errImg = (ImageView) rootView.findViewById(R.id.net_err_imageView);
        errText = (TextView) rootView.findViewById(R.id.net_err_textview);

        // headview
        topScreenBtn = (Button) headView
                .findViewById(R.id.home_fragment_v170_type_btn);
        bannerLayout = (RelativeLayout) headView
                .findViewById(R.id.home_viewpager_v170_layout);
        bannerView = (ViewPager) headView
                .findViewById(R.id.home_viewpager_v170_viewpager);
        bannerPointLayout = (LinearLayout) headView
                .findViewById(R.id.home_viewpager_v170_pointGroup);
        hScrollLayout = (LinearLayout) headView
                .findViewById(R.id.home_fragment_v170_type_layout_typeView);
        fuctionLayout = (LinearLayout) headView
                .findViewById(R.id.home_fragment_v170_fuction_layout);
        catePager = (ViewPager) headView
                .findViewById(R.id.home_fragment_v170_category_viewPager);
        cateGroupLayout = (LinearLayout) headView
                .findViewById(R.id.home_fragment_v170_category_pointGroup);
        hScrollView = (ScrollListenerHorizontalScrollView) headView
                .findViewById(R.id.home_fragment_v170_type_layout_hscrollV);
        cateLayout = (RelativeLayout) headView
                .findViewById(R.id.home_fragment_v170_category_layout);
        actLayout = (RelativeLayout) headView
                .findViewById(R.id.home_list_head_hot_action_layout);
        actGallery = (CanScrollGallery) headView
                .findViewById(R.id.home_list_head_hot_action_gallery);

        // entranceLayout
        entranceLayout = (LinearLayout) headView
                .findViewById(R.id.home_fragment_v170_act_layout);
        entranceView1 = (ImageView) headView
                .findViewById(R.id.home_fragment_v170_act_mix1);
        entranceView2 = (ImageView) headView
                .findViewById(R.id.home_fragment_v170_act_mix2);
        entranceView3 = (ImageView) headView
                .findViewById(R.id.home_fragment_v170_act_mix3);
        entranceView4 = (ImageView) headView
                .findViewById(R.id.home_fragment_v170_act_mix4);
        entranceView5 = (ImageView) headView
                .findViewById(R.id.home_fragment_v170_act_mix5);

    }

    /**
     * Creates the shared lists and maps, wires listeners and adapters, sizes the header sections
     * from the screen width, installs the list scroll logic, and starts the first load unless
     * MainActivity has a refresh pending.
     */
    private void init() {
        topList = new ArrayList<AdvBean>();
        tmpTopList = new ArrayList<AdvBean>();
        bannerList = new ArrayList<AdvBean>();
        tmpBannerList = new ArrayList<AdvBean>();
        fuctionList = new ArrayList<AdvBean>();
        tmpFuctionList = new ArrayList<AdvBean>();
        categoryList = new ArrayList<AdvBean>();
        tmpCategoryList = new ArrayList<AdvBean>();
        tmpCategoryList = new ArrayList<AdvBean>();
        activityList = new ArrayList<AdvBean>();
        tmpActivityList = new ArrayList<AdvBean>();
        entranceList = new ArrayList<AdvBean>();
        tmpEntranceList = new ArrayList<AdvBean>();

        productMap = new HashMap<String, ArrayList<HomeSecondHandListBean>>();
        selectPositionMap = new HashMap<String, Integer>();
        selectPositionPageMap = new HashMap<String, Integer>();

        searchLayout.setOnClickListener(this);
        topLeftBtn.setOnClickListener(this);
        screenBtn.setOnClickListener(this);
        topScreenBtn.setOnClickListener(this);
        bottom2TopBtn.setOnClickListener(this);
        // The header is added before the adapter is set and is not selectable, so it scrolls as
        // the first part of the list.
        listView.getRefreshableView().addHeaderView(headView, null, false);

        bannerAdapter = new HomeViewPagerAdapter(new ArrayList<AdvBean>(),
                getActivity());
        bannerView.setAdapter(bannerAdapter);
        Util.setViewPagerScrollSpeed(bannerView, getActivity(), 1000);

        listViewAdapter = new HomeListViewAdapter(getActivity(),
                new ArrayList<HomeSecondHandListBean>());
        listView.setAdapter(listViewAdapter);

        actAdapter = new HomeActV170Adapter(activityList, getActivity());
        actGallery.setAdapter(actAdapter);
        actGallery.setOnItemClickListener(this);

        listView.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up paging; refreshViewAndsaveCache narrows it to
        // pull-down when a type has no more pages. The IOnScrollListener feeds onScroll(int),
        // which fades the title bar.
        listView.setMode(Mode.BOTH);
        listView.setIOnScrollListener(this);

        int width = Util.getwidth(getActivity());
        Util.setLinearHeight(bannerLayout, 500, -1, width, 0, 0, 0, 0);
        Util.setLinearHeight(entranceLayout, 500, -1, width, 0, 0, 0, 0);

        // Category height is (width − 126dp) / 2 + 80dp. Example: width 1080 px at density 3 gives
        // (1080 − 378) / 2 + 240 = 591 px.
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(-1,
                (width - Util.dip2px(getActivity(), 63 * 2)) / 2
                        + Util.dip2px(getActivity(), 40 * 2));
        cateLayout.setLayoutParams(rootLp);

        catePager.setOnPageChangeListener(this);

        // Keeps curPage one past the shown item for the timer and lights the dot at position
        // modulo the dot count. Example: 3 images, position 3002 gives curPage 3003 and dot 2.
        bannerView.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curPage = position;
                curPage++;
                if (curPage >= Integer.MAX_VALUE) {
                    curPage = 0;
                }
                for (int i = 0; i < bannerImgs.size(); i++) {
                    if (position % bannerImgs.size() == i) {
                        bannerImgs.get(i)
                                .setImageResource(R.drawable.banner_glide_h);
                    } else {
                        bannerImgs.get(i)
                                .setImageResource(R.drawable.banner_glide_n);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        categoryAdapter = new CategoryAdapter(getActivity(), categoryList);
        catePager.setAdapter(categoryAdapter);

        // INVISIBLE keeps the sticky strip's space in the layout while hidden; it appears once the
        // list scrolls past headViewHeight.
        topScrollRootLayout.setVisibility(View.INVISIBLE);

        listView.getRefreshableView().setOnScrollListener(
                new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // On idle the back-to-top button shows only when the sticky strip is
                        // visible, the list is past the header and scroll2Top did not just jump;
                        // during any scroll it is hidden.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (topScrollRootLayout.getVisibility() == View.VISIBLE
                                    && scrollY > headViewHeight
                                    && is2topbtnShow) {
                                bottom2TopBtn.setVisibility(View.VISIBLE);
                            } else {
                                bottom2TopBtn.setVisibility(View.GONE);
                            }
                            is2topbtnShow = true;
                        } else {
                            bottom2TopBtn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // headViewHeight is 0 before the header's first measurement and after a
                        // pull-down reset; tracking pauses until the delayed measurement in
                        // refreshViewAndsaveCache sets it.
                        if (headViewHeight == 0) {
                            return;
                        }
                        mCurrentfirstVisibleItem = firstVisibleItem;
                        View firstView = view.getChildAt(0);
                        if (firstView != null) {
                            // Records the first visible row's size and position so getScrollY can
                            // count it once the row scrolls away.
                            ItemRecod itemRecord = recordSp.get(firstVisibleItem);
                            if (itemRecord == null) {
                                itemRecord = new ItemRecod();
                            }
                            itemRecord.height = firstView.getMeasuredHeight();
                            itemRecord.top = firstView.getTop();
                            recordSp.append(firstVisibleItem, itemRecord);
                        }
                        // Work runs only when the offset changed. The title bar's white alpha
                        // follows scrollY up to 255: at 100 it is partly opaque, at 255 and beyond
                        // fully opaque, and the search box swaps to its gray background.
                        if (scrollY != getScrollY()) {
                            scrollY = getScrollY();
                            topLayout.setBackgroundColor(Color
                                    .argb((scrollY >= 255 ? 255 : scrollY), 255,
                                            255, 255));
                            searchLayout
                                    .setBackgroundResource(scrollY >= 255 ? R.drawable.home_search_gray_bg
                                            : R.drawable.home_search_white_bg);
                            // Past the header the sticky strip shows and takes over tracking; the
                            // header strip's listener is dropped and the sticky strip jumps to the
                            // shared scrollWidth, so both show the same tab offset.
                            if (scrollY > headViewHeight) {
                                topScrollView
                                        .setIScrollChangeListener(new IScrollChangeListener() {
                                            @Override
                                            public void ScrollChanged(int x) {
                                                scrollWidth = x;
                                            }
                                        });
                                hScrollView.setIScrollChangeListener(null);
                                scrollX(topScrollView, scrollWidth, false);
                                if (topScrollRootLayout.getVisibility() != View.VISIBLE) {
                                    topScrollRootLayout
                                            .setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Back inside the header, the saved per-tab rows are cleared, so
                                // tab clicks stop restoring rows; tracking returns to the header
                                // strip at the shared offset and the sticky strip is hidden.
                                selectPositionMap.clear();
                                topScrollView.setIScrollChangeListener(null);
                                hScrollView
                                        .setIScrollChangeListener(new IScrollChangeListener() {
                                            @Override
                                            public void ScrollChanged(int x) {
                                                scrollWidth = x;
                                            }
                                        });
                                scrollX(hScrollView, scrollWidth, false);

                                if (topScrollRootLayout.getVisibility() != View.INVISIBLE) {
                                    topScrollRootLayout
                                            .setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                });

        // Both fades are built once, with this fragment as listener so onAnimationStart can update
        // isNeedHide and isNeedShow.
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(ALPHA_ANIM_TIME);
            hideAnimation.setAnimationListener(this);
        }
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0.0f, 1.0f);
            showAnimation.setDuration(ALPHA_ANIM_TIME);
            showAnimation.setAnimationListener(this);
        }

        // With a refresh pending, onResume makes the request for MainActivity's chosen type;
        // otherwise the first load reads the cache and saves the result.
        if (!MainActivity.IS_NEED_REFRESH) {
            requestSecondList(true, true, true, REQUEST_ALL, REQUEST_ALL, "1",
                    FLAG_ALL);
        }
    }

    /**
     * Estimates the list's vertical offset in pixels: sums recorded heights of rows above the
     * first visible one, stopping at the first row never recorded, adds the header's height when
     * row 0 was never recorded and position 2 or later is first, and subtracts the first visible
     * row's top, which is zero or negative. Example: first visible 2, heights 800 and 300, top −50
     * gives 1150.
     */
    private int getScrollY() {
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem
                && recordSp.get(i) != null; i++) {
            ItemRecod itemRecod = recordSp.get(i);
            height += itemRecod.height;
        }
        if (mCurrentfirstVisibleItem > 1 && recordSp.get(0) == null) {
            height += headView.getMeasuredHeight();
        }
        ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
        if (itemRecod == null) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }

    /**
     * Leaves outState as passed; none of this fragment's fields are written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Category pager listener: lights the dot at position modulo the page count; images stays null
     * until a category list with more than one page has been shown. Example: 3 pages, position
     * 3001 lights dot 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (position % images.size() == i) {
                    images.get(i)
                            .setImageResource(R.drawable.banner_glide_h);
                } else {
                    images.get(i)
                            .setImageResource(R.drawable.banner_glide_n);
                }
            }
        }
    }

    /**
     * Moves a strip to scrollWidth, animated or at once, and stores it as the shared offset so the
     * other strip can adopt it when the sticky strip toggles.
     */
    private void scrollX(HorizontalScrollView scrollView, int scrollWidth,
                         boolean isNeedscroll) {
        if (isNeedscroll) {
            scrollView.smoothScrollTo(scrollWidth, 0);
        } else {
            scrollView.scrollTo(scrollWidth, 0);
        }
        this.scrollWidth = scrollWidth;
        scrollView.requestLayout();
    }

    /**
     * Sends one request to homePage/advList with requsetModelType, typeId and pageIndex.
     * isNeedLoading shows a dialog that onLoadCache or onNetComplete dismisses; the cache choices,
     * flag and file name go to the controller, and results arrive through onLoadCache, onNetResult
     * and onNetComplete.
     */
    private void requestSecondList(boolean isNeedLoading,
                                   boolean isNeedCache, boolean isNeedSaveCache,
                                   String requsetModelType, String typeId, String pageIndex,
                                   int flag) {
        if (isNeedLoading) {
            ViewUtils.showLoadingDialog(getActivity(), true);
        }
        String[] keys = mNetController.getStrArr("requsetModelType", "typeId",
                "pageIndex");
        String[] values = mNetController.getStrArr(requsetModelType, typeId,
                pageIndex);

        try {
            String params = mNetController.getParams(keys, values);
            mNetController.requestNet("homePage/advList", params, this,
                    isNeedCache, isNeedSaveCache, flag, CACHE_FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * screenBtn and topScreenBtn share the type_btn id and both open the list activity with
     * isFromHome false. topRightBtn gets this listener only once topList has data, and the
     * entrance views only once entranceList has five items, so the indexed reads below have
     * entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_fragment_v170_topLeftBtn:

                Intent intent = new Intent(getActivity(),
                        AllTypeAct.class);
                startActivity(intent);
                break;
            case R.id.home_fragment_v170_topRightBtn:
                toNextAct(topList.get(0).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_searchLayout:
                MobclickAgent.onEvent(getActivity(), "Home_Search");
                startActivity(new Intent(getActivity(), SearchAct.class));
                break;
            case R.id.home_fragment_v170_2topBtn:
                scroll2Top();
                break;
            case R.id.home_fragment_v170_act_mix1:
                toNextAct(entranceList.get(0).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_act_mix2:
                toNextAct(entranceList.get(1).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_act_mix4:
                toNextAct(entranceList.get(3).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_act_mix3:
                toNextAct(entranceList.get(2).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_act_mix5:
                toNextAct(entranceList.get(4).getProtocalUrl());
                break;
            case R.id.home_fragment_v170_type_btn:
                MobclickAgent.onEvent(getActivity(), "Home_ClickAll");
                Intent allIntent = new Intent(getActivity(),
                        SecondHand_ListAct2.class).putExtra("isFromHome", false);
                startActivity(allIntent);
                getActivity().overridePendingTransition(
                        R.anim.activity_start_int_anim,
                        R.anim.activity_start_out_anim);
                break;
            default:
                break;
        }
    }

    /**
     * Smooth scrolls to the top for 200 ms, then jumps there if row 0 is still not first, clearing
     * is2topbtnShow so the button does not reappear at that idle state.
     */
    private void scroll2Top() {
        listView.getRefreshableView().smoothScrollToPositionFromTop(0, 0, 200);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getRefreshableView().getFirstVisiblePosition() > 0) {
                    listView.getRefreshableView().setSelection(0);
                    is2topbtnShow = false;
                }
            }
        }, 200);
    }

    /**
     * Null URLs are ignored; AdsUtil.go2NextAct turns the parsed URI into an intent, and a null
     * intent opens nothing.
     */
    private void toNextAct(String uriStr) {
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            Intent intent = AdsUtil.go2NextAct(getActivity(), uri);
            if (intent != null) {
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.activity_start_int_anim,
                        R.anim.activity_start_out_anim);
            }
        }
    }

    /**
     * A cache hit shows the cached data at once without saving, then refreshes silently from the
     * network with cache saving, using MainActivity's type and page when the home tab is being
     * dealt. A miss cancels the pending task and requests again with a dialog and no cache read.
     */
    @Override
    public void onLoadCache(Object obj) {
        if (obj != null) {
            ViewUtils.dismissLoadingDialog(getActivity());
            errLayout.setVisibility(View.GONE);
            cacheBean = (HomeCacheBean) obj;
            tmpTopList = cacheBean.getTopList();
            tmpBannerList = cacheBean.getBannerList();
            tmpActivityList = cacheBean.getActivityList();
            tmpCategoryList = cacheBean.getCategoryList();
            tmpEntranceList = cacheBean.getEntranceList();
            tmpFuctionList = cacheBean.getFuctionList();
            // The cached product map holds products for the first type only, as written at the end
            // of refreshViewAndsaveCache.
            productMap = cacheBean.getProductMap();
            tmpTypeList = cacheBean.getTypeList();

            this.refreshViewAndsaveCache(false, false, FLAG_ALL);
            if (MainActivity.INSTANCE != null
                    && MainActivity.INSTANCE.dealTabId == Config.MAIN_TAB_HOME) {
                this.requestSecondList(false, false, true,
                        (MainActivity.INSTANCE.dealRequestModelType == null ? REQUEST_ALL
                                : MainActivity.INSTANCE.dealRequestModelType),
                        (MainActivity.INSTANCE.dealTypeId == null ? REQUEST_ALL
                                : MainActivity.INSTANCE.dealTypeId),
                        MainActivity.INSTANCE.dealPageIndex == null ? "1"
                                : MainActivity.INSTANCE.dealPageIndex, FLAG_ALL);
            } else {
                this.requestSecondList(false, false, true, REQUEST_ALL,
                        REQUEST_ALL, "1", FLAG_ALL);
            }
        } else {
            mNetController.cancelTask();
            ViewUtils.dismissLoadingDialog(getActivity());
            requestSecondList(true, false, true, REQUEST_ALL, REQUEST_ALL, "1",
                    FLAG_ALL);
        }
    }

    /**
     * Parses a response into the tmp lists, tmpTypeList, productMap and storageSpace without
     * touching views; onNetComplete applies the data afterwards. On failure it adjusts the page
     * counter and keeps the message.
     */
    @Override
    public void onNetResult(BaseParamBean baseBean, int flag) {
        // 请求成功时
        if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
            isSucc = true;
            try {
                // HomeAdv---------------------------------------------
                if (CommonUtils.checkKey(baseBean.getData(), "homeAdvModel")) {
                    JSONObject homeAdvModelObj = baseBean.getData()
                            .getJSONObject("homeAdvModel");

                    // Each tmp list is cleared before filling, so entries not yet applied are
                    // replaced rather than mixed with the new ones.
                    if (!tmpTopList.isEmpty()) {
                        tmpTopList.clear();
                    }
                    // 顶部广告
                    addBean2List(tmpTopList, "topList", homeAdvModelObj);

                    if (!tmpBannerList.isEmpty()) {
                        tmpBannerList.clear();
                    }
                    // Banner
                    addBean2List(tmpBannerList, "bannerList", homeAdvModelObj);

                    if (!tmpFuctionList.isEmpty()) {
                        tmpFuctionList.clear();
                    }
                    // Function
                    addBean2List(tmpFuctionList, "fuctionList", homeAdvModelObj);

                    if (!tmpCategoryList.isEmpty()) {
                        tmpCategoryList.clear();
                    }
                    // category
                    addBean2List(tmpCategoryList, "categoryList",
                            homeAdvModelObj);

                    if (!tmpActivityList.isEmpty()) {
                        tmpActivityList.clear();
                    }
                    // activity
                    addBean2List(tmpActivityList, "activityList",
                            homeAdvModelObj);

                    if (!tmpEntranceList.isEmpty()) {
                        tmpEntranceList.clear();
                    }
                    // entrance
                    addBean2List(tmpEntranceList, "entranceList",
                            homeAdvModelObj);

                }
                // HomeProdectModel---------------------------------------
                if (CommonUtils.checkKey(baseBean.getData(), "homeProductModel")) {
                    JSONObject homeProductModelObj = baseBean.getData()
                            .getJSONObject("homeProductModel");

                    // typeList
                    if (CommonUtils.checkKey(homeProductModelObj, "titleList")) {
                        JSONArray titleArr = homeProductModelObj
                                .getJSONArray("titleList");
                        if (!tmpTypeList.isEmpty()) {
                            tmpTypeList.clear();
                        }
                        if (titleArr != null && titleArr.length() > 0) {
                            for (int i = 0; i < titleArr.length(); i++) {
                                JSONObject titleObj = titleArr.getJSONObject(i);
                                TypeBean titleBean = new TypeBean();
                                // A title without typeId gets "-1", the same value as REQUEST_ALL,
                                // and one without a name gets a fixed default label.
                                if (CommonUtils.checkKey(titleObj, "typeId")) {
                                    titleBean.setTypeId(titleObj
                                            .getString("typeId"));
                                } else {
                                    titleBean.setTypeId("-1");
                                }
                                if (CommonUtils.checkKey(titleObj, "typeName")) {
                                    titleBean.setTypeName(titleObj
                                            .getString("typeName"));
                                } else {
                                    titleBean.setTypeName("推荐");
                                }
                                tmpTypeList.add(titleBean);
                            }
                        }
                    }

                    // productList
                    if (CommonUtils.checkKey(homeProductModelObj, "productList")) {
                        // Created on the first product list; LikeReceiver checks it for null
                        // before use.
                        if (storageSpace == null) {
                            storageSpace = new HashMap<String, HashMap<String, String>>();
                        }
                        HashMap<String, String> storageMap = new HashMap<String, String>();
                        JSONArray productArr = homeProductModelObj
                                .getJSONArray("productList");
                        ArrayList<HomeSecondHandListBean> tmpSecondList = new ArrayList<HomeSecondHandListBean>();
                        if (productArr != null && productArr.length() > 0) {
                            for (int i = 0; i < productArr.length(); i++) {
                                JSONObject productObj = productArr
                                        .getJSONObject(i);
                                HomeSecondHandListBean bean = new HomeSecondHandListBean();

                                if (CommonUtils.checkKey(productObj,
                                        "productId")) {
                                    bean.setProductId(productObj
                                            .getString("productId"));
                                }
                                if (CommonUtils.checkKey(productObj, "imgUrl")) {
                                    bean.setImgUrl(productObj
                                            .getString("imgUrl"));
                                }
                                if (CommonUtils
                                        .checkKey(productObj, "degree")) {
                                    bean.setDegree(productObj
                                            .getString("degree"));
                                }
                                if (CommonUtils.checkKey(productObj, "desc")) {
                                    bean.setDesc(productObj.getString("desc"));
                                }
                                if (CommonUtils.checkKey(productObj, "brand")) {
                                    bean.setBrand(productObj.getString("brand"));
                                }
                                if (CommonUtils.checkKey(productObj, "price")) {
                                    bean.setPrice(productObj.getString("price"));
                                }
                                if (CommonUtils.checkKey(productObj, "favor")) {
                                    bean.setFavor(productObj.getString("favor"));
                                }
                                if (CommonUtils
                                        .checkKey(productObj, "stateId")) {
                                    bean.setStateId(productObj
                                            .getString("stateId"));
                                }
                                if (CommonUtils.checkKey(productObj,
                                        "propertyId")) {
                                    bean.setPropertyId(productObj
                                            .getString("propertyId"));
                                }
                                if (CommonUtils
                                        .checkKey(productObj, "discount")) {
                                    bean.setDisCount(productObj
                                            .getString("discount"));
                                }
                                if (CommonUtils.checkKey(productObj,
                                        "originalPric")) {
                                    bean.setOriginalPrice(productObj
                                            .getString("originalPric"));
                                }
                                tmpSecondList.add(bean);
                                // Maps productId to this bean's index in the page as a string: the
                                // third product maps to "2". LikeReceiver uses the index to reach
                                // the bean in productMap.
                                storageMap.put(bean.getProductId(),
                                        storageMap.size() + "");
                            }
                            // The page is stored under FOCUS_ID for focus refreshes, otherwise
                            // under tmpTypeId, else under the type at typeSelectPosition in the
                            // newly parsed titles, else in the current typeList. A type seen for
                            // the first time starts its page counter at 1.
                            if (isFocusRefresh) {
                                productMap.put(FOCUS_ID, tmpSecondList);
                            } else {
                                if (tmpTypeId != null) {
                                    productMap.put(tmpTypeId, tmpSecondList);
                                    storageSpace.put(tmpTypeId, storageMap);
                                    if (!selectPositionPageMap.containsKey(tmpTypeId)) {
                                        selectPositionPageMap.put(tmpTypeId, 1);
                                    }
                                } else if (tmpTypeList != null
                                        && !tmpTypeList.isEmpty()) {
                                    productMap.put(tmpTypeList
                                            .get(typeSelectPosition).getTypeId(),
                                            tmpSecondList);
                                    storageSpace.put(tmpTypeList.get(typeSelectPosition).getTypeId(), storageMap);
                                    if (!selectPositionPageMap.containsKey(tmpTypeList.get(typeSelectPosition).getTypeId())) {
                                        selectPositionPageMap.put(tmpTypeList.get(typeSelectPosition).getTypeId(), 1);
                                    }
                                } else if (typeList != null
                                        && !typeList.isEmpty()) {
                                    productMap.put(typeList.get(
                                            typeSelectPosition).getTypeId(),
                                            tmpSecondList);
                                    storageSpace.put(typeList.get(typeSelectPosition).getTypeId(), storageMap);
                                    if (!selectPositionPageMap.containsKey(typeList.get(typeSelectPosition).getTypeId())) {
                                        selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), 1);
                                    }
                                }
                            }

                        } else {
                            if (isFocusRefresh) {
                                productMap.put(FOCUS_ID, tmpSecondList);
                            } else if (tmpTypeId != null) {
                                productMap.put(tmpTypeId, tmpSecondList);
                                storageSpace.put(tmpTypeId, storageMap);
                            } else if (tmpTypeList != null
                                    && !tmpTypeList.isEmpty()) {
                                productMap
                                        .put(tmpTypeList
                                                        .get(typeSelectPosition)
                                                        .getTypeId(),
                                                tmpSecondList);
                                storageSpace.put(tmpTypeList.get(typeSelectPosition).getTypeId(), storageMap);
                            } else if (typeList != null && !typeList.isEmpty()) {
                                productMap.put(typeList.get(typeSelectPosition)
                                        .getTypeId(), tmpSecondList);
                                storageSpace.put(typeList.get(typeSelectPosition).getTypeId(), storageMap);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isSucc = false;
            }
            // 请求失败，页数--------------------------------
        } else {
            // onPullUpToRefresh raises the counter before sending, so a failed append lowers it
            // again: page 3 goes back to 2. Other flags write the value unchanged.
            if (typeList.size() > typeSelectPosition
                    && typeList.get(typeSelectPosition) != null
                    && typeList.get(typeSelectPosition).getTypeId() != null) {
                if (selectPositionPageMap.containsKey(typeList.get(typeSelectPosition).getTypeId())) {
                    int tmpPage = selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId());
                    selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), flag == FLAG_ADDSECOND ? tmpPage - 1 : tmpPage);
                }
            } else if (typeList.size() > typeSelectPosition && selectPositionPageMap.containsKey(typeList.get(typeSelectPosition).getTypeId())) {
                int tmpPage = selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId());
                selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), flag == FLAG_ADDSECOND ? tmpPage - 1 : tmpPage);
            }
            isSucc = false;
            errMsg = baseBean.getMsg();
        }
    }

    /**
     * Dismisses the dialog and the pull indicator, then acts by flag on the outcome stored by
     * onNetResult and clears isSucc, errMsg and isFocusRefresh afterwards.
     */
    @Override
    public void onNetComplete(boolean isNeedSaveCache, int flag) {
        ViewUtils.dismissLoadingDialog(getActivity());
        listView.onRefreshComplete();
        // A successful focus refresh while another tab is shown only stores the data; the shown
        // list is left alone and only isFocusRefresh is cleared.
        if (isSucc && isFocusRefresh && typeList.size() > typeSelectPosition
                && !FOCUS_ID.equals(typeList.get(typeSelectPosition).getTypeId())
                && !FOCUS_ID.equals(tmpTypeId)) {
            isFocusRefresh = false;
        } else {
            switch (flag) {
                case FLAG_ALL:
                    if (isSucc) {
                        // The tip is scheduled once: the preference is cleared before
                        // MainActivity's handler gets message 0 after TIP_DELAY_TIME, and only
                        // when no dialog is showing.
                        if (MainActivity.INSTANCE != null
                                && PreferenceUtils
                                .getShowTipState(MainActivity.INSTANCE)
                                && !MainActivity.INSTANCE.IsShowDialog()) {
                            PreferenceUtils.setShowTipState(MainActivity.INSTANCE,
                                    false);
                            MainActivity.INSTANCE.handler.sendEmptyMessageDelayed(
                                    0, TIP_DELAY_TIME);
                        }
                        refreshViewAndsaveCache(isNeedSaveCache, false, flag);
                    } else {
                        ViewUtils.dismissLoadingDialog(getActivity());
                        SToast.showToast(errMsg, getActivity());
                        // The error view appears only when every section list, both type lists and
                        // productMap are empty; with anything left to show, the toast alone
                        // reports the failure. Tapping the error view retries with a cache read
                        // and no save.
                        if (!(tmpActivityList.isEmpty()
                                && activityList.isEmpty() && tmpBannerList
                                .isEmpty()
                                && bannerList.isEmpty()
                                && tmpCategoryList.isEmpty()
                                && tmpEntranceList.isEmpty()
                                && entranceList.isEmpty()
                                && tmpFuctionList.isEmpty()
                                && fuctionList.isEmpty()
                                && tmpTypeList.isEmpty() && typeList.isEmpty() && productMap
                                    .isEmpty())) {
                        } else {
                            errLayout.setVisibility(View.VISIBLE);
                            errImg.setVisibility(View.VISIBLE);
                            errText.setVisibility(View.VISIBLE);
                            errLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errText.setVisibility(View.GONE);
                                    errImg.setVisibility(View.GONE);
                                    requestSecondList(true, true, false,
                                            REQUEST_ALL, REQUEST_ALL, "1",
                                            FLAG_ALL);
                                }
                            });
                        }
                    }
                    break;

                case FLAG_ADDSECOND:
                    if (isSucc) {
                        refreshViewAndsaveCache(isNeedSaveCache, true, flag);
                    } else {
                        SToast.showToast(errMsg, getActivity());
                    }
                    break;

                // After a tab switch or focus refresh, when the sticky strip is visible the list
                // is placed at position 2 with a 57dp offset, the same placement a tab click uses,
                // so the strip stays in view.
                case FLAG_SECONDLIST:
                    if (isSucc) {
                        refreshViewAndsaveCache(isNeedSaveCache, false, flag);
                        if (flag == FLAG_SECONDLIST
                                && topScrollRootLayout.getVisibility() == View.VISIBLE) {
                            listView.getRefreshableView()
                                    .setSelectionFromTop(
                                            2,
                                            Util.dip2px(getActivity(),
                                                    57));
                        }
                    } else {
                        // The adapter gets the failure and message for the shown type, and pull-up
                        // paging stops.
                        ViewUtils.dismissLoadingDialog(getActivity());
                        listViewAdapter.refresh(null, isSucc, errMsg,
                                tmpTypeId != null ? tmpTypeId : typeList
                                        .get(typeSelectPosition).getTypeId());
                        listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    }
                    break;
                default:
                    break;
            }
            isSucc = false;
            errMsg = null;
            isFocusRefresh = false;
        }
    }

    /**
     * Appends one AdvBean per element of jsonObj[KeyName]; the list is not cleared here. A missing
     * key or empty array adds nothing, a missing field leaves the bean's field unset, and
     * titleName is stored as the bean's category name.
     */
    private void addBean2List(List<AdvBean> dataList, String KeyName,
                              JSONObject jsonObj) throws JSONException {

        if (jsonObj.has(KeyName)) {
            JSONArray jsonArray = jsonObj.getJSONArray(KeyName);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    AdvBean bean = new AdvBean();
                    if (CommonUtils.checkKey(jobj, "imgUrl")) {
                        bean.setImgUrl(jobj.getString("imgUrl"));
                    }
                    if (CommonUtils.checkKey(jobj, "protocalUrl")) {
                        bean.setProtocalUrl(jobj.getString("protocalUrl"));
                    }
                    if (CommonUtils.checkKey(jobj, "titleName")) {
                        bean.setCateName(jobj.getString("titleName"));
                    }
                    dataList.add(bean);
                }
            }
        }
    }

    /**
     * headViewHeight is reset so scroll tracking pauses until the header is measured again. The
     * shown type's page counter restarts at 1, and the whole page is requested for that type
     * without a dialog or cache read, saving the result.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        headViewHeight = 0;
        if (typeList.size() > typeSelectPosition) {
            selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), 1);
            requestSecondList(false, false, true, REQUEST_ALL, typeList
                    .get(typeSelectPosition).getTypeId(), "1", FLAG_ALL);
        } else {
            requestSecondList(false, false, true, REQUEST_ALL, REQUEST_ALL, "1", FLAG_ALL);
        }
    }

    /**
     * Requests the next page for the shown type, first raising its counter: a counter at 1 sends
     * page 2. A type with no counter requests page 1, a type with a null id and an existing
     * counter pages with REQUEST_ALL, and with no usable type at all page 2 of all products is
     * asked.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (typeList.size() > typeSelectPosition
                && typeList.get(typeSelectPosition) != null
                && typeList.get(typeSelectPosition).getTypeId() != null) {
            if (selectPositionPageMap.containsKey(typeList.get(typeSelectPosition).getTypeId())) {
                selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId()) + 1);
                requestSecondList(false, false, true, REQUEST_PRODUCT,
                        typeList.get(typeSelectPosition).getTypeId(), selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId()).toString(), FLAG_ADDSECOND);
            } else {
                requestSecondList(false, false, true, REQUEST_PRODUCT, typeList
                        .get(typeSelectPosition).getTypeId(), "1", FLAG_ADDSECOND);
            }
        } else if (typeList.size() > typeSelectPosition && selectPositionPageMap.containsKey(typeList.get(typeSelectPosition).getTypeId())) {
            selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId(), selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId()) + 1);
            requestSecondList(false, false, true, REQUEST_PRODUCT, REQUEST_ALL, selectPositionPageMap.get(typeList.get(typeSelectPosition).getTypeId()).toString(), FLAG_ADDSECOND);
        } else {
            requestSecondList(false, false, true, REQUEST_PRODUCT, REQUEST_ALL, "2", FLAG_ADDSECOND);
        }
    }

    /**
     * Applies new data section by section. A non-empty tmp list replaces its live list, is cleared
     * and rebuilds that section; an empty one hides the section only when flag is FLAG_ALL, so tab
     * and paging responses leave the header as it was. It then refreshes the list, schedules
     * header measurement, restarts the banner timer and may save the cache.
     */
    private void refreshViewAndsaveCache(boolean isNeedSaveCache, boolean isAdd, int flag) {
        listView.onRefreshComplete();
        errLayout.setVisibility(View.GONE);
        // 顶部广告-------------------------------------
        if (tmpTopList != null && tmpTopList.size() > 0) {
            topList.clear();
            topList.addAll(tmpTopList);
            tmpTopList.clear();

            // The image is loaded only when Util.getTagWithImageView returns true for the view and
            // URL; the URL is then stored under home_imageview_tag1 for that check.
            if (Util.getTagWithImageView(topRightBtn, topList.get(0).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        topList.get(0).getImgUrl(), topRightBtn);
                topRightBtn.setTag(R.id.home_imageview_tag1, topList.get(0).getImgUrl());
            }
            topRightBtn.setVisibility(View.VISIBLE);
            topRightBtn.setOnClickListener(this);
        } else if (flag == FLAG_ALL) {
            topRightBtn.setVisibility(View.GONE);
        }
        // ---------------------------------------------

        // Banner----------------------------------------
        if (tmpBannerList != null && tmpBannerList.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerList.clear();
            bannerList.addAll(tmpBannerList);
            tmpBannerList.clear();
            // A single banner image sets isOneImg, which hides the dots and is passed to the
            // adapter.
            if (bannerList.size() == 1) {
                isOneImg = true;
            } else {
                isOneImg = false;
            }
            if (!isOneImg) {
                // The first multi-image refresh starts the pager at size × 1000 so it can move
                // both ways: 4 images give item 4000, dot 0. curPage stays nonzero afterwards, so
                // later refreshes keep the current item.
                if (curPage == 0) {
                    curPage = bannerList.size() * 1000;
                    bannerView.setCurrentItem(curPage, false);
                }
                bannerPointLayout.setVisibility(View.VISIBLE);
            } else {
                bannerPointLayout.setVisibility(View.GONE);
            }
            bannerAdapter.refresh(bannerList, isOneImg);
            // bannerImgs is replaced on each refresh, so the page listener lights dots of the
            // current banner list.
            bannerImgs = new ArrayList<ImageView>();
            // Banner指示点
            bannerPointLayout.removeAllViews();
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView image = new ImageView(getActivity());
                // The shown dot is the pager's current item modulo size. Example: 4 images, item
                // 4005 → dot 1.
                if (i == bannerView.getCurrentItem() % bannerList.size()) {
                    image.setImageResource(R.drawable.banner_glide_h);
                } else {
                    image.setImageResource(R.drawable.banner_glide_n);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 5, 5);
                image.setLayoutParams(lp);
                bannerPointLayout.addView(image);
                bannerImgs.add(image);
            }
        } else if (flag == FLAG_ALL) {
            bannerLayout.setVisibility(View.GONE);
        }
        // -------------------------------------------------------------------------

        // 显示特殊功能-------------------------------------
        if (tmpFuctionList != null && tmpFuctionList.size() > 0 && !Util.isList1equalList2(tmpFuctionList, fuctionList)) {
            fuctionLayout.removeAllViews();
            fuctionList.clear();
            fuctionList.addAll(tmpFuctionList);
            tmpFuctionList.clear();
            fuctionLayout.setVisibility(View.VISIBLE);
            // 增加功能块
            LinearLayout.LayoutParams fuctionLp = new LinearLayout.LayoutParams(
                    (Util.getwidth(getActivity()) * 200 / 750),
                    (Util.getwidth(getActivity()) * 220 / 750));
            for (int i = 0; i < fuctionList.size(); i++) {
                ImageView fuctView = new ImageView(getActivity());
                fuctView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (Util.getTagWithImageView(fuctView, fuctionList.get(i).getImgUrl())) {
                    ImageLoader.getInstance().displayImage(fuctionList.get(i).getImgUrl(), fuctView);
                    fuctView.setTag(R.id.home_imageview_tag1, fuctionList.get(i).getImgUrl());
                }
                fuctView.setLayoutParams(fuctionLp);
                // Each tile keeps its own URL in a FuctionClickListener.
                fuctView.setOnClickListener(new FuctionClickListener(fuctionList.get(i).getProtocalUrl()));
                fuctionLayout.addView(fuctView);
            }
        } else if (flag == FLAG_ALL && (tmpFuctionList == null || tmpFuctionList.size() == 0)) {
            fuctionLayout.setVisibility(View.GONE);
        }
        // -------------------------------------------------------------------------------------------

        // 品类空间--------------------------------------------------------------------
        if (tmpCategoryList != null && tmpCategoryList.size() > 0) {
            cateLayout.setVisibility(View.VISIBLE);
            categoryList.clear();
            categoryList.addAll(tmpCategoryList);
            tmpCategoryList.clear();
            cateGroupLayout.removeAllViews();
            // categoryAdapter.refresh returns the page count; dots are built only for more than
            // one page, with dot 0 lit to match the start item cateSize × 1000, such as 3000 for 3
            // pages. cateCurPager is set only here, so the start item is applied once.
            int cateSize = categoryAdapter.refresh(categoryList);
            if (cateSize > 1) {
                images = new ArrayList<ImageView>();
                cateGroupLayout.setVisibility(View.VISIBLE);
                for (int j = 0; j < cateSize; j++) {
                    ImageView image = new ImageView(getActivity());
                    if (j == 0) {
                        image.setImageResource(R.drawable.banner_glide_h);
                    } else {
                        image.setImageResource(R.drawable.banner_glide_n);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 5, 5, 5);
                    image.setLayoutParams(lp);
                    cateGroupLayout.addView(image);
                    images.add(image);
                }
                if (cateCurPager == 0) {
                    cateCurPager = cateSize * 1000;
                    catePager.setCurrentItem(cateCurPager, false);
                }
            } else {
                cateGroupLayout.setVisibility(View.GONE);
            }
        } else if (flag == FLAG_ALL) {
            cateLayout.setVisibility(View.GONE);
        }
        // ----------------------------------------------------------------------------

        // --活动展示---
        if (tmpActivityList != null && tmpActivityList.size() > 0) {
            activityList.clear();
            activityList.addAll(tmpActivityList);
            tmpActivityList.clear();
            actLayout.setVisibility(View.VISIBLE);
            actAdapter.onRefresh(activityList);
            // The gallery starts at size × 1000 on the first refresh with several items, matching
            // the modulo in onItemClick: 5 items give 5000.
            if (actGallerypage == 0 && activityList.size() > 1) {
                actGallerypage = activityList.size() * 1000;
                actGallery.setSelection(actGallerypage, false);
            }
        } else if (flag == FLAG_ALL) {
            actLayout.setVisibility(View.GONE);
        }

        // --活动展示1、2、3、4、5
        if (tmpEntranceList != null && tmpEntranceList.size() > 4) {
            entranceList.clear();
            entranceList.addAll(tmpEntranceList);
            tmpEntranceList.clear();
            entranceLayout.setVisibility(View.VISIBLE);
            if (Util.getTagWithImageView(entranceView1, entranceList.get(0).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        entranceList.get(0).getImgUrl(), entranceView1);
                entranceView1.setTag(R.id.home_imageview_tag1, entranceList.get(0).getImgUrl());
            }
            if (Util.getTagWithImageView(entranceView2, entranceList.get(1).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        entranceList.get(1).getImgUrl(), entranceView2);
                entranceView2.setTag(R.id.home_imageview_tag1, entranceList.get(1).getImgUrl());
            }
            if (Util.getTagWithImageView(entranceView3, entranceList.get(2).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        entranceList.get(2).getImgUrl(), entranceView3);
                entranceView3.setTag(R.id.home_imageview_tag1, entranceList.get(2).getImgUrl());
            }
            if (Util.getTagWithImageView(entranceView4, entranceList.get(3).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        entranceList.get(3).getImgUrl(), entranceView4);
                entranceView4.setTag(R.id.home_imageview_tag1, entranceList.get(3).getImgUrl());
            }
            if (Util.getTagWithImageView(entranceView5, entranceList.get(4).getImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        entranceList.get(4).getImgUrl(), entranceView5);
                entranceView5.setTag(R.id.home_imageview_tag1, entranceList.get(4).getImgUrl());
            }

            entranceView1.setOnClickListener(this);
            entranceView2.setOnClickListener(this);
            entranceView3.setOnClickListener(this);
            entranceView4.setOnClickListener(this);
            entranceView5.setOnClickListener(this);

        } else if (flag == FLAG_ALL) {
            entranceLayout.setVisibility(View.GONE);
        }

        // Type---------------
        if (tmpTypeList != null && tmpTypeList.size() > 0) {
            // While MainActivity is dealing the home tab, tmpTypeId is kept and one tab's width is
            // measured 300 ms later, after the strip below is laid out; otherwise tmpTypeId takes
            // the selected type so the rebuild keeps the same tab.
            if (MainActivity.INSTANCE != null
                    && MainActivity.INSTANCE.dealTabId == Config.MAIN_TAB_HOME) {
                hScrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemWidth == 0) {
                            itemWidth = hScrollLayout.getChildAt(0)
                                    .getMeasuredWidth();
                        }
                    }
                }, 300);
            } else {
                if (typeList.size() > typeSelectPosition) {
                    tmpTypeId = typeList.get(typeSelectPosition).getTypeId();
                }
            }
            typeList.clear();
            typeList.addAll(tmpTypeList);
            tmpTypeList.clear();

            hScrollLayout.removeAllViews();
            topScrollLayout.removeAllViews();
            for (int i = 0; i < typeList.size(); i++) {
                TypeBean bean = typeList.get(i);
                // Selects by tmpTypeId when set, moving typeSelectPosition to the matching index,
                // else by index. The strip scrolls to itemWidth × (i − 1), one tab left of the
                // selection: itemWidth 200 and i = 3 give 400, while i = 0 gives −200, which the
                // scroll view clamps to 0.
                if (tmpTypeId != null) {
                    if (bean.getTypeId().equals(tmpTypeId)) {
                        bean.setSelected(true);
                        typeSelectPosition = i;
                        if (hScrollLayout.getVisibility() == View.VISIBLE) {
                            scrollX(hScrollView, itemWidth * (i - 1), true);
                        }
                        if (topScrollLayout.getVisibility() == View.VISIBLE) {
                            scrollX(topScrollView, itemWidth * (i - 1), true);
                        }
                    } else {
                        bean.setSelected(false);
                    }
                } else {
                    if (i == typeSelectPosition) {
                        bean.setSelected(true);
                        if (hScrollLayout.getVisibility() == View.VISIBLE) {
                            scrollX(hScrollView, itemWidth * (i - 1), true);
                        }
                        if (topScrollLayout.getVisibility() == View.VISIBLE) {
                            scrollX(topScrollView, itemWidth * (i - 1), true);
                        }
                    } else {
                        bean.setSelected(false);
                    }
                }

                TextView typeNameV = null;
                View bottomLineV = null;
                RelativeLayout typeLayout = null;

                TextView topTypeNameV = null;
                View topBottomLineV = null;
                RelativeLayout topTypeLayout = null;

                // Each tab is inflated twice from item_type, one copy for the header strip and one
                // for the sticky strip, with matching indices so clicks can restyle both.
                typeLayout = (RelativeLayout) LayoutInflater.from(
                        getActivity()).inflate(R.layout.item_type, null);
                typeNameV = (TextView) typeLayout
                        .findViewById(R.id.item_type_text);
                bottomLineV = typeLayout
                        .findViewById(R.id.item_type_bottom_line);
                typeNameV.setText(bean.getTypeName());

                topTypeLayout = (RelativeLayout) LayoutInflater.from(
                        getActivity()).inflate(R.layout.item_type, null);
                typeNameV.setText(bean.getTypeName());

                // Selected tabs are 15sp in red with the underline shown; the rest are 14sp in
                // color d with it hidden.
                if (bean.isSelected()) {
                    typeNameV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    typeNameV.setTextColor(getActivity().getResources()
                            .getColor(R.color.red));
                    bottomLineV.setVisibility(View.VISIBLE);
                } else {
                    typeNameV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    typeNameV.setTextColor(getActivity().getResources()
                            .getColor(R.color.d));
                    bottomLineV.setVisibility(View.INVISIBLE);
                }

                topTypeNameV = (TextView) topTypeLayout
                        .findViewById(R.id.item_type_text);
                topBottomLineV = topTypeLayout
                        .findViewById(R.id.item_type_bottom_line);
                topTypeNameV.setText(bean.getTypeName());
                if (bean.isSelected()) {
                    topTypeNameV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    topTypeNameV.setTextColor(getActivity().getResources()
                            .getColor(R.color.red));
                    topBottomLineV.setVisibility(View.VISIBLE);
                } else {
                    topTypeNameV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    topTypeNameV.setTextColor(getActivity().getResources()
                            .getColor(R.color.d));
                    topBottomLineV.setVisibility(View.INVISIBLE);
                }

                // Both copies get a listener holding the same index i.
                typeLayout.setOnClickListener(new onTypeClickListener(i));
                topTypeLayout.setOnClickListener(new onTypeClickListener(i));
                hScrollLayout.addView(typeLayout);
                topScrollLayout.addView(topTypeLayout);
            }
        }
        // ---------------------------------------------------------
        // 刷新ListView
        if (typeList.size() > typeSelectPosition) {
            if (tmpTypeId != null) {
                if (productMap.containsKey(tmpTypeId) && productMap.get(tmpTypeId) != null && productMap.get(tmpTypeId).size() > 0) {
                    if (!isAdd) {
                        listViewAdapter.refresh(productMap.get(typeList.get(typeSelectPosition).getTypeId()));
                    } else {
                        listViewAdapter.addItem(productMap.get(typeList.get(typeSelectPosition).getTypeId()));
                    }
                    if (productMap.get(tmpTypeId).size() < MIN_REQUEST_ITEM) {
                        listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        listView.setMode(Mode.BOTH);
                    }
                } else if (isAdd) {
                    listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    // An empty non-append result shows a message, for FOCUS_ID one that depends on
                    // login and otherwise a generic not-found text, and pull-up stays off.
                    if (FOCUS_ID.equals(tmpTypeId)) {
                        if (PreferenceUtils.isLogin(getActivity())) {
                            listViewAdapter.refresh(null, false, "暂无关注品牌", FOCUS_ID);
                        } else {
                            listViewAdapter.refresh(null, false, "您还没有登录呢~", FOCUS_ID);
                        }
                        listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        listViewAdapter.refresh(null, false, "没找到您想要的数据");
                        listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    }
                }
            } else if (productMap.containsKey(typeList.get(typeSelectPosition)
                    .getTypeId())
                    && productMap.get(typeList.get(typeSelectPosition)
                    .getTypeId()) != null
                    && productMap.get(typeList.get(typeSelectPosition)
                    .getTypeId()).size() > 0) {
                if (!isAdd) {
                    listViewAdapter.refresh(productMap.get(typeList
                            .get(typeSelectPosition).getTypeId()));
                } else {
                    listViewAdapter.addItem(productMap.get(typeList
                            .get(typeSelectPosition).getTypeId()));
                }
                if (productMap.get(typeList.get(typeSelectPosition).getTypeId()).size() < MIN_REQUEST_ITEM) {
                    listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    listView.setMode(Mode.BOTH);
                }
            } else if (isAdd) {
                listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
            } else {
                if (FOCUS_ID.equals(typeList.get(typeSelectPosition).getTypeId())) {
                    if (PreferenceUtils.isLogin(getActivity())) {
                        listViewAdapter.refresh(null, false, "暂无关注品牌", FOCUS_ID);
                    } else {
                        listViewAdapter.refresh(null, false, "您还没有登录呢~", FOCUS_ID);
                    }
                    listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    listViewAdapter.refresh(null, false, "没找到您想要的数据");
                    listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                }
            }
        }

        // After 300 ms, once the header has been laid out, the sticky strip threshold becomes
        // header height minus 87dp: 1800 px at density 3 gives 1539.
        bannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                headViewHeight = headView.getMeasuredHeight()
                        - Util.dip2px(getActivity(), 87);
            }
        }, 300);

        // Any pending tick is removed first so only one timer runs; it restarts only when the
        // banner has pages.
        handler.removeMessages(1);
        if (bannerAdapter.getCount() > 0) {
            handler.sendEmptyMessageDelayed(1, delayedTime);
        }

        // The cache holds all header lists, the type list and products for only the first type in
        // typeList.
        if (isNeedSaveCache) {
            if (cacheBean == null) {
                cacheBean = new HomeCacheBean();
            }
            cacheBean.setTopList(topList);
            cacheBean.setBannerList(bannerList);
            cacheBean.setActivityList(activityList);
            cacheBean.setCategoryList(categoryList);
            cacheBean.setEntranceList(entranceList);
            cacheBean.setFuctionList(fuctionList);
            Map<String, ArrayList<HomeSecondHandListBean>> cacheProductMap = new HashMap<String, ArrayList<HomeSecondHandListBean>>();
            cacheProductMap.put(typeList.get(0).getTypeId(),
                    productMap.get(typeList.get(0).getTypeId()));
            cacheBean.setProductMap(cacheProductMap);
            cacheBean.setTypeList(typeList);
            mNetController.saveCacheData(cacheBean);
        }
    }

    /**
     * Consumes MainActivity's refresh flag when it points at the home tab: tmpTypeId takes the
     * requested type and a full request runs with a dialog and cache read but no save, empty
     * fields falling back to defaults. The banner timer then restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("主页");
        if (MainActivity.INSTANCE != null
                && MainActivity.IS_NEED_REFRESH
                && MainActivity.INSTANCE.dealTabId == Config.MAIN_TAB_HOME) {
            MainActivity.IS_NEED_REFRESH = false;
            tmpTypeId = MainActivity.INSTANCE.dealTypeId;
            requestSecondList(
                    true,
                    true,
                    false,
                    (Util.isEmpty(MainActivity.INSTANCE.dealRequestModelType) ? REQUEST_ALL
                            : MainActivity.INSTANCE.dealRequestModelType),
                    (Util.isEmpty(MainActivity.INSTANCE.dealTypeId) ? REQUEST_ALL
                            : MainActivity.INSTANCE.dealTypeId),
                    Util.isEmpty(MainActivity.INSTANCE.dealPageIndex) ? "1"
                            : MainActivity.INSTANCE.dealPageIndex, FLAG_ALL);
        }
        restoreHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页");
        // Stops banner ticks while paused.
        handler.removeMessages(1);
    }

    private void restoreHandler() {
        if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, delayedTime);
        }
    }

    /**
     * When the fragment is shown or hidden with the FOCUS_ID tab selected and the user logged out,
     * the list shows the login prompt.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (typeList != null && typeList.size() > typeSelectPosition) {
            if (FOCUS_ID.equals(typeList.get(typeSelectPosition).getTypeId())) {
                if (!PreferenceUtils.isLogin(getActivity())) {
                    listViewAdapter.refresh(null, false, "您还没有登录呢~", FOCUS_ID);
                }
            }
        }
    }

    /**
     * Cancels the request and unregisters the receiver so no callback or broadcast reaches the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNetController != null) {
            mNetController.cancelTask();
        }
        unRegistReceiver();
    }

    /**
     * Registers before any view exists; the null check in registReceiver keeps onCreateView from
     * registering a second time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registReceiver();
    }

    /**
     * Registers once per view: login, logout, focus-refresh and like broadcasts.
     */
    private void registReceiver() {
        if (likeReceiver == null) {
            likeReceiver = new LikeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.MIRIVO.sphhd.action_like");
            filter.addAction("com.MIRIVO.sphhd.action_login");
            filter.addAction("com.MIRIVO.sphhd.action_logout");
            filter.addAction("com.MIRIVO.sphhd.action_refresh_focus");
            getActivity().registerReceiver(likeReceiver, filter);
        }
    }

    /**
     * Clearing the field lets a later registReceiver call register again.
     */
    private void unRegistReceiver() {

        if (likeReceiver != null) {
            getActivity().unregisterReceiver(likeReceiver);
            likeReceiver = null;
        }
    }

    /**
     * Type id mapped to (productId → index string) for the latest page of each type, filled from
     * non-focus responses; LikeReceiver uses it to find beans in productMap.
     */
    private Map<String, HashMap<String, String>> storageSpace;

    /**
     * Like broadcasts update stored beans in place; login, logout and focus broadcasts reload
     * FOCUS_ID page 1 silently and mark the request as a focus refresh; other actions only clear
     * that mark.
     */
    class LikeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.MIRIVO.sphhd.action_like")) {
                    String likeStatus = intent.getStringExtra("key_like_state");
                    String productID = intent
                            .getStringExtra("key_product_id");
                    if (productID != null && likeStatus != null
                            && storageSpace != null) {
                        Iterator<Entry<String, HashMap<String, String>>> iter = storageSpace
                                .entrySet().iterator();
                        while (iter.hasNext()) {
                            Entry<String, HashMap<String, String>> entry = iter
                                    .next();
                            // A product can appear under several types; each type holding both a
                            // product entry and this product id gets the new favor state at the
                            // stored index, and the adapter is told to redraw.
                            if (productMap.containsKey(entry.getKey())
                                    && entry.getValue().containsKey(productID)) {
                                String positionStr = entry.getValue().get(
                                        productID);
                                productMap.get(entry.getKey())
                                        .get(Integer.parseInt(positionStr))
                                        .setFavor(likeStatus);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent.getAction().equals("com.MIRIVO.sphhd.action_refresh_focus")) {
                    requestSecondList(false, false, false, REQUEST_PRODUCT,
                            FOCUS_ID, "1", FLAG_SECONDLIST);
                    isFocusRefresh = true;
                } else if (intent.getAction().equals("com.MIRIVO.sphhd.action_login")) {
                    requestSecondList(false, false, false, REQUEST_PRODUCT,
                            FOCUS_ID, "1", FLAG_SECONDLIST);
                    isFocusRefresh = true;
                } else if (intent.getAction().equals("com.MIRIVO.sphhd.action_logout")) {
                    requestSecondList(false, false, false, REQUEST_PRODUCT,
                            FOCUS_ID, "1", FLAG_SECONDLIST);
                    isFocusRefresh = true;
                } else {
                    isFocusRefresh = false;
                    return;
                }
            }
        }

    }

    /**
     * Tab click: restyles both strips, saves the left tab's row and resets its page counter,
     * scrolls the strip, then shows cached products or requests page 1; clicking the selected tab
     * reloads it.
     */
    class onTypeClickListener implements OnClickListener {

        private int position;

        public onTypeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The width is measured on the first click if the delayed measurement has not run.
            if (itemWidth == 0) {
                itemWidth = hScrollLayout.getChildAt(0).getMeasuredWidth();
            }
            // tmpTypeId is replaced only when it is already set, keeping it equal to the clicked
            // type; when null, typeSelectPosition alone chooses the type.
            if (tmpTypeId != null) {
                tmpTypeId = typeList.get(position).getTypeId();
            }
            if (typeSelectPosition != position) {
                typeList.get(typeSelectPosition).setSelected(false);
                typeList.get(position).setSelected(true);

                // Child indices in both strips equal typeList indices, since both were filled in
                // the same loop.
                TextView tmpTypeT = (TextView) hScrollLayout.getChildAt(
                        typeSelectPosition).findViewById(R.id.item_type_text);
                View tmpLineV = hScrollLayout.getChildAt(
                        typeSelectPosition).findViewById(
                        R.id.item_type_bottom_line);
                tmpTypeT.setTextColor(getActivity().getResources().getColor(
                        R.color.d));
                tmpTypeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tmpLineV.setVisibility(View.INVISIBLE);

                TextView clickTypeT = (TextView) hScrollLayout.getChildAt(
                        position).findViewById(R.id.item_type_text);
                View clickLineV = hScrollLayout
                        .getChildAt(position)
                        .findViewById(R.id.item_type_bottom_line);
                clickTypeT.setTextColor(getActivity().getResources().getColor(
                        R.color.red));
                clickTypeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                clickLineV.setVisibility(View.VISIBLE);

                TextView tmpTopTypeT = (TextView) topScrollLayout.getChildAt(
                        typeSelectPosition).findViewById(R.id.item_type_text);
                View tmpTopLineV = topScrollLayout.getChildAt(
                        typeSelectPosition).findViewById(
                        R.id.item_type_bottom_line);
                tmpTopTypeT.setTextColor(getActivity().getResources().getColor(
                        R.color.d));
                tmpTopTypeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tmpTopLineV.setVisibility(View.INVISIBLE);

                TextView topClickTypeT = (TextView) topScrollLayout.getChildAt(
                        position).findViewById(R.id.item_type_text);
                View topClickLineV = topScrollLayout
                        .getChildAt(position)
                        .findViewById(R.id.item_type_bottom_line);
                topClickTypeT.setTextColor(getActivity().getResources()
                        .getColor(R.color.red));
                topClickTypeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                topClickLineV.setVisibility(View.VISIBLE);

                // 记录每个栏目的当前item
                selectPositionMap.put(
                        typeSelectPosition + "",
                        listView.getRefreshableView()
                                .getFirstVisiblePosition()
                                + 1);

                // 记录每个栏目的当前page
                selectPositionPageMap.put(typeList.get(typeSelectPosition).getTypeId() == null ? REQUEST_ALL : typeList.get(typeSelectPosition).getTypeId(), 1);

                // Only the visible strip is scrolled, to one tab left of the clicked one, with
                // position 0 going to 0; nothing scrolls while itemWidth is still 0.
                if (itemWidth != 0) {
                    if (position != 0) {
                        if (topScrollRootLayout.getVisibility() == View.VISIBLE) {
                            scrollX(topScrollView, itemWidth * (position - 1),
                                    true);
                        } else {
                            scrollX(hScrollView, itemWidth * (position - 1),
                                    true);
                        }
                    } else {
                        if (topScrollRootLayout.getVisibility() == View.VISIBLE) {
                            scrollX(topScrollView, 0, true);
                        } else {
                            scrollX(hScrollView, 0, true);
                        }
                    }
                }
                typeSelectPosition = position;
                // FOCUS_ID while logged out shows the login prompt without a request.
                if (typeList.get(position).getTypeId().equals(FOCUS_ID) && !PreferenceUtils.isLogin(getActivity())) {
                    listViewAdapter.refresh(null, false, "您还没有登录呢~", FOCUS_ID);
                } else {
                    // Cached products show at once. With the sticky strip visible, the saved row
                    // is restored with a 57dp offset, a saved value of 1 or less becoming 2, and
                    // without a saved row position 2 is used. No cached products means a page 1
                    // request with a dialog and cache saving.
                    if (productMap.get(typeList.get(position).getTypeId()) != null && productMap.get(typeList.get(position).getTypeId()).size() != 0) {
                        if (productMap.get(typeList.get(position).getTypeId())
                                .size() < MIN_REQUEST_ITEM) {
                            listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                        } else {
                            listView.setMode(Mode.BOTH);
                        }
                        listViewAdapter.refresh(productMap.get(typeList.get(
                                position).getTypeId()));

                        // 判断是否需要恢复此type的列表的位置
                        if (topScrollRootLayout.getVisibility() == View.VISIBLE) {
                            if (selectPositionMap.containsKey(position + "")) {
                                listView.getRefreshableView().setSelectionFromTop(
                                        (selectPositionMap.get(position + "") <= 1 ? 2
                                                : selectPositionMap
                                                .get(position + "")),
                                        Util.dip2px(getActivity(), 57));
                            } else {
                                listView.getRefreshableView().setSelectionFromTop(
                                        2,
                                        Util.dip2px(getActivity(),
                                                57));
                            }
                        }
                    } else {
                        requestSecondList(true, false, true, REQUEST_PRODUCT,
                                typeList.get(position).getTypeId(), "1",
                                FLAG_SECONDLIST);
                    }
                }
            } else {
                if (typeList.get(position).getTypeId().equals(FOCUS_ID) && !PreferenceUtils.isLogin(getActivity())) {
                    listViewAdapter.refresh(null, false, "您还没有登录呢~", FOCUS_ID);
                } else if (typeList.get(typeSelectPosition) != null && typeList.get(typeSelectPosition).getTypeId() != null) {
                    requestSecondList(true, false, false, REQUEST_PRODUCT, typeList.get(typeSelectPosition).getTypeId(), "1", FLAG_SECONDLIST);
                } else {
                    requestSecondList(true, false, false, REQUEST_PRODUCT, REQUEST_ALL, "1", FLAG_SECONDLIST);
                }
            }
        }
    }

    // 功能块点击监听
    class FuctionClickListener implements OnClickListener {

        /**
         * URL opened through toNextAct when the tile is tapped.
         */
        private String protocalUrl;

        public FuctionClickListener(String protocalUrl) {
            this.protocalUrl = protocalUrl;
        }

        @Override
        public void onClick(View v) {
            toNextAct(protocalUrl);
        }

    }

    /**
     * Height and top of one list row as measured when it was the first visible row.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * The gallery repeats its items, so position modulo the list size gives the item: 4 items and
     * position 4002 give item 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        toNextAct(activityList.get(position % activityList.size())
                .getProtocalUrl());
    }

    /**
     * A negative offset from the pull-to-refresh listener fades out and hides the title bar;
     * returning to 0 while not refreshing fades it back in. The flags keep each fade from starting
     * again until the opposite one has run.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY < 0 && isNeedHide) {
            topLayout.startAnimation(hideAnimation);
            topLayout.setVisibility(View.GONE);
            if (!isNeedShow) {
                isNeedShow = true;
            }
        } else if (scrollY == 0 && isNeedShow && !listView.isRefreshing()) {
            topLayout.startAnimation(showAnimation);
            topLayout.setVisibility(View.VISIBLE);
            if (!isNeedHide) {
                isNeedHide = true;
            }
        }
    }

    /**
     * Starting a fade disarms that fade until the opposite one runs.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == hideAnimation) {
            isNeedHide = false;
        } else {
            isNeedShow = false;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
