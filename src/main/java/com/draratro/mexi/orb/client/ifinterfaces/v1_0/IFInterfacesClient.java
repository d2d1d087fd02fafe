/*
 * Turns the IFInterfaces camera operations into named remote calls on an ORB communication client,
 * with results handed back through callback objects. Each operation method first refuses a null
 * callbacks object. It then registers, once per callback name, a JsFunction under that name plus
 * "#R" that converts the reply JsArray into typed Java values for returnCb. Next it registers the
 * callbacks as a status handler, and finally sends the request with the method name, positional
 * arguments, version "1.0", the callbacks' timeout and the "#R" and "#S" names. Connection,
 * version and method-type queries pass straight through to the wrapped client, which holds all
 * registration state. The int each method returns is a Status code from registration or sending,
 * never the operation's result.
 */
package com.draratro.mexi.orb.client.ifinterfaces.v1_0;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsBoolean;
import com.draratro.mexi.json.JsFunction;
import com.draratro.mexi.json.JsNumber;
import com.draratro.mexi.json.JsObject;
import com.draratro.mexi.json.JsString;
import com.draratro.mexi.json.JsUndefined;
import com.draratro.mexi.json.JsValue;
import com.draratro.mexi.orb.client.OrbAbstractClient;
import com.draratro.mexi.webapi.CloseHandler;
import com.draratro.mexi.webapi.MethodTypeHandler;
import com.draratro.mexi.webapi.OpenHandler;
import com.draratro.mexi.webapi.ServiceClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.VersionHandler;
import com.draratro.scalar.webapi.interfaces.client.ifinterfaces.v1_0.IFInterfaces;
import com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction.GetAvailableCameraFunctionCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction.GetCameraFunctionCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction.GetSupportedCameraFunctionCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction.SetCameraFunctionCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.common.ReceiveEventCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventAELockParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventAvailableApiListParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventBeepModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventBracketShootModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventCameraFunctionParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventCameraFunctionResultParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventCameraStatusParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventContinuousErrorParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventCreativeStyleParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventExposureCompensationParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventExposureModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventFNumberParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventFlashModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventFocusModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventFormatStatusParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventIsoSpeedRateParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventLiveviewOrientationParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventLiveviewStatusParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventMovieQualityParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventPictureEffectParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventPostviewImageSizeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventProgramShiftParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventSceneRecognitionParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventSelfTimerParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventShootModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventShutterSpeedParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventSteadyModeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventStillSizeParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventStorageInformationParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventTakePictureParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventTouchAFPositionParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventTriggeredErrorParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventViewAngleParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventWhiteBalanceParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.GetEventZoomInformationParams;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.StorageInformationParams;
import com.draratro.scalar.webapi.service.camera.v1_0.getevent.GetEventCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.intervalstillrec.StartIntervalStillRecCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.intervalstillrec.StopIntervalStillRecCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.liveview.StartLiveviewCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.liveview.StopLiveviewCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.misc.GetApplicationInfoCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.misc.GetAvailableApiListCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.moviequality.GetAvailableMovieQualityCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.moviequality.GetMovieQualityCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.moviequality.GetSupportedMovieQualityCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.moviequality.SetMovieQualityCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.movierec.StartMovieRecCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.movierec.StopMovieRecCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.shootmode.GetAvailableShootModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.shootmode.GetShootModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.shootmode.GetSupportedShootModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.shootmode.SetShootModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.steadymode.GetAvailableSteadyModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.steadymode.GetSteadyModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.steadymode.GetSupportedSteadyModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.steadymode.SetSteadyModeCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.storageinformation.GetStorageInformationCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.viewangle.GetAvailableViewAngleCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.viewangle.GetSupportedViewAngleCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.viewangle.GetViewAngleCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.viewangle.SetViewAngleCallback;

/**
 * Client class for the IFInterfaces API
 */
public class IFInterfacesClient implements ServiceClient, IFInterfaces {
	/**
	 * ORB underlying communication client
	 */
	private OrbAbstractClient client;
	/**
	 * Fully qualified name of the implemented IFInterfaces interface, returned unchanged by
	 * getClientName for every instance.
	 */
	public static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.ifinterfaces.v1_0.IFInterfaces";
	/**
	 * Reported by getClientVersion only; each call below passes its own "1.0" literal, so changing
	 * this constant alone does not change the version sent with requests.
	 */
	public static final String CLIENT_VERSION = "1.0";

	/**
	 * IFInterfacesClient constructor
	 * 
	 * @param client The underlying communication client
	 */
	public IFInterfacesClient(OrbAbstractClient client) {
		// The assert is checked only when the JVM runs with assertions enabled; otherwise a null
		// client is stored and the first method that uses it throws NullPointerException.
		assert client != null;
		// The wrapped client holds every "#R" function and status handler. Two IFInterfacesClient
		// objects built on the same client therefore see each other's registrations through
		// contains.
		this.client = client;
	}

	/**
	 * Both identity getters return the static constants rather than asking the wrapped client, so
	 * the name and version do not depend on the connection.
	 */
	@Override
	public final String getClientName() {
		return IFInterfacesClient.CLIENT_NAME;
	}

	@Override
	public final String getClientVersion() {
		return IFInterfacesClient.CLIENT_VERSION;
	}

	/**
	 * Pure pass-through, like the other lifecycle methods down to onClose; unlike the operation
	 * methods, no null check is made on the handler here, so null handling is left to the wrapped
	 * client.
	 */
	@Override
	public int getVersions(final VersionHandler handler) {
		return client.getVersions(handler);
	}

	/**
	 * The version string is forwarded unchanged; this class does not check it against
	 * CLIENT_VERSION.
	 */
	@Override
	public int getMethodTypes(String version, final MethodTypeHandler handler) {
		return client.getMethodTypes(version, handler);
	}

	/**
	 * The operation methods below never consult isOpen before sending, so a closed connection is
	 * left for register, registerStatusHandler or call to report through their status.
	 */
	@Override
	public boolean isOpen() {
		return client.isOpen();
	}

	/**
	 * Returns the wrapped client's status code as an int; opening is not required by this class
	 * before the registration steps of an operation method, which touch only the client.
	 */
	@Override
	public int open() {
		return client.open();
	}

	/**
	 * Closing goes through the wrapped client; the "#R" functions it holds are not removed here.
	 */
	@Override
	public int close() {
		return client.close();
	}

	/**
	 * The open handler is registered on the wrapped client, not stored in this object.
	 */
	@Override
	public int onOpen(final OpenHandler handler) {
		return client.onOpen(handler);
	}

	/**
	 * Forwarded like onOpen; this class keeps no handler state of its own.
	 */
	@Override
	public int onClose(final CloseHandler handler) {
		return client.onClose(handler);
	}

	/**
	 * Reference pattern for all operation methods: validate, register the return function if
	 * absent, register the status handler, then send. An early return at any step means no request
	 * was sent. The application info itself is delivered through returnCb, not the returned int.
	 */
	@Override
	public int getApplicationInfo(final GetApplicationInfoCallback callbacks) {
		// A null callbacks object is refused before any registration, so nothing is left
		// registered and no request goes out; the caller gets ILLEGAL_ARGUMENT as an int.
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		// The callback name keys both reply routes. With a name of "info", the return function is
		// stored as "info#R" and the status route sent with the call is "info#S".
		String cbName = callbacks.getName();
		// Registration happens once per name on the shared client. A later call with a different
		// callbacks object of the same name keeps the first JsFunction, which still delivers to
		// the callbacks object it captured.
		if (!client.contains(cbName + "#R")) {
			// This anonymous function is what the client invokes for the "#R" route. Its params
			// are the reply values, not the request array built further down.
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Two reply values are expected, each converted to a String in order. A null
					// reply or one of any other length is dropped without invoking returnCb.
					if (params != null && params.length() == 2) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaString());
					}
					// Undefined is returned in both branches, so whoever invokes the function
					// cannot tell whether returnCb ran.
					return JsUndefined.getInstance();
				}
			};
			// A failed registration is returned as its own status code before the status handler
			// is registered or anything is sent. This errStatus lives only in this block, which
			// lets the name be declared again below.
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		// Called on every invocation, including when the "#R" function already existed, and always
		// before the request is sent.
		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		// getApplicationInfo takes no arguments, so an empty positional array is sent.
		JsArray params = new JsArray();

		// The returned int reports only how the send went. The callback name is read again for the
		// two route names, so it must return the same value as the cbName used for registration.
		return client.call("getApplicationInfo", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Same order of steps as getApplicationInfo; only the reply shape differs, a single list of
	 * strings.
	 */
	@Override
	public int getAvailableApiList(final GetAvailableApiListCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// The lone reply value is converted as a whole to a String array without an
					// isStringArray check, so how a mismatched value converts is decided by
					// JsValue.toJavaStringArray.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		// The status handler is registered even when the "#R" function came from an earlier call
		// with this name.
		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Sent with an empty argument array; the API names arrive only through returnCb.
		return client.call("getAvailableApiList", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Reply shape is a current value plus its candidates: slot 0 becomes a String and slot 1 a
	 * String array.
	 */
	@Override
	public int getAvailableCameraFunction(final GetAvailableCameraFunctionCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// The order of conversions matches returnCb's parameters; for a reply of
					// length 3 or 1 nothing is delivered.
					if (params != null && params.length() == 2) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No argument is sent; the remote method name is the same string as this Java method's
		// name.
		return client.call("getAvailableCameraFunction", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Same two-slot shape as getAvailableCameraFunction: a String followed by a String array.
	 */
	@Override
	public int getAvailableMovieQuality(final GetAvailableMovieQualityCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Neither slot is type-checked before conversion, unlike the keyed decoding
					// inside getEvent.
					if (params != null && params.length() == 2) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// The timeout comes from the callbacks object on each call, so two calls with one
		// callbacks object use whatever getTimeoutTime returns at that moment.
		return client.call("getAvailableMovieQuality", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Two-slot reply again, the current shoot mode value as a String and candidates as a String
	 * array.
	 */
	@Override
	public int getAvailableShootMode(final GetAvailableShootModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly two values are required; an empty reply array causes no callback at
					// all.
					if (params != null && params.length() == 2) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Version "1.0" and the "#R"/"#S" names are built the same way as in every other operation
		// method.
		return client.call("getAvailableShootMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Two-slot reply of String and String array, decoded in the same way as the other getAvailable
	 * methods.
	 */
	@Override
	public int getAvailableSteadyMode(final GetAvailableSteadyModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// A reply of length 2 reaches returnCb even if its values are not strings;
					// conversion is left to toJavaString and toJavaStringArray.
					if (params != null && params.length() == 2) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// An empty argument array is sent; a non-OK status from call is returned as its int.
		return client.call("getAvailableSteadyMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * The only getAvailable method with numeric results: slot 0 becomes an int and slot 1 an int
	 * array.
	 */
	@Override
	public int getAvailableViewAngle(final GetAvailableViewAngleCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					if (params != null && params.length() == 2) {
						// For a reply such as [35, [24, 35, 50]] returnCb receives 35 and an int
						// array {24, 35, 50}, given that the JsValue conversions map them
						// directly.
						callbacks.returnCb(params.get(0).toJavaInt(), params.get(1).toJavaIntArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No argument is sent; the angles come back only through the registered function.
		return client.call("getAvailableViewAngle", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-value query: one reply slot converted to a String.
	 */
	@Override
	public int getCameraFunction(final GetCameraFunctionCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// A one-element reply is required; a reply of length 2 is ignored entirely
					// rather than truncated.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty request arguments, as with the other plain getters.
		return client.call("getCameraFunction", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * The only operation with a structured reply. The one boolean argument is sent, and a 35-slot
	 * reply is decoded into one typed params object or array per slot, all passed positionally to
	 * returnCb.
	 */
	@Override
	public int getEvent(boolean polling, final GetEventCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		// The decoder does not capture polling, so reusing an earlier registration for a later
		// call with a different flag decodes replies identically.
		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly 35 values are required; with 34 or 36 nothing is delivered, not even
					// slots that could be decoded. Each slot is decoded on its own. A value that
					// is not the expected JsObject or JsArray yields null for that argument.
					// Inside an object, a key that is missing or of the wrong JSON type leaves
					// that field as the new params object holds it.
					if (params != null && params.length() == 35) {
						// Slot 0 holds "type" and a String array under "names". The params object
						// is created only once the slot is confirmed to be a JsObject, so a
						// non-object slot stays null.
						GetEventAvailableApiListParams availableApiListParams = null;
						if (params.get(0) instanceof JsObject) {
							availableApiListParams = new GetEventAvailableApiListParams();
							JsObject availableApiListJson = (JsObject) params.get(0);

							// A value must pass both the null check and the type test to be
							// copied. A number stored under "type" is skipped, not converted.
							JsValue typeVal = availableApiListJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								availableApiListParams.type = typeVal.toJavaString();
							}
							JsValue namesVal = availableApiListJson.get("names");
							if (namesVal != null && namesVal.isStringArray()) {
								availableApiListParams.names = namesVal.toJavaStringArray();
							}
							
						}
						// Slot 1: "type" and "cameraStatus", both strings.
						GetEventCameraStatusParams cameraStatusParams = null;
						if (params.get(1) instanceof JsObject) {
							cameraStatusParams = new GetEventCameraStatusParams();
							JsObject cameraStatusJson = (JsObject) params.get(1);

							JsValue typeVal = cameraStatusJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								cameraStatusParams.type = typeVal.toJavaString();
							}
							JsValue cameraStatusVal = cameraStatusJson.get("cameraStatus");
							if (cameraStatusVal != null && cameraStatusVal.isString()) {
								cameraStatusParams.cameraStatus = cameraStatusVal.toJavaString();
							}
							
						}
						// Slot 2 carries four integer fields after "type". Each is copied only if
						// isInt accepts it, so one bad field does not stop the others from being
						// read.
						GetEventZoomInformationParams zoomInformationParams = null;
						if (params.get(2) instanceof JsObject) {
							zoomInformationParams = new GetEventZoomInformationParams();
							JsObject zoomInformationJson = (JsObject) params.get(2);

							JsValue typeVal = zoomInformationJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								zoomInformationParams.type = typeVal.toJavaString();
							}
							JsValue zoomPositionVal = zoomInformationJson.get("zoomPosition");
							if (zoomPositionVal != null && zoomPositionVal.isInt()) {
								zoomInformationParams.zoomPosition = zoomPositionVal.toJavaInt();
							}
							JsValue zoomNumberBoxVal = zoomInformationJson.get("zoomNumberBox");
							if (zoomNumberBoxVal != null && zoomNumberBoxVal.isInt()) {
								zoomInformationParams.zoomNumberBox = zoomNumberBoxVal.toJavaInt();
							}
							JsValue zoomIndexCurrentBoxVal = zoomInformationJson.get("zoomIndexCurrentBox");
							if (zoomIndexCurrentBoxVal != null && zoomIndexCurrentBoxVal.isInt()) {
								zoomInformationParams.zoomIndexCurrentBox = zoomIndexCurrentBoxVal.toJavaInt();
							}
							JsValue zoomPositionCurrentBoxVal = zoomInformationJson.get("zoomPositionCurrentBox");
							if (zoomPositionCurrentBoxVal != null && zoomPositionCurrentBoxVal.isInt()) {
								zoomInformationParams.zoomPositionCurrentBox = zoomPositionCurrentBoxVal.toJavaInt();
							}
							
						}
						// Slot 3: "liveviewStatus" must be a JSON boolean; a string such as "true"
						// fails isBoolean and is not copied.
						GetEventLiveviewStatusParams liveviewStatusParams = null;
						if (params.get(3) instanceof JsObject) {
							liveviewStatusParams = new GetEventLiveviewStatusParams();
							JsObject liveviewStatusJson = (JsObject) params.get(3);

							JsValue typeVal = liveviewStatusJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								liveviewStatusParams.type = typeVal.toJavaString();
							}
							JsValue liveviewStatusVal = liveviewStatusJson.get("liveviewStatus");
							if (liveviewStatusVal != null && liveviewStatusVal.isBoolean()) {
								liveviewStatusParams.liveviewStatus = liveviewStatusVal.toJavaBoolean();
							}
							
						}
						// Slot 4: "liveviewOrientation" is read as a string.
						GetEventLiveviewOrientationParams liveviewOrientationParams = null;
						if (params.get(4) instanceof JsObject) {
							liveviewOrientationParams = new GetEventLiveviewOrientationParams();
							JsObject liveviewOrientationJson = (JsObject) params.get(4);

							JsValue typeVal = liveviewOrientationJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								liveviewOrientationParams.type = typeVal.toJavaString();
							}
							JsValue liveviewOrientationVal = liveviewOrientationJson.get("liveviewOrientation");
							if (liveviewOrientationVal != null && liveviewOrientationVal.isString()) {
								liveviewOrientationParams.liveviewOrientation = liveviewOrientationVal.toJavaString();
							}
							
						}
						// Slot 5 is a list, not an object. A JsArray of n objects becomes an array
						// of n params in the same order, and an empty JsArray becomes a
						// zero-length array. Anything else leaves the argument null, so the
						// callback can tell a missing list from an empty one.
						GetEventTakePictureParams[] takePictureParams = null;
						if (params.get(5) instanceof JsArray) {
							JsArray takePictureJsonArray = (JsArray) params.get(5);
							takePictureParams = new GetEventTakePictureParams[takePictureJsonArray.length()];
							
							for (int i = 0; i < takePictureJsonArray.length(); i++) {
								GetEventTakePictureParams temp = new GetEventTakePictureParams();
								// Each element is cast straight to JsObject without an instanceof
								// check, so a non-object element makes the cast throw
								// ClassCastException inside invoke.
								JsObject takePictureJson = (JsObject) takePictureJsonArray.get(i);

								JsValue typeVal = takePictureJson.get("type");
								if (typeVal != null && typeVal.isString()) {
									temp.type = typeVal.toJavaString();
								}
								JsValue takePictureUrlVal = takePictureJson.get("takePictureUrl");
								if (takePictureUrlVal != null && takePictureUrlVal.isStringArray()) {
									// "takePictureUrl" is copied only when it is a whole String
									// array.
									temp.takePictureUrl = takePictureUrlVal.toJavaStringArray();
								}
								// Each element gets its own params object, stored at the index of
								// its JSON element.
								takePictureParams[i] = temp;
							}
						}
						// Slot 6: a list like slot 5. Each element holds "type", a
						// "continuousError" string and an "isContinued" boolean.
						GetEventContinuousErrorParams[] continuousErrorParams = null;
						if (params.get(6) instanceof JsArray) {
							JsArray continuousErrorJsonArray = (JsArray) params.get(6);
							continuousErrorParams = new GetEventContinuousErrorParams[continuousErrorJsonArray.length()];
							
							for (int i = 0; i < continuousErrorJsonArray.length(); i++) {
								GetEventContinuousErrorParams temp = new GetEventContinuousErrorParams();
								// The same direct cast as in slot 5, so every element must be a
								// JsObject.
								JsObject continuousErrorJson = (JsObject) continuousErrorJsonArray.get(i);

								JsValue typeVal = continuousErrorJson.get("type");
								if (typeVal != null && typeVal.isString()) {
									temp.type = typeVal.toJavaString();
								}
								JsValue continuousErrorVal = continuousErrorJson.get("continuousError");
								if (continuousErrorVal != null && continuousErrorVal.isString()) {
									temp.continuousError = continuousErrorVal.toJavaString();
								}
								JsValue isContinuedVal = continuousErrorJson.get("isContinued");
								if (isContinuedVal != null && isContinuedVal.isBoolean()) {
									temp.isContinued = isContinuedVal.toJavaBoolean();
								}
								continuousErrorParams[i] = temp;
							}
						}
						// Slot 7 is a single object whose "triggeredError" is a String array, not
						// a list of objects.
						GetEventTriggeredErrorParams triggeredErrorParams = null;
						if (params.get(7) instanceof JsObject) {
							triggeredErrorParams = new GetEventTriggeredErrorParams();
							JsObject triggeredErrorJson = (JsObject) params.get(7);

							JsValue typeVal = triggeredErrorJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								triggeredErrorParams.type = typeVal.toJavaString();
							}
							JsValue triggeredErrorVal = triggeredErrorJson.get("triggeredError");
							if (triggeredErrorVal != null && triggeredErrorVal.isStringArray()) {
								triggeredErrorParams.triggeredError = triggeredErrorVal.toJavaStringArray();
							}
							
						}
						// Slot 8: three independent string fields after "type", each copied only
						// if present as a string.
						GetEventSceneRecognitionParams sceneRecognitionParams = null;
						if (params.get(8) instanceof JsObject) {
							sceneRecognitionParams = new GetEventSceneRecognitionParams();
							JsObject sceneRecognitionJson = (JsObject) params.get(8);

							JsValue typeVal = sceneRecognitionJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								sceneRecognitionParams.type = typeVal.toJavaString();
							}
							JsValue sceneRecognitionVal = sceneRecognitionJson.get("sceneRecognition");
							if (sceneRecognitionVal != null && sceneRecognitionVal.isString()) {
								sceneRecognitionParams.sceneRecognition = sceneRecognitionVal.toJavaString();
							}
							JsValue steadyRecognitionVal = sceneRecognitionJson.get("steadyRecognition");
							if (steadyRecognitionVal != null && steadyRecognitionVal.isString()) {
								sceneRecognitionParams.steadyRecognition = steadyRecognitionVal.toJavaString();
							}
							JsValue motionRecognitionVal = sceneRecognitionJson.get("motionRecognition");
							if (motionRecognitionVal != null && motionRecognitionVal.isString()) {
								sceneRecognitionParams.motionRecognition = motionRecognitionVal.toJavaString();
							}
							
						}
						// Slot 9: a single "formatResult" string after "type".
						GetEventFormatStatusParams formatStatusParams = null;
						if (params.get(9) instanceof JsObject) {
							formatStatusParams = new GetEventFormatStatusParams();
							JsObject formatStatusJson = (JsObject) params.get(9);

							JsValue typeVal = formatStatusJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								formatStatusParams.type = typeVal.toJavaString();
							}
							JsValue formatResultVal = formatStatusJson.get("formatResult");
							if (formatResultVal != null && formatResultVal.isString()) {
								formatStatusParams.formatResult = formatResultVal.toJavaString();
							}
							
						}
						// Slot 10: a list of storage objects with six fields including "type". The
						// getStorageInformation decoder below reads the same fields except "type",
						// into StorageInformationParams.
						GetEventStorageInformationParams[] storageInformationParams = null;
						if (params.get(10) instanceof JsArray) {
							JsArray storageInformationJsonArray = (JsArray) params.get(10);
							storageInformationParams = new GetEventStorageInformationParams[storageInformationJsonArray.length()];
							
							for (int i = 0; i < storageInformationJsonArray.length(); i++) {
								GetEventStorageInformationParams temp = new GetEventStorageInformationParams();
								JsObject storageInformationJson = (JsObject) storageInformationJsonArray.get(i);

								JsValue typeVal = storageInformationJson.get("type");
								if (typeVal != null && typeVal.isString()) {
									temp.type = typeVal.toJavaString();
								}
								JsValue storageIDVal = storageInformationJson.get("storageID");
								if (storageIDVal != null && storageIDVal.isString()) {
									temp.storageID = storageIDVal.toJavaString();
								}
								JsValue recordTargetVal = storageInformationJson.get("recordTarget");
								// "recordTarget" must be a JSON boolean, while the two counts
								// below must pass isInt.
								if (recordTargetVal != null && recordTargetVal.isBoolean()) {
									temp.recordTarget = recordTargetVal.toJavaBoolean();
								}
								JsValue numberOfRecordableImagesVal = storageInformationJson.get("numberOfRecordableImages");
								if (numberOfRecordableImagesVal != null && numberOfRecordableImagesVal.isInt()) {
									temp.numberOfRecordableImages = numberOfRecordableImagesVal.toJavaInt();
								}
								JsValue recordableTimeVal = storageInformationJson.get("recordableTime");
								if (recordableTimeVal != null && recordableTimeVal.isInt()) {
									temp.recordableTime = recordableTimeVal.toJavaInt();
								}
								JsValue storageDescriptionVal = storageInformationJson.get("storageDescription");
								if (storageDescriptionVal != null && storageDescriptionVal.isString()) {
									temp.storageDescription = storageDescriptionVal.toJavaString();
								}
								// Array length equals the JSON list length, so an element with no
								// recognised keys still occupies its index with an unfilled params
								// object.
								storageInformationParams[i] = temp;
							}
						}
						// Slot 11: the current beep mode string and its candidate String array.
						GetEventBeepModeParams beepModeParams = null;
						if (params.get(11) instanceof JsObject) {
							beepModeParams = new GetEventBeepModeParams();
							JsObject beepModeJson = (JsObject) params.get(11);

							JsValue typeVal = beepModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								beepModeParams.type = typeVal.toJavaString();
							}
							JsValue currentBeepModeVal = beepModeJson.get("currentBeepMode");
							if (currentBeepModeVal != null && currentBeepModeVal.isString()) {
								beepModeParams.currentBeepMode = currentBeepModeVal.toJavaString();
							}
							JsValue beepModeCandidatesVal = beepModeJson.get("beepModeCandidates");
							if (beepModeCandidatesVal != null && beepModeCandidatesVal.isStringArray()) {
								beepModeParams.beepModeCandidates = beepModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 12: the current camera function string and its candidates, decoded
						// with the same current-plus-candidates pattern as slot 11.
						GetEventCameraFunctionParams cameraFunctionParams = null;
						if (params.get(12) instanceof JsObject) {
							cameraFunctionParams = new GetEventCameraFunctionParams();
							JsObject cameraFunctionJson = (JsObject) params.get(12);

							JsValue typeVal = cameraFunctionJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								cameraFunctionParams.type = typeVal.toJavaString();
							}
							JsValue currentCameraFunctionVal = cameraFunctionJson.get("currentCameraFunction");
							if (currentCameraFunctionVal != null && currentCameraFunctionVal.isString()) {
								cameraFunctionParams.currentCameraFunction = currentCameraFunctionVal.toJavaString();
							}
							JsValue cameraFunctionCandidatesVal = cameraFunctionJson.get("cameraFunctionCandidates");
							if (cameraFunctionCandidatesVal != null && cameraFunctionCandidatesVal.isStringArray()) {
								cameraFunctionParams.cameraFunctionCandidates = cameraFunctionCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 13: the current movie quality string and its String array of
						// candidates.
						GetEventMovieQualityParams movieQualityParams = null;
						if (params.get(13) instanceof JsObject) {
							movieQualityParams = new GetEventMovieQualityParams();
							JsObject movieQualityJson = (JsObject) params.get(13);

							JsValue typeVal = movieQualityJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								movieQualityParams.type = typeVal.toJavaString();
							}
							JsValue currentMovieQualityVal = movieQualityJson.get("currentMovieQuality");
							if (currentMovieQualityVal != null && currentMovieQualityVal.isString()) {
								movieQualityParams.currentMovieQuality = currentMovieQualityVal.toJavaString();
							}
							JsValue movieQualityCandidatesVal = movieQualityJson.get("movieQualityCandidates");
							if (movieQualityCandidatesVal != null && movieQualityCandidatesVal.isStringArray()) {
								movieQualityParams.movieQualityCandidates = movieQualityCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 14 has no candidate list: a "checkAvailability" boolean plus aspect
						// and size strings.
						GetEventStillSizeParams stillSizeParams = null;
						if (params.get(14) instanceof JsObject) {
							stillSizeParams = new GetEventStillSizeParams();
							JsObject stillSizeJson = (JsObject) params.get(14);

							JsValue typeVal = stillSizeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								stillSizeParams.type = typeVal.toJavaString();
							}
							JsValue checkAvailabilityVal = stillSizeJson.get("checkAvailability");
							if (checkAvailabilityVal != null && checkAvailabilityVal.isBoolean()) {
								stillSizeParams.checkAvailability = checkAvailabilityVal.toJavaBoolean();
							}
							JsValue currentAspectVal = stillSizeJson.get("currentAspect");
							if (currentAspectVal != null && currentAspectVal.isString()) {
								stillSizeParams.currentAspect = currentAspectVal.toJavaString();
							}
							JsValue currentSizeVal = stillSizeJson.get("currentSize");
							if (currentSizeVal != null && currentSizeVal.isString()) {
								stillSizeParams.currentSize = currentSizeVal.toJavaString();
							}
							
						}
						// Slot 15: a single "cameraFunctionResult" string.
						GetEventCameraFunctionResultParams cameraFunctionResultParams = null;
						if (params.get(15) instanceof JsObject) {
							cameraFunctionResultParams = new GetEventCameraFunctionResultParams();
							JsObject cameraFunctionResultJson = (JsObject) params.get(15);

							JsValue typeVal = cameraFunctionResultJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								cameraFunctionResultParams.type = typeVal.toJavaString();
							}
							JsValue cameraFunctionResultVal = cameraFunctionResultJson.get("cameraFunctionResult");
							if (cameraFunctionResultVal != null && cameraFunctionResultVal.isString()) {
								cameraFunctionResultParams.cameraFunctionResult = cameraFunctionResultVal.toJavaString();
							}
							
						}
						// Slot 16: the current steady mode string and its candidates.
						GetEventSteadyModeParams steadyModeParams = null;
						if (params.get(16) instanceof JsObject) {
							steadyModeParams = new GetEventSteadyModeParams();
							JsObject steadyModeJson = (JsObject) params.get(16);

							JsValue typeVal = steadyModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								steadyModeParams.type = typeVal.toJavaString();
							}
							JsValue currentSteadyModeVal = steadyModeJson.get("currentSteadyMode");
							if (currentSteadyModeVal != null && currentSteadyModeVal.isString()) {
								steadyModeParams.currentSteadyMode = currentSteadyModeVal.toJavaString();
							}
							JsValue steadyModeCandidatesVal = steadyModeJson.get("steadyModeCandidates");
							if (steadyModeCandidatesVal != null && steadyModeCandidatesVal.isStringArray()) {
								steadyModeParams.steadyModeCandidates = steadyModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 17 is numeric, unlike the string-valued candidate slots: an int
						// current value and an int array of candidates checked with isIntArray.
						GetEventViewAngleParams viewAngleParams = null;
						if (params.get(17) instanceof JsObject) {
							viewAngleParams = new GetEventViewAngleParams();
							JsObject viewAngleJson = (JsObject) params.get(17);

							JsValue typeVal = viewAngleJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								viewAngleParams.type = typeVal.toJavaString();
							}
							JsValue currentViewAngleVal = viewAngleJson.get("currentViewAngle");
							if (currentViewAngleVal != null && currentViewAngleVal.isInt()) {
								viewAngleParams.currentViewAngle = currentViewAngleVal.toJavaInt();
							}
							JsValue viewAngleCandidatesVal = viewAngleJson.get("viewAngleCandidates");
							if (viewAngleCandidatesVal != null && viewAngleCandidatesVal.isIntArray()) {
								viewAngleParams.viewAngleCandidates = viewAngleCandidatesVal.toJavaIntArray();
							}
							
						}
						// Slot 18: the current exposure mode string and a String array of
						// candidates.
						GetEventExposureModeParams exposureModeParams = null;
						if (params.get(18) instanceof JsObject) {
							exposureModeParams = new GetEventExposureModeParams();
							JsObject exposureModeJson = (JsObject) params.get(18);

							JsValue typeVal = exposureModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								exposureModeParams.type = typeVal.toJavaString();
							}
							JsValue currentExposureModeVal = exposureModeJson.get("currentExposureMode");
							if (currentExposureModeVal != null && currentExposureModeVal.isString()) {
								exposureModeParams.currentExposureMode = currentExposureModeVal.toJavaString();
							}
							JsValue exposureModeCandidatesVal = exposureModeJson.get("exposureModeCandidates");
							if (exposureModeCandidatesVal != null && exposureModeCandidatesVal.isStringArray()) {
								exposureModeParams.exposureModeCandidates = exposureModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 19: the current postview image size string and its candidates.
						GetEventPostviewImageSizeParams postviewImageSizeParams = null;
						if (params.get(19) instanceof JsObject) {
							postviewImageSizeParams = new GetEventPostviewImageSizeParams();
							JsObject postviewImageSizeJson = (JsObject) params.get(19);

							JsValue typeVal = postviewImageSizeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								postviewImageSizeParams.type = typeVal.toJavaString();
							}
							JsValue currentPostviewImageSizeVal = postviewImageSizeJson.get("currentPostviewImageSize");
							if (currentPostviewImageSizeVal != null && currentPostviewImageSizeVal.isString()) {
								postviewImageSizeParams.currentPostviewImageSize = currentPostviewImageSizeVal.toJavaString();
							}
							JsValue postviewImageSizeCandidatesVal = postviewImageSizeJson.get("postviewImageSizeCandidates");
							if (postviewImageSizeCandidatesVal != null && postviewImageSizeCandidatesVal.isStringArray()) {
								postviewImageSizeParams.postviewImageSizeCandidates = postviewImageSizeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 20 is numeric like slot 17: an int current self-timer value and an
						// int array of candidates.
						GetEventSelfTimerParams selfTimerParams = null;
						if (params.get(20) instanceof JsObject) {
							selfTimerParams = new GetEventSelfTimerParams();
							JsObject selfTimerJson = (JsObject) params.get(20);

							JsValue typeVal = selfTimerJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								selfTimerParams.type = typeVal.toJavaString();
							}
							JsValue currentSelfTimerVal = selfTimerJson.get("currentSelfTimer");
							if (currentSelfTimerVal != null && currentSelfTimerVal.isInt()) {
								selfTimerParams.currentSelfTimer = currentSelfTimerVal.toJavaInt();
							}
							JsValue selfTimerCandidatesVal = selfTimerJson.get("selfTimerCandidates");
							if (selfTimerCandidatesVal != null && selfTimerCandidatesVal.isIntArray()) {
								selfTimerParams.selfTimerCandidates = selfTimerCandidatesVal.toJavaIntArray();
							}
							
						}
						// Slot 21: the current shoot mode string and a String array of candidates.
						GetEventShootModeParams shootModeParams = null;
						if (params.get(21) instanceof JsObject) {
							shootModeParams = new GetEventShootModeParams();
							JsObject shootModeJson = (JsObject) params.get(21);

							JsValue typeVal = shootModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								shootModeParams.type = typeVal.toJavaString();
							}
							JsValue currentShootModeVal = shootModeJson.get("currentShootMode");
							if (currentShootModeVal != null && currentShootModeVal.isString()) {
								shootModeParams.currentShootMode = currentShootModeVal.toJavaString();
							}
							JsValue shootModeCandidatesVal = shootModeJson.get("shootModeCandidates");
							if (shootModeCandidatesVal != null && shootModeCandidatesVal.isStringArray()) {
								shootModeParams.shootModeCandidates = shootModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 22 is boolean-valued: "currentAELock" must pass isBoolean and the
						// candidates must pass isBooleanArray.
						GetEventAELockParams aeLockParams = null;
						if (params.get(22) instanceof JsObject) {
							aeLockParams = new GetEventAELockParams();
							JsObject aeLockJson = (JsObject) params.get(22);

							JsValue typeVal = aeLockJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								aeLockParams.type = typeVal.toJavaString();
							}
							JsValue currentAELockVal = aeLockJson.get("currentAELock");
							if (currentAELockVal != null && currentAELockVal.isBoolean()) {
								aeLockParams.currentAELock = currentAELockVal.toJavaBoolean();
							}
							JsValue aeLockCandidatesVal = aeLockJson.get("aeLockCandidates");
							if (aeLockCandidatesVal != null && aeLockCandidatesVal.isBooleanArray()) {
								aeLockParams.aeLockCandidates = aeLockCandidatesVal.toJavaBooleanArray();
							}
							
						}
						// Slot 23: a "checkAvailability" boolean plus the current mode and option
						// strings, with no candidate list.
						GetEventBracketShootModeParams bracketShootModeParams = null;
						if (params.get(23) instanceof JsObject) {
							bracketShootModeParams = new GetEventBracketShootModeParams();
							JsObject bracketShootModeJson = (JsObject) params.get(23);

							JsValue typeVal = bracketShootModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								bracketShootModeParams.type = typeVal.toJavaString();
							}
							JsValue checkAvailabilityVal = bracketShootModeJson.get("checkAvailability");
							if (checkAvailabilityVal != null && checkAvailabilityVal.isBoolean()) {
								bracketShootModeParams.checkAvailability = checkAvailabilityVal.toJavaBoolean();
							}
							JsValue currentBracketShootModeVal = bracketShootModeJson.get("currentBracketShootMode");
							if (currentBracketShootModeVal != null && currentBracketShootModeVal.isString()) {
								bracketShootModeParams.currentBracketShootMode = currentBracketShootModeVal.toJavaString();
							}
							JsValue currentBracketShootModeOptionVal = bracketShootModeJson.get("currentBracketShootModeOption");
							if (currentBracketShootModeOptionVal != null && currentBracketShootModeOptionVal.isString()) {
								bracketShootModeParams.currentBracketShootModeOption = currentBracketShootModeOptionVal.toJavaString();
							}
							
						}
						// Slot 24 mixes types: a boolean, one string and three ints, each checked
						// with its own type test.
						GetEventCreativeStyleParams creativeStyleParams = null;
						if (params.get(24) instanceof JsObject) {
							creativeStyleParams = new GetEventCreativeStyleParams();
							JsObject creativeStyleJson = (JsObject) params.get(24);

							JsValue typeVal = creativeStyleJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								creativeStyleParams.type = typeVal.toJavaString();
							}
							JsValue checkAvailabilityVal = creativeStyleJson.get("checkAvailability");
							if (checkAvailabilityVal != null && checkAvailabilityVal.isBoolean()) {
								creativeStyleParams.checkAvailability = checkAvailabilityVal.toJavaBoolean();
							}
							JsValue currentCreativeStyleVal = creativeStyleJson.get("currentCreativeStyle");
							if (currentCreativeStyleVal != null && currentCreativeStyleVal.isString()) {
								creativeStyleParams.currentCreativeStyle = currentCreativeStyleVal.toJavaString();
							}
							JsValue currentCreativeStyleContrastVal = creativeStyleJson.get("currentCreativeStyleContrast");
							if (currentCreativeStyleContrastVal != null && currentCreativeStyleContrastVal.isInt()) {
								creativeStyleParams.currentCreativeStyleContrast = currentCreativeStyleContrastVal.toJavaInt();
							}
							JsValue currentCreativeStyleSaturationVal = creativeStyleJson.get("currentCreativeStyleSaturation");
							if (currentCreativeStyleSaturationVal != null && currentCreativeStyleSaturationVal.isInt()) {
								creativeStyleParams.currentCreativeStyleSaturation = currentCreativeStyleSaturationVal.toJavaInt();
							}
							JsValue currentCreativeStyleSharpnessVal = creativeStyleJson.get("currentCreativeStyleSharpness");
							if (currentCreativeStyleSharpnessVal != null && currentCreativeStyleSharpnessVal.isInt()) {
								creativeStyleParams.currentCreativeStyleSharpness = currentCreativeStyleSharpnessVal.toJavaInt();
							}
							
						}
						// Slot 25: four integer fields after "type"; each int is copied
						// independently, so a missing maximum does not block the minimum.
						GetEventExposureCompensationParams exposureCompensationParams = null;
						if (params.get(25) instanceof JsObject) {
							exposureCompensationParams = new GetEventExposureCompensationParams();
							JsObject exposureCompensationJson = (JsObject) params.get(25);

							JsValue typeVal = exposureCompensationJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								exposureCompensationParams.type = typeVal.toJavaString();
							}
							JsValue currentExposureCompensationVal = exposureCompensationJson.get("currentExposureCompensation");
							if (currentExposureCompensationVal != null && currentExposureCompensationVal.isInt()) {
								exposureCompensationParams.currentExposureCompensation = currentExposureCompensationVal.toJavaInt();
							}
							JsValue maxExposureCompensationVal = exposureCompensationJson.get("maxExposureCompensation");
							if (maxExposureCompensationVal != null && maxExposureCompensationVal.isInt()) {
								exposureCompensationParams.maxExposureCompensation = maxExposureCompensationVal.toJavaInt();
							}
							JsValue minExposureCompensationVal = exposureCompensationJson.get("minExposureCompensation");
							if (minExposureCompensationVal != null && minExposureCompensationVal.isInt()) {
								exposureCompensationParams.minExposureCompensation = minExposureCompensationVal.toJavaInt();
							}
							JsValue stepIndexOfExposureCompensationVal = exposureCompensationJson.get("stepIndexOfExposureCompensation");
							if (stepIndexOfExposureCompensationVal != null && stepIndexOfExposureCompensationVal.isInt()) {
								exposureCompensationParams.stepIndexOfExposureCompensation = stepIndexOfExposureCompensationVal.toJavaInt();
							}
							
						}
						// Slot 26: the current flash mode string and its String array of
						// candidates.
						GetEventFlashModeParams flashModeParams = null;
						if (params.get(26) instanceof JsObject) {
							flashModeParams = new GetEventFlashModeParams();
							JsObject flashModeJson = (JsObject) params.get(26);

							JsValue typeVal = flashModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								flashModeParams.type = typeVal.toJavaString();
							}
							JsValue currentFlashModeVal = flashModeJson.get("currentFlashMode");
							if (currentFlashModeVal != null && currentFlashModeVal.isString()) {
								flashModeParams.currentFlashMode = currentFlashModeVal.toJavaString();
							}
							JsValue flashModeCandidatesVal = flashModeJson.get("flashModeCandidates");
							if (flashModeCandidatesVal != null && flashModeCandidatesVal.isStringArray()) {
								flashModeParams.flashModeCandidates = flashModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 27: the current value and its candidates are both read as strings,
						// not numbers.
						GetEventFNumberParams fNumberParams = null;
						if (params.get(27) instanceof JsObject) {
							fNumberParams = new GetEventFNumberParams();
							JsObject fNumberJson = (JsObject) params.get(27);

							JsValue typeVal = fNumberJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								fNumberParams.type = typeVal.toJavaString();
							}
							JsValue currentFNumberVal = fNumberJson.get("currentFNumber");
							if (currentFNumberVal != null && currentFNumberVal.isString()) {
								fNumberParams.currentFNumber = currentFNumberVal.toJavaString();
							}
							JsValue fNumberCandidatesVal = fNumberJson.get("fNumberCandidates");
							if (fNumberCandidatesVal != null && fNumberCandidatesVal.isStringArray()) {
								fNumberParams.fNumberCandidates = fNumberCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 28: the current focus mode string and its candidates.
						GetEventFocusModeParams focusModeParams = null;
						if (params.get(28) instanceof JsObject) {
							focusModeParams = new GetEventFocusModeParams();
							JsObject focusModeJson = (JsObject) params.get(28);

							JsValue typeVal = focusModeJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								focusModeParams.type = typeVal.toJavaString();
							}
							JsValue currentFocusModeVal = focusModeJson.get("currentFocusMode");
							if (currentFocusModeVal != null && currentFocusModeVal.isString()) {
								focusModeParams.currentFocusMode = currentFocusModeVal.toJavaString();
							}
							JsValue focusModeCandidatesVal = focusModeJson.get("focusModeCandidates");
							if (focusModeCandidatesVal != null && focusModeCandidatesVal.isStringArray()) {
								focusModeParams.focusModeCandidates = focusModeCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 29: both the current value and the candidates are read as strings;
						// a JSON number there fails isString and is left unset.
						GetEventIsoSpeedRateParams isoSpeedRateParams = null;
						if (params.get(29) instanceof JsObject) {
							isoSpeedRateParams = new GetEventIsoSpeedRateParams();
							JsObject isoSpeedRateJson = (JsObject) params.get(29);

							JsValue typeVal = isoSpeedRateJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								isoSpeedRateParams.type = typeVal.toJavaString();
							}
							JsValue currentIsoSpeedRateVal = isoSpeedRateJson.get("currentIsoSpeedRate");
							if (currentIsoSpeedRateVal != null && currentIsoSpeedRateVal.isString()) {
								isoSpeedRateParams.currentIsoSpeedRate = currentIsoSpeedRateVal.toJavaString();
							}
							JsValue isoSpeedRateCandidatesVal = isoSpeedRateJson.get("isoSpeedRateCandidates");
							if (isoSpeedRateCandidatesVal != null && isoSpeedRateCandidatesVal.isStringArray()) {
								isoSpeedRateParams.isoSpeedRateCandidates = isoSpeedRateCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 30 follows the slot 23 shape: a "checkAvailability" boolean, then
						// an effect string and an option string.
						GetEventPictureEffectParams pictureEffectParams = null;
						if (params.get(30) instanceof JsObject) {
							pictureEffectParams = new GetEventPictureEffectParams();
							JsObject pictureEffectJson = (JsObject) params.get(30);

							JsValue typeVal = pictureEffectJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								pictureEffectParams.type = typeVal.toJavaString();
							}
							JsValue checkAvailabilityVal = pictureEffectJson.get("checkAvailability");
							if (checkAvailabilityVal != null && checkAvailabilityVal.isBoolean()) {
								pictureEffectParams.checkAvailability = checkAvailabilityVal.toJavaBoolean();
							}
							JsValue currentPictureEffectVal = pictureEffectJson.get("currentPictureEffect");
							if (currentPictureEffectVal != null && currentPictureEffectVal.isString()) {
								pictureEffectParams.currentPictureEffect = currentPictureEffectVal.toJavaString();
							}
							JsValue currentPictureEffectOptionVal = pictureEffectJson.get("currentPictureEffectOption");
							if (currentPictureEffectOptionVal != null && currentPictureEffectOptionVal.isString()) {
								pictureEffectParams.currentPictureEffectOption = currentPictureEffectOptionVal.toJavaString();
							}
							
						}
						// Slot 31 holds a single "isShifted" boolean after "type".
						GetEventProgramShiftParams programShiftParams = null;
						if (params.get(31) instanceof JsObject) {
							programShiftParams = new GetEventProgramShiftParams();
							JsObject programShiftJson = (JsObject) params.get(31);

							JsValue typeVal = programShiftJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								programShiftParams.type = typeVal.toJavaString();
							}
							JsValue isShiftedVal = programShiftJson.get("isShifted");
							if (isShiftedVal != null && isShiftedVal.isBoolean()) {
								programShiftParams.isShifted = isShiftedVal.toJavaBoolean();
							}
							
						}
						// Slot 32: the current shutter speed and its candidates, all as strings.
						GetEventShutterSpeedParams shutterSpeedParams = null;
						if (params.get(32) instanceof JsObject) {
							shutterSpeedParams = new GetEventShutterSpeedParams();
							JsObject shutterSpeedJson = (JsObject) params.get(32);

							JsValue typeVal = shutterSpeedJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								shutterSpeedParams.type = typeVal.toJavaString();
							}
							JsValue currentShutterSpeedVal = shutterSpeedJson.get("currentShutterSpeed");
							if (currentShutterSpeedVal != null && currentShutterSpeedVal.isString()) {
								shutterSpeedParams.currentShutterSpeed = currentShutterSpeedVal.toJavaString();
							}
							JsValue shutterSpeedCandidatesVal = shutterSpeedJson.get("shutterSpeedCandidates");
							if (shutterSpeedCandidatesVal != null && shutterSpeedCandidatesVal.isStringArray()) {
								shutterSpeedParams.shutterSpeedCandidates = shutterSpeedCandidatesVal.toJavaStringArray();
							}
							
						}
						// Slot 33: a boolean, a mode string and an int "currentColorTemperature".
						GetEventWhiteBalanceParams whiteBalanceParams = null;
						if (params.get(33) instanceof JsObject) {
							whiteBalanceParams = new GetEventWhiteBalanceParams();
							JsObject whiteBalanceJson = (JsObject) params.get(33);

							JsValue typeVal = whiteBalanceJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								whiteBalanceParams.type = typeVal.toJavaString();
							}
							JsValue checkAvailabilityVal = whiteBalanceJson.get("checkAvailability");
							if (checkAvailabilityVal != null && checkAvailabilityVal.isBoolean()) {
								whiteBalanceParams.checkAvailability = checkAvailabilityVal.toJavaBoolean();
							}
							JsValue currentWhiteBalanceModeVal = whiteBalanceJson.get("currentWhiteBalanceMode");
							if (currentWhiteBalanceModeVal != null && currentWhiteBalanceModeVal.isString()) {
								whiteBalanceParams.currentWhiteBalanceMode = currentWhiteBalanceModeVal.toJavaString();
							}
							JsValue currentColorTemperatureVal = whiteBalanceJson.get("currentColorTemperature");
							if (currentColorTemperatureVal != null && currentColorTemperatureVal.isInt()) {
								whiteBalanceParams.currentColorTemperature = currentColorTemperatureVal.toJavaInt();
							}
							
						}
						// Slot 34 is the only one with floating values: "currentTouchCoordinates"
						// must pass isDoubleArray, beside a "currentSet" boolean.
						GetEventTouchAFPositionParams touchAFPositionParams = null;
						if (params.get(34) instanceof JsObject) {
							touchAFPositionParams = new GetEventTouchAFPositionParams();
							JsObject touchAFPositionJson = (JsObject) params.get(34);

							JsValue typeVal = touchAFPositionJson.get("type");
							if (typeVal != null && typeVal.isString()) {
								touchAFPositionParams.type = typeVal.toJavaString();
							}
							JsValue currentSetVal = touchAFPositionJson.get("currentSet");
							if (currentSetVal != null && currentSetVal.isBoolean()) {
								touchAFPositionParams.currentSet = currentSetVal.toJavaBoolean();
							}
							JsValue currentTouchCoordinatesVal = touchAFPositionJson.get("currentTouchCoordinates");
							if (currentTouchCoordinatesVal != null && currentTouchCoordinatesVal.isDoubleArray()) {
								touchAFPositionParams.currentTouchCoordinates = currentTouchCoordinatesVal.toJavaDoubleArray();
							}
							
						}
						// Arguments follow slot order 0 to 34. Adding or moving a slot means
						// changing the length check, the index read and this argument list
						// together.
						callbacks.returnCb(availableApiListParams, cameraStatusParams, zoomInformationParams, liveviewStatusParams, liveviewOrientationParams, takePictureParams, continuousErrorParams, triggeredErrorParams, sceneRecognitionParams, formatStatusParams, storageInformationParams, beepModeParams, cameraFunctionParams, movieQualityParams, stillSizeParams, cameraFunctionResultParams, steadyModeParams, viewAngleParams, exposureModeParams, postviewImageSizeParams, selfTimerParams, shootModeParams, aeLockParams, bracketShootModeParams, creativeStyleParams, exposureCompensationParams, flashModeParams, fNumberParams, focusModeParams, isoSpeedRateParams, pictureEffectParams, programShiftParams, shutterSpeedParams, whiteBalanceParams, touchAFPositionParams);
					}
					// Undefined is returned whether or not the 35-slot check passed.
					return JsUndefined.getInstance();
				}
			};
			// The large decoder is built only when no "#R" function exists yet for this name;
			// otherwise the earlier one is used.
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		// polling is the only request argument, wrapped as a JSON boolean; both false and true are
		// sent as given.
		JsArray params = new JsArray();
		params.add(new JsBoolean(polling));

		// Sent as "getEvent"; the decoded event data reaches the caller only through returnCb.
		return client.call("getEvent", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-value query returning the current movie quality as a String.
	 */
	@Override
	public int getMovieQuality(final GetMovieQualityCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Requires a one-element reply; the value is converted with toJavaString
					// without an isString check.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No argument is sent, so the request carries only the method name, version, timeout and
		// route names.
		return client.call("getMovieQuality", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single String result, decoded the same way as getMovieQuality.
	 */
	@Override
	public int getShootMode(final GetShootModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// A null params array or a length other than 1 leaves returnCb uncalled.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty argument array; the int result is the send status only.
		return client.call("getShootMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single String result; the request carries no arguments.
	 */
	@Override
	public int getSteadyMode(final GetSteadyModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// The lone reply value is handed to toJavaString without inspection.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Sent under the remote name "getSteadyMode" with the shared "1.0" version.
		return client.call("getSteadyMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Decodes one reply slot holding a list of storage objects into StorageInformationParams,
	 * which has no "type" field, unlike the list in getEvent slot 10.
	 */
	@Override
	public int getStorageInformation(final GetStorageInformationCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// One reply value is required; a null reply or a reply of any other length
					// delivers nothing.
					if (params != null && params.length() == 1) {
						StorageInformationParams[] storageInformationParams = null;
						// A non-array value passes null to returnCb, and an empty JsArray passes a
						// zero-length array, so both reach the callback and remain
						// distinguishable.
						if (params.get(0) instanceof JsArray) {
							JsArray storageInformationJsonArray = (JsArray) params.get(0);
							storageInformationParams = new StorageInformationParams[storageInformationJsonArray.length()];
							
							for (int i = 0; i < storageInformationJsonArray.length(); i++) {
								StorageInformationParams temp = new StorageInformationParams();
								// Elements are cast to JsObject directly, so each must be an
								// object or invoke throws ClassCastException.
								JsObject storageInformationJson = (JsObject) storageInformationJsonArray.get(i);

								JsValue storageIDVal = storageInformationJson.get("storageID");
								if (storageIDVal != null && storageIDVal.isString()) {
									temp.storageID = storageIDVal.toJavaString();
								}
								JsValue recordTargetVal = storageInformationJson.get("recordTarget");
								if (recordTargetVal != null && recordTargetVal.isBoolean()) {
									temp.recordTarget = recordTargetVal.toJavaBoolean();
								}
								JsValue numberOfRecordableImagesVal = storageInformationJson.get("numberOfRecordableImages");
								// Counts are copied only when isInt accepts them; a missing count
								// keeps whatever the new params object holds.
								if (numberOfRecordableImagesVal != null && numberOfRecordableImagesVal.isInt()) {
									temp.numberOfRecordableImages = numberOfRecordableImagesVal.toJavaInt();
								}
								JsValue recordableTimeVal = storageInformationJson.get("recordableTime");
								if (recordableTimeVal != null && recordableTimeVal.isInt()) {
									temp.recordableTime = recordableTimeVal.toJavaInt();
								}
								JsValue storageDescriptionVal = storageInformationJson.get("storageDescription");
								if (storageDescriptionVal != null && storageDescriptionVal.isString()) {
									temp.storageDescription = storageDescriptionVal.toJavaString();
								}
								storageInformationParams[i] = temp;
							}
						}
						// returnCb is called even when the array is null, because only the reply
						// length was checked.
						callbacks.returnCb(storageInformationParams);
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No arguments are sent; the storage data arrives through the "#R" route.
		return client.call("getStorageInformation", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-slot reply converted to a String array of supported camera functions.
	 */
	@Override
	public int getSupportedCameraFunction(final GetSupportedCameraFunctionCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Requires exactly one value; a two-value reply, as the getAvailable methods
					// receive, is ignored here.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty argument array; the result is the status of the send.
		return client.call("getSupportedCameraFunction", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-slot String array reply, decoded the same way as getSupportedCameraFunction.
	 */
	@Override
	public int getSupportedMovieQuality(final GetSupportedMovieQualityCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Only the reply length is checked before conversion.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Sent with no arguments under the "1.0" version.
		return client.call("getSupportedMovieQuality", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-slot String array reply listing shoot modes.
	 */
	@Override
	public int getSupportedShootMode(final GetSupportedShootModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// A reply of length 1 reaches returnCb regardless of its JSON type; conversion
					// is left to toJavaStringArray.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// The route names are rebuilt from getName, so a callbacks object must return a stable
		// name.
		return client.call("getSupportedShootMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single-slot String array reply, like the other getSupported string methods.
	 */
	@Override
	public int getSupportedSteadyMode(final GetSupportedSteadyModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// No callback is made for a reply of length 0.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty argument array; only the send status is returned.
		return client.call("getSupportedSteadyMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * The numeric counterpart of the getSupported methods: one slot converted to an int array.
	 */
	@Override
	public int getSupportedViewAngle(final GetSupportedViewAngleCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					if (params != null && params.length() == 1) {
						// Converted with toJavaIntArray, so values arrive as ints rather than
						// strings as in getSupportedShootMode.
						callbacks.returnCb(params.get(0).toJavaIntArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No arguments; the angle list comes back through returnCb.
		return client.call("getSupportedViewAngle", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Single int result, the current view angle.
	 */
	@Override
	public int getViewAngle(final GetViewAngleCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					if (params != null && params.length() == 1) {
						// The lone value goes through toJavaInt with no isInt check, unlike the
						// integer fields inside getEvent.
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Sent with no arguments; a setter counterpart is setViewAngle.
		return client.call("getViewAngle", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Like getEvent, it sends one boolean flag, but the reply is a flat list of 11 positional
	 * values instead of keyed objects.
	 */
	@Override
	public int receiveEvent(boolean polling, final ReceiveEventCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly 11 values are required. They are converted in order to a String, a
					// boolean, four ints, two String arrays, a boolean array and two String
					// arrays, with no per-slot type checks, unlike getEvent.
					if (params != null && params.length() == 11) {
						callbacks.returnCb(params.get(0).toJavaString(), params.get(1).toJavaBoolean(), params.get(2).toJavaInt(), params.get(3).toJavaInt(), params.get(4).toJavaInt(), params.get(5).toJavaInt(), params.get(6).toJavaStringArray(), params.get(7).toJavaStringArray(), params.get(8).toJavaBooleanArray(), params.get(9).toJavaStringArray(), params.get(10).toJavaStringArray());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// polling is the only request argument, sent as a JSON boolean.
		params.add(new JsBoolean(polling));

		// Sent under "receiveEvent"; replies go to the same "#R" name shape as every other method.
		return client.call("receiveEvent", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * First of the setters: the one String argument is sent and the reply is a single int.
	 */
	@Override
	public int setCameraFunction(String cameraFunction, final SetCameraFunctionCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly one reply value, converted with toJavaInt; no other reply length
					// reaches returnCb.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// Only callbacks is validated, so a null cameraFunction is passed to JsString as it is.
		params.add(new JsString(cameraFunction));

		// The remote call name matches the Java method name; the int returned is the send status,
		// not the setter's result.
		return client.call("setCameraFunction", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Setter taking a quality string; the result arrives as an int through returnCb.
	 */
	@Override
	public int setMovieQuality(String quality, final SetMovieQualityCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Same single-int decoding as setCameraFunction.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// The quality string is the only positional argument.
		params.add(new JsString(quality));

		return client.call("setMovieQuality", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Setter for the shoot mode; the request has one String argument and the reply one int.
	 */
	@Override
	public int setShootMode(String mode, final SetShootModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// A reply of length 1 is converted with toJavaInt; other lengths are ignored.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// mode is wrapped as a JSON string without validation here.
		params.add(new JsString(mode));

		return client.call("setShootMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Setter for the steady mode; same request and reply shapes as setShootMode.
	 */
	@Override
	public int setSteadyMode(String steady, final SetSteadyModeCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// The reply's single value is read as an int.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// steady is sent as the only positional argument.
		params.add(new JsString(steady));

		return client.call("setSteadyMode", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * The only setter with a numeric argument; the reply is a single int.
	 */
	@Override
	public int setViewAngle(int angle, final SetViewAngleCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Single-int decoding, the same as the String setters.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();
		// The int is boxed and wrapped as a JsNumber, so an angle of 35 is sent as the number 35,
		// not the string "35".
		params.add(new JsNumber(Integer.valueOf(angle)));

		return client.call("setViewAngle", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * No-argument action whose reply is one int.
	 */
	@Override
	public int startIntervalStillRec(final StartIntervalStillRecCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly one reply value, converted with toJavaInt.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		// Nothing is sent but the method name, version, timeout and route names.
		JsArray params = new JsArray();

		return client.call("startIntervalStillRec", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * No-argument action whose single reply value is read as a String, not an int like the other
	 * start methods.
	 */
	@Override
	public int startLiveview(final StartLiveviewCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					if (params != null && params.length() == 1) {
						// Exactly one value is read with toJavaString; other lengths do not reach
						// returnCb.
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Sent with an empty argument array.
		return client.call("startLiveview", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * No-argument action with a single int reply.
	 */
	@Override
	public int startMovieRec(final StartMovieRecCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// One reply value, read as an int.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty argument array; the send status is returned.
		return client.call("startMovieRec", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Counterpart of startIntervalStillRec with the same single-int reply.
	 */
	@Override
	public int stopIntervalStillRec(final StopIntervalStillRecCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly one reply value, converted with toJavaInt.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// No arguments are sent.
		return client.call("stopIntervalStillRec", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Counterpart of startLiveview, but its reply is read as an int, not a String.
	 */
	@Override
	public int stopLiveview(final StopLiveviewCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// One reply value, converted with toJavaInt.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaInt());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Empty argument array, sent with version "1.0".
		return client.call("stopLiveview", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
	/**
	 * Counterpart of startMovieRec, but its single reply value is read as a String.
	 */
	@Override
	public int stopMovieRec(final StopMovieRecCallback callbacks) {
		if (callbacks == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		String cbName = callbacks.getName();
		if (!client.contains(cbName + "#R")) {
			JsFunction func = new JsFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public JsValue invoke(JsArray params) {
					// Exactly one value is read with toJavaString; other lengths are dropped
					// without a callback.
					if (params != null && params.length() == 1) {
						callbacks.returnCb(params.get(0).toJavaString());
					}
					return JsUndefined.getInstance();
				}
			};
			Status errStatus = client.register(cbName + "#R", func);
			if (errStatus != Status.OK) {
				return errStatus.toInt();
			}
		}

		Status errStatus = client.registerStatusHandler(callbacks);
		if (errStatus != Status.OK) {
			return errStatus.toInt();
		}
		
		JsArray params = new JsArray();

		// Last operation, built like the rest: empty arguments and the "#R"/"#S" routes derived
		// from the callback name.
		return client.call("stopMovieRec", params, "1.0", callbacks.getTimeoutTime(),
				callbacks.getName()+"#R", callbacks.getName()+"#S" ).toInt();

	}
}
