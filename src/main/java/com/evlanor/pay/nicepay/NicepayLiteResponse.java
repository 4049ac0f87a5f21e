/*
 * Presents the outcome of one NicePay Lite call as a PayResponse. The constructor keeps the
 * process type, the NicepayProcess and NicepayRequest that made the call, and the connector
 * holding the result fields; it reads ResultCode and ResultMsg once, and every other field is
 * fetched from the connector on demand through getResultData. isSuccess dispatches on the process
 * type to a check for that kind. getResponseData relies on isSuccess and on getProcessLog, and
 * both use static NicepayProcess helpers for key names, masking and the log layout.
 */
package com.evlanor.pay.nicepay;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.common.util.TimeHelper;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayResponse;

import java.util.Enumeration;
import java.util.Iterator;

import kr.co.nicepay.module.lite.NicePayWebConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NicepayLiteResponse implements PayResponse {
	private final Logger theLogger = LoggerFactory.getLogger(NicepayLiteResponse.class);
	
	/**
	 * Decides which branch getResponseData and isSuccess take. Each isSuccessX method returns
	 * false unless this value matches its own process kind.
	 */
	private int m_processType = PayProcess.PROCESS_TYPE_NONE;
	
	private NicepayProcess m_payProcess = null;
	/**
	 * May be null; the response data and the log then omit every request-side value.
	 */
	private NicepayRequest m_payRequest = null;
	private NicePayWebConnector m_webConnector = null;
	
	/**
	 * Read once at construction. A null code makes every success check return false.
	 */
	private String m_resultCode = null;
	private String m_resultMessage = null;
	
	
	/**
	 * webConnector is read here before any null check, so it must be non-null. proc must also be
	 * non-null, because getResponseData, getProcessLog and isSuccessPay dereference it without
	 * checking.
	 */
	public NicepayLiteResponse(int processType, NicepayProcess proc, NicepayRequest req, NicePayWebConnector webConnector)
	{
		m_processType = processType;
		m_payProcess = proc;
		m_payRequest = req;
		m_webConnector = webConnector;
		
		m_resultCode = webConnector.getResultData("ResultCode");
		m_resultMessage = webConnector.getResultData("ResultMsg");
	}
	
	
	@Override
	public int getProcessType() {
		return m_processType;
	}
	
	
	@Override
	public String getProcessName() {
		return NicepayProcess.toProcessName(m_processType);
	}

	
	@Override
	public String getResponseCode() {
		return getResultCode();
	}
	
	
	@Override
	public String getResponseMessage() {
		return getResultMessage();
	}
	
	
	/**
	 * Joins the gateway's date and time into one string, trying the capitalised keys first. If
	 * either piece is empty, both are re-read from the lowercase keys. For example, date "D" and
	 * time "T" give "DT", and the result is null when a piece is still empty after the fallback.
	 */
	private String getProcessTime()
	{
		String processDate = getResultData("ProcessDate");
		String processTime = getResultData("ProcessTime");
		
		if (TextHelper.isEmpty(processDate) || TextHelper.isEmpty(processTime)) {
			processDate = getResultData("processDate");
			processTime = getResultData("processTime");
		}
		
		String procTime = null;
		if ((TextHelper.isNotEmpty(processDate)) && (TextHelper.isNotEmpty(processTime))) {
			procTime = String.format("%s%s", processDate, processTime);
		}
		
		return (TextHelper.isEmpty(procTime) ? null : procTime);
	}
	
	
	/**
	 * Accepts only a 12-character value and prefixes it with the first two digits of the server's
	 * current year, producing 14 characters to match the yyyyMMddHHmmss width used for proc_dttm.
	 * For example, in a year starting "20" the result is "20" plus the 12 characters. Empty input
	 * or any other length gives null.
	 */
	private String makeAuthDate(String authDate)
	{
		if (TextHelper.isEmpty(authDate))
			return null;
		if (authDate.length() == 12)
			return String.format("%s%s", TimeHelper.getCurrentTime("yyyy").substring(0, 2), authDate);
		return null;
	}
	
	
	/**
	 * Builds a new map on every call: first the fields for this process type, then the common
	 * gateway fields after the switch, which are written for every type. Most keys pass through
	 * NicepayProcess.getPayDataKey, but pay_tp, sub_pay_tp, pay_amt, tx_id, auth_cd, card_qt and
	 * card_int are used literally.
	 */
	@Override
	public DataMap<String, Object> getResponseData() {
		DataMap<String, Object> resData = new DataMap<String, Object>();
		
		int payType = PayProcess.PAY_TYPE_NONE;
		
		switch (m_processType) {
		case PayProcess.PROCESS_TYPE_PAY:
			payType = m_payProcess.toPayType(getResultData("PayMethod"));
			
			// Written even when the payment failed; on success it is overwritten with the same
			// value.
			resData.setString(NicepayProcess.getPayDataKey("pay_method"), getResultData("PayMethod"));
			
			resData.setInt("pay_tp", payType);
			// Comes from the request side, not from the gateway result.
			resData.setString("sub_pay_tp", (m_payRequest == null) ? null : m_payRequest.getRequestData("sub_pay_tp"));
			
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			// Embeds the full getProcessLog text, so each call to this method also rebuilds the
			// log.
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			// Amount, transaction id, approval and card details are added only on success. A
			// failed payment keeps just the method, type, timestamps, log and common codes.
			if (isSuccess()) {
				resData.setString("pay_amt", getResultData("Amt"));
				resData.setString("tx_id", getResultData("TID"));
				
				// Pay results get the century-prefixed form, while the cancel and bill-key
				// branches store AuthDate exactly as received.
				resData.setString(NicepayProcess.getPayDataKey("auth_dttm"), makeAuthDate(getResultData("AuthDate")));
				resData.setString(NicepayProcess.getPayDataKey("pay_method"), getResultData("PayMethod"));
				resData.setString("auth_cd", getResultData("AuthCode"));
				
				resData.setString(NicepayProcess.getPayDataKey("card_cd"), getResultData("CardCode"));
				resData.setString(NicepayProcess.getPayDataKey("card_nm"), getResultData("CardName"));
				resData.setString(NicepayProcess.getPayDataKey("card_no"), getResultData("CardNo"));
				// Installment and interest entries are added only when non-empty, so an absent key
				// means the gateway sent no value.
				String cardQuota = getResultData("CardQuota");
				if (TextHelper.isNotEmpty(cardQuota))
					resData.setString("card_qt", cardQuota);
				String cardInterest = getResultData("CardInterest");
				if (TextHelper.isNotEmpty(cardInterest))
					resData.setString("card_int", cardInterest);
			}
			break;
			
		case PayProcess.PROCESS_TYPE_CANCEL_PAY:
			payType = m_payProcess.toPayType(getResultData("PayMethod"));
			
			resData.setInt("pay_tp", payType);
			resData.setString("sub_pay_tp", (m_payRequest == null) ? null : m_payRequest.getRequestData("sub_pay_tp"));
			
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			if (isSuccess()) {
				resData.setString("tx_id", getResultData("TID"));
				
				resData.setString(NicepayProcess.getPayDataKey("pay_method"), getResultData("PayMethod"));
				resData.setString(NicepayProcess.getPayDataKey("cancel_amt"), getResultData("CancelAmt"));
				// Unlike getProcessTime, this has no empty check, so a missing date or time
				// appears as the text "null" inside the value.
				resData.setString(NicepayProcess.getPayDataKey("cancel_dttm"), String.format("%s%s", getResultData("CancelDate"), getResultData("CancelTime")));
				resData.setString(NicepayProcess.getPayDataKey("cancel_num"), getResultData("CancelNum"));
				
				String authDate = getResultData("AuthDate");
				if (TextHelper.isNotEmpty(authDate))
					resData.setString(NicepayProcess.getPayDataKey("auth_dttm"), authDate);
				
				String partialCancel = getResultData("PartialCancelCode");
				if (TextHelper.isNotEmpty(partialCancel))
					resData.setString(NicepayProcess.getPayDataKey("partial_cancel"), partialCancel);
			}
			break;

		// Cash-receipt results add nothing here; their map holds only the common entries.
		case PayProcess.PROCESS_TYPE_CASH_RECEIPT:
			break;
			
		case PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT:
			break;
			
		// The escrow branches record only timestamps and the log. The outcome shows through
		// pg_res_cd and the success checks.
		case PayProcess.PROCESS_TYPE_ESCROW_DELIVERY:
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			if (isSuccess()) {
			}
			break;
		
		case PayProcess.PROCESS_TYPE_ESCROW_CONFIRM:
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			if (isSuccess()) {
			}
			break;
		
		case PayProcess.PROCESS_TYPE_ESCROW_REJECT:
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			if (isSuccess()) {
			}
			break;
			
		case PayProcess.PROCESS_TYPE_BILLKEY:
			resData.setString(NicepayProcess.getPayDataKey("pg_proc_dttm"), getProcessTime());
			resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
			resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
			
			if (isSuccess()) {
				// The gateway's BID is stored as bill_key only when issuing succeeded.
				resData.setString(NicepayProcess.getPayDataKey("bill_key"), getResultData("BID"));
				resData.setString(NicepayProcess.getPayDataKey("auth_dttm"), getResultData("AuthDate"));
				resData.setString(NicepayProcess.getPayDataKey("card_no"), getResultData("CardNo"));
				resData.setString(NicepayProcess.getPayDataKey("card_cd"), getResultData("CardCode"));
				resData.setString(NicepayProcess.getPayDataKey("card_nm"), getResultData("CardName"));
			}
			break;
		}
		
		// Runs for every process type, including unknown ones. The error code and message are
		// added only when the connector returns non-empty values.
		resData.setString(NicepayProcess.getPayDataKey("pg_cd"), m_payProcess.getPGCode());
		resData.setInt(NicepayProcess.getPayDataKey("proc_tp"), getProcessType());
		resData.setString(NicepayProcess.getPayDataKey("proc_nm"), getProcessName());
		resData.setString(NicepayProcess.getPayDataKey("pg_res_cd"), getResultCode());
		resData.setString(NicepayProcess.getPayDataKey("pg_res_msg"), getResultMessage());
		String errCode = getResultData("ErrorCD");
		if (TextHelper.isNotEmpty(errCode))
			resData.setString(NicepayProcess.getPayDataKey("pg_err_cd"), errCode);
		String errMsg = getResultData("ErrorMsg");
		if (TextHelper.isNotEmpty(errMsg))
			resData.setString(NicepayProcess.getPayDataKey("pg_err_msg"), errMsg);
		
		return resData;
	}
	
	
	public String getResultCode() { return m_resultCode; }
	public String getResultMessage() { return m_resultMessage; }
	
	/**
	 * Returns null when no connector is held; otherwise returns whatever the connector gives for
	 * the key.
	 */
	public String getResultData(String key)
	{
		return (m_webConnector == null) ? null : m_webConnector.getResultData(key);
	}
	
	
	@Override
	public String getProcessLog() {
		StringBuilder sb = new StringBuilder();
		
		if (m_payRequest != null) {
			Iterator<String> it;
			String key;
			String value;
			String cardNoField;
			
			// Keys flagged as hidden are skipped and masked keys are starred. The newline goes
			// only between entries; a stray trailing one left by a skipped last key is removed by
			// the trim when formatting.
			it = m_payRequest.getConfigData().keySet().iterator();
			while (it.hasNext()) {
				key = it.next();
				
				if (NicepayProcess.isNoDisplayPayKey(key))
					continue;
				
				value = m_payRequest.getConfigData().getString(key);
				if (NicepayProcess.isMaskPayKey(key))
					value = NicepayProcess.mask(value, '*');
				
				sb.append(String.format("- %s = [%s]", key, value));
				if (it.hasNext()) sb.append("\n");
			}
			
			// Separates the configuration lines from the request lines only when some
			// configuration was written.
			if (sb.length() > 0)
				sb.append("\n");
			
			// The card-number parameter name comes from NicepayProcess settings and defaults to
			// "CardNo".
			cardNoField = NicepayProcess.getParamDisplayName("cardNo.field", "CardNo");
			
			it = m_payRequest.getRequestData().keySet().iterator();
			while (it.hasNext()) {
				key = it.next();
				
				if (NicepayProcess.isNoDisplayParamName(key))
					continue;
				
				value = m_payRequest.getRequestData().getString(key);
				
				// A card number longer than 8 characters keeps its first 8 and gets eight stars,
				// so "1234567812345678" becomes "12345678********". Shorter values are kept as
				// they are, and masking may still apply afterwards.
				if ((value != null) && (value.length() > 8) && (key.equals(cardNoField)))
					value = String.format("%s********", value.substring(0, 8));
				
				if (NicepayProcess.isMaskParamName(key))
					value = NicepayProcess.mask(value, '*');
				
				sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName(key), value));
				if (it.hasNext()) sb.append("\n");
			}
		}
		
		// Captures the request text, then reuses the builder for the response section.
		String reqParam = sb.toString();
		sb.setLength(0);
		
		// for response
		if (m_webConnector != null) {
			String paramName;
			String paramValue;
			
			// Walks the parameter names NicepayProcess knows rather than the connector's own keys,
			// so only known names appear. Empty values are left out, and the trailing newline is
			// trimmed later.
			Enumeration<String> en = NicepayProcess.paramNames();
			
			while (en.hasMoreElements()) {
				paramName = en.nextElement();
				
				if (NicepayProcess.isNoDisplayParamName(paramName))
					continue;
				
				paramValue = getResultData(paramName);
				if (TextHelper.isNotEmpty(paramValue)) {
					if (NicepayProcess.isMaskParamName(paramName))
						paramValue = NicepayProcess.mask(paramValue, '*');
					sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName(paramName), paramValue));
					sb.append("\n");
				}
			}
		}
		else {
			// Without a connector, the response section holds just the code and message read at
			// construction.
			sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName("ResultCode"), getResultCode()));
			sb.append("\n");
			sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName("ResultMsg"), getResultMessage()));
		}
		
		// Takes the order number from the result's MOID, then its Moid, then the request's Moid.
		// It is trimmed, or becomes "" when none is found.
		String orderNo = getResultData("MOID");
		if (TextHelper.isEmpty(orderNo))
			orderNo = getResultData("Moid");
		if (TextHelper.isEmpty(orderNo) && m_payRequest != null)
			orderNo = m_payRequest.getRequestData("Moid");
		
		String resParam = sb.toString();
		
		// The process date is formatted as yyyy-MM-dd HH:mm:ss, or left empty when NicepayProcess
		// has none.
		return String.format(NicepayProcess.PROCESS_LOG_FORMAT,
							 (m_payProcess.getProcessDate() == null) ? "" : TimeHelper.format(m_payProcess.getProcessDate(), "yyyy-MM-dd HH:mm:ss"),
							 ((orderNo == null) ? "" : orderNo.trim()),
							 getProcessName(),
							 reqParam.trim(),
							 resParam.trim());
	}
	
	
	@Override
	public boolean isSuccess() {
		switch (m_processType) {
		case PayProcess.PROCESS_TYPE_PAY:				return isSuccessPay();
		case PayProcess.PROCESS_TYPE_CANCEL_PAY:		return isSuccessCancelPay();
		
		case PayProcess.PROCESS_TYPE_CASH_RECEIPT:		return isSuccessCashReceipt();
		case PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT:	return isSuccessCancelCashReceipt();
		
		case PayProcess.PROCESS_TYPE_ESCROW_DELIVERY:	return isSuccessEscrowDelivery();
		case PayProcess.PROCESS_TYPE_ESCROW_CONFIRM:	return isSuccessEscrowConfirm();
		case PayProcess.PROCESS_TYPE_ESCROW_REJECT:		return isSuccessEscrowReject();
		
		case PayProcess.PROCESS_TYPE_BILLKEY:			return isSuccessBillKey();
		}
		
		return false;
	}
	
	
	@Override
	public boolean isSuccessPay() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_PAY)
			return false;
		// Passes the mapped pay type, the result code and the raw method string to
		// NicepayProcess.isPaySuccess, which holds the per-method rule.
		int payType = m_payProcess.toPayType(getResultData("PayMethod"));
		return NicepayProcess.isPaySuccess(payType, m_resultCode, getResultData("PayMethod"));
	}
	
	
	@Override
	public boolean isSuccessCancelPay() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_CANCEL_PAY)
			return false;
		
		// Only the dedicated cancel-success code counts. An already-cancelled result is reported
		// separately by isAlreadyCancelPay.
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_CANCEL); // 취소성공
	}
	
	
	@Override
	public boolean isAlreadyCancelPay() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_CANCEL_PAY)
			return false;
		
		// Lets callers tell a repeat cancellation apart from a failed one. It is false for every
		// other process type.
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_ALREADY_CANCELED); // 기취소거래
	}
	
	
	@Override
	public boolean isSuccessCashReceipt() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_CASH_RECEIPT)
			return false;
		
		// After the guards this always returns false, whatever code the gateway sent, and logs a
		// warning.
		if (theLogger.isWarnEnabled())
			theLogger.warn("isSuccessCashReceiptSuccess is not support.");
		return false;
	}
	
	
	@Override
	public boolean isSuccessCancelCashReceipt() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT)
			return false;
		
		// After the guards this always returns false and logs a warning.
		if (theLogger.isWarnEnabled())
			theLogger.warn("isSuccessCancelCashReceipt is not support.");
		return false;
	}
	
	
	@Override
	public boolean isSuccessEscrowDelivery() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_ESCROW_DELIVERY)
			return false;
		
		// Each escrow check compares the result code against its own NicepayProcess constant.
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_ESCROW_DELIVERY);
	}
	
	
	@Override
	public boolean isSuccessEscrowConfirm() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_ESCROW_CONFIRM)
			return false;
		
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_ESCROW_CONFIRM);
	}
	
	
	@Override
	public boolean isSuccessEscrowReject() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_ESCROW_REJECT)
			return false;
		
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_ESCROW_REJECT);
	}
	
	
	@Override
	public boolean isSuccessBillKey() {
		if ((m_webConnector == null) || (m_resultCode == null))
			return false;
		if (m_processType != PayProcess.PROCESS_TYPE_BILLKEY)
			return false;
		
		// Succeeds only on the bill-key success code; getResponseData stores the BID only in that
		// case.
		return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_BILLKEY);
	}
}
