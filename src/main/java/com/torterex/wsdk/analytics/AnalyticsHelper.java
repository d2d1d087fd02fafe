package com.torterex.wsdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Each helper builds an intent for AnalyticsService and starts it without waiting for a result.
 * The EXTRA_COMMAND integer is what tells the requests apart, so each method must keep its own
 * value.
 */
public class AnalyticsHelper {

    private static final String TAG = AnalyticsService.class.getSimpleName();

    /**
     * Only production and staging have a matching endpoint constant below; the two test
     * environment names have none.
     */
    public static final String DSE_ENVIRONMENT_PRODUCTION = "production";
    public static final String DSE_ENVIRONMENT_STAGING = "staging";
    public static final String DSE_ENVIRONMENT_UNIT_TEST = "unit_test";
    public static final String DSE_ENVIRONMENT_INTEGRATION_TEST = "integration_test";
    public static final String DSE_SERVER_ENDPOINT_PRODUCTION = "https://dse-collector.prod.gopro-platform.com/dse-ep/MessageProxy";
    public static final String DSE_SERVER_ENDPOINT_STAGING = "https://dse-collector.staging.gopro-platform.com/dse-ep/MessageProxy";

    /**
     * Asks the analytics service to download analytics from the camera.
     * <p/>
     * Nothing is sent if any of the serial number, address or urls is empty.
     *
     * @param ctx                    android context
     * @param cameraAnalyticsStatus  status of camera analytics
     * @param cameraSerialNumber     camera serial number
     * @param cameraAddress          camera IP address
     * @param cameraAnalyticsGet     url to download analytics from camera
     * @param cameraAnalyticsClear   url to clear analytics from the camera
     */
    public static void downloadAnalyticsFromCamera(Context ctx, int cameraAnalyticsStatus,
                                                   String cameraSerialNumber, String cameraAddress,
                                                   String cameraAnalyticsGet, String cameraAnalyticsClear) {

        // TextUtils.isEmpty counts null as empty, so a single missing value drops the whole
        // request without any error. The status int is passed on as is and never checked.
        if (!TextUtils.isEmpty(cameraSerialNumber) && !TextUtils.isEmpty(cameraAddress)
                && !TextUtils.isEmpty(cameraAnalyticsGet) && !TextUtils.isEmpty(cameraAnalyticsClear)) {

            Intent i = new Intent(ctx, AnalyticsService.class);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND", 1);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_STATUS", cameraAnalyticsStatus);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_SERIAL_NUMBER", cameraSerialNumber);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ADDRESS", cameraAddress);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_GET", cameraAnalyticsGet);
            i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_CLEAR", cameraAnalyticsClear);
            ctx.startService(i);
        }
    }


    /**
     * Asks the analytics service to upload analytics to the cloud.
     */
    public static void uploadAnalytics(Context ctx) {

        Intent i = new Intent(ctx, AnalyticsService.class);
        // Upload sends only the command code; every call starts the service with a new intent, so
        // repeated calls mean repeated requests.
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND", 2);
        ctx.startService(i);
    }

    /**
     * Sets the build mode of current application.
     *
     * @param ctx    Context
     * @param debug  Debug mode for update
     */
    public static void setDebugBuildMode(Context ctx, boolean debug) {

        Intent i = new Intent(ctx, AnalyticsService.class);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND", 3);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_DEBUG_BUILD_MODE", debug);
        ctx.startService(i);
    }

    /**
     * Sets the host that data will be uploaded to.
     *
     * @param ctx         application context
     * @param url         url to upload analytics to
     * @param environment host environment.  Use on of: DSE_ENVIRONMENT_PRODUCTION, DSE_ENVIRONMENT_STAGING
     */
    public static void setAnalyticsEndpoint(Context ctx, String url, String environment) {

        Intent i = new Intent(ctx, AnalyticsService.class);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND", 4);
        // Neither value is checked here, so a null url or an environment outside the constants
        // above is passed on unchanged.
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_ENDPOINT_URL", url);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_ENDPOINT_ENVIRONMENT", environment);
        ctx.startService(i);
    }

    /**
     * Sets the tester name.
     *
     * @param testerName name to save to the session metadata
     */
    public static void setTesterName(Context ctx, String testerName) {

        Intent i = new Intent(ctx, AnalyticsService.class);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND", 5);
        i.putExtra("com.torterex.wsdk.analytics.AnalyticsService.EXTRA_TESTER_NAME", testerName);
        ctx.startService(i);
    }
}
