// Stand-in for the action-camera SDK's media gateway: lists the media on the camera's card and
// builds the addresses of a file and of its screennail. The addresses come from the SDK's strings
// (approll_*), formatted with the camera's address. The list is the camera's JSON media list:
// {"id": <card guid>, "media": [{"d": <folder>, "fs": [{"n": <file name>, "s": <size>}]}]}.
package com.torterex.wsdk.domain.appRoll;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.torterex.wsdk.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MediaGateway {

	static class MediaList {
		String id;
		List<Folder> media;
	}

	static class Folder {
		String d;
		List<FileEntry> fs;
	}

	static class FileEntry {
		String n;
		String s;
	}

	private final Context mContext;

	public MediaGateway(Context context) {
		mContext = context;
	}

	public MediaResponse<CameraMedia> fetchMediaList(String ipAddress) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mContext.getString(R.string.approll_media_list, ipAddress))
				.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("media list: HTTP " + connection.getResponseCode());
			}
			MediaList list;
			try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
				list = new Gson().fromJson(in, MediaList.class);
			} catch (RuntimeException e) {
				throw new IOException("media list: " + e.getMessage(), e);
			}
			MediaResponse<CameraMedia> response = new MediaResponse<CameraMedia>(list == null ? null : list.id);
			if (list != null && list.media != null) {
				for (Folder folder : list.media) {
					for (FileEntry file : folder.fs) {
						response.getData().add(new CameraMedia(folder.d + "/" + file.n));
					}
				}
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/** The file on the camera: from its content root (current is false: the legacy root). */
	public Uri getVideoDownloadUri(String ipAddress, String pathOnCamera, boolean current) {
		return Uri.parse(mContext.getString(current ? R.string.approll_remote_content_root
				: R.string.approll_remote_content_root_legacy, ipAddress) + pathOnCamera);
	}

	/** The camera's screennail of a file (current is false: the file itself, from the legacy root). */
	public Uri getScreennailUri(String ipAddress, String pathOnCamera, boolean current) {
		if (!current) {
			return getVideoDownloadUri(ipAddress, pathOnCamera, false);
		}
		return Uri.parse(mContext.getString(R.string.approll_query_thumbnail_root, ipAddress) + pathOnCamera);
	}
}
