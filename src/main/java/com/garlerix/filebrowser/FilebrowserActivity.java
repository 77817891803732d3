/*
 * Lets the user walk external storage folder by folder and return one folder. browseTo lists only
 * the subfolders of a directory and makes it current. A list tap descends, the parent button
 * climbs, and the use button returns the current folder. _currDir is the one piece of state all
 * three actions share.
 */
package com.garlerix.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Directory picker (action org.openintents.action.PICK_DIRECTORY). It returns RESULT_OK with the
 * chosen folder as a file URI in the result's data.
 */
public class FilebrowserActivity extends Activity {

	/**
	 * Starts at the external storage root and changes only through browseTo, once a folder could
	 * be listed.
	 */
	private File _currDir = Environment.getExternalStorageDirectory();
	private TextView _currDirName;
	private ArrayAdapter<String> _folders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		_currDirName = (TextView) findViewById(R.id.currDirName);
		ListView list = (ListView) findViewById(R.id.listFiles);
		_folders = new ArrayAdapter<String>(this, R.layout.list_item_file, R.id.filename);
		list.setAdapter(_folders);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter holds bare names, so the tapped folder is rebuilt against the
				// current folder.
				browseTo(new File(_currDir, _folders.getItem(position)));
			}
		});
		findViewById(R.id.parentDirButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the file system root there is no parent, so the tap does nothing.
				if (_currDir.getParentFile() != null)
					browseTo(_currDir.getParentFile());
			}
		});
		findViewById(R.id.useDirButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is a file: URI of the folder currently shown, not of a tapped row.
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(_currDir)));
				finish();
			}
		});
		browseTo(_currDir);
	}

	/** Shows the folders inside dir, sorted by name. */
	private void browseTo(File dir) {
		File[] subDirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// listFiles returns null when dir can't be listed. The screen then stays on the previous
		// folder rather than showing this one as empty.
		if (subDirs == null)
			return;
		_currDir = dir;
		_currDirName.setText(dir.getPath());
		String[] names = new String[subDirs.length];
		for (int i = 0; i < subDirs.length; i++)
			names[i] = subDirs[i].getName();
		// String order is case-sensitive, so "Zeta" sorts before "alpha".
		Arrays.sort(names);
		_folders.clear();
		_folders.addAll(names);
	}
}
