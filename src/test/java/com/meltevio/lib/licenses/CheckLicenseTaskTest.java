/*
 * Drives CheckLicenseTask under Robolectric with shadowed accounts and checks both the answer
 * delivered to its listener and what it logs or posts. check() runs the task and waits for it, and
 * logged() searches the captured log output. Each test sets up its accounts first. The last one
 * points the HTTP proxy system properties at a local server so the posted request can be read.
 */
package com.meltevio.lib.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CheckLicenseTaskTest
{
	Context context = RuntimeEnvironment.getApplication();
	Boolean answer;
	String posted;

	boolean check() throws Exception
	{
		CheckLicenseTask task = new CheckLicenseTask(context);
		task.delegate = new CheckLicenseListener()
		{
			public void licenseChecked(boolean license_confirmed)
			{
				answer = license_confirmed;
			}
		};
		task.execute("com.meltevio.mybasket");
		// get() waits for the background work; idling the main looper afterwards lets posted
		// main-thread work, such as the listener call, run before answer is read.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	boolean logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void refusesWithoutGoogleAccount() throws Exception
	{
		// Only an account of another type exists, so no user is found and the task refuses,
		// logging that message.
		shadowOf(AccountManager.get(context)).addAccount(new Account("someone", "com.other"));
		assertFalse(check());
		assertTrue(logged("userEmail is null"));
	}

	@Test
	public void refusesWhenTheServerCannotBeReached() throws Exception
	{
		// There is a Google-type account but no reachable server, so the request fails and the
		// task refuses with an IOException logged.
		shadowOf(AccountManager.get(context)).addAccount(new Account("buyer@example.com", "com.google"));
		assertFalse(check());
		assertTrue(logged("IOException"));
	}

	// A local server that never allows stands in for the licence server, reached as a proxy.
	@Test
	public void postsPackageAndAccountHashAndRefusesWithoutAllow() throws Exception
	{
		shadowOf(AccountManager.get(context)).addAccount(new Account("buyer@example.com", "com.google"));
		shadowOf(AccountManager.get(context)).addAccount(new Account("second@example.com", "com.google"));
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read())
				body.write(b);
			// Records the request URI, content type and raw body on one line; through a proxy the
			// URI arrives as the full absolute URL.
			posted = exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-type")
					+ " " + body.toString("UTF-8");
			// A 200 reply whose body is not an allow, so the task must refuse.
			byte[] reply = "denied".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try
		{
			assertFalse(check());
		}
		finally
		{
			// Cleared in finally so that a failing assert cannot leave later tests routed to a
			// stopped proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
		// Even with two Google accounts, one package field and one user field are posted,
		// form-encoded.
		assertEquals("http://licenses.example/check_license.php application/x-www-form-urlencoded"
				+ " package=com.meltevio.mybasket&user=c8d3adca922f6037a02ffe71617aa302", posted);
	}
}
