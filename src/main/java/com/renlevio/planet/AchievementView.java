/*
 * Lists every achievement with name, description and a filled or empty star, and opens the
 * activity's detail dialog when a row is tapped. It must be inflated inside AchievementActivity,
 * whose manager supplies the list, and initListContent has to wait until that manager is loaded.
 */
package com.renlevio.planet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AchievementView extends ListView {
	private AchievementAdapter mAdapter;
	
	AchievementActivity mContext;

	
	public static final String LIST_FIELD_NAME = "text1";
	public static final String LIST_FIELD_DESCRIPTION = "text2";
	
	public AchievementView (Context context, AttributeSet attrs) {
		super (context, attrs);
		
		// The cast throws ClassCastException if the view is inflated in any other context.
		mContext = (AchievementActivity) context;
		
		initClickHandler();
	}
	
	
	public void initListContent () {
		// A new adapter is built on each call so the list reflects the current flags, for example
		// after clearing.
		mAdapter=new AchievementAdapter(mContext, R.layout.achievement_list_item, mContext.getAchievements().getList());
		
		setAdapter(mAdapter);
	}
	
	private void initClickHandler () {
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View currentView, int pos, long id) {
				// The list position is used as the dialog id. This works because positions equal
				// achievement ids and stay clear of the clear dialog's -999. The cached dialog is
				// removed first, so the star shows the achievement as it is now.
				mContext.removeDialog(pos);
				mContext.showDialog(pos);
			}
		});
	}
	
	public class AchievementAdapter extends ArrayAdapter<Achievement> {
		
		private ArrayList<Achievement> items;
		private Context mContext;
		private int mTextViewResourceId;

		public AchievementAdapter(Context context, int textViewResourceId, ArrayList<Achievement> items) {
				super(context, textViewResourceId, items);
				this.mContext = context;
		        this.mTextViewResourceId = textViewResourceId;
				this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Rows are recycled; a null convertView means a new row is inflated from the item
				// layout.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(mTextViewResourceId, null);
				}
				Achievement a = items.get(position);
				if (a != null) {
						TextView tt = (TextView) v.findViewById(R.id.text1);
						TextView bt = (TextView) v.findViewById(R.id.text2);
						
						// The text views are optional in the layout; the star image is not checked
						// and must exist.
						if (tt != null) {
			            	tt.setText(a.getName());
			            }
			            if(bt != null) {
			                 bt.setText(a.getDescription());
			            }
			            
			            ImageView iv = (ImageView) v.findViewById(R.id.achieved_image);
			            
			            // Both branches set the image because a recycled row may still show the
			            // star of the entry it last displayed.
			            if (a.isAchieved()) {
			            	iv.setImageResource(R.drawable.filled_star);
			            } else {
			            	iv.setImageResource(R.drawable.empty_star);
			            }
				}
				return v;
		}
	}
}
