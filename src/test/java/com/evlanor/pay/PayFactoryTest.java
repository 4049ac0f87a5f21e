/*
 * Checks that PayFactory maps the NicePay code to a NicepayProcess reporting "nicepay", returns
 * null for an unknown code and wraps a missing process class in PayException.
 */
package com.evlanor.pay;

import static org.junit.jupiter.api.Assertions.*;

import com.evlanor.pay.nicepay.NicepayProcess;

import org.junit.jupiter.api.Test;

class PayFactoryTest {
	@Test
	void createsProcessForGatewayCode() throws Exception {
		PayFactory factory = new PayFactory();
		PayProcess process = factory.createPayProcess(PayFactory.PG_NICEPAY);
		assertTrue(process instanceof NicepayProcess);
		assertEquals("nicepay", process.getPGCode());

		assertNull(factory.createPayProcess("unknown"));
		assertThrows(PayException.class, () -> factory.createPayProcess("com.evlanor.pay.NoSuchProcess", "x"));
	}
}
