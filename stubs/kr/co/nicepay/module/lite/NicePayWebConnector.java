/*
 * Stand-in for NicePay's "lite" client module and the NicePay gateway behind it, written from how
 * this project calls them (no vendor code). requestAction answers in process, by the gateway rules
 * that the project's result codes name; no request leaves this JVM and no vendor log is written.
 */
package kr.co.nicepay.module.lite;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class NicePayWebConnector {
	/** 응답에 돌려주지 않는 비밀 항목 */
	private static final List<String> SECRET_KEYS = Arrays.asList("EncodeKey", "CancelPwd", "CardPwd", "CardPw", "IDNo", "BuyerAuthNum");

	/** 이 프로세스에서 취소된 거래번호 */
	private static final Set<String> ms_cancelledTids = Collections.synchronizedSet(new HashSet<String>());

	private static final AtomicLong ms_sequence = new AtomicLong(System.currentTimeMillis() % 100000000L);

	private String m_logHome = null;
	private String m_nicePayHome = null;
	private Map<String, String> m_requestData = new LinkedHashMap<String, String>();
	private Map<String, String> m_resultData = new LinkedHashMap<String, String>();

	public void setLogHome(String logHome) {
		m_logHome = logHome;
	}

	public void setNicePayHome(String nicePayHome) {
		m_nicePayHome = nicePayHome;
	}

	public void addRequestData(String name, String value) {
		m_requestData.put(name, value);
	}

	public String getResultData(String name) {
		return m_resultData.get(name);
	}

	/** 응답 전체 (요청 순서) */
	public Map<String, String> getResultData() {
		return m_resultData;
	}

	/** 게이트웨이 처리: 요청 항목을 돌려주고 결과코드를 더한다 */
	public void requestAction() {
		// Answers inside the JVM from fixed rules on actionType and PayMethod, with no network
		// call; the real module sends the request to the NicePay gateway and returns its reply.
		m_resultData = new LinkedHashMap<String, String>();
		for ( Map.Entry<String, String> entry : m_requestData.entrySet() ) {
			if ( !SECRET_KEYS.contains(entry.getKey()) ) {
				m_resultData.put(entry.getKey(), entry.getValue());
			}
		}

		String cardNo = m_requestData.get("CardNo");
		if ( cardNo != null && cardNo.length() > 8 ) {
			m_resultData.put("CardNo", cardNo.substring(0, 8) + "*".repeat(cardNo.length() - 8));
		}

		String actionType = m_requestData.get("actionType");
		if ( "PY0".equals(actionType) ) {
			pay();
		}
		else if ( "CL0".equals(actionType) ) {
			cancel();
		}
		else {
			setResult("9999", String.format("unsupported actionType (%s)", actionType));
		}
	}

	private void pay() {
		String payMethod = m_requestData.get("PayMethod");
		String resultCode = approvalCode(payMethod, m_requestData.get("ReqType"));
		if ( resultCode == null ) {
			setResult("9999", String.format("unsupported PayMethod (%s)", payMethod));
			return;
		}

		String tid = m_requestData.get("TID");
		m_resultData.put("TID", tid == null || tid.isEmpty() ? newTid() : tid);
		m_resultData.put("AuthCode", newNumber());
		m_resultData.put("AuthDate", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
		if ( "BILLKEY".equals(payMethod) ) {
			m_resultData.put("BID", "BIKY" + newTid());
		}
		setResult(resultCode, String.format("%s approved", payMethod));
	}

	private static String approvalCode(String payMethod, String reqType) {
		if ( payMethod == null ) {
			return null;
		}
		switch ( payMethod ) {
		case "CARD":
		case "BILL":
			return "3001";
		case "BANK":
			return "4000";
		case "VBANK":
			return "4100";
		case "CELLPHONE":
			return "A000";
		case "GIFT_NICE":
			return "0000";
		case "CASHRCPT":
			return "7001";
		case "BILLKEY":
			return "F100";
		case "ESCROW":
			return "03".equals(reqType) ? "C000" : "01".equals(reqType) ? "D000" : "02".equals(reqType) ? "E000" : null;
		default:
			return null;
		}
	}

	private void cancel() {
		String tid = m_requestData.get("TID");
		if ( tid == null || tid.isEmpty() ) {
			setResult("9999", "TID is required");
		}
		else if ( !ms_cancelledTids.add(tid) ) {
			setResult("2015", String.format("already cancelled (%s)", tid));
		}
		else {
			Date now = new Date();
			m_resultData.put("CancelDate", new SimpleDateFormat("yyyyMMdd").format(now));
			m_resultData.put("CancelTime", new SimpleDateFormat("HHmmss").format(now));
			m_resultData.put("CancelNum", newNumber());
			setResult("2001", "cancelled");
		}
	}

	private String newTid() {
		String mid = m_requestData.get("MID");
		return String.format("%s%s%04d", mid == null ? "" : mid, new SimpleDateFormat("yyMMddHHmmss").format(new Date()), ms_sequence.incrementAndGet() % 10000);
	}

	private static String newNumber() {
		return String.format("%08d", ms_sequence.incrementAndGet() % 100000000L);
	}

	private void setResult(String resultCode, String resultMsg) {
		m_resultData.put("ResultCode", resultCode);
		m_resultData.put("ResultMsg", resultMsg);
	}
}
