/*
 * Receives one method description at a time and wraps it as JSON values: the name and version as
 * JsString, and the parameter and result types as JsArray.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsString;
import com.draratro.mexi.orb.client.OrbAbstractMethodTypeHandler;

public class SonyMethodTypeCallbacks extends OrbAbstractMethodTypeHandler {
	@Override
	public void handleMethodType (String methodName, String[] parameterTypes, String[] resultTypes, String methodVersion) 
	{
		
		JsString m = new JsString(methodName);
		JsArray pt = new JsArray(parameterTypes);
		JsArray rt = new JsArray(resultTypes);
		JsString v = new JsString(methodVersion);
		
		// A fresh array is built on each call, holding the name, parameter types, result types and
		// version, in that order.
		JsArray a = new JsArray();

		a.add(m);
		a.add(pt);
		a.add(rt);
		a.add(v);
	}
	
	@Override
	public void handleStatus (int statusCode, String statusMessage) 
	{
		String s = "[" + statusCode + "," + statusMessage + "]";
	}
}
