/*
 * Keeps one stored city's weather current by polling. On creation the service registers two
 * receivers and a repeating wake-up alarm that broadcasts a check action every three minutes. Each
 * check loads the city flagged 1 from the database. If the refresh interval has passed since that
 * city's stored refresh time, or the broadcast asks to ignore time, a background thread fetches
 * JSON over HTTP, parses it, saves it and broadcasts the outcome. The current-city field and a
 * static AtomicBoolean are shared between the receiver and the worker threads to gate overlapping
 * fetches, and onDestroy undoes the alarm and both registrations.
 */
package com.jeremyfeinstein.slidingmenu.example.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.fragments.ColorFragment;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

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

public class WeatherUpdateService extends Service {

    /**
     * Sent by the alarm and by any caller wanting a check; a boolean extra "ignoreTime" set to
     * true forces a fetch and enables the failure broadcast.
     */
    public static final String ACTION_CITY_INFO_CHECK = WeatherUpdateService.class.getName() + "_action_city_into_check";

    /**
     * Both update broadcasts carry the record's id in the extra "id"; the failure one is sent only
     * for forced (flag 1) checks.
     */
    public static final String ACTION_CITY_INFO_UPDATE = WeatherUpdateService.class.getName() + "_action_city_into_update";
    public static final String ACTION_CITY_INFO_UPDATE_FAIL = WeatherUpdateService.class.getName() + "_action_city_into_update_fail";
    /**
     * Carries a long extra "time" in milliseconds that replaces refreshTime when non-zero.
     */
    public static final String ACTION_USER_REFRESH_TIME = WeatherUpdateService.class.getName() + "_action_user_refresh_time";

    private CheckBroadcastReceiver mReceiver;
    private UserTimeReceiver userTimeReceiver;
    /**
     * City whose fetch is in progress, compared by reference in checkUpdate and cleared by the
     * worker's finally block.
     */
    private WeatherInfo mCurrentUpdateCity;
    /**
     * Static, so the flag is shared by every instance of the service in the process.
     */
    private static final AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * Minimum age of stored data before a timed check refetches; the default is 3,600,000 ms, one
     * hour.
     */
    private long refreshTime = 60 * 60 * 1000L;

    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmOperation;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new CheckBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CITY_INFO_CHECK);
        this.registerReceiver(mReceiver, filter);

        userTimeReceiver = new UserTimeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USER_REFRESH_TIME);
        this.registerReceiver(userTimeReceiver, intentFilter);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 180,000 ms; timed checks still skip fetching until refreshTime has passed, so with the
        // default interval roughly twenty alarms fire per real fetch.
        int intervalMillis = 1000 * 60 * 3;
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(ACTION_CITY_INFO_CHECK);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so the alarm uses the
        // one created here.
        mAlarmOperation = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is the current time, so a check fires right after creation.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                intervalMillis, mAlarmOperation);
    }

    private void checkUpdate(final WeatherInfo info, final int flag) {
        // A different WeatherInfo object passes straight through without touching mRunning; the
        // same object passes only if getAndSet finds no run active, which also claims the flag.
        if (info != mCurrentUpdateCity || (info == mCurrentUpdateCity && !mRunning.getAndSet(true))) {
            mCurrentUpdateCity = info;

            // The city name is URL-encoded so spaces and non-ASCII characters survive in the query
            // string.
            final String url = WeatherApplication.WEATHER_SERVER + "/telematics/v3/weather?location="
                    + Uri.encode(info.getCurCity()) + "&output=json&ak=YOUR_BAIDU_AK";
            // Network and database work runs here, off the thread that delivers receiver
            // callbacks.
            new Thread() {
                public void run() {
                    try {
                        String strWeather = connServerForResult(url);
                        WeatherInfo newInfo = parseLocationWeatherInfo(strWeather, info);
                        // Null covers a failed request, a non-200 status, a non-zero error field
                        // and a JSON parse failure; timed checks (flag 0) fail without any
                        // broadcast.
                        if (newInfo == null) {
                            if (flag == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("id", info.getId());
                                intent.setAction(ACTION_CITY_INFO_UPDATE_FAIL);
                                WeatherUpdateService.this.sendBroadcast(intent);
                            }
                            return;
                        }
                        // 刷新缓存
                        CacheHelper.refreshCache();
                        Intent updateIntent = new Intent();
                        updateIntent.setAction(ACTION_CITY_INFO_UPDATE);
                        updateIntent.putExtra("id", newInfo.getId());
                        WeatherUpdateService.this.sendBroadcast(updateIntent);
                        // A second broadcast with a fixed action string and the same id extra.
                        Intent notificationIntent = new Intent();
                        notificationIntent.putExtra("id", newInfo.getId());
                        notificationIntent.setAction("action_notification_update");
                        WeatherUpdateService.this.sendBroadcast(notificationIntent);

                    } finally {
                        // Runs on every exit, including the early return, so the next check can
                        // start.
                        mCurrentUpdateCity = null;
                        mRunning.set(false);

                    }
                }
            }.start();
        }
    }

    /**
     * get a city from database
     */
    private WeatherInfo getUpdateCity() {
        // Returns the first record with flag 1, or null when none exists, which the receiver
        // treats as nothing to update.
        List<WeatherInfo> mList = DBHelper.getDBHelper(this).getWeaData();
        WeatherInfo currentWeather = null;
        for (WeatherInfo w : mList) {
            if (w.getFlag() == 1) {
                currentWeather = w;
                break;
            }
        }
        return currentWeather;

    }

    /**
     * 提交服务器方法
     */
    private String connServerForResult(String url) {
        // A new client per call; its connection manager is shut down in finally whether or not the
        // request succeeded.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Any other status falls through to null, the same as an exception.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                return EntityUtils.toString(entity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 解析天气JSON并写入数据库
     */
    private WeatherInfo parseLocationWeatherInfo(String strResult, WeatherInfo updateCity) {
        WeatherInfo weaInfo = null;
        if (strResult == null)
            return null;

        int foreIndex = 1;
        try {
            // 服务器出错 返回null
            JSONObject jsonObject = (JSONObject) new JSONTokener(strResult).nextValue();
            // A non-zero "error" field marks a server-side failure and yields null.
            boolean hasError = (jsonObject.getInt("error") != 0);
            if (hasError)
                return null;

            // 查找返回的JSON对象
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            JSONObject jsResult = (JSONObject) jsonArray.get(0);
            String pmValue = jsResult.getString("pm25");
            String currentCity = jsResult.getString("currentCity");

            // 查找current的JSON对象
            JSONArray jsonCurrent = jsResult.getJSONArray("weather_data");
            // Entry 0 of weather_data is today; entries 1 to 3 are read below as the three
            // forecast days.
            JSONObject jsonCurrentSliceData = (JSONObject) jsonCurrent.get(0);

            String cuWeather = jsonCurrentSliceData.getString("weather");
            int curBackResId = ColorFragment.initBackground(cuWeather);
            // 风
            String cuWind = jsonCurrentSliceData.getString("wind");
            String cuTemperatures = ColorFragment.getTransferTemperature(jsonCurrentSliceData
                    .getString("temperature"));

            String curTmp = ColorFragment.getCurrentTemperature(jsonCurrentSliceData.getString("date"));
            // When no current temperature comes from the date string, it is derived from the
            // temperature text.
            if (curTmp == null) {
                if (cuTemperatures.contains("~")) {
                    // For "30 ~ 22℃", removing spaces gives "30~22℃" and the part before "~" is
                    // "30".
                    curTmp = cuTemperatures.replaceAll(" +", "").split("~")[0];

                } else if (cuTemperatures.contains("：")) {

                    // For text with a full-width colon such as "x：25℃", the part after the colon
                    // minus "℃" is "25".
                    curTmp = cuTemperatures.split("：")[1].replace("℃", "");
                }
            }

            // Passed as the record's first constructor argument, alongside the parsed fields.
            long currentTime = System.currentTimeMillis();
            // foreIndex walks 1, 2 and 3; if weather_data has fewer than four entries, get throws
            // JSONException, which is caught below and gives null.
            JSONObject jLookForecastOne = (JSONObject) jsonCurrent.get(foreIndex);
            String cuForOneDate = jLookForecastOne.getString("date");
            String cuForOneWind = jLookForecastOne.getString("wind");
            String cuForOneWeather = jLookForecastOne.getString("weather");
            String cuTempForOne = ColorFragment.getTransferTemperature(jLookForecastOne.getString("temperature"));
            foreIndex++;

            JSONObject jLookForecastTwo = (JSONObject) jsonCurrent.get(foreIndex);
            String cuForTwoDate = jLookForecastTwo.getString("date");
            String cuForTwoWind = jLookForecastTwo.getString("wind");
            String cuForTwoWeather = jLookForecastTwo.getString("weather");
            String cuTempForTwo = ColorFragment.getTransferTemperature(jLookForecastTwo.getString("temperature"));
            foreIndex++;

            JSONObject jLookForecastThr = (JSONObject) jsonCurrent.get(foreIndex);
            String cuForThrDate = jLookForecastThr.getString("date");
            String cuForThrWind = jLookForecastThr.getString("wind");
            String cuForThrWeather = jLookForecastThr.getString("weather");
            String cuTempForThr = ColorFragment.getTransferTemperature(jLookForecastThr.getString("temperature"));

            // put into database
            weaInfo = new WeatherInfo(currentTime, currentCity, curTmp, cuTemperatures, cuWeather, cuWind, pmValue,
                    cuForOneDate, cuForOneWind, cuTempForOne, cuForOneWeather, cuForTwoDate, cuForTwoWind,
                    cuTempForTwo, cuForTwoWeather, cuForThrDate, cuForThrWind, cuTempForThr, cuForThrWeather,
                    updateCity.getLoc(), curBackResId, 1);
            // The record is stored under the requested city's id with the request's location, and
            // the object updateWeaData returns is what checkUpdate broadcasts.
            weaInfo = DBHelper.getDBHelper(this).updateWeaData(updateCity.getId(), weaInfo);
            return weaInfo;
        } catch (JSONException e) {
            // Missing keys or wrong types end here, logged and turned into null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the default start behaviour; the work is driven by the alarm and the receivers, not
        // by start intents.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the repeating alarm and removes both receivers registered in onCreate.
        mAlarmManager.cancel(mAlarmOperation);
        unregisterReceiver(mReceiver);
        unregisterReceiver(userTimeReceiver);
        super.onDestroy();
    }

    public class UserTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_USER_REFRESH_TIME)) {
                if (intent != null) {
                    if (intent.hasExtra("time")) {
                        long time = intent.getLongExtra("time", 0);
                        // A missing extra and a value of 0 both leave the current interval
                        // unchanged.
                        if (time != 0) {

                            refreshTime = time;
                            System.out.println("refreshTime--->" + refreshTime);
                        }
                    }
                }
            }
        }

    }

    /**
     * 
     * 广播接收器
     */
    public class CheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CITY_INFO_CHECK)) {

                WeatherInfo info = getUpdateCity();
                if (info != null) {
                    // Forced checks use flag 1, so a failed fetch also broadcasts the failure
                    // action.
                    boolean isIgnoreTime = intent.getBooleanExtra("ignoreTime", false);
                    if (isIgnoreTime) {
                        // 忽略时间的直接更新
                        checkUpdate(info, 1);
                    } else {

                        // With a stored time of 10:00 and a one-hour interval, an alarm at 10:57
                        // does nothing and the first alarm at or after 11:00 fetches.
                        if (System.currentTimeMillis() - info.getRefTim() >= refreshTime) {
                            System.out.println("refreshTime--->" + refreshTime);
                            checkUpdate(info, 0);
                        }
                    }
                }

            }
        }

    }
}
