/*
 * Single callback reporting a page count together with an index.
 */
package com.jeremyfeinstein.slidingmenu.example.Listener;

public interface PageCountChangeListener {
	void onPageCountChanged(int pageCount, int index);
}
