/*
 * Shows store catalog rows from the app's content provider in a sectioned list, refreshes them
 * against the server and Google Play billing, and sends taps on to the hosting activity. A refresh
 * runs SelectDataTask. It clears the stored store hash and calls buildStore off the UI thread,
 * then sets up a new IabHelper and queries the inventory. mGotInventoryListener writes flags,
 * prices and titles for owned products back to the provider, reports each owned product to the
 * server through StorePurchase, stops the progress indicators and restarts loader 0. The
 * CursorLoader then hands the new cursor to EfficientAdapter, which starts a header whenever
 * ItemType changes between rows.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.IabHelper;
import com.v1.v1golf2.library.util.IabResult;
import com.v1.v1golf2.library.util.Inventory;
import com.v1.v1golf2.library.util.Purchase;
import com.v1.v1golf2.library.util.SkuDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The hosting activity must implement OnStoreItemSelectedListener, because onAttach throws
 * ClassCastException otherwise.
 */
public class StoreListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Supplies the storage directory, buildStore and the googlePlayIDs list that the inventory
	 * check walks.
	 */
	private V1GolfLib application;

	/**
	 * Holds the latest refresh task and is shared by all instances. `new SelectDataTask()` names
	 * the class, while `SelectDataTask.cancel` names this field. onStop and the dialog's cancel
	 * listener cancel whatever task it holds.
	 */
	static SelectDataTask SelectDataTask;
	private FrameLayout viewer = null;
	EfficientAdapter mAdapter; // The main adapter
	String mCurFilter; // The current filter for the data query, if any.
	/**
	 * onPreExecute shows the progress dialog only while this is true, then sets it to false. Only
	 * a refresh that sets it to true just before executing shows a dialog.
	 */
	Boolean dialogFlag = true;
	private Boolean createFlag = false;
	/**
	 * CreateThumbnail lowers this once per download attempt made with a connection, and restarts
	 * the loader when it reaches 0.
	 */
	static int myCounter = 0;
	SwipeRefreshLayout pullToRefreshView;
	private ProgressDialog myProgressDialog;

	Boolean mDualPane;

	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	Boolean storeChanged;
	/**
	 * Static so the static adapter can build image paths without an instance.
	 */
	static String myDirectory = "";
	/**
	 * Lets the static EfficientAdapter read string resources for section headers.
	 */
	static StoreListFragment me;
	FragmentManager fm;

	// Store related variables
	private OnStoreItemSelectedListener itemSelectedListener;

	/**
	 * Replaced with a new helper on every refresh and disposed in onDestroy. After disposal it is
	 * null, so a late setup callback can detect this and return.
	 */
	IabHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;
		createFlag = true;
		application = (V1GolfLib) getActivity().getApplication();
		myDirectory = application.getStorageDirectory();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		storeChanged = app_preferences.getBoolean("storeChanged", true);
		Cursor mSwingsCursor = null;

		// loadInBackground is called directly, so this query runs on the calling thread. The count
		// is read and the cursor closed without keeping any result.
		mSwingsCursor = new CursorLoader(getActivity(), Uri.parse("content://"
				+ getActivity().getPackageName() + ".library.db" + "/fetch_all_store"), null, null, null, null).loadInBackground();
		if (mSwingsCursor != null) {
			mSwingsCursor.getCount();
			mSwingsCursor.close();
		}

		// Keeps this instance and its fields, including the adapter and helper, across
		// configuration changes such as rotation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dispose throws IabAsyncInProgressException while a billing call is still running. The
		// helper is nulled either way, so the setup listener stops.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}

	/**
	 * Drops the current cursor and requeries fetch_all_store through the same callbacks.
	 */
	public void refreshLoader() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Does the same full refresh as onResume, with the progress dialog shown.
	 */
	public void refreshMe() {
		Log.d("V1", "in store refresh me");
		SelectDataTask = new SelectDataTask();
		try {

			dialogFlag = true;
			SelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] {
					});

		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling stops onPostExecute from starting a billing check after the fragment is
		// stopped. The dialog is dismissed so it does not outlive the visible window.
		if (SelectDataTask != null)
			SelectDataTask.cancel(true);
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewer = (FrameLayout) inflater.inflate(R.layout.list_view3, container, false);
		return viewer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The refresh layout is looked up in the activity's view hierarchy, not in this fragment's
		// root view.
		pullToRefreshView = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.pull_to_refresh_listview);
		pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				SelectDataTask = new SelectDataTask();
				try {
					// No dialog here because the swipe spinner already shows progress.
					// mGotInventoryListener stops it with setRefreshing(false).
					dialogFlag = false;
					SelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] {
							});

				} catch (Exception e) {
				}
			}

		});

		Fragment viewer = getFragmentManager().findFragmentById(
				R.id.store_preview_fragment);
		// Two-pane mode is on only when the layout holds the preview fragment, so the selected row
		// stays highlighted next to it.
		mDualPane = viewer != null && viewer.isInLayout();

		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new EfficientAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		setListAdapter(mAdapter);
		getListView().setItemChecked(1, true);
		registerForContextMenu(getListView());

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.

		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// An empty cursor ignores the tap. The cursor is read at whatever row it currently sits
		// on. PurchasedFlag 2 (pending) counts as not purchased, because only 1 is checked.
		if (mAdapter.getCursor().getCount() > 0) {

			// StoreID 1000001 that is not purchased opens V1GP_PopUp and bypasses the listener
			// entirely.
			if (mAdapter.getCursor().getString(
					mAdapter.getCursor().getColumnIndexOrThrow("StoreID"))
					.equals("1000001")
					&& mAdapter.getCursor().getInt(
							mAdapter.getCursor().getColumnIndexOrThrow(
									"PurchasedFlag")) != 1) {
				// v1golf plus - open annual purchase subscription page

				Intent i = new Intent(getActivity(), V1GP_PopUp.class);
				startActivity(i);

			} else {
				// Unpurchased rows go to the listener with purchased=false and are checked in the
				// list. Purchased rows go with purchased=true and the check mark is left alone.
				if (mAdapter.getCursor().getInt(
						mAdapter.getCursor().getColumnIndexOrThrow(
								"PurchasedFlag")) != 1) {
					itemSelectedListener.onStoreItemSelected(mAdapter.getCursor().getString(
							mAdapter.getCursor().getColumnIndexOrThrow("StoreID")), false,
							mAdapter.getCursor().getString(
									mAdapter.getCursor().getColumnIndexOrThrow("ItemType")));
					// if not already purchased - show preview page
					getListView().setItemChecked(position, true);
				} else {
					// if already purchased - call launch page
					itemSelectedListener.onStoreItemSelected(mAdapter.getCursor().getString(
							mAdapter.getCursor().getColumnIndexOrThrow("StoreID")), true,
							mAdapter.getCursor().getString(
									mAdapter.getCursor().getColumnIndexOrThrow("ItemType")));

				}

			}
		}

	}

	@Override
	public void onResume() {
		// Every resume starts a full refresh with the dialog, so returning to the screen always
		// rebuilds the store and rechecks billing.
		SelectDataTask = new SelectDataTask();
		try {

			dialogFlag = true;
			SelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] {
					});

		} catch (Exception e) {
		}
		super.onResume();

	}

	/**
	 * Only loader 0 exists. The URI matches the one in onCreate apart from the trailing slash.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. This
		// fragment only has one Loader, so we don't care about the ID.

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getActivity(), Uri.parse("content://"
				+ getActivity().getPackageName() + ".library.db" + "/fetch_all_store/"),
				null, null, null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)

		Log.d("V1", "store load is finished");
		// swapCursor in EfficientAdapter also resets the section memo to match the new row count.
		mAdapter.swapCursor(data);

		// The first load switches the layout from its progress container to the list. Later loads
		// set the same states again.
		LinearLayout mProgress = (LinearLayout) viewer
				.findViewById(R.id.progressContainer);
		RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);

	}

	public interface OnStoreItemSelectedListener {
		public void onStoreItemSelected(String StoreID, boolean purchased,
				String ItemType);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			itemSelectedListener = (OnStoreItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnStoreItemSelectedListener");
		}
	}

	/**
	 * Caches a row's child views. newView stores it as the row tag, so bindView can skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView separator;
		TextView text;
		TextView text2;
		ImageView icon;
	}

	/**
	 * Binds one store row per cursor position and memoizes whether each position starts a new
	 * ItemType section. Sections depend on rows arriving grouped by ItemType.
	 */
	private static class EfficientAdapter extends CursorAdapter {
		private static final int STATE_UNKNOWN = 0;
		private static final int STATE_SECTIONED_CELL = 1;
		private static final int STATE_REGULAR_CELL = 2;
		private final LayoutInflater mInflater;
		/**
		 * One entry per cursor position, 0 (unknown) until that row is first bound. It is null
		 * when there is no cursor.
		 */
		private int[] mCellStates;

		private String typeBuffer;

		public EfficientAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = LayoutInflater.from(context);
			mCellStates = c == null ? null : new int[c.getCount()];
		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			// A new cursor may have different rows, so every memoized section state is discarded
			// and the array is resized to the new count.
			mCellStates = cursor == null ? null : new int[cursor.getCount()];
			return super.swapCursor(cursor);
		}

		@Override
		public void bindView(View rowView, Context context, Cursor c) {
			// Sizes the array from the cursor being bound if no array has been made yet.
			if (mCellStates == null) {
				mCellStates = c == null ? null : new int[c.getCount()];
			}

			ViewHolder viewCache = (ViewHolder) rowView.getTag();

			int titleIndex = c.getColumnIndex("Title");
			int priceIndex = c.getColumnIndex("Price");
			int purchasedFlagIndex = c.getColumnIndex("PurchasedFlag");
			int storeIdIndex = c.getColumnIndex("StoreID");
			int itemTypeIndex = c.getColumnIndex("ItemType");

			String _title = c.getString(titleIndex);
			String _price = c.getString(priceIndex);
			int _purchase = c.getInt(purchasedFlagIndex);
			// StoreID is read as an int here, and it names both the image URL and the local path.
			int _storeID = c.getInt(storeIdIndex);
			String _itemType = c.getString(itemTypeIndex);

			String imagePath = myDirectory + "/v1golf" + "/Android/data/"
					+ context.getPackageName() + "/files/" + _storeID + "_store.jpg";

			// Images are cached on disk only, so scrolling does not hold a bitmap in memory for
			// each row.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.cacheInMemory(false).build();

			ImageLoader.getInstance()
					.displayImage(
							"https://assets.store-backend.example/catalog/" + _storeID + ".jpg",
							viewCache.icon, options);

			boolean needSeparator = false;
			// Example with item types "0","0","1": position 0 starts a section, position 1 matches
			// its predecessor and is regular, position 2 differs from "0" and starts a section.
			int i = c.getPosition();
			try {

				switch (mCellStates[i]) {
				case STATE_SECTIONED_CELL:
					needSeparator = true;
					break;

				case STATE_REGULAR_CELL:
					needSeparator = false;
					break;

				default:
					// 1. We know it's the first item - new section
					if (i == 0) {
						needSeparator = true;
						typeBuffer = _itemType;

					} else {
						// 2. We check if the previous item is in another
						// section
						c.moveToPosition(i - 1);
						if (!_itemType.equals(c.getString(itemTypeIndex))) {
							needSeparator = true;
						}
						c.moveToPosition(i);
					}

					// We memoize the result
					mCellStates[i] = needSeparator ? STATE_SECTIONED_CELL
							: STATE_REGULAR_CELL;
					typeBuffer = _itemType;

					break;
				}

			} catch (Exception e) {
			}

			if (needSeparator) {
				// Item types "-1", "0", "1" and "2" each pick a header string. Any other type
				// hides the header even at a section start.
				if (_itemType.equals("-1")) {
					viewCache.separator.setText(me
							.getString(R.string.header_app_upgrades));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else if (_itemType.equals("0")) {
					viewCache.separator.setText(me
							.getString(R.string.header_model_content));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else if (_itemType.equals("1")) {
					viewCache.separator.setText(me
							.getString(R.string.header_drill_content));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else if (_itemType.equals("2")) {
					viewCache.separator.setText(me
							.getString(R.string.header_hard_goods));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else {
					viewCache.separator.setVisibility(View.GONE);
				}
			} else {
				viewCache.separator.setVisibility(View.GONE);
			}

			viewCache.text.setText(_title);

			// purchased
			if (_purchase == 1) {
				viewCache.text2.setText(context.getString(R.string.purchased));
				// pending
			} else if (_purchase == 2) {
				viewCache.text2.setText(context.getString(R.string.purchase_pending));
				// price
			} else {
				if (_price.contains("$")) {
					viewCache.text2.setText(_price + "USD");
				} else {
					viewCache.text2.setText("$" + _price + "USD");
				}
			}

		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.locker_item_old, parent, false);

			ViewHolder viewCache = new ViewHolder();
			viewCache.separator = (TextView) view.findViewById(R.id.separator);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);

			// The holder must be attached before bindView runs, because bindView reads it from the
			// tag.
			view.setTag(viewCache);

			bindView(view, context, c);

			return view;
		}

	}

	/**
	 * Rebuilds store data on a pool thread, then starts the billing check from the UI thread in
	 * onPostExecute.
	 */
	private class SelectDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			if (dialogFlag) {

				myProgressDialog = new ProgressDialog(getActivity());
				myProgressDialog.setMessage(getString(R.string.Store1));
				myProgressDialog.setIndeterminate(true);

				// don't allow outside clicks to exit
				myProgressDialog.setCanceledOnTouchOutside(false);
				// A back press cancels the dialog, and this listener then cancels the task
				// currently held in the static field.
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						if (myProgressDialog != null && myProgressDialog.isShowing()) {
							myProgressDialog.dismiss();
						}
						SelectDataTask.cancel(true);

					}
				});
				// show can throw when the activity window is no longer valid, and the refresh then
				// continues without a dialog.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
			}

			dialogFlag = false;
		}

		@Override
		protected String doInBackground(String... args) {
			// Force to re-pull from server
			editor.putInt("storeHash", 0);
			// commit writes synchronously, so the reset hash is stored before buildStore reads
			// preferences.
			editor.commit();

			application.buildStore(true);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Gets the purchase flag for the current content from Google Play
			String base64EncodedPublicKey = getString(R.string.inappkey);
			// create the helper, passing it our context and the public key to
			// verify signatures with
			mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

			mHelper.enableDebugLogging(false);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					// On setup failure the listener is called with a null inventory. It checks
					// isFailure first, so it only hides progress and reloads.
					if (!result.isSuccess()) {
						// The list still closes its progress and reloads, with nothing from Google Play.
						mGotInventoryListener.onQueryInventoryFinished(result, null);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					try {
						// If another billing call is in progress, the exception is swallowed and
						// mGotInventoryListener is not called for this refresh.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {

					}

				}
			});

		}

	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs on success and on setup failure. Both paths then dismiss the dialog, restore user
		// rotation, stop the swipe spinner and restart the loader.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("V1", "StoreList - Query inventory finished.");

			if (!result.isFailure()) {

				// Only products with a purchase record change rows. Unowned products keep their
				// stored flag, price and title.
				for (String thisProduct : application.googlePlayIDs) {
					// For each product ID - check if it has been purchased - if
					// so set flag.

					Purchase purchase = inventory.getPurchase(thisProduct);
					if (purchase != null) {

						SkuDetails skuDetails = inventory.getSkuDetails(thisProduct);
						ContentValues values = new ContentValues();

						if (inventory.getPurchase(thisProduct) != null) {

							values.put("PurchasedFlag", 1);

							// Finds the local store row for this product ID on the current thread
							// to get its StoreID for the server report.
							final Cursor mStoreCursor = new CursorLoader(getActivity(), Uri
									.parse("content://" + getActivity().getPackageName()
											+ ".library.db" + "/fetch_store_productid/"
											+ thisProduct), null, null, null, null)
									.loadInBackground();

							if (mStoreCursor != null) {

								if (mStoreCursor.getCount() > 0) {

									String storeID = mStoreCursor.getString(mStoreCursor
											.getColumnIndexOrThrow("StoreID"));
									// The account defaults to "0" when no user is logged in.
									String loginString = app_preferences.getString(
											"LoggedInUser_ISA", "0");

									try {
										// Mode "1" reports a paid purchase. The SKU and token are
										// used only when the SKU is the annual subscription.
										new StorePurchase()
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new String[] {
																"1", loginString,
																storeID,
																purchase.getSku(),
																purchase.getToken()
														});
									} catch (Exception e) {
									}

								}
								mStoreCursor.close();
							}
						}

						// Description, price and title from Google Play overwrite the stored
						// values in the same update that sets PurchasedFlag.
						values.put("Description", skuDetails.getDescription());
						values.put("Price", skuDetails.getPrice());
						values.put("Title", skuDetails.getTitle());
						// add to db
						if (getActivity() != null) {

							getActivity()
									.getContentResolver()
									.update(Uri.parse("content://"
											+ getActivity().getPackageName()
											+ ".library.db" + "/update_store_productid/"
											+ thisProduct), values, null, null);

						}

					}
				}
			}

				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					try {
						myProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}

				try {
					// unlocks orientation

					if (getActivity() != null) {
						// Returns rotation to the user's setting.
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					pullToRefreshView.setRefreshing(false);
					// Reloading lets the list show the flags just written. Exceptions, for example
					// after the fragment is detached, are swallowed.
					getLoaderManager().restartLoader(0, null, StoreListFragment.this);
				} catch (Exception e) {
				}

		}
	};

	/**
	 * Reports a purchase state to the server. Argument 0 is the mode ("0" delete, "1" paid, "2"
	 * pending), then account, StoreID, SKU and token. Any other mode sends nothing. The response
	 * is opened and closed unread, and the result is always null.
	 */
	private class StorePurchase extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... strings) {
			try {
				InputStream is = null;
				URL url = null;

				// 0 = remove
				if (strings[0].equals("0")) {
					url = new URL(
							"https://secure.store-backend.example/android/store_purchase.asp?Delete=1&PurchaseAccount="
									+ strings[1] + "&StoreID=" + strings[2]);

					// 1 = puchased
				} else if (strings[0].equals("1")) {

					if (strings[3].equals("v1_golf_plus_annual")) {
						// Purchaser is annually purchasing V1 Golf Plus
						url = new URL("https://secure.store-backend.example/scripts/v1_golf_plus.asp?p="
								+ strings[3]
								+ "&t="
								+ strings[4]
								+ "&AccountID="
								+ strings[1]
								+ "&a=1&OS=Android");
					} else {
						url = new URL(
								"https://secure.store-backend.example/android/store_purchase.asp?Paid=1&PurchaseAccount="
										+ strings[1] + "&StoreID=" + strings[2]);
					}

					// purchase - pending return
				} else if (strings[0].equals("2")) {

					url = new URL(
							"https://secure.store-backend.example/android/store_purchase.asp?PurchaseAccount="
									+ strings[1] + "&StoreID=" + strings[2]);

				}

				if (url != null) {
					URLConnection ucon = url.openConnection();

					// Each of connect and read gives up after 3000 ms. The exception is logged and
					// the report is dropped, with no retry.
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(3000);
					is = ucon.getInputStream();

					is.close();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {

		}

	}

	/**
	 * Downloads the catalog image for StoreID strings[1] and writes it as JPEG quality 100 to path
	 * strings[0]. Without a connection nothing is done and myCounter is left unchanged.
	 */
	private class CreateThumbnail extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {

			if (hasActiveInternetConnection(getActivity())) {
				String image_URL = "https://assets.store-backend.example/catalog/" + strings[1]
						+ ".jpg";

				if (image_URL != null) {
					// Download Image from URL

					URL url = null;
					try {
						url = new URL(image_URL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					Bitmap bitmap = null;
					try {
						BitmapFactory.Options o = new BitmapFactory.Options();
						// A sample size of 1 decodes at full resolution.
						o.inSampleSize = 1;
						o.inPurgeable = true;
						bitmap = BitmapFactory.decodeStream(url.openStream(), null, o);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A failed download leaves bitmap null. The resulting NullPointerException is
					// caught, and so is the one from recycle below.
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								new FileOutputStream(new File(strings[0])));
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					} catch (NullPointerException e) {

						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				myCounter--;
			}

			return strings[0];

		}

		@Override
		protected void onPostExecute(String result) {
			// Only the call that brings the counter to 0 reloads the list, so several downloads
			// cause one restart.
			if (myCounter == 0) {
				// Reload the list
				try {
					getLoaderManager().restartLoader(0, null, StoreListFragment.this);
				} catch (Exception e) {
				}
			}
		}

	}

}
