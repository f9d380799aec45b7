/*
 * Shows one swipeable page per saved city, each a ColorFragment, under a custom action bar with
 * three buttons and a popup overflow menu. onCreate opens the guide screen on the first launch and
 * builds the views and the popup. It then runs UserTask, which loads saved cities from DBHelper
 * and cached weather from CacheHelper, and afterwards adds any cities passed in the launch intent.
 * Selecting a page updates the title and icon, saves the index, broadcasts the city id and moves
 * the weather flag in the database. The static mFragments and mCityList are shared through the
 * adapter, and events are forwarded to mListener, the attached SampleListFragment.
 */
package com.jeremyfeinstein.slidingmenu.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.example.Listener.CityChangeListener;
import com.jeremyfeinstein.slidingmenu.example.Listener.PageChangeListener;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.fragments.ColorFragment;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.service.NotificationReceiver;
import com.jeremyfeinstein.slidingmenu.example.service.WeatherUpdateService;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.NavigationActivity;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.SettingActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends BaseActivity implements PageChangeListener {

    private ViewPager mViewPager;

    /**
     * Set only by addCityNotification; it stays null until that method has run.
     */
    public static NotificationManager notificationManager;//通知栏用户体验

    /**
     * Replaced by each ColorPagerAdapter constructor. It is kept index-aligned with mCityList: the
     * adapter appends and removes at the same positions in both lists.
     */
    public static ArrayList<ColorFragment> mFragments;
    private ActionBar mActionBar;
    //自定义的ActionBar控件
    private ImageButton mOverflow;
    /**
     * Parallel to mFragments; position i in the pager shows the city at index i here, which
     * onPageSelected and transferCityFlag read.
     */
    public static ArrayList<City> mCityList;

    public static Handler mHandler;

    /**
     * Assigned when a SampleListFragment attaches and null before that, so every forwarding call
     * below checks for null first.
     */
    public static CityChangeListener mListener;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private ColorPagerAdapter mAdapter;
    private NotificationManager manager;
    /**
     * Message 0 is sent 3000 ms after the first back press and clears isExit, so the second press
     * must come within that window to quit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                isExit = false;
            }
        }
    };

    public ViewPagerActivity() {
        super(R.string.viewpager);
    }

    /**
     * Set in onCreate; onDestroy clears it only if it still points at the instance being
     * destroyed, so an older instance cannot wipe out a newer one.
     */
    private static ViewPagerActivity mViewPagerActivity;
    private PopupWindow menu;
    private int yOffset;
    private View popView;
    private int popWidth;


    /**
     * True only while a created instance is still referenced and not finishing.
     */
    public static boolean isExist() {
        return mViewPagerActivity != null && !mViewPagerActivity.isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPagerActivity == this) {
            mViewPagerActivity = null;
        }
    }

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPagerActivity = this;
        //实现只有第一次登陆时有引导界面
        preferences = getSharedPreferences("ling", Context.MODE_PRIVATE);
        boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            Intent intent = new Intent();
            intent.setClass(this, NavigationActivity.class);
            this.startActivity(intent);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();

        // Order matters: initViews creates mAdapter, which the background load in UserTask fills,
        // and initMenu creates the popup that onKeyDown and the button listeners use.
        initViews();//初始化控件
        initMenu();//初始化弹出菜单
        new UserTask().execute();
        Intent intent = new Intent();
        // The weather update service is started on every creation; repeated starts reach the same
        // service.
        intent.setClass(this, WeatherUpdateService.class);
        this.startService(intent);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // Only a SampleListFragment becomes the listener, so the cast cannot fail in practice.
            if (fragment instanceof SampleListFragment)
                mListener = (CityChangeListener) fragment;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.actionbar_item, null);
        mActionBar.setCustomView(layout, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        ImageButton mShop = (ImageButton)layout.findViewById(R.id.image1);
        final ImageButton mAppStore = (ImageButton)layout.findViewById(R.id.image2);
        mOverflow = (ImageButton)layout.findViewById(R.id.image3);

        mShop.setOnClickListener(new MyShopListener());
        mAppStore.setOnClickListener(new MyAppStoreListener());
        mOverflow.setOnClickListener(new OverflowListener());

        // The pager is built in code rather than inflated. The id from hashing "VP" gives it a
        // view id, which FragmentStatePagerAdapter needs to place its fragments inside the
        // container.
        mViewPager = new ViewPager(this);
        setContentView(mViewPager);
        mViewPager.setId("VP".hashCode());
        // A null city means the adapter starts empty; cities arrive later through addNewCity.
        mAdapter = new ColorPagerAdapter(getSupportFragmentManager(), null);
        mViewPager.setAdapter(mAdapter);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null)
                    mListener.onItemChanged(position);

                setTitle(mCityList.get(position).getCity());


                // A loc value of 1 marks the located city, which shows the location icon in the
                // home slot; other cities hide it.
                if (mCityList.get(position).getLoc() == 1) {
                    mActionBar.setDisplayShowHomeEnabled(true);
                    mActionBar.setIcon(R.drawable.title_location);
                } else {
                    mActionBar.setDisplayShowHomeEnabled(false);
                }

                // The index saved under "user_index" is what getUserData restores on the next
                // launch.
                SharedPreferences share = getSharedPreferences("user_index",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putInt("index", position);
                editor.commit();

                transferCityFlag(position);
                // On the first page a swipe from anywhere opens the sliding menu. On other pages
                // only the edge margin does, so swipes in the middle move between pages.
                switch (position) {
                    case 0:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    default:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        break;
                }

            }
        };
        mViewPager.setOnPageChangeListener(pageChangeListener);
        setSlidingActionBarEnabled(false);

    }

    private int actionBarHeight;

    public void initMenu() {

        TypedValue tv = new TypedValue();
        // Turns the theme's action bar height into pixels; if the attribute is not found,
        // actionBarHeight stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        }
        yOffset = Dp2Px(this, 8f);

        popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_more_selection_win, null);
        popView.setFocusableInTouchMode(true);
        // Returns true for every key, so keys pressed while the popup has focus do not reach the
        // activity; the menu key closes it.
        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    menu.dismiss();// 关闭
                }
                return true;
            }
        });
        View login_layout = popView.findViewById(R.id.setting_login);
        View camera_layout = popView.findViewById(R.id.setting_camera);
        View skin_layout = popView.findViewById(R.id.setting_skin);
        View set_layout = popView.findViewById(R.id.setting);

        login_layout.setOnClickListener(new LoginListener());
        camera_layout.setOnClickListener(new CameraListener());
        skin_layout.setOnClickListener(new SkinListener());
        set_layout.setOnClickListener(new SetListener());

        DisplayMetrics display = this.getResources().getDisplayMetrics();
        int displayWidth = display.widthPixels;
        // The popup is 35% of the screen width, for example 378 px on a 1080 px wide screen.
        popWidth = (int) (displayWidth * 0.35);
        menu = new PopupWindow(popView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        menu.setFocusable(true);
        // A background drawable is set along with outside touch, so touching outside the popup
        // dismisses it.
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.setOutsideTouchable(true);
        menu.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    class OverflowListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The overflow button toggles the popup: it closes it when shown and opens it
            // otherwise.
            if (menu != null && menu.isShowing()) {
                menu.dismiss();// 关闭
            } else {
                show();
            }
        }
    }
    private void show() {
        // Anchored below the overflow button and shifted 240 px to the left of the button's left
        // edge.
        menu.showAsDropDown(mOverflow,- 240,0);

    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * 监听是否点击了键盘上的Menu键或者返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown--->");
        // The popup opens only for the menu key while it is closed. Any other key, and the menu
        // key while it is open, dismisses it.
        if (!menu.isShowing()
                && keyCode == KeyEvent.KEYCODE_MENU)
            // 弹出PopuWindow！
        {
            System.out.println("show--->");
            show();
        } else {
            System.out.println("dismiss--->");
            menu.dismiss();
        }
        // Back is consumed here and returns false without reaching super, so the activity is never
        // finished by back; other keys, the menu key included, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ToQuitTheApp();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;

    }
    /**
     * 判断是否按两次退出app
     */
    private boolean isExit = false;

    /**
     * On the first press it sets isExit, shows a toast and schedules the reset. A second press
     * within 3 s sends the home intent and then ends the whole process with System.exit(0).
     */
    private void ToQuitTheApp() {
        if (isExit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        } else {
            isExit = true;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Runs on every page selection to make the city at this position the current one. The
     * broadcast carries its id to receivers of "action_notification_update".
     */
    private void transferCityFlag(int position) {
        City currentCity = mCityList.get(position);
        long id = currentCity.getId();
        Intent intent = new Intent();
        intent.setAction("action_notification_update");
        intent.putExtra("id", id);
        this.sendBroadcast(intent);
        // The previous current id must be read before the new one is written below. -1 means none
        // has been stored yet, and then the one-argument updateWeaFlag is used.
        long oldId = getSharedPreferences("current_city_index", Context.MODE_PRIVATE).getLong("current_city", -1);
        if (oldId != -1) {
            DBHelper.getDBHelper(this).updateWeaFlag(id, oldId);
        } else if (oldId == -1) {
            DBHelper.getDBHelper(this).updateWeaFlag(id);
        }
        SharedPreferences share = getSharedPreferences("current_city_index",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong("current_city", id);
        edit.commit();
    }

    @Override
    protected void newCityAdded(City city) {
        super.newCityAdded(city);
        // Uses the same lock as the restore in getUserData, so adding a city and restoring the
        // list do not interleave.
        synchronized (this) {
            if (city != null) {
                City city1 = DBHelper.getDBHelper(this).saveUserData(city);
                mAdapter.addNewCity(city1);
                mViewPager.setCurrentItem(mAdapter.getCount() - 1);
                if (sm.isMenuShowing()) {
                    sm.toggle();
                }
            }
        }
    }

    /**
     * Called from UserTask on a background thread: the database and cache reads happen there, and
     * the adapter and pager are changed only inside runOnUiThread. The runnable is queued during
     * doInBackground, so it runs before onPostExecute adds the intent's cities.
     */
    private void getUserData() {
        final List<City> citys = DBHelper.getDBHelper(this).getUserData();
        final List<WeatherInfo> list = CacheHelper.getWeatherInfo();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (citys != null && !citys.isEmpty()) {
                    synchronized (ViewPagerActivity.this) {
                        mAdapter.addNewCity(citys);
                        if (mListener != null)
                            mListener.onNewCityAdded(list);
                        // Restores the page saved by onPageSelected. The pager already starts on
                        // item 0, so choosing 0 again is not reported as a selection, and the
                        // listener is called directly to set the title and the other page state.
                        int index = getSharedPreferences("user_index", Context.MODE_PRIVATE).getInt("index", -1);
                        if (index != -1) {
                            mViewPager.setCurrentItem(index);
                            if (index == 0)
                                pageChangeListener.onPageSelected(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts an ongoing notification with id 2 and a custom layout; tapping it opens CityActivity.
     * FLAG_UPDATE_CURRENT makes a repeated call reuse the same pending intent with new extras.
     */
    public void addCityNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClass(this, CityActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();
        notification.icon = R.drawable.wna;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_no_city);
        notification.contentView = rv;
        notification.contentIntent = pendingIntent;
        notificationManager.notify(2, notification);
    }


    /**
     * Loads the saved cities in the background, then on the main thread adds any city passed in
     * the launching intent.
     */
    private class UserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getUserData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Intent intent = getIntent();
            if (intent != null) {
                // Both extras are checked on their own, so an intent carrying both "loc" and
                // "newCity" adds two pages.
                if (intent.hasExtra("loc")) {
                    City loc = intent.getParcelableExtra("loc");
                    newCityAdded(loc);
                }
                if (intent.hasExtra("newCity")) {
                    City newCity = intent.getParcelableExtra("newCity");
                    newCityAdded(newCity);
                }
            }

        }

    }

    @Override
    protected void resetMulChoiceMode() {
        // After the base class resets its multiple-choice mode, the listener fragment is told so
        // it can update its own state.
        super.resetMulChoiceMode();
        if (mListener != null) {
            mListener.onChoiceModeChanged();
        }
    }


    private LocationClient mLocationClient;
    // 定位相关
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempCoor = "gcj02";

    /**
     * Applies the options to mLocationClient, which must already exist when this is called; a 2000
     * ms scan span asks for a new location every two seconds.
     */
    public void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(tempCoor);//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 2000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onPageChanged(int newPosition) {
        mViewPager.setCurrentItem(newPosition);
        sm.toggle();
    }

    @Override
    public void onActionChanged() {
        startAction();
    }

    @Override
    public void onDestryItem(WeatherInfo info) {
        mAdapter.removeFragment(info);
    }

    /**
     * Forwards new weather data to the listener fragment, if one is attached.
     */
    public void passData(WeatherInfo info) {
        if (mListener != null)
            mListener.onNewCityAdded(info);
    }

    /**
     * Same forwarding as passData, but for refreshed weather of an existing city.
     */
    public void passRefreshData(WeatherInfo info) {
        if (mListener != null)
            mListener.onUpdateWeaInfo(info);
    }

    class LoginListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            menu.dismiss();
        }
    }

    class CameraListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            menu.dismiss();
        }
    }

    class SkinListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            menu.dismiss();
        }
    }

    class SetListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ViewPagerActivity.this, SettingActivity.class);
            startActivity(intent);
            menu.dismiss();
        }
    }
    class MyShopListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (menu != null && menu.isShowing()) {
                menu.dismiss();// 关闭
            } else {
                Toast.makeText(ViewPagerActivity.this, R.string.taobao,Toast.LENGTH_SHORT).show();
            }
        }
    }

    class MyAppStoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (menu != null && menu.isShowing()) {
                menu.dismiss();// 关闭
            } else {
                Toast.makeText(ViewPagerActivity.this, R.string.app_store,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every case falls through to the default handling, so the result is always what the
        // superclass returns.
        switch (item.getItemId()) {
            case R.id.image1:
                System.out.println("onClick");
                break;
            case R.id.log_settings:
                Toast.makeText(this, R.string.set_log, Toast.LENGTH_SHORT).show();
                break;
            case R.id.camera_settings:
                Toast.makeText(this, R.string.set_camera, Toast.LENGTH_SHORT).show();
                break;
            case R.id.skin_settings:
                Toast.makeText(this, R.string.set_skin, Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_settings:
                Intent intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddSliData(WeatherInfo info) {
        if (mListener != null)
            mListener.onNewCityAdded(info);
    }

    @Override
    public void onRefreshSliData(WeatherInfo info) {
        if (mListener != null)
            mListener.onUpdateWeaInfo(info);
    }

    @Override
    public void onNotifyRefresh() {
        // Runs the selection steps again for the page already shown, refreshing its title, icon,
        // saved index, broadcast and database flag.
        int currentItem = mViewPager.getCurrentItem();
        pageChangeListener.onPageSelected(currentItem);
    }

    /**
     * Owns the two static lists and is the only code here that changes them. Every change is
     * followed by notifyDataSetChanged, and getItemPosition returning POSITION_NONE makes the
     * pager rebuild every page, so removed pages disappear.
     */
    public class ColorPagerAdapter extends FragmentStatePagerAdapter {

        private int selectIndex = -1;

        public ColorPagerAdapter(FragmentManager fm, City city) {
            super(fm);
            mFragments = new ArrayList<ColorFragment>();
            mCityList = new ArrayList<City>();
            // With a non-null city, a fragment is added without a matching mCityList entry;
            // initViews passes null, so both lists start empty.
            if (city != null)
                mFragments.add(new ColorFragment(city, 1, 0, 0));
        }

        /**
         * Example: with 2 cities stored and 3 added, oldCount is 2 and count is 5. The new
         * fragments get positions 2, 3 and 4 with flag 2, and then all five fragments are told the
         * new count and their index.
         */
        public void addNewCity(List<City> citys) {
            int oldCount = mCityList.size();//拿到原来城市数量
            mCityList.addAll(citys); //把原来的和新增的城市数量增加在一起
            int count = mCityList.size();
            for (int i = 0; i < citys.size(); i++) {
                mFragments.add(new ColorFragment(citys.get(i), count, oldCount + i, 2));
            }
            for (int i = 0, len = mFragments.size(); i < len; i++) {
                mFragments.get(i).onPageCountChanged(count, i);
            }
            notifyDataSetChanged();
        }

        public void addNewCity(City newCity) {

            mCityList.add(newCity);
            int count = mCityList.size();
            // The new city becomes the last page, at count - 1, with flag 1, and every fragment is
            // renumbered.
            mFragments.add(new ColorFragment(newCity, count, count - 1, 1));
            for (int i = 0, len = mFragments.size(); i < len; i++) {
                mFragments.get(i).onPageCountChanged(count, i);
            }
            int index = getSharedPreferences("user_index", Context.MODE_PRIVATE).getInt("index", -1);
            // With no saved index, the first page is selected directly so its city becomes the
            // current one. mCityList already holds that city at this point.
            if (index == -1) {
                pageChangeListener.onPageSelected(0);
            }

            notifyDataSetChanged();

        }

        /**
         * Finds the city by id and removes the fragment and the city at the same index, then tells
         * each remaining fragment the new total and its position.
         */
        public void removeFragment(WeatherInfo info) {

            int removeIndex = -1;

            for (int i = 0; i < mCityList.size(); i++) {
                City c = mCityList.get(i);
                if (c.getId() == info.getId()) {
                    mFragments.remove(i);
                    mCityList.remove(i);
                    removeIndex = i;
                }
            }

            for (int i = 0, len = mFragments.size(); i < len; i++) {
                mFragments.get(i).onPageCountChanged(len, i);
            }

            notifyDataSetChanged();
            // When the last city is removed, the notification with id 1 is cancelled, "allCity" is
            // marked as having none, and CityActivity is opened with request code 2 so the user
            // can add one.
            if (mAdapter.getCount() == 0) {
                NotificationReceiver.manager.cancel(1);
                SharedPreferences share = getSharedPreferences("allCity", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putBoolean("isExist", false);
                editor.commit();
                //如果删除了所有的城市，就提示添加城市
                Intent intent = new Intent();
                intent.setClass(ViewPagerActivity.this, CityActivity.class);
                startActivityForResult(intent, 2);
                Toast.makeText(ViewPagerActivity.this, R.string.city_add, Toast.LENGTH_SHORT).show();
            }

            int newIndex = mViewPager.getCurrentItem();
            // If the removed page was the one shown, the city that moved into that position is
            // selected again so the title, icon and current-city flag follow it.
            if (removeIndex != -1 && removeIndex == newIndex && mAdapter.getCount() > 0) {
                pageChangeListener.onPageSelected(newIndex);
            }

        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {

            //防止动态删除无效
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
