/*
 * Declares the contract for a payment-gateway adapter and the integer codes shared by the payment
 * code: PAY_TYPE values for payment methods, PROCESS_TYPE values for the kind of operation, and
 * PROCESS_NAME strings paired with the first eight process kinds. An adapter builds a PayRequest
 * through createPayRequest, runs it through doProcess with a process code or through the matching
 * do method, and returns a PayResponse. toPayType and toPayMethodName convert between the
 * gateway's method strings and the PAY_TYPE codes.
 */
package com.evlanor.pay;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PayProcess {
	/**
	 * PAY_TYPE codes are not contiguous: 9, 51 and 99 sit apart from 0 to 5. Checks must therefore
	 * compare against the named constants, not against a range.
	 */
	public static final int PAY_TYPE_NONE = 0;
	public static final int PAY_TYPE_CARD = 1;
	public static final int PAY_TYPE_BANK = 2;
	public static final int PAY_TYPE_VBANK = 3;
	public static final int PAY_TYPE_FBANK = 4;
	public static final int PAY_TYPE_MOBILE = 5;
	public static final int PAY_TYPE_GIFT_NICE = 51;
	public static final int PAY_TYPE_DISCOUNT = 99;
	public static final int PAY_TYPE_BILL = 9;
	
	public static final int SUB_PAY_TYPE_NONE = 0;
	public static final int SUB_PAY_TYPE_CARD_KEYIN = 1;
	
	/**
	 * Codes 1 to 8 each have a PROCESS_NAME below. NicepayLiteResponse.isSuccess handles exactly
	 * these eight and returns false for NONE or any other value.
	 */
	public static final int PROCESS_TYPE_NONE = 0;
	public static final int PROCESS_TYPE_PAY = 1;
	public static final int PROCESS_TYPE_CANCEL_PAY = 2;
	public static final int PROCESS_TYPE_CASH_RECEIPT = 3;
	public static final int PROCESS_TYPE_CANCEL_CASH_RECEIPT = 4;
	public static final int PROCESS_TYPE_ESCROW_DELIVERY = 5;
	public static final int PROCESS_TYPE_ESCROW_CONFIRM = 6;
	public static final int PROCESS_TYPE_ESCROW_REJECT = 7;
	public static final int PROCESS_TYPE_BILLKEY = 8;
	
	/**
	 * Has no PROCESS_NAME and no case in NicepayLiteResponse, so a NicePay response built with it
	 * reports failure and carries only the common result fields.
	 */
	public static final int PROCESS_TYPE_WEB_PAY = 100;
	
	public static final String PROCESS_NAME_PAY = "Pay";
	public static final String PROCESS_NAME_CANCEL_PAY = "CancelPay";
	public static final String PROCESS_NAME_CASH_RECEIPT = "CashReceipt";
	public static final String PROCESS_NAME_CANCEL_CASH_RECEIPT = "CancelCashReceipt";
	public static final String PROCESS_NAME_ESCROW_DELIVERY = "EscrowDelivery";
	public static final String PROCESS_NAME_ESCROW_CONFIRM = "EscrowConfirm";
	public static final String PROCESS_NAME_ESCROW_REJECT = "EscrowReject";
	public static final String PROCESS_NAME_BILLKEY = "BillKey";
	
	public static final int NOTIFY_TYPE_VBANK_IN = 1;
	
	public static final String NOTIFY_NAME_VBANK_IN = "NotifyVBankIn";
	
	
	String getPGCode();
	
	
	PayRequest createPayRequest(HttpServletRequest request, HttpServletResponse response) throws PayException;
	PayRequest createPayRequest() throws PayException;
	
	
	int toPayType(String payMethod);
	String toPayMethodName(int payType);
	
	
	PayResponse doProcess(int processType, PayRequest reqData) throws PayException;
	
	PayResponse doPay(PayRequest reqData) throws PayException;
	PayResponse doCancelPay(PayRequest reqData) throws PayException;
	
	PayResponse doCashReceipt(PayRequest reqData) throws PayException;
	PayResponse doCancelCashReceipt(PayRequest reqData) throws PayException;
	
	PayResponse doEscrowDelivery(PayRequest reqData) throws PayException;
	PayResponse doEscrowConfirm(PayRequest reqData) throws PayException;
	PayResponse doEscrowReject(PayRequest reqData) throws PayException;
	
	PayResponse doBillKey(PayRequest reqData) throws PayException;
	
	
}
