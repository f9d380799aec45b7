/*
 * Shows a city list indexed by letter and searchable, lets the user pick a city to add, and can
 * locate the device to pick its city automatically. The adapter wraps mData, which loadData fills
 * from DBCacheHelper on a worker thread and swaps in on the UI thread; onDataChanged repeats this
 * whenever DBCacheHelper notifies observers. A tapped city either starts ViewPagerActivity or is
 * handed back with setResult, and both paths set "isExist" in the "allCity" preferences before
 * finishing. Location results reach this activity through the handler it installs on
 * WeatherApplication, and a city name containing "市" is matched against stored cities. State is
 * shared through the static cityDB and notificationManager and through ViewPagerActivity's static
 * lists.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.ViewPagerActivity;
import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.db.CityDB;
import com.jeremyfeinstein.slidingmenu.example.dialog.LocationSuccessDialog;
import com.jeremyfeinstein.slidingmenu.example.dialog.StartLocationDialog;
import com.jeremyfeinstein.slidingmenu.example.helper.DBCacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 城市列表activity
 */
public class CityActivity extends Activity implements DBCacheHelper.DataObserver{

    private ListView sortListView;
    private ClearEditText mClearEditText;
    private ImageView mBackbtn;
    /**
     * The application's location client; initLocation sets its options, locationCurrentCity starts
     * it, and it is stopped after the first result and in onDestroy.
     */
    private LocationClient mLocationClient;

    private SortAdapter adapter;
    private Handler mHandler;
    private List<City> allCityList;
    private LocationSuccessDialog successDialog;
    private StartLocationDialog startDialog;

    private boolean isConnect;
    private TextView dialog;
    private SideBar sideBar;
    /**
     * Static so the static loadDataFromDB can reach it, which means initViews must have run at
     * least once before that call.
     */
    private static CityDB cityDB;
    /**
     * The same instance is given to SortAdapter, so loadData changes it in place, and filterData
     * hands it back when the search text is empty.
     */
    private List<City> mData = new ArrayList<City>();//用于维护listview的数据
    /**
     * Assigned only in addCityNotification; every other use checks it for null before cancelling
     * notification id 2.
     */
    public static NotificationManager notificationManager;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempCoor = "gcj02";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_main);
        DBCacheHelper.addObserver(this);//数据请求的观察者模式
        // initViews has to run before loadData and isFirstLocation, because both call methods on
        // adapter.
        initViews();
        loadData();
        //通知用户添加城市
        if(ViewPagerActivity.mFragments==null||ViewPagerActivity.mFragments.isEmpty()){
            addCityNotification();
        }
        isFirstLocation();
    }

    public void initViews() {
        // The client has to be fetched first because initLocation calls setLocOption on it.
        mLocationClient= ((WeatherApplication) getApplication()).mLocationClient;
        initLocation();
        allCityList = WeatherApplication.getCityList();
        mBackbtn = (ImageView) findViewById(R.id.city_back);
        mBackbtn.setOnClickListener(new BackButtonListener());//返回重新选择上一个城市

        cityDB = new CityDB(this, WeatherApplication.PATH);//初始化db对象
        //下面的dialog用于设定定位时的背景
        successDialog=new LocationSuccessDialog(CityActivity.this, R.style.MyDialog);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.city_name);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isConnect=isNetworkAvailable(CityActivity.this);
                City city = (City)adapter.getItem(position);
                System.out.println("position--->"+position);
                // The failed-location entry is recognised by its text; tapping it relabels
                // DBCacheHelper.initCity as locating, redraws, and asks for a location again.
                if (city.getCity().equals(getResources().getString(R.string.city_location_fail))) {//定位失败
                    DBCacheHelper.initCity.setCity(getResources().getString(R.string.changecity_locationing));
                    adapter.notifyDataSetChanged();//更新显示字段标志
                    locationCurrentCity();//再次定位
                } else if(isConnect){
                    SharedPreferences preference = getSharedPreferences("ling", Context.MODE_PRIVATE);
                    // "isFirstIn" defaults to true, and while it is true a tap only shows a toast.
                    boolean isFirstIn = preference.getBoolean("isFirstIn", true);
                    if(isFirstIn){
                        Toast.makeText(CityActivity.this, R.string.first_location_city, Toast.LENGTH_SHORT).show();
                    }else{
                        System.out.println("当前选择的城市:"+city.getCity()+",Loc:"+city.getLoc());
                        List<City> mCity=ViewPagerActivity.mCityList;
                        if (mCity != null&&!mCity.isEmpty()) {
                            // A city counts as a duplicate only when every compared field matches;
                            // in that case a toast is shown and nothing is saved.
                            for (City c : mCity) {//添加重复的城市
                                if (c.getProvince().equals(city.getProvince())&&c.getCity().equals(city.getCity())&&c.getNumber().equals(city.getNumber())
                                        &&c.getAllPy().equals(city.getAllPy())&&c.getAllFirstPy().equals(city.getAllFirstPy())&&c.getFirstPy().equals(city.getFirstPy())
                                        &&c.getLoc()==city.getLoc()&&c.getHot()==city.getHot()&&c.getNormal()==city.getNormal()) {
                                    Toast.makeText(CityActivity.this, R.string.same_city, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // Example: with mFragments null and the notification manager set,
                        // ViewPagerActivity starts with "newCity". With mFragments null but no
                        // manager, the else branch runs and the city is returned through
                        // setResult.
                        if(ViewPagerActivity.mFragments==null&&notificationManager!=null){
                            System.out.println("running...");
                            notificationManager.cancel(2);//取消notification
                            //如果mFragemnt或mCityList为空的话（即程序刚启动）就新建一个跳转
                            Intent intent=new Intent(CityActivity.this, ViewPagerActivity.class);
                            intent.putExtra("newCity",city);
                            startActivity(intent);//启动fragment
                            //只有第一次点击城市的时候才设置标志
                            preference = getSharedPreferences("allCity", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean("isExist",true);
                            editor.commit();
                            finish();//当点击后关闭本页面
                        }else{
                            //如果mFragment和mCityList都不为空的话说明存在fragment和citylist
                            //加入新城市后需要判断同不同，下面可以有一个弹出框,用于展示当前返回的城市是哪一个（定位的城市）
                            //确定后返回值，true表示加入新城市，否则则在内存中找到这个对象，更改其显示位置
                            if(notificationManager!=null){
                                notificationManager.cancel(2);
                            }
                            // The chosen city goes back to the caller under "city" with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("city", city);
                            //需要把城市对象写入sharedpreference，显示在下次点击按钮前的界面
                            setResult(RESULT_OK, intent);
                            //只有第一次点击城市的时候才设置标志
                            preference = getSharedPreferences("allCity", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean("isExist",true);
                            editor.commit();
                            finish();  //当点击后关闭本页面
                        }
                    }
                }else{
                    connectFailDialog();
                }
            }
        });
        // 设置输入框
        mClearEditText = (ClearEditText) findViewById(R.id.input_text);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter = new SortAdapter(this, mData);//修改listview数据
        sortListView.setAdapter(adapter);
    }

    /**
     *	加载数据，一旦数据请求完成，则使用观察者模式通知数据已经更新
     */
    private void loadData(){
        // A null or empty result from getCityInfo leaves the list as it is. The list is changed
        // and redrawn only on the UI thread, because the adapter reads mData.
        new Thread(){
            public void run() {
                final List<City> list = DBCacheHelper.getCityInfo();
                if(list == null || list.isEmpty()){
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        mData.clear();
                        mData.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            };
        }.start();
    }

    //如果没有添加城市的话就提示用户
    public void addCityNotification(){
        // Kept in the static field so the item click handler and the location handler can cancel
        // notification 2 later.
        notificationManager= (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Intent intent=new Intent();
        intent.setClass(this, CityActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reopens this activity when the notification is
        // tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification=new Notification();
        notification.icon=R.drawable.wna;
        notification.flags=Notification.FLAG_ONGOING_EVENT;//状态栏中不可去掉该通知

        RemoteViews rv=new RemoteViews(getPackageName(), R.layout.notification_no_city);
        notification.contentView=rv;
        notification.contentIntent=pendingIntent;
        // Id 2 matches the cancel(2) calls in the click and location handlers.
        notificationManager.notify(2, notification);
    }

    public void isFirstLocation(){
        SharedPreferences preference = getSharedPreferences("ling", Context.MODE_PRIVATE);
        // With no value stored yet, the default true starts automatic location. Without a network,
        // the init entry is labelled as failed so that tapping it retries.
        boolean isFirstIn = preference.getBoolean("isFirstIn", true);
        //启动定位
        if (isFirstIn) {
            isConnect=isNetworkAvailable(this);
            if(isConnect){
                locationCurrentCity();
            }else{
                connectFailDialog();
                DBCacheHelper.initCity.setCity(getResources().getString(R.string.city_location_fail));
                adapter.notifyDataSetChanged();//更新显示字段标志
            }
        }
    }

    //连接网络
    public static boolean isNetworkAvailable(Context context) {
        boolean is = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (null != conn) {
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            // Returns true only when an active network exists and reports both connected and
            // State.CONNECTED; a null manager or no active network gives false.
            if (null != netInfo && netInfo.isConnected() &&netInfo.getState() == NetworkInfo.State.CONNECTED) {
                is = true;
            }
        }
        return is;
    }

    public void connectFailDialog(){
        // The positive button opens the system settings screen and the negative one just
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.connect_fail).
        setMessage(R.string.connect_fail_msg).
        setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void locationCurrentCity(){
        // Each call replaces the application's handler with a new one; results come in as messages
        // with what 291 that carry a BDLocation.
        mLocationClient.start();
        ((WeatherApplication)getApplication()).mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 291://request返回
                        BDLocation location=(BDLocation) msg.obj;
                        // Only GPS and network fixes count; any other type marks the init entry as
                        // failed and shows a refresh-failure toast.
                        if(location.getLocType()==BDLocation.TypeGpsLocation||location.getLocType()==BDLocation.TypeNetWorkLocation){
                            if(notificationManager!=null){
                                notificationManager.cancel(2);
                            }
                            String locCity=location.getCity();
                            Toast.makeText(CityActivity.this, "当前位置:"+location.getCity()+location.getDistrict(), Toast.LENGTH_SHORT).show();
                            // Only the text before the first "市" is matched, e.g. "Abc市" gives
                            // "Abc"; a name without "市" is shown in the toast but not matched.
                            if(locCity!=null&&locCity.contains("市")){
                                String[] city=locCity.split("市");
                                matchCity(city[0]);//对定位城市和数据库中对比
                            }
                        }else{
                            DBCacheHelper.initCity.setCity(getResources().getString(R.string.city_location_fail));
                            adapter.notifyDataSetChanged();//更新显示字段标志
                            Toast.makeText(CityActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        }
                        // The client is stopped after the first result message of whatever type,
                        // so the 2000 ms scan span yields a single handled result per start.
                        mLocationClient.stop();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempCoor);//设置返回的坐标类型
        option.setScanSpan(2000);//设置发起定位请求的间隔时间为2000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
    }

    //把定位信息和数据库中的城市名进行匹配
    private City matchCity(String curCity){
        // If a user city with this name already has loc 1, nothing changes and null is returned.
        // Otherwise the first located-list city with the exact name gets loc 1 in the database and
        // cache, "isExist" is set, ViewPagerActivity opens with it under "loc", and this activity
        // finishes.
        List<City> userCitys = DBHelper.getDBHelper(this).getUserData();
        for(City city:userCitys){//在添加城市中寻找对应的城市
            if(city.getCity().equals(curCity)&&city.getLoc()==1){
                return null;
            }
        }
        //在所有城市中寻找匹配的城市
        List<City> cityList=WeatherApplication.getLocCityList();
        for(City city:cityList){
            String name=city.getCity();
            if(name.equals(curCity)){
                ContentValues cv=new ContentValues();
                cv.put("loc", 1);
                DBHelper.getDBHelper(this).updateCity(city.getId(), cv);
                DBCacheHelper.notifyCacheRefresh();
                // The database row is updated before this in-memory copy, and a cache refresh is
                // requested between the two steps.
                city.setLoc(1);
                getSharedPreferences("allCity", Context.MODE_PRIVATE).edit().putBoolean("isExist", true).commit();
                //跳转到当前位置
                Intent intent=new Intent();
                intent.putExtra("loc", city);
                intent.setClass(this,ViewPagerActivity.class);
                startActivity(intent);
                finish();
                return city;
            }
        }
        return null;
    }

    public void startLocationDialog(){
        // Shows the dialog, then inflates pop_first_auto_location separately and sets an animation
        // on each of its three icons.
        startDialog=new StartLocationDialog(CityActivity.this, R.style.MyDialog);
        startDialog.show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.pop_first_auto_location, null);
        ImageView loc_icon = (ImageView)layout.findViewById(R.id.locating_icon);
        ImageView loc_small = (ImageView)layout.findViewById(R.id.location_small);
        ImageView loc_big = (ImageView)layout.findViewById(R.id.location_big);
        //为定位图标设置动画
        loc_icon.setAnimation(loadAnimation(R.anim.loc_icon_out));
        loc_small.setAnimation(loadAnimation(R.anim.loc_out));
        loc_big.setAnimation(loadAnimation(R.anim.loc_out));
    }

    public void launchSuccessDialog(){
        System.out.println("launchSuccessDialog--->");
        // Makes a new dialog on each call, replacing the one created in initViews.
        successDialog=new LocationSuccessDialog(CityActivity.this, R.style.MyDialog);
        successDialog.show();
    }
    //打开动画效果
    public Animation loadAnimation(int id){
        return AnimationUtils.loadAnimation(CityActivity.this, id);
    }

    /**
     * Synchronized on the class. Located cities (loc 1) come first, then hot cities (hot at least
     * 1) sorted ascending by CityComparator, so hot values 3, 1, 2 come out as 1, 2, 3, then the
     * normal list in its existing order.
     */
    public synchronized static List<City> loadDataFromDB(){
        List<City> normalList = WeatherApplication.getCityList();
        List<City> hotList = WeatherApplication.getHotCityList();
        List<City> locList=cityDB.getLocCity();

        List<City> allList=new ArrayList<City>();
        List<City> locCityList=new ArrayList<City>();
        List<City> hotCityList=new ArrayList<City>();
        List<City> normalCityList=new ArrayList<City>();

        for(City city:locList){
            if(city.getLoc()==1)
                locCityList.add(city);
        }
        for(City city:hotList){
            if(city.getHot()>=1)
                hotCityList.add(city);
        }
        normalCityList=normalList;

        Collections.sort(hotCityList,new CityComparator());
        allList.addAll(locCityList);
        allList.addAll(hotCityList);
        allList.addAll(normalCityList);
        return allList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<City> filterDateList = new ArrayList<City>();
        // Empty text restores mData. Any other text scans allCityList for a name containing the
        // text or a getAllPy value that starts with the text upper-cased, e.g. "be" is tested as
        // "BE".
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mData;
        } else {
            for (City sortModel : allCityList) {
                String name = sortModel.getCity();
                if (name.indexOf(filterStr) != -1 || sortModel.getAllPy().startsWith(filterStr.toUpperCase()) ) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }

    /**
     * 监听返回
     */
    @Override
    public void onBackPressed() {
        // Leaving is blocked while ViewPagerActivity has no fragments, so a city has to be added
        // first; the back button at the top uses the same rule.
        if(ViewPagerActivity.mFragments==null||ViewPagerActivity.mFragments.isEmpty()){//表明添加的城市为空
            Toast.makeText(this, R.string.city_add, Toast.LENGTH_SHORT).show();
        }else{
            super.onBackPressed();
        }
    }

    //为后退按钮添加监听器
    class BackButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(ViewPagerActivity.mFragments==null||ViewPagerActivity.mFragments.isEmpty()){
                Toast.makeText(CityActivity.this, R.string.city_add, Toast.LENGTH_SHORT).show();
            }else{
                finish();
            }
        }
    }

    /**********************************观察者模式**************************************/

    public void onDataChanged(){
        // Called by DBCacheHelper when its data changes; it reloads the list the same way onCreate
        // does.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the static DBCacheHelper from calling this destroyed activity, and
        // clearing the handler stops location messages from reaching it.
        DBCacheHelper.removeObserver(this);
        mLocationClient.stop();
        ((WeatherApplication) getApplication()).mHandler = null;
    }

}
