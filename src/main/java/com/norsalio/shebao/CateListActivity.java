/*
 * Shows the group list for one cloud action. onCreate sets the header from the intent's "Title"
 * extra and starts a background task with its "action" extra. The task fetches a JSON array of
 * groups through CloudServer, and on the main thread showList turns it into a two-level expandable
 * list. A failed fetch leaves the list with no adapter.
 */
package com.norsalio.shebao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CateListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catelist);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("Title"));
		new LoadCateTask().execute(getIntent().getStringExtra("action"));
	}

	private class LoadCateTask extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... actions) {
			try {
				// Any network or JSON exception becomes null, which onPostExecute takes as nothing
				// to show.
				return CloudServer.get().getCateList(actions[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray groups) {
			if (groups != null) showList(groups);
		}
	}

	private void showList(JSONArray groups) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			groupData.add(entry(group));
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			JSONArray items = group.optJSONArray("items");
			// A group without an "items" array still gets an empty child list, so groupData and
			// childData keep the same length and index.
			for (int j = 0; items != null && j < items.length(); j++) {
				children.add(entry(items.optJSONObject(j)));
			}
			childData.add(children);
		}
		String[] keys = { "title", "description" };
		int[] ids = { R.id.title, R.id.description };
		ExpandableListView listView = findViewById(R.id.exp_listview);
		// Group rows show only the title in categroup; child rows use both keys, matched by
		// position to R.id.title and R.id.description.
		listView.setAdapter(new SimpleExpandableListAdapter(this, groupData, R.layout.categroup,
				new String[] { "title" }, new int[] { R.id.title },
				childData, R.layout.cateitem, keys, ids));
	}

	private static Map<String, String> entry(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", json.optString("title"));
		map.put("description", json.optString("description"));
		return map;
	}
}
