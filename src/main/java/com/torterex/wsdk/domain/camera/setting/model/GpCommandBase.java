/*
 * Holds a camera setting command's widget type, display name and operation string through plain
 * accessors, and as an Observable lets ISettingObserver instances register on it.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.database.Observable;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

public class GpCommandBase extends Observable<ISettingObserver>
{
    /**
     * New commands use the Select widget until setType is called.
     */
    protected WidgetType mType = WidgetType.Select;
    protected String mDisplayName;
    protected String mOperation;
	
	public WidgetType getType() {
		return mType;
	}

	public void setType(WidgetType widgetType) {
		mType = widgetType;
	}
    
    public String getDisplayName() {
        return mDisplayName;
    }
	
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
    
    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String operation) {
        mOperation = operation;
    }
}
