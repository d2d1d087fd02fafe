/*
 * Adapts the LimitAPI interface onto an OrbAbstractClient. Every lifecycle and discovery method
 * forwards straight to the wrapped client and returns its status. actEnableMethods is the only
 * method with its own logic. It registers a reply function once per callback name under that name
 * plus "#R", which turns the reply into a DeveloperKey. It then registers the status handler and
 * finally sends the remote call with a one-element parameter array.
 */
package com.draratro.mexi.orb.client.limitapi.v1_0;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsFunction;
import com.draratro.mexi.json.JsNull;
import com.draratro.mexi.json.JsObject;
import com.draratro.mexi.json.JsUndefined;
import com.draratro.mexi.json.JsValue;
import com.draratro.mexi.orb.client.OrbAbstractClient;
import com.draratro.mexi.webapi.CloseHandler;
import com.draratro.mexi.webapi.MethodTypeHandler;
import com.draratro.mexi.webapi.OpenHandler;
import com.draratro.mexi.webapi.ServiceClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.VersionHandler;
import com.draratro.scalar.webapi.interfaces.client.ifinterfaces.v1_0.LimitAPI;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActEnableMethodsCallback;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.DeveloperInfo;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.DeveloperKey;

/**
 * limitAPIクライアントクラス<br>
 */
public class LimitAPIClient implements ServiceClient, LimitAPI {
	public static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.ifinterfaces.v1_0.LimitAPI";
	/**
	 * Sent as the version argument of every remote call that actEnableMethods makes.
	 */
	public static final String CLIENT_VERSION = "1.0";
	private OrbAbstractClient client;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param client リクエストを実行するクライアント
	 */
	public LimitAPIClient(OrbAbstractClient client) {
		// The assert only runs with assertions enabled; otherwise a null client is stored and
		// fails with NullPointerException on the first forwarded call.
		assert (client != null);
		this.client = client;
	}

	/**
	 * 本クラスがラップするAPIのサービス名を返す
	 * 
	 * @return サービス名
	 */
	public final String getClientName() {
		return CLIENT_NAME;
	}

	/**
	 * 本クラスがラップするAPIのバージョンを返す
	 * @return バージョン
	 */
	public final String getClientVersion() {
		return CLIENT_VERSION;
	}

	/**
	 * getVersionsのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のgetVersionsを実装する
	 * 
	 */
	public int getVersions(VersionHandler callbacks) {
		return client.getVersions(callbacks);
	}

	/**
	 * getMethodTypesのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のgetMethodTypesを実装する
	 *
	 */
	public int getMethodTypes(String version, MethodTypeHandler callbacks) {
		return client.getMethodTypes(version, callbacks);
	}

	/**
	 * isOpenのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のisOpenを実装する
	 * 
	 * @return OrbClientがオープンの場合はtrue, それ以外の場合はfalse
	 */
	public boolean isOpen() {
		return client.isOpen();
	}

	/**
	 * openのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のopenを実装する
	 * 
	 */
	public int open() {
		return client.open();
	}

	/**
	 * closeのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のcloseを実装する
	 * 
	 */
	public int close() {
		return client.close();
	}

	/**
	 * onOpenのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のonOpenを実装する
	 * 
	 */
	public int onOpen(OpenHandler callbacks) {
		return client.onOpen(callbacks);
	}

	/**
	 * onCloseのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のonCloseを実装する
	 * 
	 */
	public int onClose(CloseHandler callbacks) {
		return client.onClose(callbacks);
	}

	/**
	 * limitAPIのactEnableMethodsのラッパーメソッド<br>
	 * インターフェース{@link LimitAPI}のactEnableMethodsを実装する
	 *
	 */
	public int actEnableMethods(final DeveloperInfo info,
			final ActEnableMethodsCallback callbacks) {
		int ret;

		// 引数のチェック
		if (callbacks == null) {
			ret = Status.ILLEGAL_ARGUMENT.toInt();
		} else {
			// リターンコールバックリスナーを登録する
			String cbName = callbacks.getName();
			// The reply function is registered only when its key is new, so a later call with the
			// same name reuses the first function and the callbacks object it captured.
			if (!client.contains(cbName + "#R")) {
				JsFunction func = new JsFunction() {
					private static final long serialVersionUID = 1L;
					public JsValue invoke(JsArray args) {
						if (args != null) {
							DeveloperKey key = null;

							// returnCb is called only for a reply with exactly one argument; a
							// null argument array or any other length produces no callback.
							if (args.length() == 1) {
								// A one-argument reply that is not an object still reaches
								// returnCb, but with a null key.
								if ((args.get(0) instanceof JsObject)) {
									key = new DeveloperKey();

									JsValue dgVal = ((JsObject)args.get(0)).get("dg");
									// A missing or non-string "dg" field leaves key.dg at whatever
									// DeveloperKey gives it by default.
									if (dgVal != null && dgVal.isString()) {
										key.dg = dgVal.toJavaString();
									}
								}
								callbacks.returnCb(key);
							}
						}
						return JsUndefined.getInstance();
					}
				};

				Status status = client.register(cbName + "#R", func);
				// A failed registration returns its status at once, so the status handler is not
				// registered and no request is sent.
				if (status != Status.OK) {
					return status.toInt();
				}
			}

			// ステータスハンドラーを登録する
			Status s = client.registerStatusHandler(callbacks);
			// A failed status-handler registration also stops here, before the request is built.
			if (s != Status.OK) {
				return s.toInt();
			}

			// リクエストの送信を行う
			JsArray params = new JsArray();
			// A null info is sent as JSON null rather than left out, so params always holds
			// exactly one element.
			JsValue jsAct = (info != null) ? new JsObject(info) : JsNull.getInstance();
			params.add(jsAct);
			// The "#R" and "#S" names are rebuilt from getName here, so they match the key
			// registered above only if getName returns the same value on each call.
			ret = client.call("actEnableMethods", params, CLIENT_VERSION, callbacks.getTimeoutTime(), (callbacks.getName() + "#R"), (callbacks.getName() + "#S")).toInt();
		}
		return ret;
	}
}
