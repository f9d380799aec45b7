/*
 * Handles a broadcast that carries a city id: it reads all weather rows and, for the row with that
 * id, fills the notification layout with the city, its temperature range and weather, a weather
 * icon and a PM icon. It then posts that layout as ongoing notification 1, so each update replaces
 * the one shown before.
 */
package com.jeremyfeinstein.slidingmenu.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.fragments.ColorFragment;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;

/**
 * On "action_notification_update" with a city "id", shows that city's weather in the ongoing
 * notification 1.
 */
public class NotificationReceiver extends BroadcastReceiver {
	public static NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The static manager is looked up again on every broadcast.
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no "id" extra the value is -1, so the loop posts only if some weather row has _id
		// -1.
		long id = intent.getLongExtra("id", -1);
		for (WeatherInfo info : DBHelper.getDBHelper(context).getWeaData()) {
			if (info.getId() == id) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
				rv.setImageViewResource(R.id.notif_icon, ColorFragment.getWeatherIcon(info.getCurWeather()));
				rv.setTextViewText(R.id.notif_city, info.getCurCity());
				rv.setTextViewText(R.id.notif_temp, info.getCurTmpRange());
				rv.setTextViewText(R.id.notif_weather, info.getCurWeather());
				rv.setImageViewResource(R.id.notif_pm, ColorFragment.getPmIcon(info.getCurPm()));
				// The status-bar icon is chosen from the same weather text as the icon inside the
				// layout.
				Notification notification = new Notification();
				notification.icon = ColorFragment.getWeatherIcon(info.getCurWeather());
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.contentView = rv;
				manager.notify(1, notification);
			}
		}
	}
}
