/*
 * Asks which of four numbered scale user slots to map to the chosen family member. The intent
 * carries the member id, which onCreate turns into that member's list position before reading the
 * name shown above the list. Rows are built once in onCreate; resuming queues an empty message on
 * the handler eight seconds later and pausing removes it.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFitScaleIdActivity extends BaseActivity {
	ListView listView = null;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the member id from the intent at first, then that member's index in familyMembers.
	 */
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_fit_choose_device_step);

		FrameLayout layout = (FrameLayout) findViewById(R.id.rl_show_big_pic);
		Bitmap temp = ImageUtility.loadBitmap(this,
				R.drawable.health_bg_m10_pair, Bitmap.Config.ARGB_8888, 1);
		Drawable drawable = new BitmapDrawable(temp);
		layout.setBackground(drawable);

		selectedIndex = this.getIntent().getIntExtra(
				getString(R.string._KEY_CHOICE_MEMBER_), -1);
		items.clear();

		// Turn the member id passed in the intent into its list index
		for (int i = 0; i < familyMembers.size(); i++) {
			// Example: if the intent carries 7 and the member at position 2 has memberId 7,
			// selectedIndex becomes 2. If no member matches, it keeps the id value.
			if (familyMembers.get(i).memberId == this.selectedIndex) {
				selectedIndex = i;
				break;
			}
		}

		TextView byWho = (TextView) findViewById(R.id.tv_show_big_pic_text);
		byWho.setText(String.format(
				getString(R.string.string_connect_fit_choice_memberplz),
				familyMembers.get(selectedIndex).name));

		// Builds rows 1 to 4, each with the icon resource named health_icon_select_ followed by
		// its number.
		for (int i = 1; i <= 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_choice_item_text", String.format(
					getString(R.string.string_connect_fit_map_person), i));
			map.put("iv_choice_item_img", getResources().getIdentifier(
					String.format("health_icon_select_%d", i), "drawable",
					getPackageName()));
			// The name has no format placeholder, so i is ignored and every row gets the same
			// arrow image.
			map.put("iv_choice_item_img_go", getResources().getIdentifier(
					String.format("health_bg_m11_go", i), "drawable",
					getPackageName()));
			items.add(map);
		}

		listView = (ListView) findViewById(R.id.lv_choice_member);
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.item_choice_img_text,
				new String[] { "tv_choice_item_text", "iv_choice_item_img",
						"iv_choice_item_img_go" }, new int[] {
						R.id.tv_choice_item_text, R.id.iv_choice_item_img,
						R.id.iv_choice_item_img_go });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new ChooseFitScaleIdItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler13.sendEmptyMessageDelayed(0, 8000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler13.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Receives the delayed message from onResume unless onPause has removed it.
	 */
	Handler handler13 = new ChooseFitScaleIdHandler(this);
}
