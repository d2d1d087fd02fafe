// Stand-in for the action-camera SDK's setting widget types.
package com.torterex.wsdk.domain.camera.setting.model;

public enum WidgetType {
	Select
}
