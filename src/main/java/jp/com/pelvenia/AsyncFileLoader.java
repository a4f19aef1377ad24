/*
 * Copies the body of one HTTP response into a file on an AsyncTask worker thread and stops early
 * once the task is cancelled. doInBackground sets totalSize once from the response header and
 * raises currentSize after each chunk, while other threads poll both through the getters.
 */
package jp.com.pelvenia;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file in the background. The sizes are read by the progress dialog
 * while the download runs.
 */
public class AsyncFileLoader extends AsyncTask<Void, Void, Boolean> {
	private final String url;
	private final File outputFile;
	/**
	 * Volatile, so a thread reading through the getters sees each new value; getContentLength
	 * gives -1 when the response carries no length.
	 */
	private volatile int totalSize = 0;
	private volatile int currentSize = 0;

	public AsyncFileLoader(String url, File outputFile) {
		this.url = url;
		this.outputFile = outputFile;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// 全体のサイズ
			totalSize = connection.getContentLength();
			InputStream input = connection.getInputStream();
			FileOutputStream output = new FileOutputStream(outputFile);
			byte[] buffer = new byte[4096];
			int len;
			// キャンセルされるまで読み込む
			while (!isCancelled() && (len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				// Only the worker thread writes this, so the non-atomic += loses no count.
				currentSize += len;
			}
			output.close();
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			return false;
		}
		// Gives false for a cancelled task, even though the bytes read so far stay in the file.
		return !isCancelled();
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getCurrentSize() {
		return currentSize;
	}
}
