package com.v1.v1golf2.library;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs tests as the pro (instructor) app, package com.v1.v1pro: Robolectric's build-system properties
 * name the manifest and resource package that build/prepare.sh makes for it.
 */
public class ProTestRunner extends RobolectricTestRunner {

	public ProTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		properties.putAll(super.getBuildSystemApiProperties());
		String apk = properties.getProperty("android_resource_apk");
		properties.setProperty("android_resource_apk", apk.replace("resources.ap_", "resources-pro.ap_"));
		properties.setProperty("android_merged_manifest", apk.replace("resources.ap_", "pro/AndroidManifest.xml"));
		return properties;
	}
}
