package com.oblarel.wangyi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Test helpers: the backend stand-in started by the build, and the host's main looper. */
public final class Host {

	private Host() {
	}

	/** Waits until the backend stand-in listens. */
	public static void awaitBackend() throws Exception {
		// Polls for up to 30 seconds. Any failure to connect, not only a refusal, counts as not
		// yet listening.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Connecting is enough; the socket closes at once.
			try (Socket s = new Socket("127.0.0.1", 8181)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("backend stand-in is not running on 8181");
				}
				Thread.sleep(100);
			}
		}
	}

	/** Runs the main looper (and lets background work go on) until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs what is posted to the main looper, so callbacks that post results
			// get to run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The sleep gives background threads time between rounds.
			Thread.sleep(20);
		}
	}

	/** Whether the backend stand-in was asked this. */
	public static boolean asked(String query) throws Exception {
		// Rereads the whole log on every call and matches a plain substring, so the query must be
		// specific enough.
		return new String(Files.readAllBytes(Paths.get("target/backend/backend.log")), "UTF-8").contains(query);
	}

	/** The last code the stand-in SMS gateway sent to that phone, read from its log. */
	public static String smsCode(String phone) throws Exception {
		String code = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new FileInputStream("target/backend/backend.log"), "UTF-8"))) {
			// The last matching line wins. Only lines of exactly three space-separated fields are
			// read: "SMS", the phone, the code. Returns null when none match.
			for (String line; (line = r.readLine()) != null;) {
				String[] p = line.trim().split(" ");
				if (p.length == 3 && p[0].equals("SMS") && p[1].equals(phone)) {
					code = p[2];
				}
			}
		}
		return code;
	}
}
