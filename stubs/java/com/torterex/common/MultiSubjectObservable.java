// Stand-in for the action-camera SDK's multi-subject gate: subjects (tasks) are registered as
// pending and completed by name; each time the last pending subject completes, every registered
// completable is told. Completing a subject that is not pending changes nothing.
package com.torterex.common;

import com.torterex.common.contract.ICompletable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSubjectObservable {

	public static final String TAG = MultiSubjectObservable.class.getSimpleName();

	private final boolean mVerbose;
	private final Set<String> mPending = new HashSet<String>();
	private final List<ICompletable> mCompletables = new ArrayList<ICompletable>();

	/** verbose: log each change of the pending subjects. */
	public MultiSubjectObservable(boolean verbose) {
		mVerbose = verbose;
	}

	public void registerTask(String subject) {
		synchronized (this) {
			mPending.add(subject);
			if (mVerbose) {
				Log.d(TAG, "pending " + mPending);
			}
		}
	}

	public void taskCompleted(String subject) {
		List<ICompletable> toTell;
		synchronized (this) {
			if (!mPending.remove(subject)) {
				return;
			}
			if (mVerbose) {
				Log.d(TAG, "completed " + subject + ", pending " + mPending);
			}
			if (!mPending.isEmpty()) {
				return;
			}
			toTell = new ArrayList<ICompletable>(mCompletables);
		}
		for (ICompletable completable : toTell) {
			completable.onComplete();
		}
	}

	public void register(ICompletable completable) {
		synchronized (this) {
			mCompletables.add(completable);
		}
	}
}
