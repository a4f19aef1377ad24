/*
 * Runs AsyncFileLoader against a local JDK HttpServer that serves a fixed 10000-byte body, then
 * checks the file contents, the task status and both size counters.
 */
package jp.com.pelvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncFileLoaderTest {
	@Test
	public void downloadsTheBodyIntoTheFile() throws Exception {
		byte[] body = new byte[10000];
		for (int i = 0; i < body.length; i++) {
			// The casts wrap every 256 values, so a chunk written at the wrong offset would change
			// the file.
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, and backlog 0 takes its default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The fixed length becomes Content-Length, which getTotalSize must then report as
			// 10000.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			File file = File.createTempFile("movie", ".mp4");
			AsyncFileLoader loader = new AsyncFileLoader(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4", file);
			loader.execute();
			loader.get(10, TimeUnit.SECONDS);
			// get only waits for the worker; the status turns FINISHED once the main looper runs
			// the posted finish step.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(AsyncTask.Status.FINISHED, loader.getStatus());
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			assertEquals(body.length, loader.getTotalSize());
			assertEquals(body.length, loader.getCurrentSize());
		} finally {
			server.stop(0);
		}
	}
}
