/*
 * Shows one store item's detail page and runs its in-app purchase. onCreateView takes StoreID and
 * AndroidProductID from saved state or the launching intent, and onCreate starts the billing
 * helper. onResume then calls setUpView, which reads the item row from the app's content provider,
 * fills the title, description, price and image, and wires the buy button from the row's
 * PurchasedFlag. newSetUpView can instead query store inventory first and redraw from that
 * callback. A finished purchase writes the new flag back to the provider and reports it to the
 * store server on a background thread.
 */
package com.v1.v1golf2.library;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.v1.v1golf2.library.util.IabHelper;
import com.v1.v1golf2.library.util.IabResult;
import com.v1.v1golf2.library.util.Inventory;
import com.v1.v1golf2.library.util.Purchase;
import com.v1.v1golf2.library.util.SkuDetails;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class StorePreviewFragment extends BaseFragment {
    private V1GolfLib application;
    /**
     * Root of the inflated store_preview layout; every view lookup goes through it, so it must be
     * set by onCreateView before setUpView or enableBuyButton run.
     */
    private FrameLayout viewer = null;
    SharedPreferences app_preferences = null;
    String myDirectory = "";
    ImageView imgView;
    Cursor myCursor;
    Display display;
    IabHelper mHelper;
    String storeID;
    /**
     * Billing SKU, taken from saved state or the intent, then replaced by the AndroidProductID
     * column each time setUpView reads a row.
     */
    String productID = "";
    boolean buyClicked = false;
    String storeTitle = "";
    String storePrice = "";
    String storeDesc = "";
    String itemType = "";
    /**
     * Product link read only for itemType "2"; when non-empty, the buy button opens it in a viewer
     * instead of starting the purchase flow.
     */
    String URL = "";
    String Login_String2 = "";
    Boolean loadContent = true;
    SharedPreferences.Editor editor;
    /**
     * True when the store list fragment sits in the same layout; setUpView uses it to choose
     * between backing out and finishing the activity.
     */
    boolean mDualPane;

    /**
     * Passed to launchPurchaseFlow; onActivityResult lets the helper match results carrying this
     * code.
     */
    static final int RC_REQUEST = 10001; // request code for the purchase flow

    /**
     * Each ID tries the saved state first and falls back to the intent extras, so either can end
     * up null; for example, no saved state and an intent with StoreID "42" gives storeID "42".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (V1GolfLib) getActivity().getApplication();
        app_preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        editor = app_preferences.edit();
        FlurryAgent.onPageView();
        myDirectory = application.getStorageDirectory();

        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        storeID = (
                savedInstanceState == null ? null : (String) savedInstanceState
                        .getSerializable("StoreID"));
        if (storeID == null) {
            final Bundle extras = getActivity().getIntent().getExtras();
            storeID = extras != null ? extras.getString("StoreID") : null;
        }
        productID = (
                savedInstanceState == null ? null : (String) savedInstanceState
                        .getSerializable("AndroidProductID"));
        if (productID == null) {
            final Bundle extras = getActivity().getIntent().getExtras();
            productID = extras != null ? extras.getString("AndroidProductID") : null;
        }

        Fragment storeListFragment = getFragmentManager().findFragmentById(R.id.store_list_fragment);
        mDualPane = storeListFragment != null && storeListFragment.isInLayout();

        viewer = (FrameLayout) inflater.inflate(R.layout.store_preview, container, false);

        return viewer;
    }

    /**
     * Runs before onCreateView, so the billing helper exists by the time the buy button is drawn;
     * setup finishes asynchronously and only a successful result enables the button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String base64EncodedPublicKey;
        base64EncodedPublicKey = getString(R.string.inappkey);

        // Startup fails at once with a RuntimeException if the key resource still holds the
        // CONSTRUCT_YOUR marker or the package name starts with com.example.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getActivity().getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    enableBuyButton();
                }
            }
        });

    }

    /**
     * Relabels and enables the buy button once billing setup succeeds; its click handler is
     * attached separately by setUpView.
     */
    public void enableBuyButton() {
        new Button(getActivity());
        Button button = (Button) viewer.findViewById(R.id.buy);
        button.setText(getString(R.string.buy));
        button.setEnabled(true);
    }

    /**
     * Redraws from the current storeID on every resume; a null storeID makes setUpView hide the
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpView(storeID);
    }

    /**
     * Shows the progress view and hides the image while switching to another item. A null
     * productID stops here, an empty one redraws straight from the database, and any other value
     * starts an inventory query whose listener calls setUpView.
     */
    public void newSetUpView(String m_storeID, String m_productID) {
        viewer.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        viewer.findViewById(R.id.image1).setVisibility(View.GONE);

        // Falls back to "0" when no logged-in user preference is stored.
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

        storeID = m_storeID;
        productID = m_productID;
        if (productID != null) {
            if (productID.equals("")) {
                setUpView(storeID);
            } else {
                try {
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(productID);
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at every result; only results it does not consume reach
        // the superclass.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * dispose releases the billing connection; if an async billing call is still running it
     * throws, which is only logged. Clearing mHelper makes goToMarket build a fresh helper if it
     * is called later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Loads one store row and fills the whole page. A null ID hides the fragment; an ID with no
     * matching row leaves the screen. Otherwise the row's fields are copied into the fields above,
     * and the views and buy button are filled from them.
     */
    public void setUpView(String m_storeID) {
        viewer.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        viewer.findViewById(R.id.image1).setVisibility(View.GONE);
        String storeID_inside = m_storeID;
        if(storeID_inside != null)
        {
            storeID = storeID_inside;
            // Shows the fragment again in case an earlier null ID hid it.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(StorePreviewFragment.this);
            ft.commit();

            CursorLoader cursorLoader = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_store/" + storeID_inside + "/"), null, null, null, null);
            myCursor = cursorLoader.loadInBackground();
            // No matching row: the cursor is closed first, then dual pane simulates a back press
            // while single pane finishes the activity.
            if (myCursor.getCount() == 0) {
                myCursor.close();
                if (mDualPane)
                {
                    getActivity().onBackPressed();
                }
                else
                {
                    getActivity().finish();
                }
            } else {
                storeTitle = myCursor.getString(myCursor.getColumnIndexOrThrow("Title"));
                itemType = myCursor.getString(myCursor.getColumnIndexOrThrow("ItemType"));
                productID = myCursor.getString(myCursor.getColumnIndexOrThrow("AndroidProductID"));
                storePrice = myCursor.getString(myCursor.getColumnIndexOrThrow("Price"));
                storeDesc = myCursor.getString(myCursor.getColumnIndexOrThrow("Description"));
                // For other item types URL keeps whatever value it already holds, initially the
                // empty string.
                if (itemType.equals("2")) {
                    URL = myCursor.getString(myCursor.getColumnIndexOrThrow("ProductURL"));
                }

                if (loadContent) {
                    viewer.findViewById(R.id.holder_layout).setVisibility(View.GONE);
                    viewer.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
                    viewer.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);

                    try {
                        imgView = new ImageView(getActivity());
                        imgView = (ImageView) viewer.findViewById(R.id.image1);
                        String theLocalFileName = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + storeID_inside + "_hi_store.jpg";

                        // The image is cached on disk but not in memory.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheOnDisk(true)
                                .cacheInMemory(false)
                                .build();

                       // Only a completed load hides the progress view and reveals the image; if
                       // loading fails the progress view stays visible.
                       ImageLoader.getInstance().displayImage("https://s3.amazonaws.com/v1store/" + storeID_inside + "_hi.jpg", imgView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewer.findViewById(R.id.progressContainer).setVisibility(View.GONE);
                            imgView.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (OutOfMemoryError errorOut) {
                        errorOut.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new TextView(getActivity());
                    TextView tv1 = (TextView) viewer.findViewById(R.id.store_title);
                    tv1.setText(storeTitle);

                    new TextView(getActivity());
                    TextView tv2 = (TextView) viewer.findViewById(R.id.store_desc);
                    tv2.setText(storeDesc);

                    new TextView(getActivity());
                    TextView tv3 = (TextView) viewer.findViewById(R.id.store_price);
                    // Always ends with "USD" and adds a leading "$" only when missing: "4.99"
                    // becomes "$4.99USD" and "$4.99" becomes "$4.99USD".
                    if (storePrice.contains("$")) {
                        tv3.setText(storePrice + "USD");
                    } else {
                        tv3.setText("$" + storePrice + "USD");
                    }

                    // PurchasedFlag 1 makes the button open the library, 2 disables it as pending,
                    // and any other value makes it a buy button.
                    int purchasedFlag = myCursor.getInt(myCursor.getColumnIndexOrThrow("PurchasedFlag"));
                    new Button(getActivity());
                    Button button = (Button) viewer.findViewById(R.id.buy);
                    if (purchasedFlag == 1) {
                        button.setText(getString(R.string.purchased));
                        button.setEnabled(true);
                        // Opens LibraryActivity with StoreFeeder set to storeID, adding showDrills
                        // for itemType "1", then finishes this activity; the host must be a
                        // BaseFragmentActivity for the cast below.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent showContent = new Intent(getActivity(), LibraryActivity.class);
                                showContent.putExtra("StoreFeeder", storeID);
                                if (itemType.equals("1")) {
                                    showContent.putExtra("showDrills", true);
                                }
                                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                                activity.setFromDash(false);
                                showContent.putExtra("fromDash", true);
                                startActivity(showContent);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                getActivity().finish();
                            }
                        });
                    } else if (purchasedFlag == 2) {
                        button.setText(getString(R.string.purchase_pending));
                        button.setEnabled(false);
                    } else {
                        // A non-empty URL opens that link; otherwise the click records buyClicked
                        // and starts the billing purchase flow.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!URL.equals("")) {
                                    Intent marketIntent = null;
                                    try {
                                        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    } catch (ActivityNotFoundException anfe) {
                                        anfe.printStackTrace();
                                    }
                                    // Starts only if the intent was built.
                                    if (marketIntent != null) startActivity(marketIntent);
                                } else {
                                    buyClicked = true;
                                    goToMarket();
                                }
                            }
                        });

                    }
                }
                // Closed only after every column read, including PurchasedFlag above, so it must
                // stay after the view setup.
                myCursor.close();
            }
        }
        else
        {
            // Null ID: hide this fragment rather than show stale content.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(StorePreviewFragment.this);
            ft.commit();
        }
    }

    /**
     * On a successful query, looks up the SkuDetails for productID; a SKU missing from the
     * inventory changes nothing, otherwise its title, description and price are stored before
     * setUpView(storeID) runs.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
            SkuDetails tester = inventory.getSkuDetails(productID);
                if (tester != null) {
                    storeTitle = tester.getTitle();
                    storeDesc = tester.getDescription();
                    storePrice = tester.getPrice();
                    setUpView(storeID);
                }
            }
        }
    };

    /**
     * mHelper is null after onDestroy, so a new helper is built and the purchase launches only
     * after its setup succeeds; an existing helper launches directly. Both paths send an empty
     * developer payload and swallow exceptions, leaving the screen unchanged if the launch fails.
     */
    private void goToMarket() {
        if (mHelper == null) {
            String base64EncodedPublicKey;
            base64EncodedPublicKey = getString(R.string.inappkey);

            mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

            mHelper.enableDebugLogging(false);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        try {
                        String payload = "";
                        mHelper.launchPurchaseFlow(getActivity(), productID, RC_REQUEST, mPurchaseFinishedListener, payload);
                        } catch (Exception e) {
                        }
                    }
                }
            });

        } else {
            try {
            String payload = "";
            mHelper.launchPurchaseFlow(getActivity(), productID, RC_REQUEST, mPurchaseFinishedListener, payload);
            } catch (Exception e) {
            }
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure the provider row's PurchasedFlag becomes 0 and mode "0" is reported to the
        // server. On success with a purchase the flag becomes 1, modelsDrillsChanged is set true,
        // and mode "1" is reported. Success without a purchase is only logged.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            ContentValues values = new ContentValues();
            values.put("PurchasedFlag", 0);
            getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_store_purchased/" + storeID), values, null, null);

            String Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

            try {
                new StorePurchase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", Login_String2, storeID);
            } catch (Exception e) {
            }
        } else if (purchase != null) {
        ContentValues values = new ContentValues();
        values.put("PurchasedFlag", 1);
        getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_store_purchased/" + storeID), values, null, null);

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = app_preferences.edit();
        // commit writes the preference synchronously before the server report starts.
        editor.putBoolean("modelsDrillsChanged", true);
        editor.commit();
        String Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

        try {
            new StorePurchase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", Login_String2, storeID);
        } catch (Exception e) {
        }
        } else {
            Log.d("V1", "error - no purchase");
        }
        }
    };

    /**
     * Reports a purchase state to the store server. params[0] is the mode ("0" sends Delete=1, "1"
     * sends Paid=1, "2" sends neither), params[1] the account and params[2] the store ID. Any
     * other mode sends nothing.
     */
    private class StorePurchase extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... params) {
            try {
                java.net.URL url = null;
                if (params[0].equals("0")) {
                    url = new URL("https://secure.shopserver.example/android/store_purchase.asp?Delete=1&PurchaseAccount=" + params[1] + "&StoreID=" + params[2]);
                } else if (params[0].equals("1")) {
                    url = new URL("https://secure.shopserver.example/android/store_purchase.asp?Paid=1&PurchaseAccount=" + params[1] + "&StoreID=" + params[2]);
                } else if (params[0].equals("2")) {
                    url = new URL("https://secure.shopserver.example/android/store_purchase.asp?PurchaseAccount=" + params[1] + "&StoreID=" + params[2]);
                }
                if (url != null) {
                    // Opening the input stream sends the GET request within 3-second connect and
                    // read timeouts; the response body is closed unread.
                    URLConnection ucon = url.openConnection();
                    ucon.setConnectTimeout(3000);
                    ucon.setReadTimeout(3000);

                    InputStream is = ucon.getInputStream();
                    is.close();
                }
            } catch (Exception e) {
                // Errors are only logged and the task returns null to an empty onPostExecute, so
                // the caller never learns whether the report arrived.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }
}
