/*
 * Shows a list of cities with their weather in a ListFragment, keeps one highlighted row in step
 * with the host's pages, and offers an edit mode for deleting cities. Each row wraps a WeatherInfo
 * in a SampleItem, and SampleAdapter binds it to a recycled row view through a Holder kept as the
 * view's tag. The flag mEditMode is changed by the action-mode callback and by onStateChanged, and
 * each change is followed by notifyDataSetChanged so visible rows redraw in the new state. City
 * changes arrive through the CityChangeListener methods, while row clicks, deletions and the edit
 * menu action go out to the host activity, cast to PageChangeListener in onCreate.
 */
package com.jeremyfeinstein.slidingmenu.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.example.Listener.CityChangeListener;
import com.jeremyfeinstein.slidingmenu.example.Listener.PageChangeListener;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.fragments.ColorFragment;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment extends ListFragment implements CityChangeListener {
	
	private SampleAdapter mAdapter;
	private ModeCallBack mCallBack;
	private ActionMode mActionMode;
	/**
	 * True while rows show their delete dots; setItemState reads it on every bind, so it only
	 * takes effect after the adapter is notified.
	 */
	private boolean mEditMode = false;
	private Drawable locDrawable;

	/**
	 * Pairs a city's weather with whether its delete button is toggled on; the toggle lives on the
	 * item, not on the recycled view.
	 */
	private class SampleItem {
		public WeatherInfo info;
        public boolean showDelBtn;
        
		public SampleItem(WeatherInfo info) {
			this.info = info;
			showDelBtn = false;
		}
		
        public void setInfo(WeatherInfo info) {
            this.info = info;
        }
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		/**
		 * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
		 * setSelectItem is called.
		 */
		private int selectItem = -1;
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
		
		public SampleAdapter(Context context) {
			super(context, 0);
		}
		
		public class Holder {
			ImageView weaIcon;
			ImageView delDot;
			ImageView delBtn;
			TextView cityName;
			TextView cityTemp;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row view is inflated and its child views looked up once; a recycled row reuses
			// the Holder stored in its tag.
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item, null);
				holder.weaIcon = (ImageView) convertView.findViewById(R.id.row_pic);
				holder.delDot = (ImageView) convertView.findViewById(R.id.row_icon);
				holder.delBtn = (ImageView) convertView.findViewById(R.id.row_btn);
				holder.cityName = (TextView) convertView.findViewById(R.id.row_city);
				holder.cityTemp = (TextView) convertView.findViewById(R.id.row_temp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final SampleItem item = getItem(position);
			holder.cityName.setText(item.info.getCurCity());
			ColorFragment.weatherInfo(holder.weaIcon, item.info.getCurWeather());
			// Collapses spaces and swaps the tilde for a slash, so a range such as "12 ~ 20" is
			// shown as "12/20".
			String newRange = item.info.getCurTmpRange().replaceAll(" +", "").replace("~", "/");
			holder.cityTemp.setText(newRange);
			
			if(position == selectItem) {
		        convertView.setBackgroundResource(R.drawable.item_bg_selector);
			} else {
		        // Resource 0 clears the background, which a recycled view may still carry from a
		        // highlighted position.
		        convertView.setBackgroundResource(0);
			}
			
			// Only rows whose getLoc() is 1 get the location icon to the left of the city name.
			if (item.info.getLoc() == 1) {
				// Reuses the left drawable already on a recycled row and loads the resource only
				// when there is none.
				locDrawable = holder.cityName.getCompoundDrawables()[0];
				if(locDrawable == null) {
					locDrawable = getResources().getDrawable(R.drawable.city_item_location);
				}
				// Scales the icon to three quarters of its minimum size, for example 40 by 40
				// becomes 30 by 30; setCompoundDrawables uses these bounds as given, so they must
				// be set first.
				locDrawable.setBounds(0, 0, locDrawable.getMinimumWidth() * 3 /4, locDrawable.getMinimumHeight() *3/4);
				holder.cityName.setCompoundDrawablePadding(25);
			    holder.cityName.setCompoundDrawables(locDrawable, null, null, null);
			} else {
			    // Clears the icon so a recycled row from a located city does not keep it.
			    holder.cityName.setCompoundDrawables(null, null, null, null);
			}
			
			setItemState(holder, item);
			return convertView;
		}
		
		private void setItemState(final Holder holder, final SampleItem item) {
			// A redrawn row shows its delete button hidden, so its toggle starts from hidden too,
			// in edit mode and when it ends.
			item.showDelBtn = false;
			if(mEditMode) {
            	holder.delDot.clearAnimation();
            	holder.delDot.setVisibility(View.VISIBLE);
            	holder.delBtn.setVisibility(View.GONE);
				// The listener captures this bind's item and holder; binding the view again
				// replaces it.
				holder.delDot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.showDelBtn = !item.showDelBtn;
						if(item.showDelBtn) {
							Animation rotateAnim = loadAnimation(R.anim.del_rotate_normal);
					        // Fill-after keeps the dot in its rotated pose once the animation
					        // ends, until clearAnimation is called.
					        rotateAnim.setFillAfter(true);
			            	holder.delDot.clearAnimation();
			            	holder.delDot.startAnimation(rotateAnim);
			            	
			            	Animation alphaAnim = loadAnimation(R.anim.fade_in);
			            	alphaAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
					            	holder.delBtn.setVisibility(View.VISIBLE);
								}
			            	});
			            	holder.delBtn.clearAnimation();
			            	holder.delBtn.startAnimation(alphaAnim);
			            	holder.delBtn.setOnClickListener(new View.OnClickListener() {
			            		@Override
			            		public void onClick(View v) {
			            			// Deletes the city's user and weather rows, refreshes the
			            			// cache, then drops the item from the adapter and tells the
			            			// listener, in that order.
			            			DBHelper.getDBHelper(getActivity()).deleteUserData(item.info);
			        				DBHelper.getDBHelper(getActivity()).deleteWeaData(item.info);
			        				CacheHelper.refreshCache();
			        				Toast.makeText(getActivity(), "城市 "+item.info.getCurCity()+"被删除", Toast.LENGTH_SHORT).show();
			        				mAdapter.remove(item);
									if(mListener != null) {
										mListener.onDestryItem(item.info);
									}
			            		}
			            	});
						} else {
			            	// Reverses the show path: the dot rotates back and the button fades
			            	// out, becoming GONE when the fade ends.
			            	holder.delDot.clearAnimation();
			            	holder.delDot.startAnimation(loadAnimation(R.anim.del_rotate_pressed));
							
							Animation alphaAnim = loadAnimation(R.anim.fade_out);
							alphaAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
					            	holder.delBtn.setVisibility(View.GONE);
								}
			            	});
			            	holder.delBtn.clearAnimation();
			            	holder.delBtn.startAnimation(alphaAnim);
						}
					}
				});
			} else {
				// Clearing the animation drops any fill-after rotation left from edit mode.
				holder.delDot.clearAnimation();
				holder.delDot.setVisibility(View.GONE);
				holder.delBtn.setVisibility(View.GONE);
			}
		}
		
		private Animation loadAnimation(int resId) {
			return AnimationUtils.loadAnimation(getActivity(), resId);
		}
	}

	/**
	 * Creating the adapter at attach time sets mAdapter before the views exist; the listener
	 * methods below dereference it without a null check.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAdapter = new SampleAdapter(getActivity());
		setListAdapter(mAdapter);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			// A host that does not implement PageChangeListener leaves mListener null, and every
			// use of it checks for null.
			mListener = (PageChangeListener)getActivity();
		} catch (ClassCastException e) {
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCallBack = new ModeCallBack();
		// Modal multiple choice lets a long press start an action mode driven by mCallBack.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(mCallBack);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mListener != null) {
					mListener.onPageChanged(position);
				}
			}
		});
	}

	@Override
	public void onItemChanged(int newPosition) {
		mAdapter.setSelectItem(newPosition);
	}

	@Override
	public void onNewCityAdded(WeatherInfo info){
		mAdapter.add(new SampleItem(info));
	}
	
    private class ModeCallBack implements AbsListView.MultiChoiceModeListener{

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.sample_item, menu);
			mActionMode = mode;
			// Flips rather than sets the flag; starting from false it turns edit mode on.
			mEditMode = !mEditMode;
			mAdapter.notifyDataSetChanged();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was left unchanged.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.sample_edit:
				// The edit item leaves edit mode but keeps the action mode open, then notifies the
				// listener.
				mEditMode = false;
				mAdapter.notifyDataSetChanged();
				if(mListener != null) {
					mListener.onActionChanged();
				}
				break;
			case R.id.sample_add:
				// Finishing the action mode also runs onDestroyActionMode before the city picker
				// is started with request code 1.
				mode.finish();
				mEditMode = false;
				mAdapter.notifyDataSetChanged();
				
    			Intent intent = new Intent();
    			intent.setClass(getActivity(), CityActivity.class);
    			startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Any way the action mode ends turns edit mode off and redraws the rows.
			mEditMode = false;
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			
		}
    }
    
	@Override
	public void onChoiceModeChanged() {
		// Starts the same action mode from the host's side, which runs onCreateActionMode and
		// flips mEditMode.
		getActivity().startActionMode(mCallBack);
	}

	private PageChangeListener mListener;
	@Override
	public void onAddNewCity() {
		System.out.println("SampleList---onAddedNewCity--->");
	}
	
	@Override
	public void onNewCityAdded(List<WeatherInfo> list) {
		// Wraps every WeatherInfo first so the adapter receives them in one addAll call.
		List<SampleItem> l = new ArrayList<SampleListFragment.SampleItem>();
		for(int i=0; i<list.size(); i++) {
			l.add(new SampleItem(list.get(i)));
		}
		mAdapter.addAll(l);
	}

	@Override
	public void onUpdateWeaInfo(WeatherInfo info) {
		// Matches by id; every matching item gets the new info, and the adapter is notified once
		// per match.
		for(int i=0; i<mAdapter.getCount(); i++) {
			SampleItem item = mAdapter.getItem(i);
			if(item.info.getId() == info.getId()) {
				item.setInfo(info);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	// Refreshes only the visible row for the given item, if it is on screen.
	private void updateView(int itemIndex, WeatherInfo info) {
		int visiblePosition = getListView().getFirstVisiblePosition();
		int lastVisiblePosition = getListView().getLastVisiblePosition();
		// Rows outside the visible range have no child view to update; they pick up new data on
		// their next bind.
		if(itemIndex < visiblePosition || itemIndex > lastVisiblePosition) {
			return;
		}
		
		// Child views are indexed from the first visible row, so with the first visible position
		// at 5, item 7 is child 2.
		View view = getListView().getChildAt(itemIndex - visiblePosition);
		if (view.getTag() instanceof SampleAdapter.Holder) {
			SampleAdapter.Holder holder = (SampleAdapter.Holder) view.getTag();
			System.out.println("currentThread--->"+Thread.currentThread().getName());
			holder.cityName.setText(info.getCurCity()+"ref");
			ColorFragment.weatherInfo(holder.weaIcon, info.getCurWeather());
			String newTmp = info.getCurTmpRange().replaceAll(" +", "").replace("~", "/");
			holder.cityTemp.setText(newTmp);
		} 
	}

	@Override
	public void onStateChanged() {
		// Ends edit mode and finishes the action mode when one has been started.
		mEditMode = false;
		mAdapter.notifyDataSetChanged();
		if(mActionMode != null) {
			mActionMode.finish();
		}
	}
}
