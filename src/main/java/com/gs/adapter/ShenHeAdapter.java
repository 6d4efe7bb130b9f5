/*
 * Binds each row map of a shop list to a reused row view, reading the SHOP_NAME, ONLINE_TIME and
 * STATE keys.
 */
package com.gs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavo.sj.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of shops ("FD", the only type shown): name, online time and state, as queryShopOnlineTime
 * returns them.
 */
public class ShenHeAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> list;

	/**
	 * type is not stored; the list is kept by reference, so rows added to it later show once the
	 * ListView is told the data changed.
	 */
	public ShenHeAdapter(Context context, String type, List<Map<String, Object>> list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated only when there is no view to reuse; attachToRoot is false because the
			// ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.shenhe_item, parent, false);
		}
		// A missing key or a null value is shown as the text "null" through String.valueOf.
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(String.valueOf(map.get("SHOP_NAME")));
		((TextView) convertView.findViewById(R.id.tv_online_time)).setText(String.valueOf(map.get("ONLINE_TIME")));
		((TextView) convertView.findViewById(R.id.tv_state)).setText(String.valueOf(map.get("STATE")));
		return convertView;
	}
}
