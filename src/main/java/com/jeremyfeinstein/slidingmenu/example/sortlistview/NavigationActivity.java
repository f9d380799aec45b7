/*
 * Shows a three-page intro pager with a row of radio-button dots that stays in step with it both
 * ways: checking a dot moves the pager, and selecting a page checks its dot. The pages are
 * inflated in onCreate after the adapter is set, into the same viewList that MyAdapter holds. The
 * last page shows a start button that opens ViewPagerActivity and closes this screen.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends Activity{
	private ViewPager viewPager;
	private ImageButton startbtn;
	/**
	 * Shared by reference with MyAdapter and filled only after setAdapter has been called.
	 */
	private List<View> viewList = new ArrayList<View>();
	private RadioGroup radioGroup;							//单选组件
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		// The length of this array sets both the page count and the dot count.
		int[] resIds = {R.drawable.teacher_0,R.drawable.teacher_1,R.drawable.teacher_2};
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		viewPager.setAdapter(new MyAdapter(viewList , resIds));
		//设置滑动监听
		PagerChangeListener listener = new PagerChangeListener();
		viewPager.setOnPageChangeListener(listener);
		 //没有layout的情况下,直接inflate一个view出来
		 LayoutInflater inflater = LayoutInflater.from(this);
		 // This first view is replaced on the first pass of the loop; after the loop, layout holds
		 // the last page, where the start button is looked up.
		 View layout = inflater.inflate(R.layout.viewpage_item,null);
		 
		 //添加单选组件并设置信息如下
		 for(int i=0; i<resIds.length; ++i){
			 //将存放View的集合初始化，并加入定义在xml中的view
			 layout = inflater.inflate(R.layout.viewpage_item,null);
			 layout.setBackgroundResource(resIds[i]);
			 final RadioButton dot = new RadioButton(this);
			 dot.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			 // Id and tag both equal the page index, so dot i selects page i.
			 dot.setId(i);
			 dot.setTag(i);
			 dot.setPadding(20, 20, 20, 20);
			 dot.setButtonDrawable(R.drawable.dot_selector);//设置按钮图片
			 dot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						viewPager.setCurrentItem((Integer)dot.getTag());//更新页卡
						System.out.println((Integer)dot.getTag());
					}
				}
			});
			 radioGroup.addView(dot);
			 // This runs on every pass but always checks id 0; on the first pass it fires dot 0's
			 // listener, which calls setCurrentItem(0).
			 radioGroup.check(0);//在代码里动态改变checkbutton状态
			 viewList.add(layout);
		 }
		 // layout now refers to the last page, so only that page shows the start button.
		 startbtn = (ImageButton)layout.findViewById(R.id.button);
		 startbtn.setVisibility(View.VISIBLE);
		 startbtn.setBackgroundResource(R.drawable.startbtn_selector);
		 startbtn.setOnClickListener(new ButtonListener());
	}
	
	//按钮监听
	class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent();
			 intent.setClass(NavigationActivity.this, ViewPagerActivity.class);
			 startActivity(intent);
			 finish();
		}	
	}
	
	//适配器
	class MyAdapter extends PagerAdapter{
		
		private List<View> viewList;
		private int[] resIds;
		
		//初始化view和id
		public MyAdapter(List<View> viewList,int[] resIds) {
			this.viewList = viewList;
			this.resIds = resIds;
		}

		@Override
		public int getCount() {
			// Counts from resIds rather than from viewList; both hold three entries once onCreate
			// has finished.
			return resIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the View itself, which instantiateItem returns.
			return view == object;
		}

		/**
		 * 初始化Item
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(viewList.get(position));
			return viewList.get(position);
		}

		/**
		 * The view is removed from the pager but stays in viewList, so instantiateItem can add it
		 * again later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(viewList.get(position));
		}
	}
	
	//滑动监听
	class PagerChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Checking the dot fires its listener, which calls setCurrentItem on the page that is
		 * already current.
		 */
		@Override
		public void onPageSelected(int position) {//滑动按钮改变同时按钮也跟着变
			((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
		}
	}
}
