package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * An {@link IntentService} subclass for handling asynchronous command requests
 * and status updates on its own thread.
 *
 * Clients create intent for the service using one of the static "new" helper methods
 * and then call startService(Intent) on the client
 *
 * Intents are serialized onto a work queue and are processed on a separate thread.
 * Failed requests are not retried.
 */
public class C2Service extends IntentService {

	/**
	 * Values of EXTRA_OP_CODE. They must stay distinct and must not be -1, which is the default
	 * for a missing opcode.
	 */
	public static final int OP_CODE_SEND_COMMAND_WITH_INT = 1;
    public static final int OP_CODE_TOGGLE_SHUTTER = 2;
	public static final int OP_CODE_TOGGLE_MODE = 3;
    public static final int OP_CODE_SET_MODE = 4;
    public static final int OP_CODE_SET_MODE_GROUP = 5;


    public static final String EXTRA_CAMERA_GUID = "camera_guid";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    public static final String EXTRA_OP_CODE = "op_code";
	public static final String EXTRA_OPERATION_NAME_STRING = "command_string";
	public static final String EXTRA_OPERATION_VALUE_INT = "command_value_int";
    public static final String EXTRA_CAMERA_MODE = "mode_enum";
    public static final String EXTRA_CAMERA_MODE_GROUP = "mode_group_enum";

    public static final String ACTION_RESULT = "com.torterex.wsdk.action.c2.RESULT";

    /**
     * Extra in a notification containing the results of the async request.
     * Possible values are: RESULT_OK, RESULT_FAIL, RESULT_INVALID_PARAMS
     */
    public static final String RESPONSE_EXTRA_RESULT = "response_result";

    /**
     * Optional extra in a notification containing the error message
     * if the request fails.
     */
    public static final String RESPONSE_EXTRA_FAIL_MESSAGE = "response_result_message";

    /**
     * Extra containing the request intent bundle that caused the async result.
     */
    public static final String RESPONSE_EXTRA_REQUEST_BUNDLE = "response_request_intent";

    /**
     * Constant indicating the async request was successful
     */
    public static final int RESULT_OK = 1;

    /**
     * Constant indication the async request has invalid parameters
     */
    public static final int RESULT_INVALID_PARAMS = 2;

    /**
     * Constant indicating the async request failed
     */
    public static final int RESULT_FAIL = 3;

	/**
	 * The name is used for the IntentService worker thread. Requests run one at a time on that
	 * thread.
	 */
	public C2Service() {
		super("C2 Service");
	}

    /**
     * Create a new Intent for setting a setting option name and value type pair on a GoPro Camera.
     *
     * @param context The context to create the Intent in
     * @param cameraId The GUID of the target camera
     * @param option The setting option value to set
     * @return A new {@link Intent} for setting a setting option name and
     * value pair to control parameters on a GoPro camera.
     */
	public static Intent newSetSettingOptionCommand(Context context, String cameraId, SettingOption option) {
		Intent intent = new Intent(context, C2Service.class);

        intent.putExtra(EXTRA_CAMERA_GUID, cameraId);
        intent.putExtra(EXTRA_OP_CODE, OP_CODE_SEND_COMMAND_WITH_INT);
		intent.putExtra(EXTRA_OPERATION_NAME_STRING, option.getOperation());
		intent.putExtra(EXTRA_OPERATION_VALUE_INT, option.getValue());

		return intent;
	}

    /**
     * Create a new Intent for toggling the shutter on a GoPro camera.
     * The current shutter status of the GoPro camera is fetched and the
     * opposite value is set as the new shutter status.
     *
     * @param context The context to create the Intent in
     * @param cameraId The GUID of the target camera
     * @return A new {@link Intent} for toggling a GoPro camera shutter status.
     */
    public static Intent newToggleShutterCommand(Context context, String cameraId) {
        Intent intent = new Intent(context, C2Service.class);

        intent.putExtra(EXTRA_CAMERA_GUID, cameraId);
        intent.putExtra(EXTRA_OP_CODE, OP_CODE_TOGGLE_SHUTTER);

        return intent;
    }

    /**
     * Create a new Intent for setting the mode of a GoPro camera.
     *
     * @param context The context to create the Intent in
     * @param cameraId The GUID of the target camera
     * @param mode The desired camera mode to set
     * @return A new {@link Intent} for setting a GoPro camera mode.
     */
    public static Intent newSetModeCommand(Context context, String cameraId, CameraModes mode) {
        Intent intent = new Intent(context, C2Service.class);

        intent.putExtra(EXTRA_CAMERA_GUID, cameraId);
        intent.putExtra(EXTRA_OP_CODE, OP_CODE_SET_MODE);
        intent.putExtra(EXTRA_CAMERA_MODE, mode);

        return intent;
    }

    /**
     * Create a new Intent for setting the mode group of a GoPro camera.
     *
     * @param context The context to create the Intent in
     * @param cameraId The GUID of the target camera
     * @param modeGroup The desired mode group
     * @return A new {@link Intent} for setting a GoPro camera mode group.
     */
    public static Intent newSetModeGroupCommand(Context context, String cameraId, CameraModes.ModeGroup modeGroup) {
        Intent intent = new Intent(context, C2Service.class);

        intent.putExtra(EXTRA_CAMERA_GUID, cameraId);
        intent.putExtra(EXTRA_OP_CODE, OP_CODE_SET_MODE_GROUP);
        intent.putExtra(EXTRA_CAMERA_MODE_GROUP, modeGroup);

        return intent;
    }

	@Override
	protected void onHandleIntent(Intent workItem) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // notification of the result
        Intent notification = new Intent(ACTION_RESULT);
        // Include the original work item intent in the response
        notification.putExtra(RESPONSE_EXTRA_REQUEST_BUNDLE, workItem.getExtras());

        // get the camera for the guid param
        String guid = workItem.getStringExtra(EXTRA_CAMERA_GUID);

        GoProCamera camera = CameraCollection.getInstance().get(guid);

        // A missing guid throws on the worker thread. An unknown guid is reported as RESULT_FAIL
        // with a message. In both cases the ResultReceiver is not called.
        if (camera == null) {
            if (guid == null) {
                throw new IllegalArgumentException("You need to pass a camera guid to the C2 service");
            }
            notification.putExtra(RESPONSE_EXTRA_RESULT, RESULT_FAIL);
            notification.putExtra(RESPONSE_EXTRA_FAIL_MESSAGE, "camera collection does not contain a camera with guid: " + guid);
            broadcastManager.sendBroadcast(notification);
            return;
        }

		// A missing or unknown opcode matches no case, so result stays false and RESULT_FAIL is
		// sent.
		int opcode = workItem.getIntExtra(EXTRA_OP_CODE, -1);
		boolean result = false;

		switch (opcode) {
		case OP_CODE_SEND_COMMAND_WITH_INT:

			String operationName = workItem.getStringExtra(EXTRA_OPERATION_NAME_STRING);

			if (TextUtils.isEmpty(operationName)) {
                notification.putExtra(RESPONSE_EXTRA_RESULT, RESULT_INVALID_PARAMS);
                broadcastManager.sendBroadcast(notification);
			    return;
			}

			// The -1 default means a missing value and a negative value are both rejected as
			// RESULT_INVALID_PARAMS. As with the empty name check, only the broadcast reports this
			// and the ResultReceiver is not called.
			int operationValue = workItem.getIntExtra(EXTRA_OPERATION_VALUE_INT, -1);

			if (operationValue < 0)	{
                notification.putExtra(RESPONSE_EXTRA_RESULT, RESULT_INVALID_PARAMS);
                broadcastManager.sendBroadcast(notification);
                return;
			}

            result = camera.remoteSendCommand(operationName,
                    operationValue);
			break;

        case OP_CODE_TOGGLE_SHUTTER:

            Log.d("Notifications", "Sent shutter");
            // Sends the opposite of the shutter state the camera object currently reports.
            result = camera.remoteSetShutter(!camera.isShutterOn());
            break;

        // None of the factory methods here builds this opcode, so the caller must put
        // EXTRA_OP_CODE itself.
        case OP_CODE_TOGGLE_MODE:
            Log.d("Notifications", "Sent mode");

            CameraModes currentMode = camera.getMode();

            result = camera.remoteSetMode(getNextMode(currentMode));
            break;

        case OP_CODE_SET_MODE:
            // A missing extra reaches remoteSetMode as null.
            CameraModes mode = (CameraModes) workItem.getSerializableExtra(EXTRA_CAMERA_MODE);
            result = camera.remoteSetMode(mode);
            break;

        case OP_CODE_SET_MODE_GROUP:
            CameraModes.ModeGroup modeGroup = (CameraModes.ModeGroup) workItem.getSerializableExtra(EXTRA_CAMERA_MODE_GROUP);
            result = camera.remoteSetModeGroup(modeGroup);
            break;

        }

        int responseResult = result ? RESULT_OK : RESULT_FAIL;

        // broadcast the success/fail notification
        notification.putExtra(RESPONSE_EXTRA_RESULT, responseResult);
        broadcastManager.sendBroadcast(notification);

        // If there is a result receiver, send the results to that as well
        if (workItem.hasExtra(EXTRA_RESULT_RECEIVER)) {
            Parcelable resultReceiverParcel = workItem.getParcelableExtra(EXTRA_RESULT_RECEIVER);

            if (!(resultReceiverParcel instanceof ResultReceiver)) {
                throw new IllegalArgumentException("Expecting type " + ResultReceiver.class.getSimpleName() + " for extra: EXTRA_RESULT_RECEIVER");
            }

            ResultReceiver resultReceiver = (ResultReceiver)resultReceiverParcel;

            // Copy the extras from the work item into the results bundle
            Bundle requestArgs = workItem.getExtras();

            // The result code is RESULT_OK or RESULT_FAIL, and the bundle is the original request
            // extras.
            resultReceiver.send(responseResult, requestArgs);
        }
    }

    /**
     * Returns the next camera mode in the stepping sequence: video, photo, burst, timelapse, video ...
     *
     * @param mode The mode to step
     * @return The next mode given the mode parameter
     */
    private CameraModes getNextMode(CameraModes mode) {
        CameraModes next;

        switch (mode) {

            case Video:
                next = CameraModes.Photo;
                break;
            case Photo:
                next = CameraModes.Burst;
                break;
            case Burst:
                next = CameraModes.TimeLapse;
                break;
            // fall through from timelapse and all other cases -> video
            default:
                next = CameraModes.Video;
        }

        return next;
    }
}
