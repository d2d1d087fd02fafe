/*
 * Lets the user pick an academy from a list downloaded from the V1 server and narrow it by typing.
 * A background task fills a shared list that backs a filterable adapter. Each keystroke runs the
 * adapter's filter, which matches the typed text against the start of the whole name or of any
 * word in it. Tapping a row sends the chosen academy to the server with a second background task,
 * saves its id and name to preferences, then opens Upload and closes this screen.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class AcademySearch extends BaseListActivity {

	/**
	 * Backing list shared by reference with the adapter's full and visible lists; the download
	 * task appends to it directly.
	 */
	ArrayList<Academies> academylist = new ArrayList<Academies>();
	CustomAdapter adapter;

	InputMethodManager imm;

	private EditText mSearch;
	private ImageView mCancel;

	SharedPreferences.Editor editor;

	String swing_id;
	String academy;

	/**
	 * Account id sent with the add request; it stays "0" when no "LoggedInUser_ISA" preference is
	 * stored.
	 */
	String Login_String2 = "";

	SharedPreferences app_preferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_academy);

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras() is dereferenced without a null
		// check.
		swing_id = extras.getString("swing_id");
		academy = extras.getString("academy");

		// this is where the user can search for their academy.
		mSearch = (EditText) findViewById(R.id.etSearch);
		mCancel = (ImageView) findViewById(R.id.closeButton);

		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		// Build the academy list...
		try
		{
			// Runs on the thread pool rather than the serial executor, so the download does not
			// wait behind other AsyncTasks in the app.
			new BuildAcademyCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e)
		{

		}

		// Set our custom array adapter as the ListView's adapter.
		adapter = new CustomAdapter(this, R.layout.add_academy_list_item, academylist);
		// Wired to the list before the download finishes, so it starts empty and is refreshed by
		// the task's onPostExecute.
		this.setListAdapter(adapter);

		this.getListView().setFastScrollEnabled(true);

		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (mSearch != null)
		{
			// search filter
			mSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
				{
					// Filtering runs off the UI thread, and the result reaches the list through
					// publishResults.
					adapter.getFilter().filter(cs);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{

				}

				@Override
				public void afterTextChanged(Editable arg0)
				{

				}

			});

			// functionality for clearing the search filter
			mCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					mSearch.setText("");
					// Filtering on empty text restores a full copy of the list, since setText("")
					// alone only triggers the same path through the watcher.
					adapter.getFilter().filter("");

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					View focused = AcademySearch.this.getCurrentFocus();
					if (focused != null)
					{
						inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					mSearch.clearFocus();
				}

			});

		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Passes the id as strings[0] and the name as strings[1]; AddAcademy relies on that order.
		new AddAcademy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adapter.getItem(position).getId(),
				adapter.getItem(position).getName());
	}

	/**
	 * Keeps two lists: fulllist holds every academy, and output holds what is shown, which the
	 * filter replaces with a filtered copy.
	 */
	public class CustomAdapter extends ArrayAdapter<Academies> implements Filterable {

		int layoutResourceId;
		private final Context activity;
		private List<Academies> output = new ArrayList<Academies>();
		private Filter mFilter;
		private final Object mLock = new Object();
		private List<Academies> fulllist;

		public CustomAdapter(Context context, int layoutResourceId, List<Academies> items)
		{
			super(context, layoutResourceId, items);
			this.layoutResourceId = layoutResourceId;
			activity = context;
			// Both fields start as the same list object as items, so rows added to it show up
			// before any filter has run.
			output = items;
			fulllist = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View rowView = convertView;

			ViewHolder view;

			// Inflates and caches the two TextViews only for a fresh row; recycled rows reuse the
			// holder stored in the tag.
			if (rowView == null)
			{
				LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
				rowView = inflater.inflate(layoutResourceId, null);
				// configure view holder
				view = new ViewHolder();
				view.academy_name = (TextView) rowView.findViewById(R.id.academy_name);
				view.academy_id = (TextView) rowView.findViewById(R.id.academy_id);

				rowView.setTag(view);
			} else
			{
				view = (ViewHolder) rowView.getTag();
			}

			Academies item = output.get(position);
			view.academy_name.setText(item.getName());
			view.academy_id.setText(item.getId());

			return rowView;
		}

		protected class ViewHolder {

			protected TextView academy_id;
			protected TextView academy_name;

		}

		@Override
		public void add(Academies newItem)
		{
			// Adds to the full list only, so a new item shows in a filtered view only after the
			// filter runs again.
			fulllist.add(newItem);
			notifyDataSetChanged();
		}

		/**
		 * Returns the number of items in the Adapter
		 */
		@Override
		public int getCount()
		{
			// Counts the visible list, so ListView positions and getItem refer to the filtered
			// results.
			return output.size();
		}

		/**
		 * Returns the item at 'position' in the adapter
		 */
		@Override
		public Academies getItem(int position)
		{
			return output.get(position);
		}

		/**
		 * Returns the main filter for the adapter
		 */
		@Override
		public Filter getFilter()
		{
			if (mFilter == null)
			{
				mFilter = new CustomFilter();
			}
			return mFilter;

		}

		/**
		 * Notifies the adapter that its data set has changed
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

		}

		/**
		 * The filter class which modifies the data set
		 */
		private class CustomFilter extends Filter {
			@Override
			protected Filter.FilterResults performFiltering(CharSequence prefix)
			{
				FilterResults results = new FilterResults();

				// An empty or null prefix returns a copy of the whole list, not the list itself.
				if (prefix != null && prefix.length() != 0)
				{

					String prefixString = prefix.toString().toLowerCase();

					ArrayList<Academies> values;
					// Copies under the same lock the download task holds while appending, so the
					// loop never reads a list that is being changed.
					synchronized (mLock)
					{
						values = new ArrayList<Academies>(fulllist);
					}

					final int count = values.size();
					final ArrayList<Academies> newValues = new ArrayList<Academies>();

					for (int i = 0; i < count; i++)
					{
						final Academies value = values.get(i);
						final String valueText = value.getName().toString().toLowerCase();

						// First match against the whole, non-splitted value
						if (valueText.startsWith(prefixString))
						{
							newValues.add(value);
						} else
						{
							// Falls back to matching each word: for "gol", the name "V1 Golf
							// Academy" becomes "v1 golf academy", which fails the whole-name test
							// but splits to "golf", which matches.
							final String[] words = valueText.split(" ");
							final int wordCount = words.length;

							// Start at index 0, in case valueText starts with:
							// space(s)
							for (int k = 0; k < wordCount; k++)
							{
								// Breaks on the first matching word so a name is added once, even
								// when several words match.
								if (words[k].startsWith(prefixString))
								{
									newValues.add(value);
									break;
								}
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();

				} else
				{
					ArrayList<Academies> thelist;
					synchronized (mLock)
					{
						thelist = new ArrayList<Academies>(fulllist);

					}

					results.values = thelist;
					results.count = thelist.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// NOTE: this function is *always* called from the UI thread.
				output = (List<Academies>) results.values;
				// With no matches the adapter is marked invalidated, not just changed, so the
				// ListView drops its current rows.
				if (results.count > 0)
				{
					notifyDataSetChanged();
				} else
				{
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Downloads the academy list and fills the list view with it
	 */
	public class BuildAcademyCursor extends AsyncTask<URL, Integer, Long> {
		ProgressDialog instdialog2;
		ArrayList<Academies> downloaded = new ArrayList<Academies>();

		@Override
		protected void onPreExecute()
		{
			instdialog2 = new ProgressDialog(AcademySearch.this);
			instdialog2.setCanceledOnTouchOutside(false);
			instdialog2.setMessage(getString(R.string.loading_academies));
			instdialog2.show();
		}

		@Override
		protected Long doInBackground(URL... urls)
		{
			try
			{

				URL url;
				// For this package the sport id comes from the stored preference, falling back to
				// the resource value; other packages always use the resource.
				if (getPackageName().equals("com.v1.v1sports"))
				{
					url = new URL("https://secure.v1golfacademy.com/android/academies.asp?SportID="
							+ app_preferences.getString("v1sports_SportID", getString(R.string.sportID)) + "&AccountID=-1");

				} else
				{
					url = new URL("https://secure.v1golfacademy.com/android/academies.asp?SportID=" + getString(R.string.sportID) + "&AccountID=-1");
				}

				Log.d("V1", url.toString());
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// Each line has the form "id=name"
				BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8192);

				String strLine;

				try
				{
					while ((strLine = br.readLine()) != null)
					{
						// Each line is read as "id=name": index 0 is the id and index 1 is the
						// name, which the constructor takes name first.
						String[] splitArray = strLine.split("=");
						// A line without "=" throws here and ends the loop through the outer
						// catch; academies read before it stay in downloaded.
						downloaded.add(new Academies(splitArray[1], splitArray[0]));
					}
				} finally
				{
					br.close();
					bis.close();
					is.close();
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// The result is never used; onPostExecute works from downloaded instead.
			return null;
		}

		@Override
		protected void onPostExecute(Long result)
		{

			if (instdialog2 != null)
			{
				if (instdialog2.isShowing()) instdialog2.dismiss();
			}
			// Appends under the adapter's lock so a filter running at the same moment copies
			// either the old list or the complete one.
			synchronized (adapter.mLock)
			{
				academylist.addAll(downloaded);
			}
			// The visible list only gains the new rows while it is still the same object as
			// academylist, that is, before any filter has replaced it.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	public class Academies {

		private String name;
		private String id;

		public Academies(String name, String id)
		{
			this.name = name;
			this.id = id;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	private class AddAcademy extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... strings)
		{
			try
			{

				// Sends the chosen academy id (strings[0]) with the stored account id as query
				// parameters.
				URL myURL = new URL("https://secure.v1golfacademy.com/android/academies_add.asp?AccountID=" + Login_String2 + "&AcademyID="
						+ strings[0]);
				URLConnection ucon = myURL.openConnection();

				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 65536);

				ByteArrayBuffer baf = new ByteArrayBuffer(65536);
				int current = 0;
				try
				{
					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}
				} finally
				{
					is.close();
					bis.close();
				}

				// The reply is only logged; it does not change what is saved or which screen opens
				// next.
				String academyID = new String(baf.toByteArray());

				Log.d("V1", academyID);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Returns the input unchanged so onPostExecute gets the id and name even if the
			// request failed.
			return strings;
		}

		@Override
		protected void onPostExecute(String... result)
		{
			// Hands Upload the swing id and the academy id this screen was started with, not the
			// one just picked.
			Intent z = new Intent(AcademySearch.this, Upload.class);
			z.putExtra("SwingID", swing_id);
			z.putExtra("AcademyID", academy);

			if (!result.equals("XXX"))
			{
				// Stores the picked academy's id and name for later screens to read from
				// preferences.
				editor.putString("new_academyid", result[0]);
				editor.putString("new_academyname", result[1]);
				editor.commit();
			}

			// Finishes after starting Upload, so Back from Upload skips this search screen.
			startActivity(z);
			finish();

		}

	}
}
