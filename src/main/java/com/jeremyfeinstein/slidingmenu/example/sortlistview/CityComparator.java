/*
 * Orders cities by ascending getHot value, using Integer.compare.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import com.jeremyfeinstein.slidingmenu.example.city.City;

import java.util.Comparator;

public class CityComparator implements Comparator<City> {

	public int compare(City o1, City o2) {
		return Integer.compare(o1.getHot(), o2.getHot());
	}

}
