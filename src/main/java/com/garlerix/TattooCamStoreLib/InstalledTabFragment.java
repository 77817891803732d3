/*
 * Lists the packages held in Store._installedPkgInfos, one row per entry with name, description,
 * icon and an update marker. getView shows the marker only when the entry's version string differs
 * from its nowVer string, and a tap opens the Play Store details page for the entry's pkgid.
 * notifySrcChanged redraws the rows after the shared list changes and works only once
 * onActivityCreated has created the adapter.
 */
package com.garlerix.TattooCamStoreLib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class InstalledTabFragment extends ListFragment {
	PackageAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new PackageAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		try {
			// The address is the fixed details prefix plus pkgid, so pkgid "com.example.app" gives
			// ...details?id=com.example.app; any failure here, including a position past the end
			// or no app able to open it, becomes a toast.
			String url = "https://play.google.com/store/apps/details?id=" + Store._installedPkgInfos.get(position).pkgid;
			Log.d("DBG", "loading pkg info: " + url);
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

		public PackageAdapter(Context context) {
			mInflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are shown.
			return Store._installedPkgInfos != null ? Store._installedPkgInfos.size() : 0;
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.installed_list, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.pkgName);
				holder.desc = (TextView)convertView.findViewById(R.id.pkgDesc);
				holder.update = (TextView)convertView.findViewById(R.id.pkgUpdTxt);
				holder.icon = (ImageView) convertView.findViewById(R.id.pkgIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String pkgver = Store._installedPkgInfos.get(position).version;
			String nowver = Store._installedPkgInfos.get(position).nowVer;
			holder.name.setText(Store._installedPkgInfos.get(position).name);
			holder.desc.setText(Store._installedPkgInfos.get(position).desc);
			// Versions are compared as plain strings, so "1.2" against "1.3" shows the marker and
			// only an exact match hides it; both must be non-null, and INVISIBLE keeps the
			// marker's layout space.
			holder.update.setVisibility(pkgver.compareTo(nowver) == 0 ? View.INVISIBLE : View.VISIBLE);
			holder.icon.setImageDrawable(Store._installedPkgInfos.get(position).icon);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView desc;
			TextView update;
			ImageView icon;
		}

	}
}
