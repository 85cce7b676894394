/*
 * Pager adapter that builds one page per CookerListItem and fills it asynchronously.
 * instantiateItem inflates viewpager_item and, based on the item's type code, sends a store, cook
 * or "02" info request. Each response is cached in mInfoMap under the page position and then bound
 * to the inflated view. Until a position's response has arrived, getInfoItem, getCookerInfoItemId
 * and getCookerInfoItemTitle return null for it. setDataList must be called before the pager asks
 * for a count.
 */
package com.norsavan.yami.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.ActivityInfoItem;
import com.norsavan.yami.cooker.CookerInfoItem;
import com.norsavan.yami.cooker.CookerListItem;
import com.norsavan.yami.cooker.StoreInfoItem;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CookerViewpagerAdapter extends PagerAdapter {
    private ArrayList<CookerListItem> mCookerList;
    private Context mContext;
    private LayoutInflater mInflater;
    private GestureDetector gestureDetector;

    /**
     * Compared with CookerListItem.type to choose the info request and getter; the code "02" is
     * written out literally at each use.
     */
    public static final String TYPE_STORE = "04";
    public static final String TYPE_COOK = "01";
    
    
    /**
     * Form-parameter names used by the three info requests.
     */
    private String start = "start";
    private String count = "count";
    private String cookIdString = "cookId";
    private String userIdString = "userId";
    private String activityIdString = "activityId";
    /**
     * Keyed by adapter position. Entries are never removed here, neither in destroyItem nor when
     * the list is replaced, so a rebuilt page overwrites its entry when its request completes
     * again.
     */
    private HashMap<Integer, Object> mInfoMap = new HashMap<Integer, Object>();
    
    public static final String TYPE_ITEM = "type";
    public static final String TYPE_COOKITEM = "CookerInfoItem";
    public static final String TYPE_STOREITEM = "storeInfoItem";
    
    /**
     * Used as both the loading and the error image for every cover.
     */
    private Drawable mDefaultBitmap;
    public CookerViewpagerAdapter(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);
        mDefaultBitmap = context.getResources().getDrawable(R.drawable.view_rectangle_bg);
    }

    public void setDataList(ArrayList<CookerListItem> data) {
        // Stores the caller's list reference; mInfoMap is not cleared, so cached info stays keyed
        // to the old positions.
        mCookerList = data;
    }

    public ArrayList<CookerListItem> getDataList() {
        return mCookerList;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated View itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setDataList has not been called.
        return mCookerList.size();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position ,Object object) {

        Log.d("xxx5", "destroyItem = ");
      // Removes the same View that instantiateItem added and returned.
      container.removeView((View)object);  //删除页卡
    }
    @Override
    public int getItemPosition(Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
        // that already exist.
        return super.getItemPosition(object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View v = mInflater.inflate(R.layout.viewpager_item, null);
        // Each item's type must be non-null. A code other than "04", "01" or "02" leaves the
        // inflated page unfilled.
        if (mCookerList.get(position).type.equals(TYPE_STORE)) {
            loadStoreInfo(mCookerList.get(position).id, v, position);
        } else if (mCookerList.get(position).type.equals(TYPE_COOK)) {
            loadCookerInfo(mCookerList.get(position).id, v, position);
        } else if (mCookerList.get(position).type.equals("02")) {
            loadActivityInfo(mCookerList.get(position).id, v, position);
        }
        
        // 在下标0处添加页面视图
        container.addView(v, 0);
        
        // The returned view is the key that isViewFromObject and destroyItem receive back.
        return v;
    }
    
    /**
     * Returns the raw cached response object, or null before it loads; callers must cast it
     * according to the item's type.
     */
    public Object getInfoItem(final int position) {
        return mInfoMap.get(position);
    }
    /**
     * Same flow as loadCookerInfo but for "02" items, sending activityId. Errors are ignored, so
     * the page keeps its placeholder.
     */
    private void loadActivityInfo(String activityId, final View view, final int position) {
        String requestUrl = OnlineUtils.URL_OF_ACTIVITY_INFO;
        Map<String, String> params = new HashMap<String, String>();
        if(Integer.valueOf(ConstantUtils.getUserId()) != -1) {
            params.put(userIdString, ConstantUtils.getUserId());
        }
        params.put(activityIdString, activityId);
        
        GsonRequest<ActivityInfoItem.ActivityInfoItemRequest> backgroundRequest = new GsonRequest<ActivityInfoItem.ActivityInfoItemRequest>(requestUrl,
                ActivityInfoItem.ActivityInfoItemRequest.class, null, new Response.Listener<ActivityInfoItem.ActivityInfoItemRequest>() {
                    @Override
                    public void onResponse(ActivityInfoItem.ActivityInfoItemRequest response) {
                        if (response != null) {
                            ActivityInfoItem activityInfoItem = response.data;
                            mInfoMap.put(position, activityInfoItem);
                            initActivityItemInof(activityInfoItem, view);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        // Tagged with the application object rather than this adapter, so no call here cancels
        // these requests when pages are destroyed.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());

    }
    
    /**
     * Hides the bottom text block and shows only the cover image.
     */
    private void initActivityItemInof(ActivityInfoItem activityInfoItem, final View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.cooker_viewpager_item_ima);
        view.findViewById(R.id.cooklist_bottom_layout).setVisibility(View.INVISIBLE);
        RequestManager.loadImage(activityInfoItem.getCoverImage(),
                RequestManager.getImageListenerWithoutTransition(imageView, mDefaultBitmap,mDefaultBitmap));
    }
    
    
    /**
     * Sends cookId, plus userId when the stored id is not -1. The response is cached under
     * position and then bound to view. Failures are ignored.
     */
    private void loadCookerInfo(String cookerId, final View view, final int position) {
        String requestUrl = OnlineUtils.URL_OF_COOKER_INFO;
        Map<String, String> params = new HashMap<String, String>();
        if(Integer.valueOf(ConstantUtils.getUserId()) != -1) {
        	Log.d("xxx5", "ConstantUtils.getUserId() = "+ConstantUtils.getUserId());
            params.put(userIdString, ConstantUtils.getUserId());
        }
        params.put(cookIdString, cookerId);
        GsonRequest<CookerInfoItem.CookerInfoItemRequest> backgroundRequest = new GsonRequest<CookerInfoItem.CookerInfoItemRequest>(requestUrl,
                CookerInfoItem.CookerInfoItemRequest.class, null, new Response.Listener<CookerInfoItem.CookerInfoItemRequest>() {
                    @Override
                    public void onResponse(CookerInfoItem.CookerInfoItemRequest response) {
                        if (response != null) {
                            CookerInfoItem cookerInfoItem = response.data;
                            mInfoMap.put(position, cookerInfoItem);
                            initItemInof(cookerInfoItem, view);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());

    }
    
    /**
     * Picks the id getter from the item's type: "04" uses getMerchantId, "01" getCookId and "02"
     * getActivityId. It returns null while nothing is cached for the position.
     */
    public String getCookerInfoItemId(final int position) {
        Object object = mInfoMap.get(position);
        if (mInfoMap != null && object != null) {
            if (mCookerList.get(position).type.equals(TYPE_STORE)) {
                return ((StoreInfoItem) mInfoMap.get(position)).getMerchantId();
            } else if (mCookerList.get(position).type.equals(TYPE_COOK)) {
                return ((CookerInfoItem) mInfoMap.get(position)).getCookId();
            } else if (mCookerList.get(position).type.equals("02")) {
                return ((ActivityInfoItem) mInfoMap.get(position)).getActivityId();
            }
        }
        
        return null;
    }
    
    /**
     * Only store and cook items have a title here, so "02" items and uncached positions give null.
     * Any exception, such as a bad index or a failed cast, is swallowed and also gives null.
     */
    public String getCookerInfoItemTitle(final int position) {
       String titleName = null;
        try {
            Object object = null;
            if (null != mInfoMap) {
                object = mInfoMap.get(position);
                if (mInfoMap != null && object != null) {
                    if (mCookerList.get(position).type.equals(TYPE_STORE)) {
                        return ((StoreInfoItem) mInfoMap.get(position)).getName();
                    } else if (mCookerList.get(position).type.equals(TYPE_COOK)) {
                        return ((CookerInfoItem) mInfoMap.get(position)).getName();
                    }
                }
            }
        } catch (Exception e) {
            
        }
        return titleName;
    }
    
    /**
     * Sends merchantId, plus userId when one is stored. The StoreInfoItem is cached and then bound
     * with initStoreInof. Failures are ignored.
     */
    private void loadStoreInfo(String merchantId, final View view, final int position) {
        String requestUrl = OnlineUtils.URL_OF_STORE_INFO;
        Map<String, String> params = new HashMap<String, String>();
        if(Integer.valueOf(ConstantUtils.getUserId()) != -1) {
            params.put(userIdString, ConstantUtils.getUserId());
        }
        params.put("merchantId", merchantId);
        GsonRequest<StoreInfoItem.StoreInfoItemItemRequest> backgroundRequest = new GsonRequest<StoreInfoItem.StoreInfoItemItemRequest>(requestUrl,
                StoreInfoItem.StoreInfoItemItemRequest.class, null, new Response.Listener<StoreInfoItem.StoreInfoItemItemRequest>() {
                    @Override
                    public void onResponse(StoreInfoItem.StoreInfoItemItemRequest response) {
                        if (response != null) {
                            StoreInfoItem storeInfoItem = response.data;
                            mInfoMap.put(position, storeInfoItem);
                            initStoreInof(storeInfoItem, view);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }
    
    /**
     * Fills the cover image, the colour strip, the name in fake bold, the subtitle and the
     * served-people count.
     */
    private void initItemInof(CookerInfoItem cookerInfoItem, final View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.cooker_viewpager_item_ima);
        ImageView textcolorIma = (ImageView) view.findViewById(R.id.cooker_viewpageritem_textcolorima);
        TextView cookerName = (TextView) view.findViewById(R.id.cooker_viewpageritem_cookername);
        TextView cookerDes = (TextView) view.findViewById(R.id.cooker_viewpageritem_cookerdes);
        Button serviceCount = (Button) view.findViewById(R.id.cooker_viewpageritem_cooker_servicePeopleCount);
       RequestManager.loadImage(cookerInfoItem.getCoverImage(),
                RequestManager.getImageListenerWithoutTransition(imageView, mDefaultBitmap,mDefaultBitmap));
       // The colour is applied only when the string contains '#', for example "#FF8800".
       // Color.parseColor still throws IllegalArgumentException for a malformed value such as
       // "#12".
       if (cookerInfoItem.getTitle1BgColor() != null && cookerInfoItem.getTitle1BgColor().indexOf("#") != -1) {
    	   Log.d("xxx5", "cookerInfoItem.getTitle1BgColor() = "+cookerInfoItem.getTitle1BgColor());
       textcolorIma.setBackgroundColor(Color.parseColor(cookerInfoItem.getTitle1BgColor()));
       }
       Log.d("xxx5", "getServicePeopleCount = "+cookerInfoItem.getServicePeopleCount());
       Log.d("xxx5", "getName = "+cookerInfoItem.getName());
       cookerName.setText(cookerInfoItem.getName());
       cookerName.getPaint().setFakeBoldText(true);
       cookerDes.setText(cookerInfoItem.getTitle1());
       // For a count of 35 the text reads 已服务35人.
       serviceCount.setText("已服务" +cookerInfoItem.getServicePeopleCount() +"人");
    }
    
    
    /**
     * Binds the same views as initItemInof except the served count; the subtitle comes from the
     * public title1 field.
     */
    private void initStoreInof(StoreInfoItem storeInfoItem, final View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.cooker_viewpager_item_ima);
        ImageView textcolorIma = (ImageView) view.findViewById(R.id.cooker_viewpageritem_textcolorima);
        TextView cookerName = (TextView) view.findViewById(R.id.cooker_viewpageritem_cookername);
        TextView cookerDes = (TextView) view.findViewById(R.id.cooker_viewpageritem_cookerdes);
        TextView serviceCount = (TextView) view.findViewById(R.id.cooker_viewpageritem_cooker_servicePeopleCount);
        RequestManager.loadImage(storeInfoItem.getCoverImage(),
                RequestManager.getImageListenerWithoutTransition(imageView, mDefaultBitmap,mDefaultBitmap));
       if (storeInfoItem.getTitle1BgColor() != null && storeInfoItem.getTitle1BgColor().indexOf("#") != -1) {
       textcolorIma.setBackgroundColor(Color.parseColor(storeInfoItem.getTitle1BgColor()));
       }
       cookerName.setText(storeInfoItem.getName());
       cookerName.getPaint().setFakeBoldText(true);
       cookerDes.setText(storeInfoItem.title1);
    }
}
