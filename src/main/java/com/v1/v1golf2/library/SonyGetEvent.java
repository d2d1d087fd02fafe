/*
 * Handles camera event notifications by pushing the reported camera status into the registered
 * activity. For a SonyCaptureVideo it stores the status and raises alertNoMedia on errors. It also
 * calls cheatingDialog when recording starts or saves without an app trigger, and drives a pending
 * flip through flipCamera until ContentsTransfer appears. For the other registered activity it
 * calls flipCamera or flipCamera2 on each event, depending on whether the status contains IDLE.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.util.Log;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetEventCallback;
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

public class SonyGetEvent extends AbstractGetEventCallback {
	/**
	 * Target of every event and read on each returnCb, so setActivity must run before events
	 * arrive.
	 */
	private Activity myActivity;
	
	public void setActivity(Activity myActivity)
	{
		this.myActivity = myActivity;
	}
	
	/**
	 * Status notifications have no effect on the activity.
	 */
	@Override
	public void handleStatus(int statusCode, String statusMsg)
	{
		String s = "["+statusCode+","+statusMsg+"]";
		
	}

	/**
	 * Of all the parameters, only cameraStatusParams is read, and its cameraStatus string drives
	 * every branch. All checks are case-sensitive substring matches, so a longer status that
	 * contains MovieRecording also matches.
	 */
	@Override
	public void returnCb(GetEventAvailableApiListParams availableApiList,
			GetEventCameraStatusParams cameraStatusParams,
			GetEventZoomInformationParams zoomInformation,
			GetEventLiveviewStatusParams liveviewStatus,
			GetEventLiveviewOrientationParams liveviewOrientation,
			GetEventTakePictureParams[] takePicture,
			GetEventContinuousErrorParams[] continuousErrors,
			GetEventTriggeredErrorParams triggeredError,
			GetEventSceneRecognitionParams sceneRecognition,
			GetEventFormatStatusParams formatStatus,
			GetEventStorageInformationParams[] storageInformation,
			GetEventBeepModeParams beepMode,
			GetEventCameraFunctionParams cameraFunction,
			GetEventMovieQualityParams movieQuality,
			GetEventStillSizeParams stillSize,
			GetEventCameraFunctionResultParams cameraFunctionResult,
			GetEventSteadyModeParams steadyMode,
			GetEventViewAngleParams  viewAngle,
			GetEventExposureModeParams exposureMode,
			GetEventPostviewImageSizeParams postviewImageSize,
			GetEventSelfTimerParams selfTimer,
			GetEventShootModeParams shootMode,
			GetEventAELockParams aeLock ,
			GetEventBracketShootModeParams bracketShootMode,
			GetEventCreativeStyleParams creativeStyle,
			GetEventExposureCompensationParams exposureCompensation,
			GetEventFlashModeParams flashMode,
			GetEventFNumberParams fNumber,
			GetEventFocusModeParams focusMode,
			GetEventIsoSpeedRateParams isoSpeedRate,
			GetEventPictureEffectParams pictureEffect,
			GetEventProgramShiftParams programShift,
			GetEventShutterSpeedParams shutterSpeed,
			GetEventWhiteBalanceParams whiteBalance,
			GetEventTouchAFPositionParams touchAFPosition)
	{
		// Any activity that is not a SonyCaptureVideo is cast to SonyContentActivity_New, so only
		// these two types may be registered.
		if (myActivity instanceof SonyCaptureVideo)
		{
			((SonyCaptureVideo) myActivity).cameraStatus = cameraStatusParams.cameraStatus;
			
			// Logs the status together with the isCapturing and appTrigger flags, which decide the
			// branches below.
			Log.d("V1","get event camera status = " + cameraStatusParams.cameraStatus);
			Log.d("V1","get event isCapturing = " + ((SonyCaptureVideo) myActivity).isCapturing);
			Log.d("V1","get event appTrigger = " + ((SonyCaptureVideo) myActivity).appTrigger);
			
			// This check does not end the handling: after alertNoMedia, the trigger and flip
			// checks below still run for the same event.
			if (cameraStatusParams.cameraStatus.contains("Error"))
			{
				Log.d("V1","trying to go to alert no media");
				((SonyCaptureVideo) myActivity).alertNoMedia();
			}
			
			// Applies only when appTrigger is false. Recording or waiting to start while
			// isCapturing is false calls cheatingDialog(true), and saving while isCapturing is
			// true calls cheatingDialog(false). The else-if chain makes at most one call per
			// event.
			if (!((SonyCaptureVideo) myActivity).appTrigger)
		    {
		    	// Example: for status MovieWaitRecStart with isCapturing false, this first test
		    	// fails, the second passes, and cheatingDialog(true) is called.
		    	if (cameraStatusParams.cameraStatus.contains("MovieRecording") && !((SonyCaptureVideo) myActivity).isCapturing)
		    	{		    		
		    	   
		    	        ((SonyCaptureVideo) myActivity).cheatingDialog(true);
			    }
		       else if (cameraStatusParams.cameraStatus.contains("MovieWaitRecStart") && !((SonyCaptureVideo) myActivity).isCapturing)
		       {
		    	   	
		    	   	((SonyCaptureVideo) myActivity).cheatingDialog(true);
		       }
		       else if (cameraStatusParams.cameraStatus.contains("MovieSaving") && ((SonyCaptureVideo) myActivity).isCapturing)
		       { 
		    	   
		    	   ((SonyCaptureVideo) myActivity).cheatingDialog(false);
		       }		
		    }
			
			// flipFlag marks a pending flip: each event without ContentsTransfer calls flipCamera
			// again. The first event with ContentsTransfer clears the flag before flipCamera2, so
			// flipCamera2 runs once per flip.
			if (((SonyCaptureVideo) myActivity).flipFlag )
			{
				if (!cameraStatusParams.cameraStatus.contains("ContentsTransfer"))
				{
					((SonyCaptureVideo) myActivity).flipCamera();					
				}
				else
				{
					((SonyCaptureVideo) myActivity).flipFlag = false;
					((SonyCaptureVideo) myActivity).flipCamera2();
				}
			}
		}
		else
		{
			// Runs on every event: flipCamera while the status lacks IDLE, and flipCamera2 for
			// each event whose status contains it.
			if (!cameraStatusParams.cameraStatus.contains("IDLE"))
			{
				((SonyContentActivity_New) myActivity).flipCamera();
			}
			else
				((SonyContentActivity_New) myActivity).flipCamera2();
		}
	}
}
