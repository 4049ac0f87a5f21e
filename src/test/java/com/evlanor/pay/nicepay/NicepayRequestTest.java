/*
 * Exercises NicepayRequest on its own, without a process: how config and request data become
 * gateway parameters. It checks the amount format by currency, folder resolution for the home and
 * monthly log home from plain paths or from paths refined against a servlet context, the merchant
 * id lookup, and the web pay window fields with their EncryptData. configData comes from
 * NicepayProcessTest and builds its folders under this class's temp dir.
 */
package com.evlanor.pay.nicepay;

import static com.evlanor.pay.nicepay.NicepayProcessTest.configData;
import static org.junit.jupiter.api.Assertions.*;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.fm.common.util.TimeHelper;
import com.evlanor.pay.PayException;
import com.evlanor.pay.PayProcess;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

class NicepayRequestTest {
	@TempDir
	File m_dir;

	@Test
	void amountsFollowCurrencyDecimalPoint() throws Exception {
		DataMap<String, Object> payData = new DataMap<String, Object>();
		payData.setInt("pay_tp", 9);
		payData.setInt("pay_amt", 1000);

		NicepayRequest krw = new NicepayRequest();
		krw.putConfigData(configData(m_dir));
		krw.putRequestData(PayProcess.PROCESS_TYPE_PAY, payData);
		// With no currency_cd the amount stays whole, "1000"; with USD below it carries one
		// decimal, "1000.0".
		assertEquals("1000", krw.getRequestData("Amt"));

		// configData returns a new map, so setting currency_cd here leaves the first request's
		// config unchanged.
		DataMap<String, Object> usdConfig = configData(m_dir);
		usdConfig.setString("currency_cd", "USD");
		NicepayRequest usd = new NicepayRequest();
		usd.putConfigData(usdConfig);
		usd.putRequestData(PayProcess.PROCESS_TYPE_PAY, payData);
		assertEquals("1000.0", usd.getRequestData("Amt"));
	}

	@Test
	void configPathsAndMerchantSettings() throws Exception {
		NicepayRequest given = new NicepayRequest();
		DataMap<String, Object> config = configData(m_dir);
		given.putConfigData(config);
		assertEquals(config.getString("nicepay_home"), given.getNicepayHome());
		assertEquals("nicepay00m", given.getMerchantId());
		String logHome = given.getNicepayLogHome();
		// The log home is the configured log folder plus "/" and the current yyyyMM, and reading
		// it creates that folder.
		assertEquals(config.getString("nicepay_log_home") + "/" + TimeHelper.format(new Date(), "yyyyMM"), logHome);
		assertTrue(new File(logHome).isDirectory());

		// refined paths are resolved against the servlet context
		new File(m_dir, "WEB-INF/nicepay/logs").mkdirs();
		MockHttpServletRequest servletRequest = new MockHttpServletRequest(new MockServletContext("file:" + m_dir.getPath()));
		NicepayRequest refined = new NicepayRequest(servletRequest, new MockHttpServletResponse());
		DataMap<String, Object> webConfig = new DataMap<String, Object>();
		webConfig.setString("nicepay_home", "/WEB-INF/nicepay");
		// The true flag resolves the paths through the servlet context; with no log home given,
		// home/logs is used, as asserted below.
		refined.putConfigData(webConfig, true);
		assertEquals(new File(m_dir, "WEB-INF/nicepay").getAbsolutePath(), refined.getNicepayHome());
		assertEquals(new File(m_dir, "WEB-INF/nicepay/logs").getAbsolutePath(), refined.getConfigData().getString("nicepay_log_home"));
		// without a merchant id in the config, the code table's blank entry gives none
		assertNull(refined.getMerchantId());

		// A home folder that does not exist makes both getters throw PayException.
		DataMap<String, Object> missing = new DataMap<String, Object>();
		missing.setString("nicepay_home", new File(m_dir, "none").getPath());
		NicepayRequest missingHome = new NicepayRequest();
		missingHome.putConfigData(missing);
		assertThrows(PayException.class, () -> missingHome.getNicepayHome());
		assertThrows(PayException.class, () -> missingHome.getNicepayLogHome());
	}

	@Test
	void webPayWindowData() throws Exception {
		DataMap<String, Object> config = configData(m_dir);
		config.setString("return_url", "https://shop.example/pay/return");
		NicepayRequest req = new NicepayRequest();
		req.putConfigData(config);

		DataMap<String, Object> data = new DataMap<String, Object>();
		data.setString("PayMethod", "CARD");
		data.setInt("pay_amt", 15000);
		data.setString("order_no", "ORD-WEB");
		data.setString("goods_nm", "Goods");
		// pay_amt, order_no and merchant_id map to Amt, Moid and MID, return_url to ReturnURL, and
		// ediDate is a 14-digit timestamp.
		req.putRequestData(PayProcess.PROCESS_TYPE_WEB_PAY, data);

		DataMap<String, Object> reqData = req.getRequestData();
		assertEquals("nicepay00m", reqData.getString("MID"));
		assertEquals("15000", reqData.getString("Amt"));
		assertEquals("ORD-WEB", reqData.getString("Moid"));
		assertEquals("https://shop.example/pay/return", reqData.getString("ReturnURL"));
		String ediDate = reqData.getString("ediDate");
		assertTrue(ediDate.matches("\\d{14}"));
		// EncryptData is recomputed from merchant id, merchant key, ediDate and amount in that
		// order, so a change to its inputs fails here.
		assertEquals(NicepayProcess.makeEncryptData("nicepay00m", "test-merchant-key", ediDate, "15000"), reqData.getString("EncryptData"));

		config.setString("currency_cd", "USD");
		NicepayRequest usd = new NicepayRequest();
		usd.putConfigData(config);
		usd.putRequestData(PayProcess.PROCESS_TYPE_WEB_PAY, data);
		assertEquals("15000.0", usd.getRequestData("Amt"));
		// The hash takes the formatted amount "15000.0", not the raw 15000.
		assertEquals(NicepayProcess.makeEncryptData("nicepay00m", "test-merchant-key", usd.getRequestData("ediDate"), "15000.0"), usd.getRequestData("EncryptData"));
	}
}
