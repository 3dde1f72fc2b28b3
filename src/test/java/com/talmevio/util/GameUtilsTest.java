/*
 * Checks that the GameUtils download helpers fail when a server cuts the response short. A thread
 * on a loopback ServerSocket answers every request with a Content-Length of 10 but sends only 3
 * body bytes, then closes the connection.
 */
package com.talmevio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {
	/** The server promises 10 bytes, sends 3 and closes the connection. */
	@Test
	public void droppedDownloadFailsAndLeavesNoPartialFile() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		final ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			@Override
			public void run() {
				// Any exception ends the loop, so closing the server socket at the end of the test
				// stops this thread.
				try {
					while (true) {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Reads the request headers up to the blank line before replying.
						while (!in.readLine().isEmpty()) {
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes());
						s.close();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/sound.mp3";
		assertNull(GameUtils.getMp3Data(context, url));
		// A second call also returns null, so the first failure left nothing behind that it could
		// reuse.
		assertNull(GameUtils.getMp3Data(context, url));
		File file = new File(context.getCacheDir(), "pack9.dat");
		assertFalse(GameUtils.downloadToFile(context, url, file));
		// The target file must not exist after the failed download.
		assertFalse(file.exists());
		server.close();
	}
}
