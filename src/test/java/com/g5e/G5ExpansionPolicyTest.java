/*
 * Tests G5ExpansionPolicy against a local HTTP server that the policy reaches through the JVM's
 * proxy settings. The server answers with whatever status the test sets, with a 5-byte body only
 * for 200. check turns the policy's callback into a string. The expected answers are: 200 gives
 * allow LICENSED and records the file's name, size and URL; 404 gives applicationError
 * ERROR_INVALID_PACKAGE_NAME; 503 or no server gives dontAllow RETRY.
 */
package com.g5e;

import static org.junit.Assert.*;

import android.content.res.Resources;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class G5ExpansionPolicyTest
{
	private static final String FILE = "main.1.com.g5e.obb";

	/** The expansion server: files.example, reached through the proxy settings. */
	private HttpServer server;
	/**
	 * Each test sets this before calling check, and the server thread reads it, hence volatile.
	 */
	private volatile int status;
	/**
	 * A request sent through a proxy carries the absolute URL as its target, so this holds the
	 * full URL the test compares.
	 */
	private volatile String asked;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is then written into the proxy settings.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked = exchange.getRequestURI().toString();
			// A length of -1 means no body. For 200 the length 5 matches the bytes written next,
			// and the test expects that figure as the file size.
			exchange.sendResponseHeaders(status, status == 200 ? 5 : -1);
			exchange.getResponseBody().write(status == 200 ? "12345".getBytes() : new byte[0]);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void stopServer()
	{
		server.stop(0);
		// The properties are cleared so the proxy does not carry over into other tests in the same
		// JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** What the policy answers its callback. */
	private static String check(G5ExpansionPolicy policy) throws Exception
	{
		final BlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
		policy.checkAccess(new LicenseCheckerCallback()
		{
			public void allow(int reason) { answer.add("allow " + reason); }
			public void dontAllow(int reason) { answer.add("dontAllow " + reason); }
			public void applicationError(int errorCode) { answer.add("applicationError " + errorCode); }
		});
		// Waits up to 20 seconds. A policy that never answers gives null, and the assertion fails.
		return answer.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void expansionFileOnTheServer() throws Exception
	{
		status = 200;
		final G5ExpansionPolicy policy = new G5ExpansionPolicy(RuntimeEnvironment.getApplication());
		assertEquals("allow " + Policy.LICENSED, check(policy));
		assertEquals("http://files.example/extra/" + FILE, asked);
		assertEquals(FILE, policy.getExpansionFileName(0));
		assertEquals(5, policy.getExpansionFileSize(0));
		assertEquals("http://files.example/extra/" + FILE, policy.getExpansionURL(0));
		assertEquals(1, policy.getExpansionURLCount());
	}

	@Test
	public void noExpansionFileOrNoAnswer() throws Exception
	{
		status = 404;
		final G5ExpansionPolicy missing = new G5ExpansionPolicy(RuntimeEnvironment.getApplication());
		assertEquals("applicationError " + LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME, check(missing));
		assertEquals(0, missing.getExpansionURLCount());
		assertNull(missing.getExpansionURL(0));

		status = 503;
		assertEquals("dontAllow " + Policy.RETRY, check(new G5ExpansionPolicy(RuntimeEnvironment.getApplication())));

		// With the server stopped the connection fails, and the policy is expected to answer
		// RETRY, as it does for 503.
		server.stop(0);
		assertEquals("dontAllow " + Policy.RETRY, check(new G5ExpansionPolicy(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void downloaderResourcesResolve() throws Exception
	{
		final Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Each public static int field must resolve to a resource entry of the same name, so the
		// field logo must point at an entry named logo.
		for (Class<?> ids : new Class<?>[] { DownloaderStrings.class, NotificationResources.class, Drawables.class })
			for (Field id : ids.getFields())
				if (Modifier.isStatic(id.getModifiers())) // leaves out Robolectric's own field
					assertEquals(id.getName(), resources.getResourceEntryName(id.getInt(null)));

		assertNotNull(resources.getDrawable(Drawables.logo, null));
	}
}
