// Stand-in for the action-camera SDK's completion callback.
package com.torterex.common.contract;

public interface ICompletable {

	void onComplete();
}
