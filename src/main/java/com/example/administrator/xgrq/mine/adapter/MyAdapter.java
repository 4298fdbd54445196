/*
 * Binds a list of string maps to rows of two TextViews, one for each map's "title" entry and one
 * for its "name" entry, and reuses rows through a holder kept in the tag. refreshData swaps in a
 * new list and clamps a selected index, but it does not redraw, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.example.administrator.xgrq.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xgrq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;
	private LayoutInflater layoutInflater;

	private int mSelectItem = 0;

	int i = 0;

	public MyAdapter(Context context, List<Map<String, String>> data) {
		super();
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		zhujian zj = null;

		if (convertView == null) {

			zj = new zhujian();

			// 获得布局文件
			convertView = layoutInflater.inflate(R.layout.list_selectn, null);

			zj.text_title = (TextView) convertView.findViewById(R.id.et_title);
			zj.text_name = (TextView) convertView.findViewById(R.id.et_name);

			convertView.setTag(zj);

		} else {
			zj = (zhujian) convertView.getTag();
		}
		// 绑定数据
		zj.text_title.setText(data.get(position).get("title"));
		zj.text_name.setText(data.get(position).get("name"));

		return convertView;
	}

	/**
	 * Replaces the list reference without copying it and clamps sel into 0..size-1. With 3 items,
	 * sel 5 gives 2 and sel -2 gives 0; an empty list leaves the index at -1.
	 */
	public void refreshData(ArrayList<Map<String, String>> list, int sel){
		data = list;

		if(sel<0)
			sel=0;

		mSelectItem = sel >= data.size()?data.size()-1:sel;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public final class zhujian {
		TextView text_name;
		TextView text_title;
	}
}
