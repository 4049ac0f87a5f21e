/*
 * Declares the input side of one payment call: a configuration map and a request map, filled
 * through put methods that each take a DataMap and may throw PayException. putRequestData takes a
 * PROCESS_TYPE code alongside the data, while each of the other put methods is named for one
 * process kind.
 */
package com.evlanor.pay;

import com.evlanor.fm.common.util.DataMap;

public interface PayRequest {
	/** Configuration Data
	 */
	void putConfigData(DataMap<String, Object> configData) throws PayException;
	void putConfigData(DataMap<String, Object> configData, boolean isEscape) throws PayException;
	
	
	/** Request Data
	 */
	void putRequestData(int processType, DataMap<String, Object> requestData) throws PayException;
	void putPayData(DataMap<String, Object> payData) throws PayException;
	DataMap<String, Object> getRequestData() throws PayException;
	
	
	void putCancelPayData(DataMap<String, Object> cancelPayData) throws PayException;
	
	void putCashReceiptData(DataMap<String, Object> cashReceiptData) throws PayException;
	void putCancelCashReceiptData(DataMap<String, Object> cancelCashReceiptData) throws PayException;
	
	void putEscrowDeliveryData(DataMap<String, Object> escrowDeliveryData) throws PayException;
	void putEscrowConfirmData(DataMap<String, Object> escrowConfirmData) throws PayException;
	void putEscrowRejectData(DataMap<String, Object> escrowRejectData) throws PayException;
	
	void putBillKeyData(DataMap<String, Object> billKeyData) throws PayException;
}
