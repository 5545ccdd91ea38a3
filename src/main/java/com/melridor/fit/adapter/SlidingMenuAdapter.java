/*
 * Backs an expandable sliding menu. Groups are maps read under the UserName key, and children are
 * KeyValue lists, one list per group at the same index. Group rows keep a TextViewHolder in their
 * tag and rebind it on reuse. Child rows build a new ImageTextViewHolder on each call and store
 * their group and child positions as tags. The groups and children lists are kept as passed in,
 * not copied.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ui.data.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;

public class SlidingMenuAdapter extends BaseExpandableListAdapter
{
	ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<KeyValue>> children = new ArrayList<ArrayList<KeyValue>>();
	Context context = null;
	LayoutInflater inflater;

	public SlidingMenuAdapter(Context context, ArrayList<HashMap<String, String>> group, ArrayList<ArrayList<KeyValue>> child)
	{
		super();
		this.context = context;
		this.groups = group;
		this.children = child;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Requires children to hold a list for every group index, or get throws
		// IndexOutOfBoundsException.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{

		return children.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are positions, and hasStableIds returns true, so an id is tied to a position rather
		// than to an item.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{

		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_sliding_menu_group, null);
			final TextViewHolder mViewHolder = new TextViewHolder(this);
			mViewHolder.label = (TextView) convertView.findViewById(android.R.id.text1);
			// The white label colour is set only when the row is first inflated; reused rows keep
			// it through the stored holder.
			mViewHolder.label.setTextColor(Color.parseColor("#FFFFFF"));
			mViewHolder.bind(groups.get(groupPosition).get("UserName").toString());
			convertView.setTag(mViewHolder);
		}
		else
		{
			final TextViewHolder mViewHolder = (TextViewHolder) convertView.getTag();
			mViewHolder.bind(groups.get(groupPosition).get("UserName").toString());
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_sliding_menu, null);
		}
		// 取得控件
		final ImageTextViewHolder mViewHolder = new ImageTextViewHolder(this);
		mViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_silding_menu_item_img); // 抓取自訂圖片ID

		mViewHolder.label = (TextView) convertView.findViewById(R.id.tv_silding_menu_item_text); // 抓取自訂文字ID
		KeyValue keyValue = children.get(groupPosition).get(childPosition);
		// keyValue.value must be an integer string, because Integer.parseInt throws
		// NumberFormatException otherwise.
		mViewHolder.bind(keyValue.key, Integer.parseInt(keyValue.value)); // 帶入item自定義的資料
		// These position tags let any code holding the row view find which group and child it
		// shows.
		convertView.setTag(R.id._OnMemberGroupPosition_, groupPosition);
		convertView.setTag(R.id._OnMemberChildPosition_, childPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
