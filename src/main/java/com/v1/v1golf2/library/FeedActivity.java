/*
 * Shows a paged swing-video feed that is fetched over HTTP as JSON, ten items per request, and
 * rendered in a RecyclerView. initializeData resets the window and requests items 0–9, and
 * MyCallback parses each response on OkHttp's thread before handing the list to the UI thread. The
 * first page builds a new FeedAdapter, while later pages append to the shared feedItems list and
 * refresh the existing adapter. The first/last window, the feedItems list and the adapter are
 * shared between the load-more listener, fireRetry and the callback. Items can be opened in video
 * or comment fragments, or downloaded through a content-provider row and DownloadEncodedVideo.
 */
package com.v1.v1golf2.library;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends BaseFragmentActivity {
	private RecyclerView rv;
	LinearLayout progressContainer, feedContainer, retryLayout;
	OkHttpClient client;
	SharedPreferences app_preferences;
	String Login_String2;
	/**
	 * Inclusive index window of the current request, sent as the first and last query parameters;
	 * it starts at 0..9 and each load-more moves it by ten.
	 */
	int first, last;
	protected Handler handler;
	LinearLayoutManager llm;
	public FeedAdapter adapter;
	private List<FeedJSON> feedItems;
	private SwipeRefreshLayout pullToRefreshView;
	private V1GolfLib application;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (V1GolfLib) getApplication();
		
		setContentView(R.layout.activity_feed);
		// Pull-to-refresh drops the current list and adapter and reloads from the first page.
		pullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pull_to_refresh_listview);				  
		pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	initializeData();
            }
		});		
		
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		feedContainer = (LinearLayout) findViewById(R.id.feedContainer);
		retryLayout = (LinearLayout) findViewById(R.id.retryLayout); 
		retryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireRetry();
			}			
		});
		
        rv = (RecyclerView) findViewById(R.id.rv);
        llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);        
        rv.setHasFixedSize(true);
        
        handler = new Handler();
        
        client = new OkHttpClient();
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both account ids default to "0" when no user is stored; the ISA id is the one sent with
        // each feed request.
        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        initializeData();
	}
	
    /**
     * Resets paging to 0..9 with an empty list and no adapter, so the callback sees first == 0 and
     * builds a fresh adapter instead of appending.
     */
    private void initializeData(){
    	progressContainer.setVisibility(View.VISIBLE);
    	rv.setAdapter(null);
    	adapter = null;
    	first = 0;
    	last = 9;
        feedItems = new ArrayList<FeedJSON>();
		try {
			post(client, Login_String2, first, last, new MyCallback());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    private void initializeAdapter(){
        adapter = new FeedAdapter(this, feedItems, rv);
        adapter.setOnLoadMoreListener(new FeedLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// While the adapter reports retry, scrolling to the end does not issue another
				// request.
				if(adapter.getRetry()){
					Log.d("V1", "on load more doesn't fire kuz of retry");
				} else {
					Log.d("V1", "on load more fires");
			               //add null , so the adapter will check view_type and show progress bar at bottom
			                if(adapter != null) {
				                feedItems.add(null);
				                adapter.notifyItemInserted(feedItems.size() - 1);
			                }
			                	                
			                handler.postDelayed(new Runnable() {
			                    @Override
			                    public void run() {
			                    	// Moves the window on by ten: after 0..9 it becomes 10..19,
			                    	// then 20..29. The one-second delay leaves the null progress
			                    	// row on screen before the request goes out.
			                    	first = last+1;
			                    	last = last + 10;
									try {
										post(client, Login_String2, first, last, new MyCallback());
									} catch (IOException e) {
										e.printStackTrace();
									}
			                    }
			                }, 1000);	                
				}
			}    	
        });
        rv.setAdapter(adapter);  
    }
    
    /**
     * Refreshes the list and calls setLoaded so the adapter can fire load-more again. Only a
     * successful later page passes false, which also calls setRetry.
     */
    private void updateAdapter(boolean retry){
    	if(adapter != null) {
    		adapter.notifyDataSetChanged();
	        adapter.setLoaded();
	        if(!retry){
	        	adapter.setRetry();
	        }  
    	}
    }
    
    void downloadVideo(FeedJSON feedItem) {
		// The target file is resolved under the app's files directory. Its canonical path must
		// stay inside that directory, so a feed path containing ".." segments is rejected before
		// anything is written or started.
		File baseDir = new File(getStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/");
		File file = new File(getStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/" + feedItem.path );
		if (!isInsideDirectory(baseDir, file)) {
			Log.d("V1", "feed item path outside of files directory: " + feedItem.path);
			return;
		}
		// A database row is created only when the video file is not already present. The download
		// activity below is started in both cases.
		if (!file.exists()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("SwingID", feedItem.swingid);
			initialValues.put("Path", feedItem.path);
			initialValues.put("Description", feedItem.desc);
			initialValues.put("StatusID", feedItem.statusid);					
			initialValues.put("InstructorName", feedItem.instructor);
			initialValues.put("Date", feedItem.date);	
			initialValues.put("AcademyID", feedItem.academyid);	
			// The thumbnail path is derived from the swing id with an "_A.jpg" suffix and is
			// stored relative to the storage root, without the storage-directory prefix.
			initialValues.put("Thumb", "/v1golf/Android/data/" + getPackageName() + "/files/" + feedItem.swingid + "_A.jpg");
			initialValues.put("DeleteFlag", false);	
			initialValues.put("Organize", 9);	
			initialValues.put("SwingType", 9);	
			initialValues.put("AccountID", Login_String);	
			initialValues.put("AccountID_ISA", Login_String2);	
			initialValues.put("Downloaded_Flag", 1);		
			initialValues.put("Orientation", 0);	
			initialValues.put("StoreID", 0);		

			this.getContentResolver().insert(Uri.parse("content://"+ getPackageName() +".library.db/create_video"), initialValues);
		}
		
		Intent intent = new Intent(this, DownloadEncodedVideo.class);
		intent.putExtra("Path", feedItem.path);
		intent.putExtra("SwingID", feedItem.swingid);
		intent.putExtra("Description",feedItem.desc);			
		intent.putExtra("AcademyID", feedItem.academyid);
		intent.putExtra("SwingType", 9);
		startActivity(intent);
    }
    
	void openVideo(FeedJSON feedItem) {		
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			FeedFragment_Video feedFragment = FeedFragment_Video.newInstance(feedItem.path);
			// Replaces the root view's content. The "video" tag is how onBackPressed finds this
			// fragment again.
			ft.replace(R.id.rootView, feedFragment, "video");
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void openComments(String swingid, String likes, int commentNumber, int rating) {		
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			FeedFragment_Comments feedFragment = FeedFragment_Comments.newInstance(swingid, likes, commentNumber, rating);
			ft.replace(R.id.rootView, feedFragment, "comments");
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Re-sends the same first..last window that last failed, after a one-second delay, with the
     * spinner shown in place of the retry view.
     */
    void fireRetry() {			
		progressContainer.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				try {
					post(client, Login_String2, first, last, new MyCallback());
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }, 1000);
    }
    
    
    /**
     * Rebinds every row when returning to the screen, so item views show any state that changed
     * while the activity was away.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }
	
	@Override
	public void onBackPressed() {
		//Attempt to close a fragment in this activity
		FeedFragment_Video vidFrag = (FeedFragment_Video) getSupportFragmentManager().findFragmentByTag("video");
		if (vidFrag != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft2 = fm.beginTransaction();
			ft2.remove(vidFrag);
			ft2.commit();
            adapter.notifyDataSetChanged();
		} else {
			FeedFragment_Comments comFrag =  (FeedFragment_Comments) getSupportFragmentManager().findFragmentByTag("comments");
			if (comFrag != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft2 = fm.beginTransaction();
				ft2.remove(comFrag);
				ft2.commit();
	            adapter.notifyDataSetChanged();
			} else {
				super.onBackPressed();
			}
		}
	}
    
    public String getStorageDirectory() {
		return application.getStorageDirectory();
	}

	/**
	 * Compares canonical paths, so symlinks and ".." are resolved first. A trailing separator is
	 * added so that base "/a/files" does not accept "/a/files2/x". Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Drops the trailing null progress row added by load-more. For the first page (first == 0) no
	 * such row was added, so nothing is removed.
	 */
	private void removeProgressItem() {
		if (first != 0 && feedItems.size() > 0) {
			feedItems.remove(feedItems.size() - 1); //remove progress
		}
	}

    /**
     * The request runs asynchronously and the callback fires on an OkHttp thread, not the UI
     * thread. The "feed" tag lets client.cancel("feed") stop all such calls.
     */
    Call post(OkHttpClient client, String accountID, int first, int last, com.squareup.okhttp.Callback callback) throws IOException {
		Log.d("V1", "calling https://www.golf-academy.example/academy/include/json_feed2.asp?ISA_AccountID=" + accountID + "&first=" + first + "&last=" + last);
		Request request = new Request.Builder().url("https://www.golf-academy.example/academy/include/json_feed2.asp?ISA_AccountID=" + accountID + "&first=" + first + "&last=" + last).tag("feed").build();
		Call call = client.newCall(request);
		call.enqueue(callback);
		return call;
	}
        
	/**
	 * Every branch changes views only inside runOnUiThread, because OkHttp delivers callbacks on a
	 * background thread.
	 */
	class MyCallback implements com.squareup.okhttp.Callback {

		@Override
		public void onFailure(Request request, IOException e) {
			runOnUiThread(new Runnable() {
                @Override
                public void run() {	                    	
					updateAdapter(true);
					pullToRefreshView.setRefreshing(false);				
					// Only a failed first page swaps the spinner for the retry view. A failed
					// later page just stops the refresh indicator.
					if (first == 0) {
						retryLayout.setVisibility(View.VISIBLE);
						progressContainer.setVisibility(View.GONE);
					}
                }
			});
		}

		@Override
		public void onResponse(Response response) throws IOException {
			if (!response.isSuccessful()) {
				// The body is closed without being read, which releases the connection for a
				// non-2xx response.
				response.body().close();
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {	                    	
						removeProgressItem();
						updateAdapter(true);
						pullToRefreshView.setRefreshing(false);				
	                }
	            });				
			} else {
				String responseStr = response.body().string();						
				// The literal "Error" or a lone "]" is treated as no data. All calls tagged "feed"
				// are cancelled and the retry view is shown, even for later pages.
				if (responseStr.equals("Error") || responseStr.equals("]")) {	
					client.cancel("feed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {	                        	
							removeProgressItem();
							updateAdapter(true);
							pullToRefreshView.setRefreshing(false);	
							retryLayout.setVisibility(View.VISIBLE);
							progressContainer.setVisibility(View.GONE);
                        }
                    });
				} else {
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					FeedJSON item;																											
					// The whole body must be a JSON array. Each element is mapped to a FeedJSON by
					// Gson before any UI work, keeping parsing off the main thread.
					JsonArray jArray = parser.parse(responseStr).getAsJsonArray();
					final List<FeedJSON> newItems = new ArrayList<FeedJSON>();
					for(JsonElement obj: jArray){
						item = gson.fromJson(obj, FeedJSON.class);
						newItems.add(item);
					}	
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() {	
		                	// The progress row is removed before the new items are added, so the
		                	// null placeholder never sits between two pages.
		                	removeProgressItem();
		                	feedItems.addAll(newItems);
		                	if(first != 0){
		                		updateAdapter(false);
		                	} else {
		                		initializeAdapter();
		                	}
							pullToRefreshView.setRefreshing(false);	
							retryLayout.setVisibility(View.GONE);
							progressContainer.setVisibility(View.GONE);   
							feedContainer.setVisibility(View.VISIBLE);          	
		                }
		            });
				}
			}                                                                             			
		}	
	}
}
