/*
 * Receives the camera's available API names and copies each one, in order, into a list local to
 * returnCb; an empty array gives an empty list.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetAvailableApiListCallback;

import java.util.ArrayList;
import java.util.List;

public class SonyGetAvailableAPICallbacks extends	AbstractGetAvailableApiListCallback {
	 
	 @Override
	 public void returnCb(  String[] apiList )
	 {
		 List<String> name = new ArrayList<String>();
		 for (int i = 0; i < apiList.length; i++)
		 {
			 name.add(apiList[i]);
		 }
	 }
}
