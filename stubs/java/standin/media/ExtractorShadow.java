// Stands in for the device's MediaExtractor (a Robolectric shadow, listed in robolectric.properties): a video file's
// tracks and the samples of the selected ones in file order, with their times and sync flags, as this machine's
// ffprobe reads them (Clip). Sample data is not read.
package standin.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class ExtractorShadow {

	private Clip clip;
	private final Set<Integer> selected = new HashSet<Integer>();
	private final List<long[]> samples = new ArrayList<long[]>();
	private int at;

	@Implementation
	protected void setDataSource(String path) throws IOException {
		clip = Clip.open(path);
	}

	@Implementation
	protected int getTrackCount() {
		return clip.tracks.size();
	}

	@Implementation
	protected MediaFormat getTrackFormat(int index) {
		return clip.tracks.get(index);
	}

	@Implementation
	protected void selectTrack(int index) {
		if (index < 0 || index >= clip.tracks.size()) {
			throw new IllegalArgumentException("no track " + index);
		}
		selected.add(index);
		samples.clear();
		for (long[] p : clip.packets) {
			if (selected.contains((int) p[0])) {
				samples.add(p);
			}
		}
		at = 0;
	}

	/** µs; -1 past the last sample. */
	@Implementation
	protected long getSampleTime() {
		return at < samples.size() ? samples.get(at)[1] : -1;
	}

	@Implementation
	protected int getSampleFlags() {
		return at < samples.size() ? (samples.get(at)[2] == 1 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0) : -1;
	}

	@Implementation
	protected boolean advance() {
		if (at < samples.size()) {
			at++;
		}
		return at < samples.size();
	}

	@Implementation
	protected void release() {
		clip = null;
		samples.clear();
	}
}
