/*
 * Hosts ConsultUI alone in a bare FragmentActivity, then polls through Await until the StubServer
 * started for the class has logged a consult request. The test then requires that the only request
 * logged is queryCompanyList.
 */
package com.brinofen.sinldo.consult.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsultUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theConsultTabAsksTheConsultServerForItsHospitals() throws Exception {
		// the main window never pages to it (three tabs), so it is hosted alone
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConsultUI()).commit();
		// executePendingTransactions runs the commit at once, so the fragment's lifecycle has
		// started before the wait begins.
		host.getSupportFragmentManager().executePendingTransactions();
		// Polling until any request is logged gives the fragment's background request time to
		// finish; the next assertion then requires exactly one.
		Await.until(() -> !StubServer.start().consultAsked().isEmpty());
		assertEquals("[queryCompanyList]", StubServer.start().consultAsked().toString());
	}
}
