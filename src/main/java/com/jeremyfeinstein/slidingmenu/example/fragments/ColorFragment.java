/*
 * Shows one city's weather on a pull-to-refresh page. The fragment builds its views, then fills
 * them from cached WeatherInfo records, from a download it parses itself, or from a refreshed
 * record after an update broadcast. When created with type 1, it fetches forecast JSON on a
 * background task, parses it into a WeatherInfo saved through DBHelper, reloads the CacheHelper
 * cache and paints the result. Pulling to refresh only broadcasts a check request; the outcome
 * comes back as an update or failure broadcast carrying a city id, which the receivers compare
 * with this page's city. Cache-change callbacks rerun a load task that writes each cached record
 * into the page at the same index of ViewPagerActivity.mFragments, and static helpers turn weather
 * text, PM2.5 values and temperature strings into drawables and display text.
 */
package com.jeremyfeinstein.slidingmenu.example.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.example.Listener.PageChangeListener;
import com.jeremyfeinstein.slidingmenu.example.Listener.PageCountChangeListener;
import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.ViewPagerActivity;
import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.service.WeatherUpdateService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * One page of the pager, tied to a single City. It observes CacheHelper for cache changes, listens
 * for pull-to-refresh gestures, and redraws its page dots when the page count changes.
 */
public class ColorFragment extends Fragment implements PageCountChangeListener,CacheHelper.DataObserver,OnRefreshListener{
    
    /**
     * Built in onCreate from the city name and used only by the fetch that onCreateView starts for
     * type 1.
     */
    private String url;
    private View layout;
    /**
     * The hosting activity when it implements PageChangeListener, otherwise null; every call
     * through it is guarded by a null check.
     */
    private PageChangeListener mListener;
	private PullToRefreshLayout mPullToRefreshLayout;
    private int mColorRes = -1;
    private boolean init = false;
    private RadioGroup radioGroup;
    /**
     * Number of dots createDotView draws; set by the constructor and by onPageCountChanged.
     */
    private int mCityNum;
    private TextView textView;

	/**
	 * Id of the dot to check. Dots get ids 0 to mCityNum - 1, so only an index in that range
	 * selects one.
	 */
	private int currentIndex;
     
	private TextView curCity;
    /**
     * setRetainInstance(true) keeps this instance, and so its fields, across activity recreation.
     */
    public ColorFragment(int colorRes) {
        mColorRes = colorRes;
        setRetainInstance(true);
    }
    
	private View pmLayout;
	private ImageView pmIcon;
	private TextView pmDesc;
	private TextView pmText;
	private TextView weaText;
	private TextView windText;
	private TextView rangeTemp;
	private TextView releText;
	private ImageView minusImage;
    private ImageView hundredImage;
    private ImageView decadeImage;
    private ImageView oneImage;
    private ImageView unitImage;
    /**
     * Temperature digit views in ones, tens, hundreds order, matching the least-significant-first
     * digit list built in setCurrentTemp.
     */
    private List<View> views;
    /**
     * Maps each digit character "0" to "9" to its drawable; filled in initViews.
     */
    private Map<String, Integer> map;
    public static Handler handler;
    private ImageView share_btn;
    private ImageView weapic;
    private TextView preone_time, preone_wind, preone_temp;
    private TextView pretwo_time, pretwo_wind, pretwo_temp;
    private TextView prethree_time, prethree_wind, prethree_temp;
    private ImageView foreone_pic;
    private ImageView foretwo_pic;
    private ImageView forethree_pic;
	private City city;
	/**
	 * A value of 1 makes onCreateView start a network fetch. It is then set to 3, so a later view
	 * recreation of this retained instance does not fetch again.
	 */
	private int type;
	private long id;
	private Handler mHandler;
	private ScrollView mScrollView;
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private UpdateBroadcastReceiver mReceiver;
	private UpdateFailReceiver failReceiver;

   
    /**
     * pageNum is the dot count, currentIndex the dot to check, and type decides whether
     * onCreateView starts a fetch (1 does).
     */
    public ColorFragment(City city,int pageNum,int currentIndex,int type){
    	this.city = city;
    	mCityNum = pageNum;
    	this.currentIndex = currentIndex;
    	this.type = type;
    }
    
    /**
     * Delegates to the color constructor with white, so this path also retains the instance.
     */
    public ColorFragment() {
       this(R.color.white);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the activity does not implement PageChangeListener, the cast fails, the
            // exception is ignored and mListener stays null.
            mListener = (PageChangeListener)activity;
        } catch (ClassCastException e) {
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Registers for onDataChanged callbacks; onDestroy removes the registration.
		CacheHelper.addObserver(this);
        // The city name is URI-encoded, so spaces and non-ASCII characters travel safely in the
        // query string.
        url = WeatherApplication.WEATHER_SERVER + "/telematics/v3/weather?location=" + Uri.encode(city.getCity())
        		+ "&output=json&ak=YOUR_BAIDU_MAP_AK";
        mReceiver = new UpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WeatherUpdateService.ACTION_CITY_INFO_UPDATE);
        // Registered on the activity, so the receivers live from onCreate to onDestroy rather than
        // with the view. They must be unregistered on the same activity.
        getActivity().registerReceiver(mReceiver, filter);
        failReceiver = new UpdateFailReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeatherUpdateService.ACTION_CITY_INFO_UPDATE_FAIL);
        getActivity().registerReceiver(failReceiver, intentFilter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.item, container, false);
        // Must run before the load task and createDotView, since both read the view fields it
        // assigns.
        initViews();
        // Repaints from the cache asynchronously. Its result can arrive before or after the fetch
        // started below.
        LoadDataTask task = new LoadDataTask();
        task.execute();
	    switch (type) {
			case 1:
				//头一次初始化
				mPullToRefreshLayout.setRefreshing(true);
				new connServerTask().execute(new String[]{url});
				type = 3;
				break;
			default:
				break;
	    }
	    // Draws the page dots once the radio group exists.
	    createDotView();
        return layout;
    }
	
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    
    /**
     * Looks up every view once per inflated layout and keeps it in a field, and fills the digit
     * map and the digit view list that the temperature methods depend on.
     */
    public void initViews() {
		map = new HashMap<String,Integer>();
		views = new ArrayList<View>();
		map.put("0", R.drawable.t0);
		map.put("1", R.drawable.t1);
		map.put("2", R.drawable.t2);
		map.put("3", R.drawable.t3);
		map.put("4", R.drawable.t4);
		map.put("5", R.drawable.t5);
		map.put("6", R.drawable.t6);
		map.put("7", R.drawable.t7);
		map.put("8", R.drawable.t8);
		map.put("9", R.drawable.t9);
		mPullToRefreshLayout = (PullToRefreshLayout)layout.findViewById(R.id.ptr_layout);
	    // With all children pullable, a drag anywhere on the page calls onRefreshStarted.
	    ActionBarPullToRefresh.from(getActivity())
	        // Mark All Children as pullable
	        .allChildrenArePullable()
	        // Set the OnRefreshListener
	        .listener(this)
	        // Finally commit the setup to our PullToRefreshLayout
	        .setup(mPullToRefreshLayout);
		radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
		pmIcon = (ImageView) layout.findViewById(R.id.aqi_icon);
		pmDesc = (TextView) layout.findViewById(R.id.aqi_level_desc);
		pmText = (TextView) layout.findViewById(R.id.pm_value);
		pmLayout =  layout.findViewById(R.id.pm_alert);
		weaText = (TextView) layout.findViewById(R.id.current_wea);
		windText = (TextView) layout.findViewById(R.id.current_wind);
		rangeTemp = (TextView) layout.findViewById(R.id.temp_max);
		releText = (TextView) layout.findViewById(R.id.release_time);
		minusImage = (ImageView) layout.findViewById(R.id.temp_minus);
		hundredImage = (ImageView) layout.findViewById(R.id.temp_hundred);
        decadeImage = (ImageView) layout.findViewById(R.id.temp_decade);
        oneImage = (ImageView) layout.findViewById(R.id.temp_one);
        unitImage = (ImageView) layout.findViewById(R.id.temp_unit);
		
        // The add order is ones, tens, hundreds, so index i of a least-significant-first digit
        // list lands on the right view.
        views.add(oneImage);
        views.add(decadeImage);
        views.add(hundredImage);
		
        share_btn = (ImageView) layout.findViewById(R.id.btn_share);
        // The click handler's onClick has an empty body.
        share_btn.setOnClickListener(new ShareButtonListener());

		preone_time = (TextView)layout.findViewById(R.id.fore_one);
		preone_wind = (TextView)layout.findViewById(R.id.fore_one_wind);
		preone_temp =  (TextView)layout.findViewById(R.id.fore_one_temp);
		pretwo_time = (TextView)layout.findViewById(R.id.fore_two);
		pretwo_wind = (TextView)layout.findViewById(R.id.fore_two_wind);
		pretwo_temp =  (TextView)layout.findViewById(R.id.fore_two_temp);
		prethree_time = (TextView)layout.findViewById(R.id.fore_three);
		prethree_wind = (TextView)layout.findViewById(R.id.fore_three_wind);
		prethree_temp =  (TextView)layout.findViewById(R.id.fore_three_temp);
		
		foreone_pic = (ImageView)layout.findViewById(R.id.fore_one_pic);
		foretwo_pic = (ImageView)layout.findViewById(R.id.fore_two_pic);
		forethree_pic = (ImageView)layout.findViewById(R.id.fore_three_pic);
    }
    
    @SuppressLint("ShowToast")
	private void updateUI(WeatherInfo result){
    	if(result == null){
    		Toast.makeText(getActivity(),R.string.refresh_fail, Toast.LENGTH_SHORT).show();
    	}else{
    		if(mListener != null){
    			mListener.onAddSliData(result);
    		}
            //设置今日温度
            setCurrentTemp(result.getCurTmp());
    		//设置released time
            String time = getReleaseTime(result.getRefTim());
            releText.setText("今天" + time + "发布" );
            //设置范围温度
            rangeTemp.setText(result.getCurTmpRange());
            //设置天气
            weaText.setText(result.getCurWeather());
            //设置当前风力
            windText.setText(result.getCurWind());
            //设置背景
            layout.setBackgroundResource(result.getResId());
            //pm2.5状态
            String pm = pmInfo(result.getCurPm(), pmIcon);
            // pmInfo returns null for an empty PM string, and the PM block then keeps whatever
            // visibility it had.
            if(pm != null){
            	pmLayout.setVisibility(View.VISIBLE);
            	// pmInfo builds "label:value", and its labels hold no ASCII colon, so "良:75"
            	// splits into ["良", "75"].
            	String[] pmSplit = pm.split(":");
            	pmDesc.setText(pmSplit[0]);
            	pmText.setText(pmSplit[1]);
            }
            //明天天气
            preone_time.setText(result.getForOneTim());
    		preone_wind.setText(result.getForOneWind());
    		preone_temp.setText(result.getForOneTmp());
    		//后天天气
    		pretwo_time.setText(result.getForTwoTim());
    		pretwo_wind.setText(result.getForTwoWind());
    		pretwo_temp.setText(result.getForTwoTmp());
    		//大后天天气
    		prethree_time.setText(result.getForThrTim());
    		prethree_wind.setText(result.getForThrWind());
    		prethree_temp.setText(result.getForThrTmp());
    		
    		//三天预报图标
            weatherInfo(foreone_pic,result.getForOneWea());
            weatherInfo(foretwo_pic,result.getForTwoWea());
            weatherInfo(forethree_pic,result.getForThrWea());
            
    	}
    }
    
    /**
     * Expects a whole number, optionally signed. Up to three digits fill the ones, tens and
     * hundreds views.
     */
    private void setCurrentTemp(String temp){
    	// The sign and digits of an earlier value are hidden first, so only this value's show.
    	minusImage.setVisibility(View.GONE);
    	for(View view : views){
    		view.setVisibility(View.GONE);
    	}
    	if(temp.contains("-")){
    		minusImage.setVisibility(View.VISIBLE);
    		// For "-5" the split gives ["", "5"], so only the magnitude is parsed and the sign is
    		// shown by the minus image.
    		String[] split = temp.split("-");
    		temp = split[1];
    	}
    	// The unit image is always the centigrade drawable, whatever the input.
    	unitImage.setVisibility(View.VISIBLE);
        unitImage.setBackgroundResource(R.drawable.centigrade);
    	// After the sign is removed, temp must be plain decimal digits, or parseInt throws
    	// NumberFormatException.
    	int tempValue = Integer.parseInt(temp);
        List<Integer> data = new ArrayList<Integer>();
        // Digits are peeled off least significant first, so for 23 the list becomes [3, 2] and
        // index 0 lands on the ones view. A value of 0 gives the one digit [0].
        do{
        	int value = tempValue%10;
        	data.add(value);
        	tempValue = tempValue/10;
        }while(tempValue != 0);
        // For each digit, all ten map entries are scanned and the one whose key equals the digit
        // sets that view's drawable. The keys cover 0 to 9, so exactly one matches.
        for(int i = 0; i < data.size(); i++){
        	Set<Map.Entry<String,Integer>> set = map.entrySet();
        	Iterator<Map.Entry<String,Integer>> iterator = set.iterator();
        	while(iterator.hasNext()){
        		Map.Entry<String, Integer> entry = iterator.next();
        		String key = entry.getKey();
        		int keyValue = Integer.parseInt(key);
        		int resId = entry.getValue();
        		if(data.get(i) == keyValue){
        			views.get(i).setVisibility(View.VISIBLE);
        			views.get(i).setBackgroundResource(resId);
        		}
        	}
        }
    }
    
    
    /**
     * Repaints from the cache entry whose id equals the city's. refreshUI, which also ends the
     * refresh indicator, runs only when such an entry exists.
     */
    private void refreshData(City city){
    	List<WeatherInfo> newList = CacheHelper.getWeatherInfo();
    	if(newList != null && !newList.isEmpty()){
			for(WeatherInfo info : newList){
				if(info.getId() == city.getId()){
					refreshUI(info);
				}
			}
    	}
    }
    
    
	@SuppressLint("ShowToast")
	private void refreshUI(WeatherInfo info){
		if(mListener != null){
			mListener.onRefreshSliData(info);
		}
		long currentMills = info.getRefTim();
		String time = getReleaseTime(currentMills);
		releText.setText("今天" + time + "发布" );
		setCurrentTemp(info.getCurTmp());
        rangeTemp.setText(info.getCurTmpRange());
		weaText.setText(info.getCurWeather());
		//设置当前风力
        windText.setText(info.getCurWind());
	    //设置背景
	    layout.setBackgroundResource(info.getResId());
	    //设置实时PM2.5
	    String pm = pmInfo(info.getCurPm(), pmIcon);
	    if(pm != null){
	    	pmLayout.setVisibility(View.VISIBLE);
	    	String[] pmSplit = pm.split(":");
	    	pmDesc.setText(pmSplit[0]);
	    	pmText.setText(pmSplit[1]);
	    }
	    
		//明天天气
		preone_time.setText(info.getForOneTim());
		preone_wind.setText(info.getForOneWind());
		preone_temp.setText(info.getForOneTmp());
		//后天天气
		pretwo_time.setText(info.getForTwoTim());
		pretwo_wind.setText(info.getForTwoWind());
		pretwo_temp.setText(info.getForTwoTmp());
		//大后天天气
		prethree_time.setText(info.getForThrTim());
		prethree_wind.setText(info.getForThrWind());
		prethree_temp.setText(info.getForThrTmp());
				
		weatherInfo(foreone_pic,info.getForOneWea());
		weatherInfo(foretwo_pic,info.getForTwoWea());
		weatherInfo(forethree_pic,info.getForThrWea());
		
		mPullToRefreshLayout.setRefreshComplete();
	}
	
	/**
	 * Writes into another fragment's views, the page at the same index, not this one's. It is
	 * skipped while that fragment is detached, and it neither notifies the listener nor touches
	 * the refresh indicator.
	 */
	private void restoreData(ColorFragment mFragment,WeatherInfo info){
		if(mFragment.getActivity() != null){
			
            String time = getReleaseTime(info.getRefTim());
            mFragment.releText.setText("今天" + time + "发布" );
            //设置今日温度
            refreshCurrentTemp(mFragment.minusImage, mFragment.hundredImage,mFragment.decadeImage,mFragment.oneImage,mFragment.unitImage,info.getCurTmp());
            //设置范围温度
            mFragment.rangeTemp.setText(info.getCurTmpRange());
            //设置天气
            mFragment.weaText.setText(info.getCurWeather());
            //设置当前风力
            mFragment.windText.setText(info.getCurWind());
            //设置背景
            mFragment.layout.setBackgroundResource(info.getResId());
            //pm2.5状态
            String pm = pmInfo(info.getCurPm(), mFragment.pmIcon);
            if(pm != null){
            	mFragment.pmLayout.setVisibility(View.VISIBLE);
            	String[] pmSplit = pm.split(":");
            	mFragment.pmDesc.setText(pmSplit[0]);
            	mFragment.pmText.setText(pmSplit[1]);
            }
            //明天天气
            mFragment.preone_time.setText(info.getForOneTim());
    		mFragment.preone_wind.setText(info.getForOneWind());
    		mFragment.preone_temp.setText(info.getForOneTmp());
    		//后天天气
    		mFragment.pretwo_time.setText(info.getForTwoTim());
    		mFragment.pretwo_wind.setText(info.getForTwoWind());
    		mFragment.pretwo_temp.setText(info.getForTwoTmp());
    		//大后天天气
    		mFragment.prethree_time.setText(info.getForThrTim());
    		mFragment.prethree_wind.setText(info.getForThrWind());
    		mFragment.prethree_temp.setText(info.getForThrTmp());
    		
    		//三天预报图标
            weatherInfo(mFragment.foreone_pic,info.getForOneWea());
            weatherInfo(mFragment.foretwo_pic,info.getForTwoWea());
            weatherInfo(mFragment.forethree_pic,info.getForThrWea());
            
    	}
	}
	
	/**
	 * Same digit algorithm as setCurrentTemp, but on the views passed in. It reads this fragment's
	 * map, which initViews fills identically in every page, so this instance's initViews must
	 * already have run.
	 */
	private void refreshCurrentTemp(ImageView minusImage,ImageView hundredImage,ImageView decadeImage,ImageView oneImage,ImageView unitImage,String temp){
		minusImage.setVisibility(View.GONE);
		hundredImage.setVisibility(View.GONE);
		decadeImage.setVisibility(View.GONE);
		oneImage.setVisibility(View.GONE);
		if(temp.contains("-")){
			minusImage.setVisibility(View.VISIBLE);
    		String[] split = temp.split("-");
    		temp = split[1];
    	}
    	unitImage.setVisibility(View.VISIBLE);
        unitImage.setBackgroundResource(R.drawable.centigrade);
    	int tempValue = Integer.parseInt(temp);
    	List<Integer> data = new ArrayList<Integer>();
    	// A local list in ones, tens, hundreds order, the same order as the views field, so digit
    	// index i maps to the right view.
    	List<View> views = new ArrayList<View>();
    	views.add(oneImage);
    	views.add(decadeImage);
    	views.add(hundredImage);
    	do{
        	int value = tempValue%10;
        	data.add(value);
        	tempValue = tempValue/10;
        }while(tempValue != 0);
        for(int i = 0; i < data.size(); i++){
        	Set<Map.Entry<String,Integer>> set = map.entrySet();
        	Iterator<Map.Entry<String,Integer>> iterator = set.iterator();
        	while(iterator.hasNext()){
        		Map.Entry<String, Integer> entry = iterator.next();
        		String key = entry.getKey();
        		int keyValue = Integer.parseInt(key);
        		int resId = entry.getValue();
        		if(data.get(i) == keyValue){
        			views.get(i).setVisibility(View.VISIBLE);
        			views.get(i).setBackgroundResource(resId);
        		}
        	}
        }
	}
	
	/**
	 * Blocking HTTP GET that must run off the main thread. Only a 200 status yields the body; any
	 * other status or an IO error returns null. The client's connection manager is shut down in
	 * finally, so each call uses a fresh client.
	 */
	private String connServerForResult(String url){
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String result = null;
        try{
            HttpResponse resp = httpClient.execute(httpGet);
            if(resp.getStatusLine().getStatusCode() == 200){
                HttpEntity entity = resp.getEntity();
                result = EntityUtils.toString(entity);
                
            }
        }catch(ClientProtocolException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            httpClient.getConnectionManager().shutdown();
        }
            return result;
    }
    
    /**
     * Expects an object whose int "error" is 0, with results[0] holding pm25, currentCity and a
     * weather_data array of at least four days: today and the next three. A non-zero error, null
     * input or a JSONException returns null.
     */
    private WeatherInfo parseLocationWeatherInfo(String strWeather){
    	if(strWeather == null){
    		return null;
    	}
        WeatherInfo weatherInfo = null;
        try{
            JSONObject jsonObject = (JSONObject) new JSONTokener(strWeather).nextValue();
            int errno = jsonObject.getInt("error");
            int headPic = 0;
            if(errno==0){
                JSONArray detail = jsonObject.getJSONArray("results");
                JSONObject detWeather = (JSONObject) detail.get(0);
                //1.获取当前城市当前PM2.5
                String pmValue = detWeather.getString("pm25");
                //2.获取当前城市名
                String currentCity = detWeather.getString("currentCity");
                JSONArray weather_data = detWeather.getJSONArray("weather_data");
                JSONObject current_data = (JSONObject) weather_data.get(0);
                //3.获取当日天气状况
                String weather = current_data.getString("weather");
                // The background drawable depends on today's weather text and the current hour.
                headPic = initBackground(weather);
                //4.获取当日天气风力
                String wind = current_data.getString("wind");
                //5.获取当日气温状况
                String temperature = current_data.getString("temperature");
                // Normalises the range to low-first form, or to a low/high label for a single
                // value, before it is stored or used as a fallback below.
                temperature = getTransferTemperature(temperature);
                //6.获取当前气温
                String current_temp = current_data.getString("date");
                // The live reading comes from the date text. When it has none, the first number of
                // the normalised range is used. For "7 ~ 10℃" that gives "7", and for "低温：13℃"
                // the number after the full-width colon, "13".
                current_temp = getCurrentTemperature(current_temp);
                if(current_temp == null){
                	if(temperature.contains("~")){
                		String[] split = temperature.replaceAll(" +", "").split("~");
                        current_temp = split[0];
                	}else if(temperature.contains("：")){
                		current_temp = temperature.split("：")[1].replace("℃", "");
                	}
                }
                
                // The refresh time is the device clock when parsing ran, not a time from the
                // response.
                long current_time = System.currentTimeMillis();
                
                //8.获取明日预报
                JSONObject foreone = (JSONObject)weather_data.get(1);
                String foreone_time = foreone.getString("date");
                String foreone_wind = foreone.getString("wind");
                String foreone_wea = foreone.getString("weather");
                String foreone_temp = foreone.getString("temperature");
                foreone_temp = getTransferTemperature(foreone_temp);
                
                //9.获取后天预报
                JSONObject foretwo = (JSONObject)weather_data.get(2);
                String foretwo_time = foretwo.getString("date");
                String foretwo_wind = foretwo.getString("wind");
                String foretwo_wea = foretwo.getString("weather");
                String foretwo_temp = foretwo.getString("temperature");
                foretwo_temp = getTransferTemperature(foretwo_temp);
                
                //10.获取大后天预报
                JSONObject forethree = (JSONObject)weather_data.get(3);
                String forethree_time = forethree.getString("date");
                String forethree_wind = forethree.getString("wind");
                String forethree_wea = forethree.getString("weather");
                String forethree_temp = forethree.getString("temperature");
                forethree_temp = getTransferTemperature(forethree_temp);
                
                weatherInfo = new WeatherInfo(current_time, currentCity,
                		current_temp, temperature, weather, wind, pmValue,
                		//明日预报
                		foreone_time, foreone_wind, foreone_temp, foreone_wea,
                		//后日预报
                		foretwo_time, foretwo_wind, foretwo_temp, foretwo_wea,
                		//大后日预报
                		forethree_time, forethree_wind, forethree_temp, forethree_wea,
                		city.getLoc(),headPic,0);
                // The object returned by saveWeaInfo replaces the parsed one and is what the
                // caller receives.
                weatherInfo = DBHelper.getDBHelper(getActivity()).saveWeaInfo(weatherInfo);
                
               
            }
        }catch (JSONException e){
                e.printStackTrace();
            }
        return weatherInfo;
    }
    
	/**
	 * Daytime is hours 7 to 17 (h > 6 and h < 18), so 6:xx and 18:00 onward use night drawables.
	 * Branches are tested top to bottom and the first match wins. The contains test in the rain
	 * branch accepts any text with that character that the earlier branches missed, and unmatched
	 * text gives bg_na.
	 */
	public static int initBackground(String weather){
		int headPic ;
		Calendar calendar = Calendar.getInstance();
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		if(weather.equals("多云") || weather.equals("多云转晴") || weather.equals("晴转多云")){
			if (h>6 && h<18){
				headPic = R.drawable.bg1_cloudy_day;
			}else{
				headPic = R.drawable.bg1_cloudy_night;
			}
		}else if (weather.equals("阴") || weather.equals("阴转多云") || weather.equals("多云转阴")){
			headPic = R.drawable.bg_overcast;
		}else if(weather.equals("晴")){
			if(h>6 && h<18){
				headPic = R.drawable.bg0_fine_day;
			}else{
				headPic = R.drawable.bg0_fine_night;
			}
		}else if(weather.equals("阵雨") || weather.equals("雨夹雪") || weather.equals("小雨") || weather.equals("中雨")
				|| weather.equals("大雨") || weather.equals("暴雨") || weather.equals("大暴雨") || weather.equals("特大暴雨") || weather.equals("冻雨")
				|| weather.equals("小雨转中雨") || weather.equals("中雨转大雨") || weather.equals("大雨转暴雨") || weather.equals("暴雨转大暴雨") || weather.equals("暴雨转特大暴雨")
				|| weather.contains("雨")){
			if (h>6 && h<18){
				headPic = R.drawable.bg_rain;
			}else{
				headPic = R.drawable.bg_rain_night;
			}
		}else if(weather.equals("雷阵雨") || weather.equals("雷阵雨伴有冰雹")){
			headPic = R.drawable.bg_thunder_storm;
		}else if(weather.equals("阵雪") || weather.equals("小雪") || weather.equals("中雪") || weather.equals("大雪") || weather.equals("暴雪") || 
				weather.equals("小雪转中雪") || weather.equals("中雪转大雪") || weather.equals("大雪转暴雪")){
			headPic = R.drawable.bg14_day_snow;
		}else if(weather.equals("雾") || weather.equals("霾")){
			if(h>6 && h<18){
				headPic = R.drawable.bg_fog_day;
			}else{
				headPic = R.drawable.bg18_fog_night;
			}
		}else if(weather.equals("沙尘暴") || weather.equals("强沙尘暴") || weather.equals("浮尘") || weather.equals("扬沙")){
			headPic = R.drawable.bg_sand_storm;
		}else{
			headPic = R.drawable.bg_na;
		}
		return headPic;
	}    
    
	/**
	 * 获取天气相应的图标
	 * @param image
	 * @param weather
	 */
	public static void weatherInfo(ImageView image,String weather){
		// Uses the same first-match order as getWeatherIcon, and unknown text falls back to the
		// sunshine-cloudy icon. The fog icon is chosen only for 雾, while initBackground also maps
		// 霾 to fog.
		if(weather.equals("多云") || weather.equals("多云转晴")){
			image.setImageResource(R.drawable.weather_remind_sunshinecloudy_icon);
		}else if (weather.equals("阴") || weather.equals("阴转多云")){
			image.setImageResource(R.drawable.weather_remind_cloudy_icon);
		}else if(weather.equals("晴")){
			image.setImageResource(R.drawable.weather_remind_sunshine_icon);
		}else if(weather.equals("阵雨") || weather.equals("雨夹雪") || weather.equals("小雨") || weather.equals("中雨")
				|| weather.equals("大雨") || weather.equals("暴雨") || weather.equals("大暴雨") || weather.equals("特大暴雨") || weather.equals("冻雨")
				|| weather.equals("小雨转中雨") || weather.equals("中雨转大雨") || weather.equals("大雨转暴雨") || weather.equals("暴雨转大暴雨") || weather.equals("暴雨转特大暴雨")
				|| weather.contains("雨")){
			image.setImageResource(R.drawable.weather_remind_rain_icon);
		}else if(weather.equals("雷阵雨") || weather.equals("雷阵雨伴有冰雹")){
			image.setImageResource(R.drawable.weather_remind_thunderrain_icon);
		}else if(weather.equals("阵雪") || weather.equals("小雪") || weather.equals("中雪") || weather.equals("大雪") || weather.equals("暴雪") || 
				weather.equals("小雪转中雪") || weather.equals("中雪转大雪") || weather.equals("大雪转暴雪")){
			image.setImageResource(R.drawable.weather_remind_snow_icon);
		}else if(weather.equals("雾")){
			image.setImageResource(R.drawable.weather_remind_fog_icon);
		}else if(weather.equals("沙尘暴") || weather.equals("强沙尘暴") || weather.equals("浮尘") || weather.equals("扬沙")){
			image.setImageResource(R.drawable.weather_remind_sand_icon);
		}else{
			image.setImageResource(R.drawable.weather_remind_sunshinecloudy_icon);
		}
	}
   
    /**
     * Sets the icon as a side effect and returns "label:value". The bands are 0–50, 51–100,
     * 101–150, 151–200, 201–300 and 301–400; anything else, including negatives, gets the last
     * label and the maroon icon. For "120" it returns "轻度污染:120" with the orange icon. An empty
     * string returns null and leaves the icon alone, and non-numeric text throws.
     */
    private String pmInfo(String pmValue,ImageView pmImage){
    	String pmDec = null;
    	if(pmValue.equals("")){
    		pmDec = null;
    	}else{
    		int value = Integer.parseInt(pmValue);
    		if(value >= 0 && value <=50){
    			pmDec = "优:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_green);
    		}else if (value > 50 && value <= 100){
    			pmDec = "良:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_yellow);
    		}else if(value > 100 && value <= 150){
    			pmDec = "轻度污染:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_orange);
    		}else if(value > 150 && value <= 200){
    			pmDec = "中度污染:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_red);
    		}else if(value > 200 && value <= 300){
    			pmDec = "重度污染:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_purple);
    		}else if(value > 300 && value <= 400){
    			pmDec = "严重污染:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_maroon);
    		}else{
    			pmDec = "爆表:" + value;
    			pmImage.setBackgroundResource(R.drawable.aqi_icon_maroon);
    		}
    	}
		return pmDec;
    }
    
    /**
     * Same bands as pmInfo, mapped to the notification level drawables 1 to 7. An empty string
     * gives 0, meaning no icon.
     */
    public static int getPmIcon(String pmValue){
    	int resId = 0;
    	if(pmValue.equals("")){
    		resId = 0;
    	}else{
    		int value = Integer.parseInt(pmValue);
    		if(value >= 0 && value <=50){
    			resId = R.drawable.notif_level1;
    		}else if (value > 50 && value <= 100){
    			resId = R.drawable.notif_level2;
    		}else if(value > 100 && value <= 150){
    			resId = R.drawable.notif_level3;
    		}else if(value > 150 && value <= 200){
    			resId = R.drawable.notif_level4;
    		}else if(value > 200 && value <= 300){
    			resId = R.drawable.notif_level5;
    		}else if(value > 300 && value <= 400){
    			resId = R.drawable.notif_level6;
    		}else{
    			resId = R.drawable.notif_level7;
    		}
    		
    	}
    	return resId;
    }
    
    /**
     * Same mapping as weatherInfo, but it returns the drawable id instead of setting it on a view.
     */
    public static int getWeatherIcon(String weather){
    	int resId = 0;
		if(weather.equals("多云") || weather.equals("多云转晴")){
			resId =  R.drawable.weather_remind_sunshinecloudy_icon;
		}else if (weather.equals("阴") || weather.equals("阴转多云")){
			resId =  R.drawable.weather_remind_cloudy_icon;
		}else if(weather.equals("晴")){
			resId =  R.drawable.weather_remind_sunshine_icon;
		}else if(weather.equals("阵雨") || weather.equals("雨夹雪") || weather.equals("小雨") || weather.equals("中雨")
				|| weather.equals("大雨") || weather.equals("暴雨") || weather.equals("大暴雨") || weather.equals("特大暴雨") || weather.equals("冻雨")
				|| weather.equals("小雨转中雨") || weather.equals("中雨转大雨") || weather.equals("大雨转暴雨") || weather.equals("暴雨转大暴雨") || weather.equals("暴雨转特大暴雨")
				|| weather.contains("雨")){
			resId =  R.drawable.weather_remind_rain_icon;
		}else if(weather.equals("雷阵雨") || weather.equals("雷阵雨伴有冰雹")){
			resId =  R.drawable.weather_remind_thunderrain_icon;
		}else if(weather.equals("阵雪") || weather.equals("小雪") || weather.equals("中雪") || weather.equals("大雪") || weather.equals("暴雪") || 
				weather.equals("小雪转中雪") || weather.equals("中雪转大雪") || weather.equals("大雪转暴雪")){
			resId =  R.drawable.weather_remind_snow_icon;
		}else if(weather.equals("雾")){
			resId =  R.drawable.weather_remind_fog_icon;
		}else if(weather.equals("沙尘暴") || weather.equals("强沙尘暴") || weather.equals("浮尘") || weather.equals("扬沙")){
			resId =  R.drawable.weather_remind_sand_icon;
		}else{
			resId =  R.drawable.weather_remind_sunshinecloudy_icon;
		}
    	return resId;
    }
    
    /**
     * 获得当前气温
     * @param date
     * @return
     */
    public static  String getCurrentTemperature(String date){
    	 // Only text containing 实时 is parsed; other text returns null, so the caller falls back to
    	 // the range. Trace for "周一 01月05日 (实时：5℃)": removing "(" and splitting on spaces gives
    	 // token 2, "实时：5℃)". Dropping ")" and taking the part after the full-width colon and
    	 // before ℃ gives "5".
    	 String str = null;
    	 if(date.contains("实时")){
    		String temp = date.replace("(", "").split(" ")[2];
    		temp = temp.replace(")", "");
    		temp = temp.split("：")[1].split("℃")[0];
    		str = temp;
    	 }
    	 return str;
    }
    /**
     * “10 ~ 7℃”形式转换为“7 ~ 10℃”，
     * 单个温度转换为“低温：13℃”或“高温：25℃”形式
     * @param transfer
     * @return
     */
    public static String getTransferTemperature(String transfer){
    	// Trace for "10 ~ 7℃": removing ℃ and splitting on ~ gives "10 " and " 7". After trimming,
    	// min 7 and max 10 give "7 ~ 10℃". A single value such as "25℃" must start with its
    	// digits, since it is not trimmed. 20 and below are labelled low and above 20 high, so
    	// "25℃" gives "高温：25℃".
    	String temper = null;
    	if(transfer.contains("~")){
    		String split[] = transfer.replace("℃", "").split("~");
    		int temperature = Integer.parseInt(split[0].trim());
    		int temperature2 = Integer.parseInt(split[1].trim());
    		int min = Math.min(temperature, temperature2);
    		int max = Math.max(temperature, temperature2);
    		temper = min + " ~ " + max + "℃";
    	}else{
    		String[] split = transfer.split("℃");
    		int value = Integer.parseInt(split[0]);
    		if(value <= 20){
        		temper = "低温：" + value + "℃";
        	}else{
        		temper = "高温：" + value + "℃";
        	}
    	}
    	return temper;
    }
    /**
     * just simple format for weather display 
     */
    public static String getReleaseTime(long currentMills){
    	// Formats in the default time zone. The pattern has two spaces, so the split yields date,
    	// "HH:mm" and seconds, and index 1 returns something like "14:05".
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm ss秒");
    	String format = formatter.format(new Date(currentMills));
    	String[] split = format.split(" ");
    	return split[1];
    	
    }
    
    public void createDotView() {
    	// Quits until the view exists and the fragment is attached, since both are needed to build
    	// buttons.
    	if(radioGroup == null || getActivity() == null)
    		return;
    	// Dots are rebuilt from scratch on every call, so the count always matches mCityNum.
    	radioGroup.removeAllViews();
		int margin = 10;
		for (int i = 0; i < mCityNum; i++) {
			RadioButton dot = new RadioButton(getActivity());
			dot.setLayoutParams(new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			// The id equals the position, which lets check(currentIndex) select the dot for the
			// current page.
			dot.setId(i);
			dot.setPadding(margin, margin, margin, margin);
			dot.setButtonDrawable(R.drawable.main_dot_selector);
			radioGroup.addView(dot);
		}
		// Clears any selection left from before the rebuild before checking the current page's
		// dot.
		radioGroup.clearCheck();
		radioGroup.check(currentIndex);
		//Only One View, Hide it
		if(radioGroup.getChildCount() == 1){
			radioGroup.setVisibility(View.GONE);
		}
    }


	@Override
	public void onPageCountChanged(int newCount,int newIndex) {
		// PageCountChangeListener callback: stores the new count and selection, then redraws the
		// dots.
		mCityNum = newCount;
		currentIndex = newIndex;
		createDotView();
	}
	
	class ShareButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-selects the dot, since currentIndex may have changed while the page was paused.
		// radioGroup is set because onCreateView ran first.
		radioGroup.check(currentIndex);
	}
	
	/**
	 * Reads the cache off the main thread, then, on the main thread, copies record i into fragment
	 * i of ViewPagerActivity.mFragments. Cache order must therefore match page order, and one page
	 * running this task repaints every page.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, List<WeatherInfo>>{

		@Override
		protected List<WeatherInfo> doInBackground(Void... params) {
			return CacheHelper.getWeatherInfo();
		}

		@Override
		protected void onPostExecute(List<WeatherInfo> result) {
			super.onPostExecute(result);
			// Nothing is painted when the cache is empty or this fragment has been detached.
			if(result == null || result.isEmpty() || getActivity() == null){
				return;
			}
			// Holds the activity's monitor while walking the shared static fragment list; this
			// orders it only against code that locks the same object.
			synchronized(getActivity()){
				List<ColorFragment> mFragments = ViewPagerActivity.mFragments;
				for(int i= 0; i < result.size() ;i ++){
					restoreData(mFragments.get(i), result.get(i));
				}
			}
		}

		
		
	}

	@Override
	public void onDataChanged() {
		// CacheHelper callback that reloads the cache on a fresh task, since an AsyncTask instance
		// runs only once.
		LoadDataTask task = new LoadDataTask();
		task.execute();
	}
	
	@Override
	public void onDestroy(){
		// Undoes the observer registration and both receiver registrations made in onCreate; the
		// two lists of calls must stay paired.
		super.onDestroy();
		CacheHelper.removeObserver(this);
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(failReceiver);
	}
	

	@Override
	public void onRefreshStarted(View view) {
		// Asks WeatherUpdateService, through a broadcast, to check this city, with ignoreTime set.
		// The indicator is cleared later by refreshUI or by the failure receiver when the matching
		// broadcast arrives.
		Intent intent = new Intent();
		intent.putExtra("ignoreTime", true);
		intent.setAction(WeatherUpdateService.ACTION_CITY_INFO_CHECK);
		getActivity().sendBroadcast(intent);
		
	}
	
	/**
	 * doInBackground downloads, parses and saves, then reloads the cache. onPostExecute runs on
	 * the main thread: it notifies the listener, paints the result or shows a toast, and stops the
	 * indicator.
	 */
	private class connServerTask extends AsyncTask<String, Void, WeatherInfo>{

		@Override
		protected WeatherInfo doInBackground(String... params) {
			String strWeather = connServerForResult(params[0]);
			WeatherInfo info = parseLocationWeatherInfo(strWeather);
			//CacheHelper中的cache重新更新
			CacheHelper.refreshCache();
			return info;
		}

		@Override
		protected void onPostExecute(WeatherInfo result) {
			super.onPostExecute(result);
			// The listener is told the refresh finished whether or not a record was produced.
			if(mListener != null){
				mListener.onNotifyRefresh();
			}
			updateUI(result);
			mPullToRefreshLayout.setRefreshComplete();
		}
		
		
		
	}
	
	/**
	 * Refreshes only when the broadcast's id extra equals this page's city id. -1 is the default
	 * when the extra is absent and is never treated as a match.
	 */
	public class UpdateBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WeatherUpdateService.ACTION_CITY_INFO_UPDATE)){
				if(intent != null && intent.hasExtra("id")){
					long id = intent.getLongExtra("id", -1);
					if(city.getId() == id && id != -1){
						refreshData(city);
					}
				}
			}
		}
		
	}
	
	/**
	 * For a failure broadcast about this page's city, shows the failure toast and stops the
	 * refresh indicator started by the pull gesture.
	 */
	public class UpdateFailReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WeatherUpdateService.ACTION_CITY_INFO_UPDATE_FAIL)){
				if(intent != null && intent.hasExtra("id")){
					long id = intent.getLongExtra("id", -1);
					if(id != -1 && city.getId() == id){
						Toast.makeText(getActivity(),R.string.refresh_fail, Toast.LENGTH_SHORT).show();
						mPullToRefreshLayout.setRefreshComplete();
					}
				}
				
			}
		}
		
	}
    
	
}
