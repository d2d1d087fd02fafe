package com.v1.v1golf2.library;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts RecordLessonFragment_AddVideo while a lesson is recorded in the analyser: the video tapped
 * in the list goes back to the analyser as "Path", which opens it beside the lesson's swing.
 */
public class RecordLessonActivity_AddVideo extends BaseFragmentActivity implements RecordLessonFragment_AddVideo.OnAddedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordlesson_activity_addvideo);
		loader(getString(R.string.lesson_add_video));
	}

	@Override
	public void onAdded(String videoUri) {
		setResult(RESULT_OK, new Intent().putExtra("Path", videoUri));
		finish();
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}
}
