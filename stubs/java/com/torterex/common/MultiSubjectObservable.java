// Stand-in for the action-camera SDK's multi-subject gate: the members PreviewWindow calls; it does
// not yet fire its completables.
package com.torterex.common;

import com.torterex.common.contract.ICompletable;

public class MultiSubjectObservable {

	public static final String TAG = MultiSubjectObservable.class.getSimpleName();

	public MultiSubjectObservable(boolean flag) {
	}

	public void registerTask(String subject) {
	}

	public void taskCompleted(String subject) {
	}

	public void register(ICompletable completable) {
	}
}
