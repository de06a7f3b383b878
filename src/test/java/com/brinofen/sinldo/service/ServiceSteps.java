package com.brinofen.sinldo.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Steps shared by the service and enterprise tests: run the core service as the app asked, requests straight to the stand-in. */
public final class ServiceSteps {

	/** Runs HSCoreService with the start the app asked for last (Robolectric only records startService). */
	public static ServiceController<HSCoreService> runAsked() {
		Intent asked = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			asked = i;
		}
		return Robolectric.buildService(HSCoreService.class, asked).create().startCommand(0, 1);
	}

	/** An APP request straight to the stand-in (path with the userid); gives its answer {"head", "body"}. */
	public static JSONObject app(String path, JSONObject body) throws Exception {
		return post(path, new JSONObject().put("head", new JSONObject()).put("body", body));
	}

	/** A group made on the stand-in by this VoIP account (REST, as the group screens do); gives its id. */
	public static String group(String owner, String name) throws Exception {
		return post("/rest/Group/CreateGroup", new JSONObject().put("asker", owner).put("name", name)
				.put("permission", "2").put("declared", "").put("type", "0")).getString("groupId");
	}

	/** A request straight to the stand-in; gives its answer. */
	public static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:18443" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Registered.ME as a member of the company (invitation confirmed on the server), logged in, the book downloaded by the service. */
	public static ServiceController<HSCoreService> member() throws Exception {
		Registered.account(Registered.ME, Registered.PASSWORD);
		app("/ConfirmInvit/" + Registered.ME, new JSONObject().put("companyid", "1001").put("confirm", "1"));
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		CCPAppManager.startEnterpriseInit(RuntimeEnvironment.getApplication());
		ServiceController<HSCoreService> service = runAsked();
		Await.until(() -> DeptEmploSQlManager.getInstance().queryEmployees(0).size() == 5);
		return service;
	}
}
