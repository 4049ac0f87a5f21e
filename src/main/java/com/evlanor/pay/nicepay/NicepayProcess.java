/*
 * Adapts the PayProcess contract to the Nicepay gateway. doProcess sends each request type to one
 * handler: pay, cancel, cash receipt and its cancel, three escrow steps, bill-key issue, and the
 * web auth result. Browser-style handlers wrap the servlet request in
 * NicePayHttpServletRequestWrapper, run NicePayWEB.doService and return a NicepayResponse. Card
 * key-in, bill-key and escrow handlers fill a NicePayWebConnector, call requestAction and return a
 * NicepayLiteResponse. Static maps, loaded once from two classpath properties files, rename
 * parameters and pay-data keys and list the keys that logs hide or mask; each instance holds only
 * its PG code and the time of its latest gateway call.
 */
package com.evlanor.pay.nicepay;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.common.util.TimeHelper;
import com.evlanor.fm.common.util.XProperties;
import com.evlanor.pay.PayException;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayRequest;
import com.evlanor.pay.PayResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.nicepay.module.lite.NicePayWebConnector;
import kr.co.nicevan.nicepay.adapter.web.NicePayHttpServletRequestWrapper;
import kr.co.nicevan.nicepay.adapter.web.NicePayWEB;
import kr.co.nicevan.nicepay.adapter.web.dto.WebMessageDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NicepayProcess implements PayProcess {
	private final Logger theLogger = LoggerFactory.getLogger(NicepayProcess.class);
	/* PROC_LOG FORMAT */
	public final static String PROCESS_LOG_FORMAT = new StringBuilder()
			.append("========================================").append("\n")
			.append("%s (%s)").append("\n")
			.append("Nicepay %s").append("\n")
			.append("-----------------------------------").append("\n")
			.append("Request :").append("\n")
			.append("%s").append("\n")
			.append("-----------------------------------\n")
			.append("Response :").append("\n")
			.append("%s").append("\n")
			.append("========================================").toString();

	/**
	 * These method names are sent to the gateway as PayMethod, and toPayType and toPayMethodName
	 * convert between them and the PAY_TYPE_* codes inherited through PayProcess; the match is
	 * exact and case-sensitive.
	 */
	final public static String PAY_METHOD_NAME_CARD = "CARD";
	final public static String PAY_METHOD_NAME_BANK = "BANK";
	final public static String PAY_METHOD_NAME_VBANK = "VBANK";
	final public static String PAY_METHOD_NAME_MOBILE = "CELLPHONE";
	final public static String PAY_METHOD_NAME_GIFT_NICE = "GIFT_NICE";
	
	/**
	 * These four names are sent only by the handler for their own operation; toPayType maps none
	 * of them, so each yields PAY_TYPE_NONE there.
	 */
	final public static String PAY_METHOD_NAME_CASH_RECEIPT = "CASHRCPT";
	final public static String PAY_METHOD_NAME_ESCROW = "ESCROW";
	final public static String PAY_METHOD_NAME_BILLKEY = "BILLKEY";
	final public static String PAY_METHOD_NAME_BILL = "BILL";
	/////////////////////////////////////////////////////////////////////////////////////
	// SUCCESS RESULT CODE
	////////////////////////////////////////////////////////////////////////////////////
	public final static String RESULT_CODE_SUCCESS_PAY_CARD = "3001";
	public final static String RESULT_CODE_SUCCESS_PAY_BANK = "4000";
	public final static String RESULT_CODE_SUCCESS_PAY_VBANK = "4100";
	public final static String RESULT_CODE_SUCCESS_PAY_MOBILE = "A000";
	public final static String RESULT_CODE_SUCCESS_PAY_GIFT_NICE = "0000";
	/**
	 * Bill payment shares card's success code, so isPaySuccess can tell the two apart only by the
	 * payType passed in, not by the code.
	 */
	public final static String RESULT_CODE_SUCCESS_PAY_BILL = "3001";
	
	/**
	 * The codes from here down belong to non-pay operations; isPaySuccess checks none of them. A
	 * virtual-account payment succeeds on 4100, while 4110 is the deposit-notify code.
	 */
	public final static String RESULT_CODE_SUCCESS_CANCEL = "2001";
	public final static String RESULT_CODE_ALREADY_CANCELED = "2015";
	public final static String RESULT_CODE_SUCCESS_CASH_RECEIPT = "7001";
	public final static String RESULT_CODE_SUCCESS_NOTIFY_VBANK = "4110";
	public final static String RESULT_CODE_SUCCESS_ESCROW_DELIVERY = "C000";
	public final static String RESULT_CODE_SUCCESS_ESCROW_CONFIRM  = "D000";
	public final static String RESULT_CODE_SUCCESS_ESCROW_REJECT   = "E000";
	public final static String RESULT_CODE_SUCCESS_BILLKEY   = "F100";

	/**
	 * A budget in bytes, not characters, as measured by String.getBytes() in the platform default
	 * charset, so a Korean goods name uses it up faster than an ASCII one.
	 */
	private final static int MAX_GOODS_NAME_BYTES = 40;

	/**
	 * Set once by the constructor and returned unchanged by getPGCode; getVBankNotifyData copies
	 * it into the notify data.
	 */
	private String m_pgCode = null;
	/**
	 * Each gateway handler overwrites this just before its doService or requestAction call, so
	 * getProcessDate reports the latest call on this instance and stays null until one runs.
	 */
	private Date m_processDate = null;

	/**
	 * 파라메터 명 매핑 정보
	 */
	private static XProperties ms_paramName = new XProperties();
	
	/**
	 * 나이스페이 관련 key load
	 */
	private static XProperties ms_payKey = new XProperties();

	/**
	 * process-log 에 로깅하지 않아도 될 key list
	 */
	private static List<String> ms_paramNameNoDisplayKeyList = new LinkedList<String>();

	/**
	 * process-log 에 로깅 시, mask(*) 처리를 해야하는 key list ( e.g. resident number etc. )
	 */
	private static List<String> ms_paramNameMaskKeyList = new LinkedList<String>();

	/**
	 * process-log 에 로깅하지 않아도 될 pay data key list
	 */
	private static List<String> ms_payKeyNoDisplayKeyList = new LinkedList<String>();

	/**
	 * process-log 에 로깅 시, mask(*) 처리를 해야하는 pay data key list ( e.g. resident number etc. )
	 */
	private static List<String> ms_payKeyMaskKeyList = new LinkedList<String>();

	static {
		// Runs once at class load. An IOException is printed and the rest of that block is
		// skipped, so its no-display and mask lists stay empty and the log helpers then neither
		// hide nor mask anything for that map.
		try {
			ms_paramName.load(NicepayProcess.class.getClassLoader().getResourceAsStream("config/evlanor_pay/nicepay-param-name.properties"), "UTF-8");

			// no-display key list
			String[] arr = null;
			// The properties file carries its own comma-separated key lists; a missing property
			// gives null here and the list stays empty.
			arr = ms_paramName.getStringArray("processLog.noDisplayKeys", ",");
			if ( arr != null ) {
				ms_paramNameNoDisplayKeyList.addAll(Arrays.asList(arr));
			}

			// mask(*) key list
			arr = ms_paramName.getStringArray("processLog.maskKeys", ",");
			if ( arr != null ) {
				ms_paramNameMaskKeyList.addAll(Arrays.asList(arr));
			}

			System.out.println("===> ms_paramNameNoDisplayKeyList : " + ms_paramNameNoDisplayKeyList);
			System.out.println("===> ms_paramNameMaskKeyList : " + ms_paramNameMaskKeyList);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This second map supplies both the pay-data key renames used by getPayDataKey and a
		// separate pair of hide and mask lists, which toLogData uses when it is given config data.
		try {
			ms_payKey.load(NicepayProcess.class.getClassLoader().getResourceAsStream("config/evlanor_pay/nicepay-key.properties"), "UTF-8");

			// no-display key list
			String[] arr = null;
			arr = ms_payKey.getStringArray("processLog.noDisplayKeys", ",");
			if ( arr != null ) {
				ms_payKeyNoDisplayKeyList.addAll(Arrays.asList(arr));
			}

			// mask(*) key list
			arr = ms_payKey.getStringArray("processLog.maskKeys", ",");
			if ( arr != null ) {
				ms_payKeyMaskKeyList.addAll(Arrays.asList(arr));
			}

			System.out.println("===> ms_payKeyNoDisplayKeyList : " + ms_payKeyNoDisplayKeyList);
			System.out.println("===> ms_payKeyMaskKeyList : " + ms_payKeyMaskKeyList);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The PG code is the only constructor input; the static maps are already loaded by the time
	 * any instance exists.
	 */
	public NicepayProcess(String pgCode) {
		m_pgCode = pgCode;
	}

	/**
	 * The four predicates below are exact, case-sensitive List.indexOf lookups (equals), one per
	 * static list; a null name never matches because no list entry is null.
	 */
	protected static boolean isNoDisplayParamName(String paramName) {
		if ( ms_paramNameNoDisplayKeyList.indexOf(paramName) >= 0 ) {
			return true;
		}

		return false;
	}

	protected static boolean isMaskParamName(String paramName) {
		if ( ms_paramNameMaskKeyList.indexOf(paramName) >= 0 ) {
			return true;
		}

		return false;
	}

	protected static boolean isNoDisplayPayKey(String payKey) {
		if ( ms_payKeyNoDisplayKeyList.indexOf(payKey) >= 0 ) {
			return true;
		}

		return false;
	}

	protected static boolean isMaskPayKey(String payKey) {
		if ( ms_payKeyMaskKeyList.indexOf(payKey) >= 0 ) {
			return true;
		}

		return false;
	}

	/**
	 * Gives a string of the same length made only of maskChar, so the log still shows how long the
	 * value was; for example "abcd" with '*' becomes "****". A null value throws
	 * NullPointerException at length(), so every caller checks for null first.
	 */
	protected static String mask(String value, char maskChar) {
		int len = value.length();
		StringBuilder sb = new StringBuilder();

		for(int i=0;i<len;i++) {
			sb.append(maskChar);
		}

		return sb.toString();
	}

	/**
	 * debug-log 용 config / request data 사본 : process-log 처럼 no-display key 는 빼고, 카드번호와 mask key 는 mask(*) 처리
	 */
	protected static DataMap<String, Object> toLogData(DataMap<String, Object> data, boolean isConfigData) {
		// Builds a new map and leaves the input unchanged; each value is stored as the String from
		// getString, so non-string values reach the log in string form.
		DataMap<String, Object> logData = new DataMap<String, Object>();
		// The card-number field name is read from the param-name map under "cardNo.field", falling
		// back to "CardNo" when that property is absent.
		String cardNoField = getParamDisplayName("cardNo.field", "CardNo");

		for (Iterator<String> it = data.keySet().iterator();it.hasNext();) {
			String key = it.next();
			// Config data is filtered with the pay-key lists and request data with the
			// parameter-name lists; a skipped key does not appear in the log map at all.
			if ( isConfigData ? isNoDisplayPayKey(key) : isNoDisplayParamName(key) ) {
				continue;
			}

			String value = data.getString(key);
			// A card number longer than 8 characters keeps its first 8 and gets exactly 8 stars,
			// whatever its length: "1234567812345678" becomes "12345678********". A value of 8 or
			// fewer characters passes this step unchanged.
			if ( value != null && value.length() > 8 && key.equals(cardNoField) ) {
				value = String.format("%s********", value.substring(0, 8));
			}
			// This runs after the card rule, so a key that is both the card field and a mask key
			// ends up entirely starred, its kept prefix included.
			if ( value != null && (isConfigData ? isMaskPayKey(key) : isMaskParamName(key)) ) {
				value = mask(value, '*');
			}
			logData.put(key, value);
		}

		return logData;
	}

	/**
	 * Turns a PROCESS_TYPE_* code into its display name for logs and responses.
	 */
	protected static String toProcessName(int processType) {
		switch(processType) {
		case PROCESS_TYPE_PAY:
			return PROCESS_NAME_PAY;

		case PROCESS_TYPE_CANCEL_PAY:
			return PROCESS_NAME_CANCEL_PAY;

		case PROCESS_TYPE_CASH_RECEIPT:
			return PROCESS_NAME_CASH_RECEIPT;

		case PROCESS_TYPE_CANCEL_CASH_RECEIPT:
			return PROCESS_NAME_CANCEL_CASH_RECEIPT;

		case PROCESS_TYPE_ESCROW_DELIVERY:
			return PROCESS_NAME_ESCROW_DELIVERY;

		case PROCESS_TYPE_ESCROW_CONFIRM:
			return PROCESS_NAME_ESCROW_CONFIRM;

		case PROCESS_TYPE_ESCROW_REJECT:
			return PROCESS_NAME_ESCROW_REJECT;

		case PROCESS_TYPE_BILLKEY:
			return PROCESS_NAME_BILLKEY;
		}
		// Any other code, PROCESS_TYPE_WEB_PAY included, has no name here and gives null.
		return null;
	}

	/**
	 * Looks the key up in the param-name map and returns defaultValue when the map has no entry
	 * for it.
	 */
	protected static String getParamDisplayName(String key, String defaultValue) {
		return ms_paramName.getString(key, defaultValue);
	}

	/**
	 * Falls back to the key itself, so an unmapped gateway parameter is shown under its raw name
	 * in the process log.
	 */
	protected static String getParamDisplayName(String key) {
		return ms_paramName.getString(key, key);
	}

	/**
	 * Lists every property in the param-name map, including the processLog.* and cardNo.field
	 * settings, not only parameter renames.
	 */
	protected static Enumeration<String> paramNames() {
		return ms_paramName.propertyNames();
	}
	
	/**
	 * Maps a logical key such as "pay_tp" to the name configured in the key properties, or returns
	 * the key unchanged when it is not configured. Request data and notify data are read and
	 * written through this mapping, so a rename changes both sides at once.
	 */
	protected static String getPayDataKey(String key) {
		return ms_payKey.getProperty(key, key);
	}

	/**
	 * Compares resultCode with the one success code for the given payType; for example
	 * PAY_TYPE_VBANK with "4100" is true, but with "4110" it is false. Any other payType is false,
	 * and a null resultCode throws NullPointerException.
	 */
	public static boolean isPaySuccess(int payType, String resultCode, String payMethodName) {
		switch(payType) {
		case PAY_TYPE_CARD:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_CARD);
		case PAY_TYPE_BANK:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_BANK);
		case PAY_TYPE_VBANK:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_VBANK);
		case PAY_TYPE_MOBILE:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_MOBILE);
		case PAY_TYPE_BILL:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_BILL);
		case PAY_TYPE_GIFT_NICE:
			return resultCode.equals(RESULT_CODE_SUCCESS_PAY_GIFT_NICE);
		default:
			return false;
		}
	}

	/*
	 * MD5 정보 생성하기                      
	 */
	public static String makeEncryptData(String merchantId, String merchantKey, String editDate, String payAmt) {
		// The parts are joined in a fixed order, editDate + merchantId + payAmt + merchantKey,
		// with no separator. Reordering them changes the encrypted output, so any value it is
		// compared with must be built from the same order.
		String md_src = editDate + merchantId + payAmt + merchantKey;
		NicepayDataEncrypt md5_enc = new NicepayDataEncrypt();

		return md5_enc.encrypt(md_src); //암호화된 EncryptData
	}

	/**
	 * Fits a goods name, plus an "외 N건" suffix when there are several goods, into
	 * MAX_GOODS_NAME_BYTES bytes. A name that does not fit is cut short and ends in "..."; a null
	 * name gives null.
	 */
	public static String makeOrderGoodsName(String orderGoodsName, int goodsCount) {
		if ( orderGoodsName == null ) {
			return null;
		}

		int byteLength = MAX_GOODS_NAME_BYTES;
		String[] arrGoodsName = new String[2];
		String truncString = "...";

		// A goodsCount of 1 or less, including 0 or a negative count, takes the single-goods
		// branch and gets no count suffix.
		if ( goodsCount > 1 ) {
			arrGoodsName[1]= String.format("외 %d건", goodsCount - 1);
			// The suffix's byte length comes off the budget first. With a UTF-8 default charset
			// and goodsCount 3, "외 2건" is 8 bytes, leaving 32 for the name.
			byteLength -= arrGoodsName[1].getBytes().length;

			// The name is cut only when it alone overruns the remaining budget. A name that fits
			// is kept whole, and the result can then be shorter than the full budget.
			if ( orderGoodsName.getBytes().length > byteLength ) {
				arrGoodsName[0] = orderGoodsName;
				// The three dots move in front of the count suffix, so "..." is charged to the
				// budget too: 32 becomes 29 in the example above.
				arrGoodsName[1] = String.format("%s외 %d건", truncString, goodsCount - 1);
				byteLength -= truncString.getBytes().length;

				// The loop starts three characters below the name's length and steps down one
				// character at a time, re-measuring bytes each pass, so a cut never splits a
				// multi-byte character. A 40-character ASCII name ends at 29 characters: 29 + 3 +
				// 8 = 40 bytes.
				int toIndex = orderGoodsName.length() - truncString.length();
				// Each pass cuts the already shortened string, which works only because toIndex
				// falls below its current length every time.
				do {
					--toIndex;
					arrGoodsName[0] = arrGoodsName[0].substring(0, toIndex);
				} while( arrGoodsName[0].getBytes().length > byteLength );
			}
			else {
				arrGoodsName[0] = orderGoodsName;
			}
		}
		else { // single goods count
			// The single-goods case uses the same cut loop with just "..." as the suffix. For
			// example, a 50-byte ASCII name gets a budget of 37, is cut to 37 characters, and
			// comes out at exactly 40 bytes.
			if ( orderGoodsName.getBytes().length > byteLength ) {
				arrGoodsName[0] = orderGoodsName;
				arrGoodsName[1] = truncString;
				byteLength -= truncString.getBytes().length;

				int toIndex = orderGoodsName.length() - truncString.length();
				do {
					--toIndex;
					arrGoodsName[0] = arrGoodsName[0].substring(0, toIndex);
				} while( arrGoodsName[0].getBytes().length > byteLength );
			}
			else {
				// An empty suffix keeps the final format from printing the literal "null".
				arrGoodsName[0] = orderGoodsName;
				arrGoodsName[1] = "";
			}
		}

		return String.format("%s%s", arrGoodsName[0], arrGoodsName[1]);
	}

	@Override
	public String getPGCode() {
		return m_pgCode;
	}

	@Override
	public PayRequest createPayRequest(HttpServletRequest request, HttpServletResponse response) throws PayException {
		return new NicepayRequest(request, response);
	}

	@Override
	public PayRequest createPayRequest() throws PayException {
		return new NicepayRequest();
	}

	/**
	 * Returns the time set by the latest gateway handler; doWebRequest does not assign it.
	 */
	public Date getProcessDate() {
		return m_processDate;
	}

	/**
	 * Empty or null input and any unrecognised name give PAY_TYPE_NONE, and the match is
	 * case-sensitive.
	 */
	@Override
	public int toPayType(String payMethodName) {
		if ( TextHelper.isEmpty(payMethodName) ) {
			return PAY_TYPE_NONE;
		}

		if ( payMethodName.equals(PAY_METHOD_NAME_CARD) ) {
			return PAY_TYPE_CARD;
		}
		else if ( payMethodName.equals(PAY_METHOD_NAME_BANK) ) {
			return PAY_TYPE_BANK;
		}
		else if ( payMethodName.equals(PAY_METHOD_NAME_VBANK) ) {
			return PAY_TYPE_VBANK;
		}
		else if ( payMethodName.equals(PAY_METHOD_NAME_GIFT_NICE) ) {
			return PAY_TYPE_GIFT_NICE;
		}
		else if ( payMethodName.equals(PAY_METHOD_NAME_MOBILE) ) {
			return PAY_TYPE_MOBILE;
		}
		else if ( payMethodName.equals(PAY_METHOD_NAME_BILL) ) {
			return PAY_TYPE_BILL;
		}

		return PAY_TYPE_NONE;
	}

	/**
	 * This is the inverse of toPayType for the six pay types, so a name converted to a type and
	 * back comes out unchanged; any other type gives null.
	 */
	@Override
	public String toPayMethodName(int payType) {
		String payMethodName;
		switch(payType) {
		case PAY_TYPE_CARD:
			payMethodName = PAY_METHOD_NAME_CARD;
			break;
		case PAY_TYPE_BANK:
			payMethodName = PAY_METHOD_NAME_BANK;
			break;
		case PAY_TYPE_VBANK:
			payMethodName = PAY_METHOD_NAME_VBANK;
			break;
		case PAY_TYPE_GIFT_NICE:
			payMethodName = PAY_METHOD_NAME_GIFT_NICE;
			break;
		case PAY_TYPE_MOBILE:
			payMethodName = PAY_METHOD_NAME_MOBILE;
			break;
		case PAY_TYPE_BILL:
			payMethodName = PAY_METHOD_NAME_BILL;
			break;
		default:
			payMethodName = null;
			break;
		}
		return payMethodName;
	}

	/**
	 * Sends the request type to its handler; each handler casts req to NicepayRequest, so another
	 * PayRequest implementation fails with ClassCastException.
	 */
	@Override
	public PayResponse doProcess(int requestType, PayRequest req) throws PayException {
		switch(requestType) {
		case PROCESS_TYPE_PAY:
			return doPay(req);
		case PROCESS_TYPE_CANCEL_PAY:
			return doCancelPay(req);
		case PROCESS_TYPE_CASH_RECEIPT:
			return doCashReceipt(req);
		case PROCESS_TYPE_CANCEL_CASH_RECEIPT:
			return doCancelCashReceipt(req);
		case PROCESS_TYPE_ESCROW_DELIVERY:
			return doEscrowDelivery(req);
		case PROCESS_TYPE_ESCROW_CONFIRM:
			return doEscrowConfirm(req);
		case PROCESS_TYPE_ESCROW_REJECT:
			return doEscrowReject(req);
		case PROCESS_TYPE_BILLKEY:
			return doBillKey(req);
		case PROCESS_TYPE_WEB_PAY:
			return doWebRequest(req);
		}

		// An unknown type raises IllegalArgumentException rather than PayException, so callers
		// that catch only PayException will not catch it.
		throw new IllegalArgumentException(String.format("unsupported request-tp: %d", requestType));
	}

	/**
	 * Handles the browser's return from Nicepay authentication: the gateway is called only when
	 * AuthResultCode is "0000". Either way the result is returned as a PROCESS_TYPE_PAY response.
	 */
	private PayResponse doWebRequest(PayRequest request) throws PayException {
		NicepayRequest req = (NicepayRequest)request;

		// These are read straight from the servlet request, not from NicepayRequest's request
		// data.
		String authResultCode = req.getRequest().getParameter("AuthResultCode");
		String authResultMsg = req.getRequest().getParameter("AuthResultMsg");
		// The constant comes first in the comparison, so a missing AuthResultCode (null) takes the
		// failure branch instead of throwing.
		if ( "0000".equals(authResultCode) ) {
			NicePayWEB nicepayWEB = new NicePayWEB();
			String payMethod = req.getRequest().getParameter("PayMethod");

			nicepayWEB.setParam("NICEPAY_LOG_HOME", req.getNicepayLogHome());
			nicepayWEB.setParam("APP_LOG", getAppLog());
			nicepayWEB.setParam("EVENT_LOG", getEventLog());
			nicepayWEB.setParam("EncFlag", "S");
			nicepayWEB.setParam("SERVICE_MODE", "PY0");
			nicepayWEB.setParam("Currency", "KRW");
			nicepayWEB.setParam("PayMethod", payMethod);
			nicepayWEB.setParam("EncodeKey", req.getMerchantKey());

			// The wrapper lets EncMode be added without changing the servlet request; Currency is
			// fixed to KRW here, unlike doPay, which takes it from NicepayRequest.
			NicePayHttpServletRequestWrapper httpRequestWrapper = new NicePayHttpServletRequestWrapper(req.getRequest());
			httpRequestWrapper.addParameter("EncMode", "S10");  // EncryptData Version
			WebMessageDTO responseDTO = nicepayWEB.doService(httpRequestWrapper, req.getResponse());

			return new NicepayResponse(PROCESS_TYPE_PAY, this, req, responseDTO);
		}
		else {
			// For a failed authentication no gateway call is made. A message is built by hand so
			// that NicepayResponse can read it the same way as a real gateway reply.
			WebMessageDTO responseDTO = new WebMessageDTO();

			for(Enumeration<String> names = req.getRequest().getParameterNames();names.hasMoreElements();) {
				String key = names.nextElement();
				responseDTO.setParameter(key, req.getRequest().getParameter(key));
			}

			// These are set after all the echoed parameters, so ResultCode and ResultMsg carry the
			// authentication outcome, not whatever was posted under those names.
			responseDTO.setParameter("ResultCode", authResultCode);
			responseDTO.setParameter("ResultMsg", authResultMsg);

			return new NicepayResponse(PROCESS_TYPE_PAY, this, req, responseDTO);
		}
	}

	/**
	 * These two protected hooks return "1" and are read only by doWebRequest; the other
	 * browser-style handlers pass "1" directly.
	 */
	protected String getEventLog() {
		return "1";
	}
	protected String getAppLog() {
		return "1";
	}

	/**
	 * Handles browser-style payment for card, bank transfer, virtual account, mobile and gift.
	 * Card key-in and bill payments are sent on to the connector-based handlers, which check
	 * NicepayHome rather than NicepayLogHome.
	 */
	@Override
	public PayResponse doPay(PayRequest req) throws PayException {
		NicepayRequest aNicepayRequest = (NicepayRequest)req;

		// This check and the cast above sit outside the try block, so a ClassCastException from
		// the cast reaches the caller unwrapped.
		if ( aNicepayRequest.getNicepayLogHome() == null ) {
			throw new PayException("nicepay_log_home must be not null.");
		}

		// pay_tp and sub_pay_tp are read through the key map, so they follow any rename in
		// nicepay-key.properties; a missing value gives the NONE code.
		int payType = aNicepayRequest.getRequestData().getInt(getPayDataKey("pay_tp"), PAY_TYPE_NONE);
		int subPayType = aNicepayRequest.getRequestData().getInt(getPayDataKey("sub_pay_tp"), SUB_PAY_TYPE_NONE);

		// A card payment that is not key-in falls through to the browser flow below; every other
		// type apart from BILL is checked by the whitelist in the try block.
		if ( payType == PAY_TYPE_CARD ) {
			// card keyin
			if ( subPayType == SUB_PAY_TYPE_CARD_KEYIN ) {
				return doPayCardKeyIn(aNicepayRequest);
			}
		}
		else if ( payType == PAY_TYPE_BILL ) {
			// for billkey pay
			return doPayBill(aNicepayRequest);
		}

		try {
			// Thrown inside the try, this PayException passes through the catch unwrapped.
			if ( payType != PAY_TYPE_CARD && payType != PAY_TYPE_BANK && payType != PAY_TYPE_VBANK && payType != PAY_TYPE_MOBILE && payType != PAY_TYPE_GIFT_NICE ) {
				throw new PayException(String.format("could not pay. unsupported pay type (%d)", payType));
			}

			HttpServletRequest request = aNicepayRequest.getRequest();
			HttpServletResponse response = aNicepayRequest.getResponse();

			String payMethodName = request.getParameter("PayMethod");

			NicePayHttpServletRequestWrapper aNicepayRequestWrapper = new NicePayHttpServletRequestWrapper(request);
			NicePayWEB aNicepayWeb = new NicePayWEB();

			aNicepayWeb.setParam("NICEPAY_LOG_HOME", aNicepayRequest.getNicepayLogHome());
			aNicepayWeb.setParam("APP_LOG", "1");
			aNicepayWeb.setParam("EVENT_LOG", "1");
			aNicepayWeb.setParam("EncFlag", "S");
			aNicepayWeb.setParam("SERVICE_MODE", "PY0");
			aNicepayWeb.setParam("Currency", aNicepayRequest.getCurrency());
			aNicepayWeb.setParam("PayMethod", payMethodName);

			// 요청 데이터를 NicePayHttpServletRequestWrapper 로 복사.
			aNicepayRequest.setRequestDataToNicepayRequest(aNicepayRequestWrapper);
			aNicepayWeb.setParam("EncodeKey", aNicepayRequest.getMerchantKey());

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", aNicepayRequest.getRequestData());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay pay request");
			}

			// nicepay browser request
			m_processDate = new Date();
			// The servlet response is passed along with the request, so the gateway library works
			// on the live HTTP exchange.
			WebMessageDTO aWebMessage = aNicepayWeb.doService(aNicepayRequestWrapper, response);

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay pay request");
			}

			return new NicepayResponse(PROCESS_TYPE_PAY, this, aNicepayRequest, aWebMessage);
		}
		catch ( Throwable e ) {
			// A PayException is rethrown as it is; any other Throwable, Errors included, is
			// wrapped in a new PayException so callers see a single checked type.
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Cancels a payment. Key-in card and bill payments are sent on to connector-based cancels, and
	 * every other type goes through the browser-style library in cancel mode (CL0).
	 */
	@Override
	public PayResponse doCancelPay(PayRequest req) throws PayException {
		NicepayRequest aNicepayRequest = (NicepayRequest)req;
		if ( aNicepayRequest.getNicepayLogHome() == null ) {
			throw new PayException("nicepay_log_home must be not null.");
		}

		// The pay type decides the route here as in doPay, but no whitelist follows, so any other
		// type reaches the CL0 request.
		int payType = aNicepayRequest.getRequestData().getInt(getPayDataKey("pay_tp"), PAY_TYPE_NONE);
		int subPayType = aNicepayRequest.getRequestData().getInt(getPayDataKey("sub_pay_tp"), SUB_PAY_TYPE_NONE);

		if ( payType == PAY_TYPE_CARD ) {
			// card keyin
			if ( subPayType == SUB_PAY_TYPE_CARD_KEYIN ) {
				return doCancelPayCardKeyIn(aNicepayRequest);
			}
		}
		else if ( payType == PAY_TYPE_BILL ) {
			// for billkey pay
			return doCancelPayBill(aNicepayRequest);
		}

		try {
			HttpServletRequest request = aNicepayRequest.getRequest();
			HttpServletResponse response = aNicepayRequest.getResponse();

			NicePayHttpServletRequestWrapper aNicepayRequestWrapper = new NicePayHttpServletRequestWrapper(request);
			NicePayWEB aNicepayWeb = new NicePayWEB();

			aNicepayWeb.setParam("NICEPAY_LOG_HOME", aNicepayRequest.getNicepayLogHome());
			aNicepayWeb.setParam("APP_LOG", "1");
			aNicepayWeb.setParam("EVENT_LOG", "1");
			aNicepayWeb.setParam("EncFlag", "S");
			aNicepayWeb.setParam("SERVICE_MODE", "CL0");
			aNicepayWeb.setParam("Currency", aNicepayRequest.getCurrency());

			// 요청 데이터를 NicePayHttpServletRequestWrapper 로 복사.
			aNicepayRequest.setRequestDataToNicepayRequest(aNicepayRequestWrapper);

			// Merchant ID and cancel password come from NicepayRequest, while the transaction
			// fields come from its request data.
			aNicepayRequestWrapper.addParameter("CancelPwd", aNicepayRequest.getCancelPassword());
			aNicepayRequestWrapper.addParameter("MID", aNicepayRequest.getMerchantId());
			// A missing PartialCancelCode is sent as "0".
			aNicepayRequestWrapper.addParameter("PartialCancelCode", aNicepayRequest.getRequestData("PartialCancelCode", "0"));

			// for pay data
			aNicepayRequestWrapper.addParameter("TID", aNicepayRequest.getRequestData("TID"));
			aNicepayRequestWrapper.addParameter("CancelAmt", aNicepayRequest.getRequestData("CancelAmt"));
			aNicepayRequestWrapper.addParameter("CancelMsg", aNicepayRequest.getRequestData("CancelMsg"));
			// An empty or missing ClientIP in the request data falls back to the servlet request's
			// remote address, so CancelIP always has a value.
			String clientIP =  TextHelper.isEmpty(aNicepayRequest.getRequestData("ClientIP")) ? request.getRemoteAddr() : aNicepayRequest.getRequestData("ClientIP");
			aNicepayRequestWrapper.addParameter("CancelIP", clientIP);

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", aNicepayRequest.getRequestData());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay cancel request");
			}
			// nicepay browser request
			m_processDate = new Date();
			// The cancel result is wrapped as PROCESS_TYPE_CANCEL_PAY for NicepayResponse.
			WebMessageDTO aWebMessage = aNicepayWeb.doService(aNicepayRequestWrapper, response);

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay cancel request");
			}

			return new NicepayResponse(PROCESS_TYPE_CANCEL_PAY, this, aNicepayRequest, aWebMessage);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * 현금영수증 발행
	 */
	@Override
	public PayResponse doCashReceipt(PayRequest req) throws PayException {
		// Issues a cash receipt by running the browser-style library in pay mode (PY0) with
		// PayMethod CASHRCPT; the request data is not checked for a pay type here.
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;
			if ( aNicepayRequest.getNicepayLogHome() == null ) {
				throw new PayException("nicepay_log_home must be not null.");
			}

			HttpServletRequest request = aNicepayRequest.getRequest();
			HttpServletResponse response = aNicepayRequest.getResponse();

			NicePayHttpServletRequestWrapper aNicepayRequestWrapper = new NicePayHttpServletRequestWrapper(request);
			NicePayWEB aNicepayWeb = new NicePayWEB();

			aNicepayWeb.setParam("NICEPAY_LOG_HOME", aNicepayRequest.getNicepayLogHome());
			aNicepayWeb.setParam("APP_LOG", "1");
			aNicepayWeb.setParam("EVENT_LOG", "1");
			aNicepayWeb.setParam("EncFlag", "S");
			aNicepayWeb.setParam("SERVICE_MODE", "PY0");
			aNicepayWeb.setParam("Currency", aNicepayRequest.getCurrency());
			// Fixed to the cash-receipt method whatever PayMethod the servlet request carries.
			aNicepayWeb.setParam("PayMethod", PAY_METHOD_NAME_CASH_RECEIPT);

			// 요청 데이터를 NicePayHttpServletRequestWrapper 로 복사.
			aNicepayRequest.setRequestDataToNicepayRequest(aNicepayRequestWrapper);

			aNicepayRequestWrapper.addParameter("EncodeKey", aNicepayRequest.getMerchantKey());
			aNicepayRequestWrapper.addParameter("MID", aNicepayRequest.getMerchantId());

			if ( theLogger.isDebugEnabled() ) {
				// The request data is logged through toLogData, so no-display keys are left out
				// and mask keys are starred.
				theLogger.debug("===> request data: {}", toLogData(aNicepayRequest.getRequestData(), false));
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay cashReceipt request");
			}
			// nicepay browser request
			m_processDate = new Date();
			WebMessageDTO aWebMessage = aNicepayWeb.doService(aNicepayRequestWrapper, response);

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay cashReceipt request");
			}

			// PROCESS_TYPE_CASH_RECEIPT tells NicepayResponse to read this as a receipt result,
			// not a payment.
			return new NicepayResponse(PROCESS_TYPE_CASH_RECEIPT, this, aNicepayRequest, aWebMessage);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Cancels a cash receipt with the same CL0 parameters as doCancelPay, but has no type-based
	 * routing and tags the result PROCESS_TYPE_CANCEL_CASH_RECEIPT.
	 */
	@Override
	public PayResponse doCancelCashReceipt(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;
			if ( aNicepayRequest.getNicepayLogHome() == null ) {
				throw new PayException("nicepay_log_home must be not null.");
			}

			HttpServletRequest request = aNicepayRequest.getRequest();
			HttpServletResponse response = aNicepayRequest.getResponse();

			NicePayHttpServletRequestWrapper aNicepayRequestWrapper = new NicePayHttpServletRequestWrapper(request);
			NicePayWEB aNicepayWeb = new NicePayWEB();

			aNicepayWeb.setParam("NICEPAY_LOG_HOME", aNicepayRequest.getNicepayLogHome());
			aNicepayWeb.setParam("APP_LOG", "1");
			aNicepayWeb.setParam("EVENT_LOG", "1");
			aNicepayWeb.setParam("EncFlag", "S");
			aNicepayWeb.setParam("SERVICE_MODE", "CL0");
			aNicepayWeb.setParam("Currency", aNicepayRequest.getCurrency());

			// 요청 데이터를 NicePayHttpServletRequestWrapper 로 복사.
			aNicepayRequest.setRequestDataToNicepayRequest(aNicepayRequestWrapper);

			// A missing PartialCancelCode is sent as "0", and CancelIP below falls back to the
			// remote address exactly as in doCancelPay.
			aNicepayRequestWrapper.addParameter("PartialCancelCode", aNicepayRequest.getRequestData("PartialCancelCode", "0")); // default 0
			aNicepayRequestWrapper.addParameter("CancelPwd", aNicepayRequest.getCancelPassword());
			aNicepayRequestWrapper.addParameter("MID", aNicepayRequest.getMerchantId());

			// 결제취소 항목 정보 설정
			aNicepayRequestWrapper.addParameter("TID", aNicepayRequest.getRequestData("TID"));
			aNicepayRequestWrapper.addParameter("CancelAmt", aNicepayRequest.getRequestData("CancelAmt"));
			aNicepayRequestWrapper.addParameter("CancelMsg", aNicepayRequest.getRequestData("CancelMsg"));
			String clientIP =  TextHelper.isEmpty(aNicepayRequest.getRequestData("ClientIP")) ? request.getRemoteAddr() : aNicepayRequest.getRequestData("ClientIP");
			aNicepayRequestWrapper.addParameter("CancelIP", clientIP);
			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", toLogData(aNicepayRequest.getRequestData(), false));
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay cancel request");
			}
			// nicepay browser request
			m_processDate = new Date();
			WebMessageDTO aWebMessage = aNicepayWeb.doService(aNicepayRequestWrapper, response);

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay cancel request");
			}
			return new NicepayResponse(PROCESS_TYPE_CANCEL_CASH_RECEIPT, this, aNicepayRequest, aWebMessage);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Registers escrow delivery through NicePayWebConnector. NicepayHome is required here, while
	 * the log home is optional and set only when present.
	 */
	@Override
	public PayResponse doEscrowDelivery(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;
			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				// When no log home is given, the connector keeps its own log-home setting.
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			// The home directory is set before any request data is added, in the same order in
			// every connector-based handler.
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			// actionType PY0 is used for all three escrow steps; ReqType below tells them apart
			// (03 delivery, 01 confirm, 02 reject).
			webConnector.addRequestData("actionType", "PY0");
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_ESCROW);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());
			// PayMethod is fixed to ESCROW, and MallIP comes from NicepayRequest, not from the
			// servlet request.
			webConnector.addRequestData("ReqType", "03"); // 배송 등록

			// set for escrow request data
			webConnector.addRequestData("TID", aNicepayRequest.getRequestData("TID"));
			webConnector.addRequestData("DeliveryCoNm", aNicepayRequest.getRequestData("DeliveryCoNm"));
			webConnector.addRequestData("InvoiceNum", aNicepayRequest.getRequestData("InvoiceNum"));
			webConnector.addRequestData("BuyerAddr", aNicepayRequest.getRequestData("BuyerAddr"));
			webConnector.addRequestData("RegisterName", aNicepayRequest.getRequestData("RegisterName"));
			webConnector.addRequestData("ConfirmMail", aNicepayRequest.getRequestData("ConfirmMail"));

			// CharSet is sent only when the request defines one.
			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", aNicepayRequest.getRequestData());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay escrow-delivery request");
			}
			// nicepay lite request
			m_processDate = new Date();
			// requestAction fills the connector with the reply, and NicepayLiteResponse reads it
			// back from the same object.
			webConnector.requestAction();


			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay escrow-delivery request");
			}

			return new NicepayLiteResponse(PROCESS_TYPE_ESCROW_DELIVERY, this, aNicepayRequest, webConnector);
		}
		catch ( RuntimeException e ) {
			// Only this handler lets RuntimeExceptions, such as a ClassCastException from the
			// cast, pass through unwrapped; the other handlers wrap them in PayException.
			throw e;
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Sends the buyer's purchase confirmation for an escrow transaction, identified by TID and
	 * BuyerAuthNum, as ReqType 01.
	 */
	@Override
	public PayResponse doEscrowConfirm(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}


			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			webConnector.addRequestData("actionType", "PY0");
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_ESCROW);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());
			webConnector.addRequestData("ReqType", "01"); // 구매 확인

			// set for escrow request data
			webConnector.addRequestData("TID", aNicepayRequest.getRequestData("TID"));
			webConnector.addRequestData("BuyerAuthNum", aNicepayRequest.getRequestData("BuyerAuthNum"));

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", toLogData(aNicepayRequest.getRequestData(), false));
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay escrow-confirm request");
			}
			// nicepay lite request
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay escrow-confirm request");
			}

			return new NicepayLiteResponse(PROCESS_TYPE_ESCROW_CONFIRM, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Sends the buyer's purchase rejection with the same fields as doEscrowConfirm, differing only
	 * in ReqType 02 and the result type.
	 */
	@Override
	public PayResponse doEscrowReject(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}


			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			webConnector.addRequestData("actionType", "PY0");
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_ESCROW);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());
			webConnector.addRequestData("ReqType", "02"); // 구매 거절

			// set for escrow request data
			webConnector.addRequestData("TID", aNicepayRequest.getRequestData("TID"));
			webConnector.addRequestData("BuyerAuthNum", aNicepayRequest.getRequestData("BuyerAuthNum"));

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", toLogData(aNicepayRequest.getRequestData(), false));
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay escrow-reject request");
			}
			// nicepay lite request
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay escrow-reject request");
			}
			return new NicepayLiteResponse(PROCESS_TYPE_ESCROW_REJECT, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Gives a 14-character timestamp built from the first two characters of
	 * TimeHelper.getCurrentTime8() and a 12-character AuthDate.
	 */
	private String getAuthTime(HttpServletRequest request) {
		String authDate = request.getParameter("AuthDate");
		String authDateTime  = null;
		if ( authDate != null && authDate.length() == 12 ) {
			// prefix the current century to the 12-digit AuthDate
			authDateTime = TimeHelper.getCurrentTime8().substring(0,2) + authDate;
		}
		// A missing AuthDate, or one of any length other than 12, gives null, and pay_dttm in the
		// notify data is then null.
		return authDateTime;
	}

	/**
	 * Turns a virtual-account deposit notification from the gateway into the pay data map plus a
	 * process-log text.
	 */
	public DataMap<String, Object> getVBankNotifyData(HttpServletRequest request, Date procDate) {
		String payMethod = request.getParameter("PayMethod");
		int payType = toPayType(payMethod);
		// Non-virtual-account notifications give null rather than an empty map, so callers must
		// check for null.
		if ( payType != PAY_TYPE_VBANK ) {
			return null;
		}

		// Upper-case MOID is preferred; when it is empty, mixed-case Moid is used.
		String orderNo = request.getParameter("MOID");
		if (TextHelper.isEmpty(orderNo)){
			orderNo = request.getParameter("Moid");
		}		
		DataMap<String, Object> resData = new DataMap<String, Object>();
		
		// Every key goes through getPayDataKey, so the map's key names follow
		// nicepay-key.properties.
		resData.setString(getPayDataKey("pg_cd"), getPGCode());
		resData.setInt(getPayDataKey("proc_tp"), NOTIFY_TYPE_VBANK_IN);
		resData.setString(getPayDataKey("proc_nm"), NOTIFY_NAME_VBANK_IN);
		resData.setString(getPayDataKey("pg_res_cd"), request.getParameter("ResultCode")); // 성공여부
		resData.setString(getPayDataKey("pg_res_msg"), request.getParameter("ResultMsg"));
		resData.setString(getPayDataKey("order_no"), orderNo);
		resData.setString(getPayDataKey("buyer_nm"), request.getParameter("name")); // 구매자명 : name 으로 넘어옴. resData 에는 buyer_nm 으로 매핑
		resData.setString(getPayDataKey("mid"), request.getParameter("MID"));
		resData.setString(getPayDataKey("mem_id"), request.getParameter("MallUserID"));
		resData.setString(getPayDataKey("pay_amt"), request.getParameter("Amt"));
		resData.setString(getPayDataKey("goods_nm"), request.getParameter("GoodsName")); // 상품명
		resData.setString(getPayDataKey("tx_id"), request.getParameter("TID"));                    // 거래키 : TID
		resData.setString(getPayDataKey("pay_method"), request.getParameter("PayMethod"));
		resData.setInt(getPayDataKey("pay_tp"), payType);                                              // 결제타입 : PayMethod 로부터 코드값 변환
		// This is null unless AuthDate has exactly 12 characters.
		resData.setString(getPayDataKey("pay_dttm"), getAuthTime(request));                                     // 결제일시
		resData.setString(getPayDataKey("payin_bank_account"), request.getParameter("VbankNum")); // 가상계좌 번호
		resData.setString(getPayDataKey("payin_bank_cd"), request.getParameter("FnCd"));           // 가상계좌 BankCode
		resData.setString(getPayDataKey("payin_bank_nm"), request.getParameter("VbankName"));      // 가상계좌 BankName
		resData.setString(getPayDataKey("depositor_nm"), request.getParameter("VbankInputName"));  // 입금자명

		// 전달된 파라메터 전체를 이력으로 기록
		StringBuilder sb = new StringBuilder();
		// Empty parameters are left out, and getParamDisplayName gives each key its configured
		// label or the raw name.
		for (Iterator<String> it = request.getParameterMap().keySet().iterator();it.hasNext();) {
			String key = it.next();
			String value = request.getParameter(key);

			if ( TextHelper.isEmpty(value) ) {
				continue;
			}

			sb.append(String.format("- %s = [%s]", getParamDisplayName(key), value));

			// A newline is added after an entry whenever more keys follow, so skipped empty values
			// can leave a trailing newline; trim() below removes it.
			if ( it.hasNext() ) {
				sb.append("\n");
			}
		}

		// The five slots are filled in order: order number, formatted process time, the notify
		// name, the parameter lines, and an empty Response section, because a notification has no
		// reply to record.
		String payLog = String.format(PROCESS_LOG_FORMAT, orderNo, TimeHelper.format(procDate, "yyyy-MM-dd HH:mm:ss"), NOTIFY_NAME_VBANK_IN, sb.toString().trim(), "");
		// proc_log is the only key written literally, not through getPayDataKey.
		resData.setString("proc_log", payLog);

		return resData;
	}

	/**
	 * Issues a bill key from card details through NicePayWebConnector with PayMethod BILLKEY; the
	 * result is tagged PROCESS_TYPE_BILLKEY.
	 */
	@Override
	public PayResponse doBillKey(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome()); 

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			webConnector.addRequestData("actionType", "PY0");
			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> MerchantId :[{}]", aNicepayRequest.getMerchantId());
			}
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			if ( theLogger.isDebugEnabled() ) {
				String merchantKey = aNicepayRequest.getMerchantKey();
				// The debug log shows the merchant key as stars of the same length, or null when
				// it is unset.
				theLogger.debug("===> MerchantKey :[{}]", merchantKey == null ? null : mask(merchantKey, '*'));
			}
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_BILLKEY);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());
			
			// Key 발급 관련 카드 정보
			webConnector.addRequestData("CardNo", aNicepayRequest.getRequestData("CardNo"));
			// Each card field is added even when absent from the request data, so the connector
			// receives whatever getRequestData returns for a missing key.
			webConnector.addRequestData("ExpYear", aNicepayRequest.getRequestData("ExpYear"));
			webConnector.addRequestData("ExpMonth", aNicepayRequest.getRequestData("ExpMonth"));
			webConnector.addRequestData("CardPw", aNicepayRequest.getRequestData("CardPw"));
			webConnector.addRequestData("IDNo", aNicepayRequest.getRequestData("IDNo"));

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			// Request data is logged through toLogData, so the no-display and mask lists apply to
			// the card fields.
			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> request data: {}", toLogData(aNicepayRequest.getRequestData(), false));
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay billkey request");
			}
			// nicepay lite request
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay billkey request");
			}

			return new NicepayLiteResponse(PROCESS_TYPE_BILLKEY, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}		
	}

	/* billkey payment */
	private PayResponse doPayBill(PayRequest req) throws PayException {
		// Charges a stored bill key through NicePayWebConnector; doPay calls it for PAY_TYPE_BILL
		// and it reports PROCESS_TYPE_PAY.
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			// required parameters
			webConnector.addRequestData("actionType", "PY0");
			webConnector.addRequestData("Currency", aNicepayRequest.getCurrency());
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			// PayMethod BILL here differs from BILLKEY, which doBillKey uses when issuing the key.
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_BILL);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());

			// add pay data
			webConnector.addRequestData("BillKey", aNicepayRequest.getRequestData("BillKey"));
			webConnector.addRequestData("Moid", aNicepayRequest.getRequestData("Moid"));
			webConnector.addRequestData("GoodsName", aNicepayRequest.getRequestData("GoodsName"));
			// Optional buyer and goods fields are sent only when hasRequestData reports them, so
			// absent ones are left out of the request.
			if ( aNicepayRequest.hasRequestData("GoodsCnt") ) {
				webConnector.addRequestData("GoodsCnt", aNicepayRequest.getRequestData("GoodsCnt"));
			}
			if ( aNicepayRequest.hasRequestData("BuyerName") ) {
				webConnector.addRequestData("BuyerName", aNicepayRequest.getRequestData("BuyerName"));
			}
			if ( aNicepayRequest.hasRequestData("BuyerTel") ) {
				webConnector.addRequestData("BuyerTel", aNicepayRequest.getRequestData("BuyerTel"));
			}
			if ( aNicepayRequest.hasRequestData("BuyerEmail") ) {
				webConnector.addRequestData("BuyerEmail", aNicepayRequest.getRequestData("BuyerEmail"));
			}
			if ( aNicepayRequest.hasRequestData("BuyerAddr") ) {
				webConnector.addRequestData("BuyerAddr", aNicepayRequest.getRequestData("BuyerAddr"));
			}

			webConnector.addRequestData("Amt",   aNicepayRequest.getRequestData("Amt"));

			// These use null checks, not hasRequestData, so a present but empty value is still
			// sent.
			if ( aNicepayRequest.getRequestData("SupplyAmt") != null &&
					aNicepayRequest.getRequestData("GoodsVat") != null ) {
				// 공급가액, 부가세가 모두 있는 경우에만 전송
				webConnector.addRequestData("SupplyAmt", aNicepayRequest.getRequestData("SupplyAmt"));
				webConnector.addRequestData("GoodsVat",  aNicepayRequest.getRequestData("GoodsVat"));
			}

			if ( aNicepayRequest.getRequestData("ServiceAmt") != null ) {
				// 봉사료 별도 지정 필요한경우 입력
				webConnector.addRequestData("ServiceAmt", aNicepayRequest.getRequestData("ServiceAmt"));
			}

			// A missing CardInterest is sent as "0" and a missing CardQuota as "00", two
			// characters wide.
			webConnector.addRequestData("CardInterest", aNicepayRequest.getRequestData("CardInterest", "0"));  // default 0
			webConnector.addRequestData("CardQuota",    aNicepayRequest.getRequestData("CardQuota", "00"));     // default 00

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay pay (bill) request");
			}
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay pay (bill) request");
			}
			return new NicepayLiteResponse(PROCESS_TYPE_PAY, this, aNicepayRequest, webConnector);
		} 
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * Charges a card from typed-in card details through NicePayWebConnector with PayMethod CARD;
	 * doPay calls it for card key-in and it reports PROCESS_TYPE_PAY.
	 */
	private PayResponse doPayCardKeyIn(PayRequest req) throws PayException {
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			// required parameters
			webConnector.addRequestData("actionType", "PY0");
			webConnector.addRequestData("Currency", aNicepayRequest.getCurrency());
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("PayMethod", PAY_METHOD_NAME_CARD);
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());

			// add pay data
			webConnector.addRequestData("Amt", aNicepayRequest.getRequestData("Amt"));
			webConnector.addRequestData("Moid", aNicepayRequest.getRequestData("Moid"));
			webConnector.addRequestData("GoodsName", aNicepayRequest.getRequestData("GoodsName"));
			if ( aNicepayRequest.hasRequestData("GoodsCnt") ) {
				webConnector.addRequestData("GoodsCnt", aNicepayRequest.getRequestData("GoodsCnt"));
			}

			if ( aNicepayRequest.hasRequestData("BuyerName") ) {
				webConnector.addRequestData("BuyerName", aNicepayRequest.getRequestData("BuyerName"));
			}

			if ( aNicepayRequest.hasRequestData("BuyerTel") ) {
				webConnector.addRequestData("BuyerTel", aNicepayRequest.getRequestData("BuyerTel"));
			}

			if ( aNicepayRequest.hasRequestData("BuyerEmail") ) {
				webConnector.addRequestData("BuyerEmail", aNicepayRequest.getRequestData("BuyerEmail"));
			}

			if ( aNicepayRequest.hasRequestData("BuyerAddr") ) {
				webConnector.addRequestData("BuyerAddr", aNicepayRequest.getRequestData("BuyerAddr"));
			}

			webConnector.addRequestData("CardInterest", aNicepayRequest.getRequestData("CardInterest", "0")); // default 0
			webConnector.addRequestData("CardQuota", aNicepayRequest.getRequestData("CardQuota", "00")); // default 00
			// AuthFlg is fixed at "2" for every key-in payment.
			webConnector.addRequestData("AuthFlg", "2");

			// add card keyin info
			webConnector.addRequestData("CardNo", aNicepayRequest.getRequestData("CardNo"));
			webConnector.addRequestData("CardExpire", aNicepayRequest.getRequestData("CardExpire"));
			webConnector.addRequestData("CardPwd", aNicepayRequest.getRequestData("CardPwd"));
			webConnector.addRequestData("BuyerAuthNum", aNicepayRequest.getRequestData("BuyerAuthNum"));

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : nicepay pay (card-keyin) request");
			}
			// nicepay lite request
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : nicepay pay (card-keyin) request");
			}
			return new NicepayLiteResponse(PROCESS_TYPE_PAY, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/*
	 * Billkey 결제취소
	 */
	private PayResponse doCancelPayBill(PayRequest req) throws PayException {
		// Cancels a bill-key payment through NicePayWebConnector with actionType CL0 and no
		// PayMethod; the result is tagged PROCESS_TYPE_CANCEL_PAY.
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			// required parameters
			webConnector.addRequestData("actionType", "CL0");
			webConnector.addRequestData("Currency", aNicepayRequest.getCurrency());
			webConnector.addRequestData("CancelPwd", aNicepayRequest.getCancelPassword());
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());

			// add CancelData (required)
			webConnector.addRequestData("TID", aNicepayRequest.getRequestData("TID"));
			// CancelIP is taken only from the request data, with no fallback to the remote address
			// as in the browser-style cancels.
			webConnector.addRequestData("CancelIP", aNicepayRequest.getRequestData("CancelIP"));
			webConnector.addRequestData("CancelMsg", aNicepayRequest.getRequestData("CancelMsg"));
			webConnector.addRequestData("PartialCancelCode", aNicepayRequest.getRequestData("PartialCancelCode", "0")); // default 0
			webConnector.addRequestData("CancelAmt", aNicepayRequest.getRequestData("CancelAmt"));

			if ( aNicepayRequest.getRequestData("SupplyAmt") != null &&
					aNicepayRequest.getRequestData("GoodsVat") != null ) {
				// 공급가액, 부가세가 모두 있는 경우에만 전송
				webConnector.addRequestData("SupplyAmt", aNicepayRequest.getRequestData("SupplyAmt"));
				webConnector.addRequestData("GoodsVat", aNicepayRequest.getRequestData("GoodsVat"));
			}

			if ( aNicepayRequest.getRequestData("ServiceAmt") != null ) {
				// 봉사료 별도 지정 필요한경우 입력
				webConnector.addRequestData("ServiceAmt", aNicepayRequest.getRequestData("ServiceAmt"));
			}

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : cancel pay (bill) request");
			}
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : cancel pay (bill) request");
			}

			// The result type matches doCancelPay's, so the caller cannot tell from it which
			// cancel path was taken.
			return new NicepayLiteResponse(PROCESS_TYPE_CANCEL_PAY, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}

	/**
	 * 나이스페이 인증 후 Card Keyin 결제 내역 취소
	 */
	private PayResponse doCancelPayCardKeyIn(PayRequest req) throws PayException {
		// Cancels a key-in card payment with exactly the same connector parameters as
		// doCancelPayBill; only the debug messages differ, and the route is chosen in doCancelPay.
		try {
			NicepayRequest aNicepayRequest = (NicepayRequest)req;

			if ( aNicepayRequest.getNicepayHome() == null ) {
				throw new PayException("nicepay_home must be not null.");
			}

			NicePayWebConnector webConnector = new NicePayWebConnector();

			// set nicepay_log_home
			if ( aNicepayRequest.getNicepayLogHome() != null ) {
				if ( theLogger.isDebugEnabled() ) {
					theLogger.debug("===> NicepayLogHome :[{}]", aNicepayRequest.getNicepayLogHome());
				}
				webConnector.setLogHome(aNicepayRequest.getNicepayLogHome());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> NicepayHome :[{}]", aNicepayRequest.getNicepayHome());
			}
			webConnector.setNicePayHome(aNicepayRequest.getNicepayHome());

			// add request parameter
			aNicepayRequest.setRequestDataToWebConnector(webConnector);

			// required parameters
			webConnector.addRequestData("actionType", "CL0");
			webConnector.addRequestData("Currency", aNicepayRequest.getCurrency());
			webConnector.addRequestData("CancelPwd", aNicepayRequest.getCancelPassword());
			webConnector.addRequestData("MID", aNicepayRequest.getMerchantId());
			webConnector.addRequestData("EncodeKey", aNicepayRequest.getMerchantKey());
			webConnector.addRequestData("MallIP", aNicepayRequest.getMallIP());

			// add CancelData (required)
			webConnector.addRequestData("TID", aNicepayRequest.getRequestData("TID"));
			webConnector.addRequestData("CancelIP", aNicepayRequest.getRequestData("CancelIP"));
			webConnector.addRequestData("CancelMsg", aNicepayRequest.getRequestData("CancelMsg"));
			webConnector.addRequestData("PartialCancelCode", aNicepayRequest.getRequestData("PartialCancelCode", "0")); // default 0
			webConnector.addRequestData("CancelAmt", aNicepayRequest.getRequestData("CancelAmt"));

			if ( aNicepayRequest.getRequestData("SupplyAmt") != null &&
					aNicepayRequest.getRequestData("GoodsVat") != null ) {
				// 공급가액, 부가세가 모두 있는 경우에만 전송
				webConnector.addRequestData("SupplyAmt", aNicepayRequest.getRequestData("SupplyAmt"));
				webConnector.addRequestData("GoodsVat", aNicepayRequest.getRequestData("GoodsVat"));
			}

			if ( aNicepayRequest.getRequestData("ServiceAmt") != null ) {
				// 봉사료 별도 지정 필요한경우 입력
				webConnector.addRequestData("ServiceAmt", aNicepayRequest.getRequestData("ServiceAmt"));
			}

			if ( aNicepayRequest.hasRequestCharSet() ) {
				webConnector.addRequestData("CharSet", aNicepayRequest.getRequestCharSet());
			}

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> BEGIN : cancel pay (card-keyin) request");
			}
			// nicepay lite request
			m_processDate = new Date();
			webConnector.requestAction();

			if ( theLogger.isDebugEnabled() ) {
				theLogger.debug("===> END : cancel pay (card-keyin) request");
			}

			return new NicepayLiteResponse(PROCESS_TYPE_CANCEL_PAY, this, aNicepayRequest, webConnector);
		}
		catch ( Throwable e ) {
			if ( e instanceof PayException ) throw (PayException)e;
			throw new PayException(e);
		}
	}	
}
