/*
 * Declares the result of one payment process: which process ran, the gateway's code and message, a
 * map of result fields, a success check per process kind, and a text log of the exchange.
 */
package com.evlanor.pay;

import com.evlanor.fm.common.util.DataMap;

public interface PayResponse {
	int getProcessType();
	String getProcessName();
	
	String getResponseCode();
	String getResponseMessage();
	
	DataMap<String, Object> getResponseData();
	
	
	boolean isSuccess();
	
	boolean isSuccessPay();
	
	boolean isSuccessCancelPay();
	boolean isAlreadyCancelPay();
	
	boolean isSuccessCashReceipt();
	boolean isSuccessCancelCashReceipt();
	
	boolean isSuccessEscrowDelivery();
	boolean isSuccessEscrowConfirm();
	boolean isSuccessEscrowReject();
	
	boolean isSuccessBillKey();
	
	
	String getProcessLog();
}
