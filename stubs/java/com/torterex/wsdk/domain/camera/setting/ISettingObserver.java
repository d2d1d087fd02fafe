// Stand-in for the action-camera SDK's setting observer contract (only named as a type here).
package com.torterex.wsdk.domain.camera.setting;

public interface ISettingObserver {
}
