/*
 * Adapts a list of UserBusiness records to grid cells, each showing a business logo loaded by
 * AsyncImageView from the service address plus logoPath. The caller's list is held rather than
 * copied, so count and items follow that list.
 */
package com.drarevik.luckyday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.UserBusiness;
import com.drarevik.luckyday.util.widgets.AsyncImageView;

import java.util.ArrayList;

/**
 * 福利页商家 logo 网格
 */
public class WalfareAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<UserBusiness> mBusinesses;

	public WalfareAdapter(Context context, ArrayList<UserBusiness> businesses) {
		mContext = context;
		mBusinesses = businesses;
	}

	@Override
	public int getCount() {
		return mBusinesses.size();
	}

	@Override
	public Object getItem(int position) {
		return mBusinesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered. A recycled row keeps its
			// old image until setUrl replaces it or restores the placeholder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.walfare_item, parent, false);
		}
		AsyncImageView logo = (AsyncImageView) convertView.findViewById(R.id.mWalfareLogo);
		// Calling setUrl on a reused row also makes AsyncImageView drop any late result for the
		// row's previous logo.
		logo.setUrl("http://www.service.example/" + mBusinesses.get(position).logoPath);
		return convertView;
	}
}
