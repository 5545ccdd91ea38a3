/*
 * Shows one row per family member, taking names from familyMembers, over a full-screen background
 * image, and starts the scale service on creation. Each resume rebuilds the rows, resets the
 * shared retry count to zero and queues an empty message on the handler eight seconds later.
 * Pausing removes all pending messages, so that message never arrives after the screen has left
 * the foreground.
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

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFitMemberStepActivity extends BaseActivity {
	private ListView listView = null;
	private List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_fit_choose_member_step);

		FrameLayout layout = (FrameLayout) findViewById(R.id.rl_show_big_pic);
		Bitmap temp = ImageUtility.loadBitmap(this, R.drawable.health_bg_m10,
				Bitmap.Config.ARGB_8888, 1);
		Drawable drawable = new BitmapDrawable(temp);
		layout.setBackground(drawable);

		listView = (ListView) findViewById(R.id.lv_choice_member);

		// Binds each row map's "tv_choice_item_text" value to the row's text view.
		adapter = new SimpleAdapter(this, members,
				R.layout.item_choice_img_text,
				new String[] { "tv_choice_item_text" },
				new int[] { R.id.tv_choice_item_text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ChooseFitMemberItemClickListener(this));
		SyncFlow.initScaleService();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared first so repeated resumes do not duplicate rows.
		members.clear();
		for (int i = 0; i < familyMembers.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_choice_item_text", familyMembers.get(i).name);
			members.add(map);
		}
		adapter.notifyDataSetChanged();
		AppConfig.retryCount = 0;
		
		handler12.sendEmptyMessageDelayed(0, 8000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//Stop timer.
		handler12.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Created with this activity; the 8000 ms message from onResume is delivered here unless
	 * onPause removes it first.
	 */
	Handler handler12 = new ChooseFitMemberHandler(this);
}
