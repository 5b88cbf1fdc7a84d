/*
 * List adapter that shows BidBean items in rows inflated from adapter_bid. setData replaces the
 * backing list, and getCount treats a null list as empty. getView fills the title, add time and
 * area name text views from the item at the given position. Row views are reused through a
 * ViewHolder stored in the view's tag.
 */
package com.vallerix.proj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vallerix.proj.R;
import com.vallerix.proj.bean.BidBean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class BidAdapter extends BaseAdapter 
{
	private List<BidBean> list;
	private LayoutInflater mInflater;
	private DecimalFormat df = new DecimalFormat("######0.00");
	private DisplayImageOptions.Builder builder;

	public BidAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);
		builder.displayer(new RoundedBitmapDisplayer(10));

	}
	public void setData(List<BidBean> list) {
		this.list = list;
	}
	
	public int getCount() {
		return list==null?0:list.size();
	}
	
	public Object getItem(int position) {
		// With no data, the boxed position is returned as the item instead of a bean, so
		// getItem(3) returns 3.
		return (list == null || list.size() == 0) ?  
				(Serializable) position : (Serializable) list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled convertView already carries its ViewHolder in the tag, so findViewById runs
		// only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_bid, null);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The text is set on every call because a reused row still shows the previous item's
		// values.
		viewHolder.titleTv.setText(list.get(position).getTitle());
		viewHolder.dateTv.setText(list.get(position).getAdd_time());
		viewHolder.distanceTv.setText(list.get(position).getAreaname());
		
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView imgView;
		TextView titleTv;
		TextView dateTv;
		TextView distanceTv;
	}

}
