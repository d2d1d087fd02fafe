// Stand-in for the action-camera SDK's model observer contract.
package com.torterex.wsdk.domain.contract;

import java.util.EnumSet;

public interface IModelObserver<T extends Enum<T>> {

	void onDataChanged(EnumSet<T> changedFields);
}
