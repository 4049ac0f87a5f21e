/*
 * Drives the NicePay process end to end through PayFactory, building each request from configData
 * under a fresh JUnit temp folder, then checking PayResponse flags and the mapped response data.
 * Web pay completion and virtual account notices read posted servlet parameters, while key-in,
 * billing key, cancel, cash receipt and escrow calls pass request data. Several tests point
 * System.err at a buffer to catch the debug log and assert that card numbers, IDs, passwords and
 * the merchant key are masked there and in the process log. restoreStdErr puts System.err back
 * after each test.
 */
package com.evlanor.pay.nicepay;

import static org.junit.jupiter.api.Assertions.*;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.pay.PayException;
import com.evlanor.pay.PayFactory;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayRequest;
import com.evlanor.pay.PayResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class NicepayProcessTest {
	/**
	 * Sixteen digits; the masked form keeps the first eight and stars the rest,
	 * "12345678********".
	 */
	private static final String CARD_NO = "1234567812345678";

	@TempDir
	File m_dir;

	/**
	 * Read when the instance is built, before any captureDebugLog, so it holds the real stream
	 * that restoreStdErr puts back.
	 */
	private final PrintStream m_stdErr = System.err;
	private final ByteArrayOutputStream m_debugLog = new ByteArrayOutputStream();

	@AfterEach
	void restoreStdErr() {
		System.setErr(m_stdErr);
	}

	/** sends to m_debugLog what slf4j-simple prints to System.err (the build sets com.evlanor.pay.nicepay to debug) */
	private void captureDebugLog() throws Exception {
		// Autoflush, so each line printed reaches the buffer without an explicit flush.
		System.setErr(new PrintStream(m_debugLog, true, "UTF-8"));
	}

	/** the debug log since captureDebugLog, with no card number, ID, password or merchant key in it */
	private String assertDebugLogMasked(String... secrets) throws Exception {
		// Restored before reading, so nothing logged after the calls under test lands in the
		// buffer.
		System.setErr(m_stdErr);
		String log = m_debugLog.toString("UTF-8");
		// Proves the debug log was caught at all; on an empty buffer the absence checks below
		// would pass without testing anything.
		assertTrue(log.contains("request data"), log);
		for ( String secret : secrets ) {
			assertFalse(log.contains(secret), secret);
		}
		assertFalse(log.contains("test-merchant-key"));
		assertFalse(log.contains("CardPw"));
		return log;
	}

	/** nicepay home, log home and merchant settings under the given folder */
	static DataMap<String, Object> configData(File dir) {
		// mkdirs makes both the home and its logs folder; each call returns a new map, so callers
		// may change it without touching other requests.
		File home = new File(dir, "nicepay");
		new File(home, "logs").mkdirs();
		DataMap<String, Object> config = new DataMap<String, Object>();
		config.setString("nicepay_home", home.getPath());
		config.setString("nicepay_log_home", new File(home, "logs").getPath());
		config.setString("merchant_id", "nicepay00m");
		config.setString("merchant_key", "test-merchant-key");
		config.setString("cancel_pass", "123456");
		return config;
	}

	/**
	 * Takes alternating keys and values and keeps each value's own type, so data("pay_amt", 1000)
	 * stores an Integer while card fields stay Strings.
	 */
	private static DataMap<String, Object> data(Object... keyValues) {
		DataMap<String, Object> map = new DataMap<String, Object>();
		for ( int i = 0; i < keyValues.length; i += 2 ) {
			map.put((String)keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * A new process and request per call. Billing key data goes through putBillKeyData instead of
	 * putRequestData, and null data skips the put, so the process reads only the posted
	 * parameters.
	 */
	private PayResponse process(HttpServletRequest servletRequest, int processType, DataMap<String, Object> requestData) throws PayException {
		PayProcess process = new PayFactory().createPayProcess(PayFactory.PG_NICEPAY);
		PayRequest req = process.createPayRequest(servletRequest, new MockHttpServletResponse());
		req.putConfigData(configData(m_dir));
		if ( processType == PayProcess.PROCESS_TYPE_BILLKEY ) {
			req.putBillKeyData(requestData);
		}
		else if ( requestData != null ) {
			req.putRequestData(processType, requestData);
		}
		return process.doProcess(processType, req);
	}

	/**
	 * Turns alternating names and values into posted request parameters.
	 */
	private static MockHttpServletRequest posted(String... nameValues) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		for ( int i = 0; i < nameValues.length; i += 2 ) {
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		return request;
	}

	private PayResponse payCardKeyIn(String orderNo) throws PayException {
		return process(null, PayProcess.PROCESS_TYPE_PAY, data("pay_tp", 1, "sub_pay_tp", 1, "order_no", orderNo, "goods_nm", "Goods",
				"pay_amt", 1000, "card_no", CARD_NO, "card_exp_year", "29", "card_exp_month", "12", "card_pass_front", "12", "card_cert_no", "800101"));
	}

	@Test
	void webPayCompletion() throws Exception {
		// Result code 0000 with CARD counts as an approved pay; Moid and Amt come back as order_no
		// and pay_amt, and the card number comes back masked.
		PayResponse approved = process(posted("AuthResultCode", "0000", "PayMethod", "CARD", "Moid", "ORD-100", "Amt", "2000", "CardNo", CARD_NO),
				PayProcess.PROCESS_TYPE_WEB_PAY, null);
		assertTrue(approved.isSuccessPay());
		DataMap<String, Object> resData = approved.getResponseData();
		assertEquals("ORD-100", resData.getString("order_no"));
		assertEquals("2000", resData.getString("pay_amt"));
		assertEquals(1, resData.getInt("pay_tp"));
		assertNotNull(resData.getString("tx_id"));
		assertTrue(resData.getString("pay_dttm").matches("\\d{14}"));
		assertEquals("12345678********", resData.getString("card_no"));

		// A non-zero code fails, yet order_no is still mapped, so the caller can tie the failure
		// to its order.
		PayResponse failed = process(posted("AuthResultCode", "9001", "AuthResultMsg", "user cancelled", "PayMethod", "CARD", "Moid", "ORD-101"),
				PayProcess.PROCESS_TYPE_WEB_PAY, null);
		assertFalse(failed.isSuccess());
		assertEquals("9001", failed.getResponseCode());
		assertEquals("ORD-101", failed.getResponseData().getString("order_no"));

		// an answer made of a code and message alone, with no process behind it
		DataMap<String, Object> errorData = new NicepayResponse(PayProcess.PROCESS_TYPE_PAY, "9999", "no answer").getResponseData();
		assertEquals("9999", errorData.getString("pg_res_cd"));
		assertNull(errorData.getString("proc_dttm"));
		assertTrue(errorData.getString("proc_log").contains("[no answer]"));
	}

	@Test
	void pay() throws Exception {
		// No pay_amt in the request data here, so the 3000 in the response comes from the posted
		// Amt.
		PayResponse web = process(posted("PayMethod", "CARD", "Amt", "3000", "Moid", "ORD-WEB", "GoodsName", "Goods"),
				PayProcess.PROCESS_TYPE_PAY, data("pay_tp", 1, "order_no", "ORD-WEB"));
		assertTrue(web.isSuccessPay());
		assertEquals("3000", web.getResponseData().getString("pay_amt"));
		assertNotNull(web.getResponseData().getString("tx_id"));

		PayResponse keyIn = payCardKeyIn("ORD-KEYIN");
		assertTrue(keyIn.isSuccessPay());
		DataMap<String, Object> keyInData = keyIn.getResponseData();
		assertEquals("1000", keyInData.getString("pay_amt"));
		assertEquals("1", keyInData.getString("sub_pay_tp"));
		assertNotNull(keyInData.getString("tx_id"));
		assertTrue(keyInData.getString("auth_dttm").matches("\\d{14}"));

		// pay_tp 9 pays with a stored bill_key; the Integer 500 comes back as the string "500".
		PayResponse bill = process(null, PayProcess.PROCESS_TYPE_PAY, data("pay_tp", 9, "bill_key", "BIKY0001", "order_no", "ORD-BILL", "goods_nm", "Goods", "pay_amt", 500));
		assertTrue(bill.isSuccessPay());
		assertEquals(9, bill.getResponseData().getInt("pay_tp"));
		assertEquals("500", bill.getResponseData().getString("pay_amt"));

		assertThrows(PayException.class, () -> process(null, PayProcess.PROCESS_TYPE_PAY, data("pay_tp", PayProcess.PAY_TYPE_FBANK)));
		// With no config put at all, doPay must fail with PayException instead of reaching the
		// connector.
		NicepayRequest noLogHome = new NicepayRequest();
		noLogHome.putRequestData(PayProcess.PROCESS_TYPE_PAY, data("pay_tp", 1, "sub_pay_tp", 1));
		assertThrows(PayException.class, () -> new NicepayProcess("nicepay").doPay(noLogHome));
	}

	@Test
	void cancelPay() throws Exception {
		DataMap<String, Object> general = data("pay_tp", 1, "tx_id", "TID-GENERAL", "order_no", "ORD-C1", "cancel_amt", 1000, "cancel_msg", "test");
		DataMap<String, Object> keyIn = data("pay_tp", 1, "sub_pay_tp", 1, "tx_id", "TID-KEYIN", "order_no", "ORD-C2", "cancel_amt", 1000);
		DataMap<String, Object> bill = data("pay_tp", 9, "tx_id", "TID-BILL", "order_no", "ORD-C3", "cancel_amt", 500);
		// Covers the general, key-in and billing cancel shapes; each must echo tx_id and
		// cancel_amt and give a 14-digit cancel_dttm.
		for ( DataMap<String, Object> cancelData : Arrays.asList(general, keyIn, bill) ) {
			PayResponse res = process(null, PayProcess.PROCESS_TYPE_CANCEL_PAY, cancelData);
			assertTrue(res.isSuccessCancelPay(), cancelData.toString());
			assertFalse(res.isAlreadyCancelPay());
			DataMap<String, Object> resData = res.getResponseData();
			assertEquals(cancelData.getString("tx_id"), resData.getString("tx_id"));
			assertEquals(cancelData.getString("cancel_amt"), resData.getString("cancel_amt"));
			assertTrue(resData.getString("cancel_dttm").matches("\\d{14}"));
			assertNotNull(resData.getString("cancel_num"));
		}

		// Cancelled TIDs are remembered for the life of the JVM and shared by all tests, so each
		// test uses its own TIDs; repeating TID-KEYIN must report already cancelled.
		PayResponse again = process(null, PayProcess.PROCESS_TYPE_CANCEL_PAY, keyIn);
		assertTrue(again.isAlreadyCancelPay());
		assertFalse(again.isSuccess());
	}

	@Test
	void cashReceiptAndItsCancel() throws Exception {
		captureDebugLog();
		// cert_div 0 with a phone number as cert_no; the debug log must not show that number.
		PayResponse issued = process(null, PayProcess.PROCESS_TYPE_CASH_RECEIPT,
				data("order_no", "ORD-R1", "goods_nm", "Goods", "pay_amt", 1100, "cert_div", 0, "cert_no", "01012345678", "buyer_nm", "Buyer"));
		assertDebugLogMasked("01012345678");
		assertTrue(issued.isSuccessCashReceipt());
		DataMap<String, Object> resData = issued.getResponseData();
		assertNotNull(resData.getString("tx_id"));
		assertNotNull(resData.getString("auth_cd"));
		assertTrue(resData.getString("auth_dttm").matches("\\d{14}"));

		PayResponse cancelled = process(null, PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT,
				data("order_no", "ORD-R1", "tx_id", resData.getString("tx_id"), "cancel_amt", 1100, "cancel_msg", "test"));
		assertTrue(cancelled.isSuccessCancelCashReceipt());
		assertEquals(resData.getString("tx_id"), cancelled.getResponseData().getString("tx_id"));
	}

	@Test
	void escrowDeliveryConfirmReject() throws Exception {
		// Sent before the capture starts, so only confirm and reject are checked for a masked
		// cert_no.
		PayResponse delivery = process(null, PayProcess.PROCESS_TYPE_ESCROW_DELIVERY,
				data("tx_id", "TID-ESCROW", "buyer_addr", "Seoul", "invoice_no", "12345678", "delicomp_nm", "Courier", "register_nm", "Shop"));
		captureDebugLog();
		PayResponse confirm = process(null, PayProcess.PROCESS_TYPE_ESCROW_CONFIRM, data("tx_id", "TID-ESCROW", "cert_no", "800101"));
		PayResponse reject = process(null, PayProcess.PROCESS_TYPE_ESCROW_REJECT, data("tx_id", "TID-ESCROW", "cert_no", "800101"));
		assertDebugLogMasked("800101");

		// Each escrow step has its own success code, C000, D000 and E000; isSuccess holds for all
		// three, while the step flags tell them apart.
		assertEquals("C000", delivery.getResponseCode());
		assertTrue(delivery.isSuccess());
		assertFalse(delivery.isSuccessEscrowConfirm() || delivery.isSuccessEscrowReject());
		assertEquals("D000", confirm.getResponseCode());
		assertTrue(confirm.isSuccess());
		assertFalse(confirm.isSuccessEscrowDelivery() || confirm.isSuccessEscrowReject());
		assertEquals("E000", reject.getResponseCode());
		assertTrue(reject.isSuccess());
		assertFalse(reject.isSuccessEscrowDelivery() || reject.isSuccessEscrowConfirm());
	}

	@Test
	void billKeyIssue() throws Exception {
		captureDebugLog();
		PayResponse res = process(null, PayProcess.PROCESS_TYPE_BILLKEY, data("bill_key_no", "BK-1", "goods_nm", "Subscription", "card_no", CARD_NO,
				"card_exp_year", "29", "card_exp_month", "12", "card_pass_front", "12", "card_cert_no", "800101"));
		// The debug log shows the masked card number but neither the full number nor the cert
		// number.
		assertTrue(assertDebugLogMasked(CARD_NO, "800101").contains("12345678********"));
		assertTrue(res.isSuccessBillKey());
		assertNotNull(res.getResponseData().getString("bill_key"));
		// The issued billing key must appear in the process log.
		assertTrue(res.getProcessLog().contains(res.getResponseData().getString("bill_key")));
	}

	@Test
	void orderGoodsNameShortening() {
		// Twenty-one Hangul syllables at three UTF-8 bytes each make 63 bytes, past the 40-byte
		// cap, so the name is cut and "..." is added.
		String longName = "가나다라마바사아자차카타파하가나다라마바사";
		String single = NicepayProcess.makeOrderGoodsName(longName, 1);
		assertTrue(single.endsWith("..."));
		assertTrue(single.getBytes(StandardCharsets.UTF_8).length <= 40);
		// The kept text is a prefix of the name cut on whole characters, so no syllable is split.
		assertTrue(longName.startsWith(single.substring(0, single.length() - 3)));

		String several = NicepayProcess.makeOrderGoodsName(longName, 3);
		// A count of 3 appends "외 2건", one less than the count, and the total still fits in 40
		// bytes.
		assertTrue(several.endsWith("...외 2건"));
		assertTrue(several.getBytes(StandardCharsets.UTF_8).length <= 40);
		// A short name is not cut, so the suffix follows it directly with no "...".
		assertEquals("Goods외 1건", NicepayProcess.makeOrderGoodsName("Goods", 2));
		assertEquals("Goods", NicepayProcess.makeOrderGoodsName("Goods", 1));
	}

	@Test
	void processLogMasksSecrets() throws Exception {
		captureDebugLog();
		String log = payCardKeyIn("ORD-LOG").getResponseData().getString("proc_log");
		assertDebugLogMasked(CARD_NO, "800101");
		assertTrue(log.contains("[12345678********]"));
		assertFalse(log.contains(CARD_NO));
		// The star counts match the value lengths here: six for 123456 and 800101, four for the
		// expiry.
		assertTrue(log.contains("- cancel_pass = [******]"));
		assertTrue(log.contains(NicepayProcess.getParamDisplayName("BuyerAuthNum") + " = [******]"));
		assertTrue(log.contains(NicepayProcess.getParamDisplayName("CardExpire") + " = [****]"));
		// The merchant key entry and the CardPwd parameter are left out of the process log
		// entirely, not masked.
		assertFalse(log.contains("merchant_key"));
		assertFalse(log.contains("test-merchant-key"));
		assertFalse(log.contains("800101"));
		assertFalse(log.contains(NicepayProcess.getParamDisplayName("CardPwd")));
	}

	@Test
	void vbankDepositNotification() {
		// The notice uses MOID in upper case, unlike the Moid of a web pay, and maps to the payin
		// fields with pay_tp 3.
		MockHttpServletRequest notify = posted("PayMethod", "VBANK", "MOID", "ORD-VB", "Amt", "7000", "TID", "TID-VB", "VbankNum", "56211234567890",
				"FnCd", "004", "VbankName", "Bank", "VbankInputName", "Depositor", "ResultCode", "4110", "AuthDate", "261212093000");
		NicepayProcess process = new NicepayProcess("nicepay");
		DataMap<String, Object> resData = process.getVBankNotifyData(notify, new Date());
		assertEquals("ORD-VB", resData.getString("order_no"));
		assertEquals("7000", resData.getString("pay_amt"));
		assertEquals("56211234567890", resData.getString("payin_bank_account"));
		assertEquals("004", resData.getString("payin_bank_cd"));
		assertEquals("Bank", resData.getString("payin_bank_nm"));
		assertEquals("Depositor", resData.getString("depositor_nm"));
		assertEquals(3, resData.getInt("pay_tp"));
		assertTrue(resData.getString("proc_log").contains("NotifyVBankIn"));

		notify.setParameter("PayMethod", "CARD");
		// Any PayMethod other than VBANK gives null, so callers must check before reading.
		assertNull(process.getVBankNotifyData(notify, new Date()));
	}
}
