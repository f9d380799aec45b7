/*
 * Checks two DBHelper rules. A saved weather row takes the id of the city with the same name,
 * whatever order the cities were saved in. Each updateWeaFlag call leaves exactly one row flagged
 * as the current city. weather() builds one fixed row for a given city name, and the tests compare
 * the ids that the saves return.
 */
package com.jeremyfeinstein.slidingmenu.example.helper;

import static org.junit.Assert.assertEquals;

import com.jeremyfeinstein.slidingmenu.example.AppTestBase;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DBHelperTest extends AppTestBase {
	private static WeatherInfo weather(String city) {
		// The 1L given here is not kept; the first test expects the saved row to carry the
		// matching city's id instead.
		return new WeatherInfo(1L, city, "5", "1 ~ 5℃", "晴", "微风", "50", "周日", "微风", "1 ~ 5℃", "晴",
				"周一", "微风", "1 ~ 5℃", "晴", "周二", "微风", "1 ~ 5℃", "晴", 0, 0, 0);
	}

	@Test
	public void aCitysWeatherTakesTheCitysIdWhateverTheOrder() {
		DBHelper db = DBHelper.getDBHelper(app);
		City beijing = db.saveUserData(city("北京"));
		City shanghai = db.saveUserData(city("上海"));
		// Shanghai's weather is saved before Beijing's and still gets Shanghai's id, so the id
		// follows the name, not the save order.
		assertEquals(shanghai.getId(), db.saveWeaInfo(weather("上海")).getId());
		WeatherInfo beijingWeather = db.saveWeaInfo(weather("北京"));
		assertEquals(beijing.getId(), beijingWeather.getId());
		// After Beijing is removed and two more cities are added, Guangzhou's weather must still
		// take Guangzhou's id.
		db.deleteUserData(beijingWeather);
		db.deleteWeaData(beijingWeather);
		City guangzhou = db.saveUserData(city("广州"));
		db.saveUserData(city("深圳"));
		assertEquals(guangzhou.getId(), db.saveWeaInfo(weather("广州")).getId());
	}

	private List<Long> flagged() {
		List<Long> ids = new ArrayList<Long>();
		for (WeatherInfo info : DBHelper.getDBHelper(app).getWeaData()) {
			// A flag of 1 marks the current city.
			if (info.getFlag() == 1) {
				ids.add(info.getId());
			}
		}
		return ids;
	}

	@Test
	public void exactlyTheNewCurrentCityIsFlagged() {
		DBHelper db = DBHelper.getDBHelper(app);
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			String name = new String[]{"北京", "上海", "广州"}[i];
			db.saveUserData(city(name));
			ids[i] = db.saveWeaInfo(weather(name)).getId();
		}
		db.updateWeaFlag(ids[0]);
		assertEquals("[" + ids[0] + "]", flagged().toString());
		// After the two-argument call, only ids[2] is flagged and ids[0] no longer is.
		db.updateWeaFlag(ids[2], ids[0]);
		assertEquals("[" + ids[2] + "]", flagged().toString());
		// The same id in both places still leaves that row flagged.
		db.updateWeaFlag(ids[2], ids[2]);
		assertEquals("[" + ids[2] + "]", flagged().toString());
	}
}
