package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.account.LoginUI;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.service.ServiceSteps;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** Steps shared by the group tests: a logged-in account, group requests straight to the stand-in, action-bar clicks. */
final class GroupSteps {

	/** Makes the account on the server with an SMS code, logs in with it through LoginUI; returns its VoIP account. */
	static String loginAs(String mobile) throws Exception {
		Registered.account(mobile, "abcd1234");
		AccountSteps.login(mobile, "abcd1234");
		return Global.clientInfo().getVoipAccount();
	}

	/** A group request (REST) straight to the server on behalf of asker; key/value pairs follow. */
	static JSONObject rest(String uri, String asker, String... kv) throws Exception {
		JSONObject body = new JSONObject().put("asker", asker);
		for (int i = 0; i < kv.length; i += 2) {
			body.put(kv[i], kv[i + 1]);
		}
		return ServiceSteps.post("/rest" + uri, body);
	}

	/** The server's member list of the group as "voip,voip", or the refusal code. */
	static String members(String asker, String groupId) throws Exception {
		JSONObject a = rest("/Member/QueryMember", asker, "groupId", groupId);
		if (!"000000".equals(a.getString("statusCode"))) {
			return a.getString("statusCode");
		}
		JSONArray list = a.getJSONArray("members");
		String[] v = new String[list.length()];
		for (int i = 0; i < v.length; i++) {
			v[i] = list.getJSONObject(i).getString("voipaccount");
		}
		return String.join(",", Arrays.asList(v));
	}

	/** Creates a group on the server as owner (with members invited) and stores it as the app stores the groups it knows. */
	static String serverGroup(String owner, String name, String permission, String... invited) throws Exception {
		String id = rest("/Group/CreateGroup", owner, "name", name, "permission", permission, "declared", "公告", "type", "0")
				.getString("groupId");
		if (invited.length > 0) {
			rest("/Group/InviteJoinGroup", owner, "groupId", id, "declared", "", "confirm", "1", "members", String.join(",", invited));
		}
		String me = Global.clientInfo().getVoipAccount();
		IMGroup g = new IMGroup();
		g.setGroupId(id);
		g.setName(name);
		g.setOwner(owner);
		g.setDeclared("公告");
		g.setPermission(Integer.parseInt(permission));
		g.setCount(1 + invited.length);
		g.setJoined(me.equals(owner) || Arrays.asList(invited).contains(me) ? 1 : 0);
		SQLiteManager.getInstance().insertIMGroupInfo(g);
		return id;
	}

	/** Taps the preference with this key on a settings screen. */
	static void clickPref(CCPPreference ui, String key) {
		ListView list = (ListView) ui.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** The action-bar item at index, as the bar shows it (a button or a plain item). */
	static MenuItem menuItem(CASActivity ui, int index) {
		RoboMenu menu = new RoboMenu(ui);
		ui.onCreateOptionsMenu(menu);
		return menu.getItem(index);
	}

	static void clickMenu(CASActivity ui, int index) {
		MenuItem item = menuItem(ui, index);
		View button = item.getActionView();
		if (button != null) {
			assertTrue(button.isEnabled());
			button.performClick();
		} else {
			((RoboMenuItem) item).click();
		}
	}
}
