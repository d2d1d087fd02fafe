/*
 * Adapts the ServiceGuide interface onto an OrbAbstractClient. Lifecycle and discovery methods
 * forward directly to the wrapped client. getServiceProtocols registers a reply function under the
 * callback name plus "#R" if that key is not yet known. It then registers the status handler and
 * sends a call with no arguments. Registration failures return early with their status.
 */
package com.draratro.mexi.orb.client.serviceguide.v1_0;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsFunction;
import com.draratro.mexi.json.JsUndefined;
import com.draratro.mexi.json.JsValue;
import com.draratro.mexi.orb.client.OrbAbstractClient;
import com.draratro.mexi.webapi.CloseHandler;
import com.draratro.mexi.webapi.MethodTypeHandler;
import com.draratro.mexi.webapi.OpenHandler;
import com.draratro.mexi.webapi.ServiceClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.VersionHandler;
import com.draratro.mexi.webapi.serviceguide.v1_0.ProtocolHandler;
import com.draratro.mexi.webapi.serviceguide.v1_0.ServiceGuide;

/**
 * サービスガイドクライアントクラス<br>
 */
public class ServiceGuideClient implements ServiceClient, ServiceGuide {
	public static final String CLIENT_NAME = "com.draratro.mexi.webapi.serviceguide.v1_0.ServiceGuide";
	/**
	 * Sent as the version argument of the getServiceProtocols call.
	 */
	public static final String CLIENT_VERSION = "1.0";
	private OrbAbstractClient client;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param client リクエストを実行するクライアント
	 */
	public ServiceGuideClient(OrbAbstractClient client) {
		// This assert only guards when assertions are enabled; otherwise a null client fails on
		// first use.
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
	 * インターフェース{@link ServiceGuide}のgetVersionsを実装する
	 * 
	 */
	public int getVersions(VersionHandler callbacks) {
		return client.getVersions(callbacks);
	}

	/**
	 * getMethodTypesのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のgetMethodTypesを実装する
	 *
	 */
	public int getMethodTypes(String version, MethodTypeHandler callbacks) {
		return client.getMethodTypes(version, callbacks);
	}

	/**
	 * isOpenのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のisOpenを実装する
	 * 
	 * @return OrbClientがオープンの場合はtrue, それ以外の場合はfalse
	 */
	public boolean isOpen() {
		return client.isOpen();
	}

	/**
	 * openのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のopenを実装する
	 * 
	 */
	public int open() {
		return client.open();
	}

	/**
	 * closeのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のcloseを実装する
	 * 
	 */
	public int close() {
		return client.close();
	}

	/**
	 * onOpenのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のonOpenを実装する
	 * 
	 */
	public int onOpen(OpenHandler callbacks) {
		return client.onOpen(callbacks);
	}

	/**
	 * onCloseのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のonCloseを実装する
	 * 
	 */
	public int onClose(CloseHandler callbacks) {
		return client.onClose(callbacks);
	}

	/**
	 * servicesのgetServiceProtocolsのラッパーメソッド<br>
	 * インターフェース{@link ServiceGuide}のgetServiceProtocolsを実装する
	 *
	 */
	public int getServiceProtocols(final ProtocolHandler callbacks) {
		int ret;

		// 引数のチェック
		if (callbacks == null) {
			// A null handler yields ILLEGAL_ARGUMENT with nothing registered or sent.
			ret = Status.ILLEGAL_ARGUMENT.toInt();
		} else {
			// リターンコールバックリスナーを登録する
			String cbName = callbacks.getName();
			// Once a name is registered, later calls with the same handler name reuse the first
			// function and its captured handler.
			if (!client.contains(cbName + "#R")) {
				JsFunction func = new JsFunction() {
					private static final long serialVersionUID = 1L;
					public JsValue invoke(JsArray args) {
						if (args != null) {
							// Only a two-argument reply reaches handleProtocols: the first
							// argument is the service name and the second is the protocol list.
							if (args.length() == 2) {
								String service = args.get(0).toJavaString();
								String[] protocols = args.get(1).toJavaStringArray();

								callbacks.handleProtocols(service, protocols);
							}
						}
						return JsUndefined.getInstance();
					}
				};

				Status status = client.register(cbName + "#R", func);
				// Returning here skips both status-handler registration and the request.
				if (status != Status.OK) {
					return status.toInt();
				}
			}

			// ステータスハンドラーを登録する
			Status s = client.registerStatusHandler(callbacks);
			if (s != Status.OK) {
				return s.toInt();
			}

			// リクエストの送信を行う
			JsArray params = new JsArray();
			// params stays empty because this remote method takes no arguments; the reply and
			// status names must match the keys registered above.
			ret = client.call("getServiceProtocols", params, CLIENT_VERSION, callbacks.getTimeoutTime(), (callbacks.getName() + "#R"), (callbacks.getName() + "#S")).toInt();
		}
		return ret;
	}
}
