// Stand-in for part of the remote camera's SDK (com.draratro.mexi.orb.client), which no registry serves: the client that carries
// the API clients' requests to one service of the camera as JSON-RPC: each request is {"method", "params",
// "version", "id"}; a reply {"result": [values]} goes to the function kept under the request's return name, and
// {"error": [code, message]}, a failed transport or a timeout goes to the status handler kept under its status
// name. The transport and the thread replies are handed on are its subclass's.
package com.draratro.mexi.orb.client;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsFunction;
import com.draratro.mexi.json.JsObject;
import com.draratro.mexi.json.JsString;
import com.draratro.mexi.json.JsUndefined;
import com.draratro.mexi.json.JsValue;
import com.draratro.mexi.webapi.Callbacks;
import com.draratro.mexi.webapi.CloseHandler;
import com.draratro.mexi.webapi.MethodTypeHandler;
import com.draratro.mexi.webapi.OpenHandler;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.VersionHandler;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OrbAbstractClient {
	private final Map<String, JsFunction> functions = new ConcurrentHashMap<String, JsFunction>();
	private final Map<String, Callbacks> statusHandlers = new ConcurrentHashMap<String, Callbacks>();
	private final AtomicInteger ids = new AtomicInteger();
	private volatile boolean open;
	private OpenHandler openHandler;
	private CloseHandler closeHandler;

	/** Sends one request and returns the reply's text. */
	protected abstract String send(String request, int timeoutMillis) throws Exception;

	/** Runs a request away from the caller's thread. */
	protected abstract void execute(Runnable request);

	/** Hands a reply to the functions and handlers on the thread they expect. */
	protected abstract void deliver(Runnable reply);

	public boolean contains(String name) {
		return functions.containsKey(name);
	}

	public Status register(String name, JsFunction function) {
		if (name == null || function == null) {
			return Status.ILLEGAL_ARGUMENT;
		}
		functions.put(name, function);
		return Status.OK;
	}

	public Status registerStatusHandler(Callbacks callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT;
		}
		statusHandlers.put(callbacks.getName() + "#S", callbacks);
		return Status.OK;
	}

	public Status call(String method, JsArray params, String version, final int timeoutMillis, final String returnName,
			final String statusName) {
		if (!open) {
			return Status.ILLEGAL_STATE;
		}
		final String request = "{\"method\":" + new JsString(method) + ",\"params\":" + params + ",\"version\":"
				+ new JsString(version) + ",\"id\":" + ids.incrementAndGet() + "}";
		execute(new Runnable() {
			public void run() {
				JsValue result = null;
				int code = Status.ANY.toInt();
				String message;
				try {
					JsObject reply = (JsObject) JsValue.parse(send(request, timeoutMillis));
					result = reply.get("result");
					JsValue error = reply.get("error");
					if (error instanceof JsArray && ((JsArray) error).length() == 2) {
						code = ((JsArray) error).get(0).toJavaInt();
						message = ((JsArray) error).get(1).toJavaString();
					} else {
						message = "no result in " + reply;
					}
				} catch (SocketTimeoutException e) {
					code = Status.TIMEOUT.toInt();
					message = "timed out";
				} catch (Exception e) {
					message = e.toString();
				}
				final JsValue values = result;
				final int statusCode = code;
				final String statusMessage = message;
				deliver(new Runnable() {
					public void run() {
						if (!open) {
							return;
						}
						if (values instanceof JsArray) {
							JsFunction function = functions.get(returnName);
							if (function != null) {
								function.invoke((JsArray) values);
							}
						} else if (statusHandlers.get(statusName) != null) {
							statusHandlers.get(statusName).handleStatus(statusCode, statusMessage);
						}
					}
				});
			}
		});
		return Status.OK;
	}

	public int getVersions(final VersionHandler handler) {
		if (handler == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}
		register(handler.getName() + "#R", new JsFunction() {
			private static final long serialVersionUID = 1L;

			public JsValue invoke(JsArray args) {
				if (args.length() == 1) {
					handler.handleVersions(args.get(0).toJavaStringArray());
				}
				return JsUndefined.getInstance();
			}
		});
		registerStatusHandler(handler);
		return call("getVersions", new JsArray(), "1.0", handler.getTimeoutTime(), handler.getName() + "#R",
				handler.getName() + "#S").toInt();
	}

	/** Each method of the reply, [name, parameter types, result types, version], goes to the handler. */
	public int getMethodTypes(String version, final MethodTypeHandler handler) {
		if (handler == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}
		register(handler.getName() + "#R", new JsFunction() {
			private static final long serialVersionUID = 1L;

			public JsValue invoke(JsArray args) {
				for (int i = 0; i < args.length(); i++) {
					if (args.get(i) instanceof JsArray && ((JsArray) args.get(i)).length() == 4) {
						JsArray method = (JsArray) args.get(i);
						handler.handleMethodType(method.get(0).toJavaString(), method.get(1).toJavaStringArray(),
								method.get(2).toJavaStringArray(), method.get(3).toJavaString());
					}
				}
				return JsUndefined.getInstance();
			}
		});
		registerStatusHandler(handler);
		return call("getMethodTypes", new JsArray(new String[] {version}), "1.0", handler.getTimeoutTime(),
				handler.getName() + "#R", handler.getName() + "#S").toInt();
	}

	public boolean isOpen() {
		return open;
	}

	public int open() {
		open = true;
		if (openHandler != null) {
			openHandler.handleStatus(Status.OK.toInt(), "open");
		}
		return Status.OK.toInt();
	}

	/** Replies still under way are dropped. */
	public int close() {
		open = false;
		functions.clear();
		statusHandlers.clear();
		if (closeHandler != null) {
			closeHandler.handleStatus(Status.OK.toInt(), "closed");
		}
		return Status.OK.toInt();
	}

	public int onOpen(OpenHandler handler) {
		openHandler = handler;
		return Status.OK.toInt();
	}

	public int onClose(CloseHandler handler) {
		closeHandler = handler;
		return Status.OK.toInt();
	}
}
