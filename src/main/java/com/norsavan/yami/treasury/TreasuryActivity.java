/*
 * Treasury screen: a fixed three-row menu list above a ViewPager of banners fetched from the
 * server. Row icons and labels come from the parallel arrays ima and StringTxt, indexed by list
 * position. An optional "point_position" intent extra marks one row with a dot, which is cleared
 * when that row is tapped. loadBanner requests banners with the user and city ids, and the
 * response both fills mList and creates the pager adapter, so Myadapter and the banner click
 * listeners only read mList after it has been set. Tapping a row opens the matching screen;
 * tapping a banner opens that banner's activity URL in BaseWebViewActivity.
 */
package com.norsavan.yami.treasury;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.home.HomeBannerRequest;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Description : 宝库页面
 * </pre>
 */
public class TreasuryActivity extends FragmentActivity {
    private ListView                                    mListView;
    private MyListAdapter                               mAdapter;
    private Myadapter                                   mPagerAdapter;
    private ViewPager                                   mViewPager;
    // list row that shows the marker dot, -1 for none
    private int                                         mPointPostion;
    /**
     * Null until a banner response arrives; the pager adapter is created only after this is
     * assigned, since its getCount and pages read it.
     */
    private ArrayList<HomeBannerRequest.HomeBannerItem> mList;
    private Drawable                                    mDefaultDrawable;
    /**
     * Must keep the same length and order as StringTxt; getCount takes the row count from this
     * array and setOnclik's switch relies on the same order.
     */
    private int[]                                       ima      = { R.drawable.my_wallet, R.drawable.my_jiujiao,
                                                                         R.drawable.my_vip   };
    private int[]                                       StringTxt = { R.string.my_wallet, R.string.my_vintry,R.string.my_vip_card  };
    /**
     * Passed as both maximum width and height when loading banner images, so each is requested at
     * no more than 640 by 640.
     */
    private int                                         MAXSIZE=640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.initActionBar(R.string.my_treasury, this);
        setContentView(R.layout.my_treasury_layout);
        mListView = (ListView) findViewById(R.id.my_treasury_listview);
        mAdapter = new MyListAdapter();
        mListView.setAdapter(mAdapter);
        mViewPager = (ViewPager) findViewById(R.id.treasury_viewpager);
        mDefaultDrawable = getResources().getDrawable(R.drawable.view_rectangle_bg);
        if (getIntent() != null) {
            // The default of -1 matches no row, so no dot is shown when the extra is absent.
            mPointPostion = getIntent().getIntExtra("point_position", -1);
        }
        // The no-argument overload wires the list rows; the two-argument overload wires each
        // banner page.
        setOnclik();
        loadBanner();
    }

    private void loadBanner() {
        final String requestUrl = OnlineUtils.URL_OF_HOMEDIALOG_BANNER;
        Log.d("xxx5", "url = " + requestUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("cityCode", ConstantUtils.getCityId());

        GsonRequest<HomeBannerRequest> backgroundRequest = new GsonRequest<HomeBannerRequest>(requestUrl, HomeBannerRequest.class, null,
                new Response.Listener<HomeBannerRequest>() {
                    @Override
                    public void onResponse(HomeBannerRequest response) {
                        // A fresh adapter is installed on each non-null response rather than
                        // updating the old one; a null response leaves the pager without an
                        // adapter.
                        if (response != null) {
                            mList = response.data;
                            mPagerAdapter = new Myadapter();
                            mViewPager.setAdapter(mPagerAdapter);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always three rows, one for each entry in ima.
            return ima.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row view, so the dot visibility below is set from scratch
            // each time.
            convertView = LayoutInflater.from(TreasuryActivity.this).inflate(R.layout.treasury_listview_item_layout, parent, false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.treasury_listitem_imageview);
            TextView txt = (TextView) convertView.findViewById(R.id.treasury_listitem_txt);
            imageView.setImageResource(ima[position]);
            txt.setText(getString(StringTxt[position]));

            // For example, point_position 2 shows the dot only on the VIP card row; INVISIBLE
            // rather than GONE keeps row layouts the same width.
            if (mPointPostion == position) {
                convertView.findViewById(R.id.treasuryPoint).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.treasuryPoint).setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    class Myadapter extends PagerAdapter {
        private LayoutInflater inflater;

        public Myadapter() {
            inflater = LayoutInflater.from(TreasuryActivity.this);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The default drawable is used both while loading and on failure; a null URL leaves
            // the image as the layout defines it.
            View convertView = inflater.inflate(R.layout.treasury_banner_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.home_dialog_banner_img);
            HomeBannerRequest.HomeBannerItem homeBannerItem = mList.get(position);
            String url = homeBannerItem.getActivitySnapImageUrl();
            if (url != null) {
                RequestManager.loadImage(url, RequestManager.getImageListenerWithoutTransition(imageView, mDefaultDrawable, mDefaultDrawable), MAXSIZE, MAXSIZE);
            }
            // The click listener reads mList at click time using this captured position, not the
            // item fetched here.
            setOnclik(imageView, position);
            ((ViewGroup) container).addView(convertView, 0);
            // Returning the view itself is what lets isViewFromObject and destroyItem treat it as
            // the page key.
            return convertView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Looks the item up in mList when clicked, so if a later response replaces mList, the click
     * uses the new list's item at the same index.
     */
    private void setOnclik(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TreasuryActivity.this, BaseWebViewActivity.class);
                intent.putExtra("webview_url", mList.get(position).getActivityUrl());
                startActivity(intent);
            }
        });
    }

    private void setOnclik() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the marked row resets mPointPostion to -1 and redraws the list so the
                // dot disappears; tapping any other row leaves the mark in place.
                if (mPointPostion == position) {
                    mPointPostion = -1;
                    mAdapter.notifyDataSetChanged();
                }
                // Positions follow the order of ima and StringTxt: 0 opens the wallet, 1 the
                // cellar, 2 the card list.
                switch (position) {
                case 0:
                    startActivity(new Intent(TreasuryActivity.this, MyWalletActivity.class));
                    break;
                case 1:
                    Intent intent = new Intent(TreasuryActivity.this, MyCellarActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent1 = new Intent(TreasuryActivity.this, BaseWebViewActivity.class);
                    // The query string is built by hand, for example userId 7 and cityCode 10 give
                    // URL_OF_CARDLIST followed by "?userId=7&cityCode=10".
                    intent1.putExtra("webview_url",OnlineUtils.URL_OF_CARDLIST+"?"+"userId"+"="+ConstantUtils.getUserId()+"&"+"cityCode"+"="+ConstantUtils.getCityId());
                    startActivity(intent1);
                    break;

                default:
                    break;
                }
            }
        });
    }

}
