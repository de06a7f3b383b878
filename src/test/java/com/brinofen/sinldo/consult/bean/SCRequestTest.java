package com.brinofen.sinldo.consult.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SCRequestTest {

	@Test
	public void serverIsTheConsultApiOnTheConfiguredHost() {
		System.setProperty("sinldo.consult.host", "127.0.0.1");
		System.setProperty("sinldo.consult.port", "18444");
		try {
			assertEquals("https://127.0.0.1:18444/icallpm/manage/api/", new SCRequest().getServer());
		} finally {
			System.clearProperty("sinldo.consult.host");
			System.clearProperty("sinldo.consult.port");
		}
	}
}
