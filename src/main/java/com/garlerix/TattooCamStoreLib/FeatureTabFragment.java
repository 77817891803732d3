/*
 * Shows the store's new-package list, reading each row from the shared Store._newPkgs list of
 * string maps keyed by fields such as title, price and url. getView fills a row from the map at
 * its position and hands the icon to an ImageDownloader, and a tap opens that entry's url through
 * an ACTION_VIEW intent. After Store's list changes, notifySrcChanged must be called, and only
 * after onActivityCreated, because the adapter exists only from then on.
 */
package com.garlerix.TattooCamStoreLib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class FeatureTabFragment extends ListFragment {
	PackageAdapter mAdapter;
	String _cacheDir = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache path is set before the adapter is built, so every getView call already has it
		// for the downloader.
		_cacheDir = Environment.getExternalStorageDirectory().getPath() + "/TattooCam/cache/icons";
		mAdapter = new PackageAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Log.i("LoaderCustom", "Item clicked: " + id);
		// Any failure, such as a null url, a position past the list's end or no activity able to
		// view the link, is caught and shown as a short toast.
		try {
			String url = Store._newPkgs.get(position).get("url");
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(it);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void notifySrcChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private class PackageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mIcon1;
		private Bitmap mIcon2;
		private final ImageDownloader imageDownloader = new ImageDownloader();
		public PackageAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows instead of failing.
			return Store._newPkgs != null ? Store._newPkgs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflating only when no recycled view is offered, and keeping the child lookups in
			// the tag, avoids repeated findViewById calls while scrolling.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.package_list, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.pkgName);
				holder.desc = (TextView)convertView.findViewById(R.id.pkgDesc);
				holder.price = (TextView)convertView.findViewById(R.id.pkgPrice);
				holder.icon = (ImageView) convertView.findViewById(R.id.pkgIcon);
				holder.rating = (RatingBar)convertView.findViewById(R.id.pkgRating);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(Store._newPkgs.get(position).get("title"));
			holder.desc.setText(Store._newPkgs.get(position).get("description"));
			// The rating entry must hold a numeric string, since parseDouble throws on null or
			// text; for example "4.5" gives four and a half stars.
			holder.rating.setRating((float) Double.parseDouble(Store._newPkgs.get(position).get("rating")));
			holder.price.setText(Store._newPkgs.get(position).get("price"));
			imageDownloader.download(Store._newPkgs.get(position).get("iconurl"), holder.icon, _cacheDir, Store._newPkgs.get(position).get("iconname"));
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView desc;
			TextView price;
			ImageView icon;
			RatingBar rating;
		}

	}

}
