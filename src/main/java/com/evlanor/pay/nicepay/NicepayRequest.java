/*
 * Collects the field values that a payment gateway call needs, plus the settings that call depends
 * on, in two DataMaps: outgoing request fields and configuration. A caller first constructs the
 * object with a real servlet request and response or with mock ones. It may then replace the
 * configuration with putConfigData and adjust currency or merchant values through setters. Next it
 * calls putRequestData with a process type, so that one builder maps the caller's keys (through
 * NicepayProcess.getPayDataKey) onto gateway field names. Amounts are formatted as integer or
 * decimal text according to the configured currency, so configuration must come before building.
 * Finally setRequestDataToNicepayRequest or setRequestDataToWebConnector copies every request
 * field as a string into the gateway's object.
 */
package com.evlanor.pay.nicepay;

import com.evlanor.fm.common.util.CodeHelper;
import com.evlanor.fm.common.util.DataMap;
import com.evlanor.fm.common.util.HttpHelper;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.common.util.TimeHelper;
import com.evlanor.pay.PayException;
import com.evlanor.pay.PayFactory;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayRequest;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.nicepay.module.lite.NicePayWebConnector;
import kr.co.nicevan.nicepay.adapter.etc.HttpServletRequestMock;
import kr.co.nicevan.nicepay.adapter.etc.HttpServletResponseMock;
import kr.co.nicevan.nicepay.adapter.web.NicePayHttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NicepayRequest implements PayRequest {

	/**
	 * Returned by getCurrency when the configuration holds no currency code, so amounts use this
	 * currency's formatting unless one is set.
	 */
	private static final String DEFAULT_CURRENCY_CODE = "KRW";

	private final Logger theLogger = LoggerFactory.getLogger(NicepayRequest.class);

	/**
	 * Within this class the request is used only to reach a servlet context for resolving home
	 * paths; when a mock is held, paths are taken as given.
	 */
	private HttpServletRequest      m_request      = null;
	private HttpServletResponse     m_response     = null;

	/**
	 * Outgoing gateway fields keyed by gateway name. It is created per instance holding only
	 * MallIP and is then filled by the builders. Values are stored as strings, and a null value
	 * removes its key.
	 */
	private DataMap<String, Object> m_reqData      = null;
	/**
	 * Settings such as currency, merchant id and key, skin, cancel password and home paths. The
	 * map is cleared and rebuilt on every __initConfigData call.
	 */
	private DataMap<String, Object> m_configData   = null;
	/**
	 * Resolved home and log directories. They survive a putConfigData call that names no new ones,
	 * and they are mirrored into m_configData under literal keys.
	 */
	private String                  m_nicepayHome  = null;
	private String                  m_nicepayLogHome = null;

	/**
	 * The configuration is built before the mocks are assigned. During __initConfigData the
	 * request is therefore still null, and the home paths come from the config map rather than
	 * from a servlet context.
	 */
	public NicepayRequest() throws PayException {
		__initConfigData(null);
		__initRequestData();
		m_request  = new HttpServletRequestMock();
		m_response = new HttpServletResponseMock();
	}

	/**
	 * Null arguments are replaced with mocks before configuration runs. With a real request, the
	 * default home paths are resolved against its servlet context.
	 */
	public NicepayRequest(HttpServletRequest request, HttpServletResponse response) throws PayException {
		m_request  = (request == null)  ? new HttpServletRequestMock()   : request;
		m_response = (response == null) ? new HttpServletResponseMock()  : response;

		__initConfigData(null);
		__initRequestData();
	}
	
	/**
	 * With decimals the amount goes through float, so 1000 becomes "1000.0" and 12.5 stays "12.5".
	 * Otherwise it goes through int, so 1000 becomes "1000". Each caller gets the flag from
	 * PayFactory.hasDecimalPoint(getCurrency()).
	 */
	protected String getAmtParam(boolean hasDecimalPoint, DataMap<String, Object> param, String paramName){
		if(hasDecimalPoint){
			return String.valueOf(param.getFloat(paramName));
		}
		else{
			return String.valueOf(param.getInt(paramName));
		}
	}	

	/**
	 * Replaces the whole configuration. Home paths are taken from the map as given, and only when
	 * they are present.
	 */
	public void putConfigData(DataMap<String, Object> param) throws PayException {
		putConfigData(param, false);
	}

	/**
	 * With requireRefine true, the home paths (or their defaults) are resolved against a real
	 * request's servlet context. Values set earlier through setters are discarded, because the
	 * config map is cleared.
	 */
	public void putConfigData(DataMap<String, Object> param, boolean requireRefine) throws PayException {
		__initConfigData(param, requireRefine);
	}

	/**
	 * Dispatches to one builder per process type. Builders add to the same request map without
	 * clearing it, so two calls on one instance merge their fields. An unknown type throws
	 * IllegalArgumentException, which is unchecked rather than a PayException.
	 */
	public void putRequestData(int requestType, DataMap<String, Object> param) throws PayException {
		switch(requestType){
			case PayProcess.PROCESS_TYPE_PAY:
				putPayData(param);
				break;
			case PayProcess.PROCESS_TYPE_CANCEL_PAY:
				putCancelPayData(param);
				break;
			case PayProcess.PROCESS_TYPE_CASH_RECEIPT:
				putCashReceiptData(param);
				break;
			case PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT:
				putCancelCashReceiptData(param);
				break;
			case PayProcess.PROCESS_TYPE_ESCROW_DELIVERY:
				putEscrowDeliveryData(param);
				break;
			case PayProcess.PROCESS_TYPE_ESCROW_CONFIRM:
				putEscrowConfirmData(param);
				break;
			case PayProcess.PROCESS_TYPE_ESCROW_REJECT:
				putEscrowRejectData(param);
				break;
			case PayProcess.PROCESS_TYPE_WEB_PAY:
				putWebPayData(param);
				break;
			default:
				throw new IllegalArgumentException(String.format("unsupported request-tp: %d", requestType));
		}
	}
	
	/**
	 * Builds the fields for the browser payment form. The amount string is computed once and
	 * reused for Amt, ServiceAmt and the EncryptData hash, so the text sent and the text hashed
	 * are the same. Changing the amount format therefore changes the hash input too.
	 */
	protected void putWebPayData(DataMap param) {
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());
		
		//결제수단
		setRequestData("PayMethod", param.getString("PayMethod"));

		//암호화 위해 미리처리
		String payAmt = getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("pay_amt"));
		setRequestData("Amt", payAmt);//상품가격
		
		//필수항목
		setRequestData("Moid", param.getString(NicepayProcess.getPayDataKey("order_no"))); //주문번호
		setRequestData("GoodsName",param.getString(NicepayProcess.getPayDataKey("goods_nm")));//상품명
		
		//선택항목
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("goods_cnt"))){ 
			setRequestData("GoodsCnt", String.valueOf(param.getInt(NicepayProcess.getPayDataKey("goods_cnt"))));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_nm"))){ 
			setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_tel"))){ 
			setRequestData("BuyerTel", param.getString(NicepayProcess.getPayDataKey("buyer_tel")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_email"))){ 
			setRequestData("BuyerEmail", param.getString(NicepayProcess.getPayDataKey("buyer_email")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_addr"))){ 
			setRequestData("BuyerAddr", param.getString(NicepayProcess.getPayDataKey("buyer_addr")));
		}
		// GoodsCl is read by its literal name, not through getPayDataKey like the other fields
		// here.
		if(param.isNotEmptyValue("GoodsCl")){ 
			setRequestData("GoodsCl", param.getString("GoodsCl"));
		} //0 : 컨텐츠, 1 : 실물

		setRequestData("MID",getMerchantId()); //상점아이디
		
		//추가필수값
		setRequestData("ServiceAmt", payAmt); //상품가격과 같은 값
		// ReturnURL comes from the config map, not from the caller's parameters, so it must be
		// configured before this runs.
		setRequestData("ReturnURL", m_configData.getString("return_url")); //결과 받을 주소

		// A fourteen-digit timestamp running from year down to second. It is taken once, so the
		// sent ediDate and the one inside the hash are identical.
		String ediDate = TimeHelper.format(new Date(), "yyyyMMddHHmmss");
		setRequestData("ediDate", ediDate); //전문생성일시 예)20150311093000

		//상점 검증키 추출
		String hashString = NicepayProcess.makeEncryptData(getMerchantId(), getMerchantKey(), ediDate, payAmt);
		setRequestData("EncryptData", hashString);
		// An empty string is not null, so setRequestData keeps TrKey present with no content.
		setRequestData("TrKey", "");
	}

	/**
	 * Builds the fields for registering a card as a bill key. It is not one of the putRequestData
	 * cases, so callers invoke it directly. The order number is read from the literal key
	 * bill_key_no rather than a mapped key.
	 */
	public void putBillKeyData(DataMap<String, Object> param) throws PayException{
		setRequestData("Moid", param.getString("bill_key_no"));//주문번호
		setRequestData("GoodsName", param.getString(NicepayProcess.getPayDataKey("goods_nm"))); //상품명
		
		//선택항목
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_nm"))){ 
			setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_tel"))){ 
			setRequestData("BuyerTel", param.getString(NicepayProcess.getPayDataKey("buyer_tel")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_email"))){ 
			setRequestData("BuyerEmail", param.getString(NicepayProcess.getPayDataKey("buyer_email")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_addr"))){ 
			setRequestData("BuyerAddr", param.getString(NicepayProcess.getPayDataKey("buyer_addr")));				
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("store_id"))){
			setRequestData("SUB_ID", param.getString(NicepayProcess.getPayDataKey("store_id")));		
		}
		// Card number, expiry year and month, password digits and IDNo are written
		// unconditionally, so a null read for any of them removes that field. The key-in payment
		// builder names the password field CardPwd instead of CardPw.
		setRequestData("CardNo", param.getString(NicepayProcess.getPayDataKey("card_no"))); 			
		setRequestData("ExpYear", param.getString(NicepayProcess.getPayDataKey("card_exp_year"))); 
		setRequestData("ExpMonth", param.getString(NicepayProcess.getPayDataKey("card_exp_month")));
		setRequestData("CardPw", param.getString(NicepayProcess.getPayDataKey("card_pass_front")));//카드 비밀번호앞2자리
		setRequestData("IDNo", param.getString(NicepayProcess.getPayDataKey("card_cert_no"))); //생년월일or사업자번호(개인 생년월일 6자리/법인 사업자번호 10자리)
		
		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }		
	}
	
	
	/**
	 * Builds a payment request. pay_tp defaults to PAY_TYPE_NONE when absent and is written back
	 * under its mapped key. Key-in card payments go to putPayCardKeyInData. Other card payments
	 * fall through to the default branch, as does every pay type except BILL.
	 */
	public void putPayData(DataMap<String, Object> param) throws PayException {

		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

		int payType = param.getInt(NicepayProcess.getPayDataKey("pay_tp"), PayProcess.PAY_TYPE_NONE);
		setRequestData(NicepayProcess.getPayDataKey("pay_tp"), String.valueOf(payType));

		// sub_pay_tp only selects the card path here; outside the key-in builder it is not written
		// to the request.
		int subPayType = param.getInt(NicepayProcess.getPayDataKey("sub_pay_tp"), PayProcess.SUB_PAY_TYPE_NONE);

		switch(payType) {
			case PayProcess.PAY_TYPE_CARD: //신용카드

				// The break sits inside the if, so only key-in card payments leave the switch
				// here; other card payments continue into default.
				if(subPayType == PayProcess.SUB_PAY_TYPE_CARD_KEYIN) {//IVE카드키인에 대한 세부 데이터 설정
					putPayCardKeyInData(param);
					break;
				}
				// 카드키인이 아니면 일반 결제로 처리
			default:
				setRequestData("Moid",param.getString(NicepayProcess.getPayDataKey("order_no")));//주문번호

				// Supply amount and VAT are sent only as a pair: if either is empty, neither field
				// is written.
				if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
					setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
					setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
				}
				if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) { 
					setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt"))); 
				}

				break;

			// Bill payments use their own builder, which also sets Amt, the installment count and
			// the buyer fields.
			case PayProcess.PAY_TYPE_BILL:
				//빌키로 결제를 할때 구분
				putPayBillData(param);
				break;
		}

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}
	
	/**
	 * Builds a cancel request. Here pay_tp is read and stored under the literal name pay_tp, while
	 * sub_pay_tp uses its mapped key and is always echoed. Key-in card cancels go to their own
	 * builder. Other card cancels, and all types except BILL, use the generic cancel fields.
	 */
	public void putCancelPayData(DataMap<String, Object> param) throws PayException{
		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

		//현재 결제된 금액의 결제수단을 선언함
		int payType = param.getInt("pay_tp", PayProcess.PAY_TYPE_NONE);
		setRequestData("pay_tp", String.valueOf(payType));

		int subPayType = param.getInt(NicepayProcess.getPayDataKey("sub_pay_tp"), PayProcess.SUB_PAY_TYPE_NONE);
		setRequestData(NicepayProcess.getPayDataKey("sub_pay_tp"), String.valueOf(subPayType));

		switch(payType) {
			case PayProcess.PAY_TYPE_CARD: // 신용카드 결제에 대한 취소
				if(subPayType == PayProcess.SUB_PAY_TYPE_CARD_KEYIN){//IVE카드결제에 대한 취소
					putCancelPayCardKeyInData(param);
					break;
				}
				// 카드키인이 아니면 일반 취소로 처리
			default:
				setRequestData("Moid", param.getString(NicepayProcess.getPayDataKey("order_no")));
				// The transaction id is written under both Tid and TID with the same value.
				setRequestData("Tid", param.getString(NicepayProcess.getPayDataKey("tx_id")));
				setRequestData("TID", param.getString(NicepayProcess.getPayDataKey("tx_id")));
				// A partial_cancel of exactly 1 gives "1"; any other value, such as 0 or 2, gives
				// "0".
				setRequestData("PartialCancelCode", param.getInt(NicepayProcess.getPayDataKey("partial_cancel")) == 1 ? "1" : "0");
				setRequestData("CancelAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("cancel_amt")));
				if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
					setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
					setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
				}
				if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) {
					setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt")));
				}
				setRequestData("CancelMsg", param.getString(NicepayProcess.getPayDataKey("cancel_msg")));
				setRequestData("ClientIP", param.getString(NicepayProcess.getPayDataKey("client_ip")));
				break;
			case PayProcess.PAY_TYPE_BILL:
				//빌키로 결제를 할때 구분
				putCancelPayBillData(param);
				break;
		}

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", m_reqData); }
	}
	
	/**
	 * Builds a cash receipt issue request. ReceiptAmt and Amt both come from the same pay_amt
	 * value. Buyer name, email, mall reserved value and store business number are written
	 * unconditionally, so a null value drops the key instead of sending it.
	 */
	public void putCashReceiptData(DataMap<String, Object> param) throws PayException {
		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

		setRequestData("Moid", param.getString(NicepayProcess.getPayDataKey("order_no"))); //주문번호

		setRequestData("GoodsName", param.getString(NicepayProcess.getPayDataKey("goods_nm"))); //상품명

		setRequestData("ReceiptAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("pay_amt"))); //발행 요청 금액

		setRequestData("Amt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("pay_amt"))); //과금 요청 금액

		//공급가액, 부가세, 봉사료 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
			setRequestData("ReceiptSupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
			setRequestData("ReceiptVAT", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
	    }
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) { 
			setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt"))); 
	    }

		// A cert_div of 0 maps to "1"; every other value, such as 1, maps to "2".
		setRequestData("ReceiptType", param.getInt(NicepayProcess.getPayDataKey("cert_div")) == 0 ? "1" : "2"); //공제 1, 지출증빙 2
		setRequestData("ReceiptTypeNo", param.getString(NicepayProcess.getPayDataKey("cert_no"))); //현금영수증용 번호

		setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm"))); //구매자 명

		setRequestData("BuyerEmail", param.getString(NicepayProcess.getPayDataKey("buyer_email"))); //구매자 이메일

		setRequestData("MallReserved", param.getString(NicepayProcess.getPayDataKey("mall_reserved")));//가맹점에서 관리하는 키값

		setRequestData("ReceiptSubNum", param.getString(NicepayProcess.getPayDataKey("store_biz_no"))); //사업자 번호

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}
	
	
	/**
	 * Builds a cash receipt cancel. Unlike issuing, supply amount and VAT are written without the
	 * paired presence check.
	 */
	public void putCancelCashReceiptData(DataMap<String, Object> param) throws PayException {
		//토탈금액이 소수점을 쓰는 통화인지 확인		
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());
				
		//주문번호
		setRequestData("Moid", param.getString(NicepayProcess.getPayDataKey("order_no"))); //주문번호

		//필수
		setRequestData("GoodsName", param.getString(NicepayProcess.getPayDataKey("goods_nm"))); //상품명

		setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm"))); //구매자 명

	    setRequestData("TID", param.getString(NicepayProcess.getPayDataKey("tx_id"))); //거래 번호

	    setRequestData("CancelAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("cancel_amt"))); //취소 요청 금액

		//공급가액, 부가세 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		setRequestData("ReceiptSupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
		setRequestData("ReceiptVAT", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));

		setRequestData("ReceiptType", param.getInt(NicepayProcess.getPayDataKey("cert_div")) == 0 ? "1" : "2"); //국세청 등록되는 용도 공제(1)/지출증빙(2)
		setRequestData("ReceiptTypeNo", param.getString(NicepayProcess.getPayDataKey("cert_no"))); //국세청 등록되는 번호 현금영수증 번호 또는 사업자 번호

		setRequestData("ClientIP", param.getString(NicepayProcess.getPayDataKey("client_ip"))); //현금영수증 구매자 IP

		setRequestData("CancelMsg", param.getString(NicepayProcess.getPayDataKey("cancel_msg"))); // 취소 사유

	    setRequestData("PartialCancelCode", param.getInt(NicepayProcess.getPayDataKey("partial_cancel")) == 1 ? "1" : "0"); //부분 취소 여부 1 : 가능, 0 : 불가능

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}	
	
	
	/**
	 * Builds the escrow delivery registration. ConfirmMail is fixed to "1" regardless of input.
	 */
	public void putEscrowDeliveryData(DataMap<String, Object> param) throws PayException {
		//거래번호
		setRequestData("TID", param.getString(NicepayProcess.getPayDataKey("tx_id"))); //거래번호

	    //필수 - 수취인 주소
	    setRequestData("BuyerAddr", param.getString(NicepayProcess.getPayDataKey("buyer_addr")));

	    setRequestData("UserIP", param.getString(NicepayProcess.getPayDataKey("client_ip"))); //사용자 IP

	    setRequestData("InvoiceNum" , param.getString(NicepayProcess.getPayDataKey("invoice_no"))); //운송장번호 예)12345678

		//필수 - 배송업체명(예: '대한통운')
	    setRequestData("DeliveryCoNm", param.getString(NicepayProcess.getPayDataKey("delicomp_nm")));

	    //필수 - 등록자
	    setRequestData("RegisterName", param.getString(NicepayProcess.getPayDataKey("register_nm")));
	    setRequestData("ConfirmMail", "1");//구매확정 메일 발송

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", m_reqData); }
	}

	/**
	 * Sends the transaction id, the buyer confirmation number taken from cert_no, and the user IP.
	 */
	public void putEscrowConfirmData(DataMap<String, Object> param) throws PayException {
		//거래번호
		setRequestData("TID", param.getString(NicepayProcess.getPayDataKey("tx_id"))); //거래번호
		//구매자 확인번호
		setRequestData("BuyerAuthNum", param.getString(NicepayProcess.getPayDataKey("cert_no")));
		setRequestData("UserIP", param.getString(NicepayProcess.getPayDataKey("client_ip")));//사용자 IP


		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}
	
	
	/**
	 * Writes the same three fields as putEscrowConfirmData; only the process type chosen by the
	 * caller differs.
	 */
	public void putEscrowRejectData(DataMap<String, Object> param) throws PayException {
		//거래번호
		setRequestData("TID", param.getString(NicepayProcess.getPayDataKey("tx_id"))); //거래번호
		//구매자 확인번호
		setRequestData("BuyerAuthNum", param.getString(NicepayProcess.getPayDataKey("cert_no")));
		setRequestData("UserIP", param.getString(NicepayProcess.getPayDataKey("client_ip")));//사용자 IP


		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}
	
	/**
	 * Bill-key payment: the stored bill key is sent in place of card details, together with
	 * amount, order, goods, optional buyer fields and the amount breakdown.
	 */
	private void putPayBillData(DataMap<String, Object> param) {
		// 토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

	    setRequestData("BillKey", param.getString(NicepayProcess.getPayDataKey("bill_key")));// 빌링키
		setRequestData("Amt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("pay_amt")));//상품가격
		setRequestData("Moid",param.getString(NicepayProcess.getPayDataKey("order_no")));// 주문번호
		setRequestData("GoodsName",param.getString(NicepayProcess.getPayDataKey("goods_nm")));// 상품명

		// 선택항목 
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("goods_cnt"))) {
			setRequestData("GoodsCnt", String.valueOf(param.getInt(NicepayProcess.getPayDataKey("goods_cnt"))));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_nm"))) {
			setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_tel"))) {
			setRequestData("BuyerTel", param.getString(NicepayProcess.getPayDataKey("buyer_tel")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_email"))) {
			setRequestData("BuyerEmail", param.getString(NicepayProcess.getPayDataKey("buyer_email")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_addr"))) {
			setRequestData("BuyerAddr", param.getString(NicepayProcess.getPayDataKey("buyer_addr")));
		}

		//공급가액, 부가세, 봉사료 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
			setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
			setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
	    }
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) {
			setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt")));
	    }
		//할부개월 (2자리, 0 채움)
		setRequestData("CardQuota", TextHelper.lpad(param.getInt(NicepayProcess.getPayDataKey("card_qt")), 2, "0")); //할부개월
		// 무이자 이벤트 시 입력
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("card_int"))) {
			// The interest value is parsed as an int and written back as text, so the integer form
			// of the input is what gets sent.
			setRequestData("CardInterest", String.valueOf(param.getInt(NicepayProcess.getPayDataKey("card_int"))));
		}

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", m_reqData); }
	}

	/**
	 * Key-in card payment. sub_pay_tp is forced to SUB_PAY_TYPE_CARD_KEYIN regardless of what the
	 * caller passed.
	 */
	private void putPayCardKeyInData(DataMap<String, Object> param) {
		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());
			
		//서브 결제 수단
		setRequestData(NicepayProcess.getPayDataKey("sub_pay_tp"), String.valueOf(PayProcess.SUB_PAY_TYPE_CARD_KEYIN)); //카드키인일 경우 1로 설정
		
		setRequestData("Amt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("pay_amt"))); //결제금액
		setRequestData("Moid", param.getString(NicepayProcess.getPayDataKey("order_no"))); //주문번호
		setRequestData("GoodsName",param.getString(NicepayProcess.getPayDataKey("goods_nm")));
		
		//선택항목
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("goods_cnt"))) { 
			setRequestData("GoodsCnt", String.valueOf(param.getInt(NicepayProcess.getPayDataKey("goods_cnt"))));
	    }
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_nm"))) { 
			setRequestData("BuyerName", param.getString(NicepayProcess.getPayDataKey("buyer_nm")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_tel"))) { 
			setRequestData("BuyerTel", param.getString(NicepayProcess.getPayDataKey("buyer_tel")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_email"))) { 
			setRequestData("BuyerEmail", param.getString(NicepayProcess.getPayDataKey("buyer_email")));
		}
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("buyer_addr"))) { 
			setRequestData("BuyerAddr", param.getString(NicepayProcess.getPayDataKey("buyer_addr")));
		}
		  
		//공급가액, 부가세 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
			setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
			setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
	    }
		setRequestData("CardNo", param.getString(NicepayProcess.getPayDataKey("card_no"))); //카드번호
		setRequestData("CardPwd", param.getString(NicepayProcess.getPayDataKey("card_pass_front"))); //카드 비밀번호
		setRequestData("CardQuota", TextHelper.lpad(param.getInt(NicepayProcess.getPayDataKey("card_qt")), 2, "0"));
	
		// 무이자 이벤트 시 입력 
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("card_int"))) { 
			// Here the interest value is copied as the input string, without the int conversion
			// used in putPayBillData.
			setRequestData("CardInterest", param.getString(NicepayProcess.getPayDataKey("card_int")));
		}
		  
		//카드 유효년월 조합
		String cardExpire = String.format("%s%s", param.getString(NicepayProcess.getPayDataKey("card_exp_year")), param.getString(NicepayProcess.getPayDataKey("card_exp_month")));//카드번호 유효년월
		setRequestData("CardExpire", cardExpire);

		//구매자 인증번호
		setRequestData("BuyerAuthNum", param.getString(NicepayProcess.getPayDataKey("card_cert_no")));
		
		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", NicepayProcess.toLogData(m_reqData, false)); }
	}
	
	/**
	 * Bill-key cancel. The client IP goes out as CancelIP and the transaction id only as TID,
	 * whereas the generic cancel uses ClientIP and both Tid and TID.
	 */
	private void putCancelPayBillData(DataMap<String, Object> param) {
		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

		setRequestData("Moid",param.getString(NicepayProcess.getPayDataKey("order_no")));
		setRequestData("TID",param.getString(NicepayProcess.getPayDataKey("tx_id"))); //거래번호

		//필수
		setRequestData("CancelIP", param.getString(NicepayProcess.getPayDataKey("client_ip")));//사용자 IP
		setRequestData("CancelMsg",param.getString(NicepayProcess.getPayDataKey("cancel_msg")));//취소사유
		setRequestData("PartialCancelCode", param.getInt(NicepayProcess.getPayDataKey("partial_cancel")) == 1 ? "1" : "0");//부분 취소 여부
		setRequestData("CancelAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("cancel_amt"))); // 취소요청금액

		//공급가액, 부가세, 봉사료 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
			setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
			setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
	    }
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) {
			setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt")));
	    }

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", m_reqData); }
	}
	
	/**
	 * Key-in cancel sets the same fields as the bill-key cancel, plus sub_pay_tp forced to the
	 * key-in value.
	 */
	private void putCancelPayCardKeyInData(DataMap<String, Object> param) {
		//토탈금액이 소수점을 쓰는 통화인지 확인
		boolean hasDecimalPoint = PayFactory.hasDecimalPoint(getCurrency());

		//서브 결제 수단
		setRequestData(NicepayProcess.getPayDataKey("sub_pay_tp"), String.valueOf(PayProcess.SUB_PAY_TYPE_CARD_KEYIN)); //카드키인일 경우 1로 설정

		//필수
		setRequestData("Moid",param.getString(NicepayProcess.getPayDataKey("order_no")));//주문번호
		setRequestData("TID",param.getString(NicepayProcess.getPayDataKey("tx_id")));//거래번호

		//필수
		setRequestData("CancelIP", param.getString(NicepayProcess.getPayDataKey("client_ip"))); //사용자 IP
		setRequestData("CancelMsg", param.getString(NicepayProcess.getPayDataKey("cancel_msg")));  //취소사유
		setRequestData("PartialCancelCode", param.getInt(NicepayProcess.getPayDataKey("partial_cancel")) == 1 ? "1" : "0"); //부분 취소 여부
		setRequestData("CancelAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("cancel_amt"))); //취소요청금액

		//공급가액, 부가세, 봉사료 예)10000원 -> 9091원(공급가액) + 909원(부가세)
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("supply_amt")) && param.isNotEmptyValue(NicepayProcess.getPayDataKey("surtax_amt"))) {
			setRequestData("SupplyAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("supply_amt")));
			setRequestData("GoodsVat", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("surtax_amt")));
	    }
		if(param.isNotEmptyValue(NicepayProcess.getPayDataKey("svc_amt"))) {
			setRequestData("ServiceAmt", getAmtParam(hasDecimalPoint, param, NicepayProcess.getPayDataKey("svc_amt")));
	    }

		// logging
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> request data: {}", m_reqData); }
	}

	/**
	 * Starts a fresh request map holding only MallIP, the local host's address. Any Throwable,
	 * such as an unknown host, falls back to the loopback address so the key is still set.
	 */
	private void __initRequestData() {
		try {
			m_reqData = new DataMap<String, Object>();

			// 1. Set Mall IP Address
			InetAddress localAddress = InetAddress.getLocalHost();
			m_reqData.setString("MallIP", localAddress.getHostAddress());
		} catch(Throwable e) {
			m_reqData.setString("MallIP", "127.0.0.1");
		}
	}

	private void __initConfigData(DataMap<String, Object> configData) throws PayException {
		__initConfigData(configData, false);
	}

	/**
	 * Rebuilds the configuration from scratch, clearing the map first, so values from earlier
	 * setters are lost. With no map given, the default paths come from the code table. With a map,
	 * its entries are copied and the paths are then either refined or taken verbatim. Either way,
	 * the resolved paths are written back at the end.
	 */
	private void __initConfigData(DataMap<String, Object> configData, boolean requireRefine) throws PayException {
		if(m_configData == null) { m_configData = new DataMap<String, Object>(); }
		m_configData.clear();

		// 1. Set Configuration Data
		if(configData == null) {
			// 가. Set Nicepay Home
			String nicepayHome = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("nicepay_home")), "/WEB-INF/nicepay");

			if(theLogger.isDebugEnabled()){ theLogger.debug("===> Request=[{}]", this.getRequest()); }
			// Without a real request there is no servlet context. The code-table value is then
			// replaced by a read from getConfigData(), which in this class returns the map cleared
			// above.
			if(this.getRequest() == null || this.getRequest() instanceof HttpServletRequestMock) {
				nicepayHome = getConfigData().getString("nicepay_home");
			} else {
				// A real request turns the servlet-relative path into a filesystem path through
				// its servlet context.
				nicepayHome = HttpHelper.getRealPath(this.getRequest().getServletContext(), nicepayHome);
			}
			m_nicepayHome = nicepayHome;

			// 나. Set Nicepay Log Home
			String nicepayLogHome = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("nicepay_log_home")), "/WEB-INF/nicepay/logs");

			if(this.getRequest() == null || this.getRequest() instanceof HttpServletRequestMock) {
				nicepayLogHome = getConfigData().getString("nicepay_log_home");
			} else {
				nicepayLogHome = HttpHelper.getRealPath(this.getRequest().getServletContext(), nicepayLogHome);
			}
			m_nicepayLogHome = nicepayLogHome;
		} else {
			// 가. Put Configuration Data
			m_configData.putAll(configData);

			// 나. Set Nicepay Home (requireRefine 이 false 일 경우 주어진 경로를 그대로 사용)
			if(requireRefine == true) {
				// Missing paths default to /WEB-INF/nicepay and /WEB-INF/nicepay/logs. They are
				// resolved against the servlet context only for a real request; with a mock, the
				// relative value is kept as is.
				String nicepayHome = m_configData.getString(NicepayProcess.getPayDataKey("nicepay_home"), "/WEB-INF/nicepay");

				//logging
				if(theLogger.isDebugEnabled()){ theLogger.debug("===> Request=[{}]", this.getRequest()); }

				if(this.getRequest() != null && !(this.getRequest() instanceof HttpServletRequestMock)) {
					nicepayHome = HttpHelper.getRealPath(this.getRequest().getServletContext(), nicepayHome);
				}
				m_nicepayHome = nicepayHome;
			
				String nicepayLogHome = m_configData.getString(NicepayProcess.getPayDataKey("nicepay_log_home"), "/WEB-INF/nicepay/logs");

				if(this.getRequest() != null && !(this.getRequest() instanceof HttpServletRequestMock)) {
					nicepayLogHome = HttpHelper.getRealPath(this.getRequest().getServletContext(), nicepayLogHome);
				}
				m_nicepayLogHome = nicepayLogHome;
			} else {
				// Without refinement, an empty or missing path leaves the previous m_nicepayHome
				// or m_nicepayLogHome unchanged, so the values set by the constructor carry over.
				if(configData.isNotEmptyValue(NicepayProcess.getPayDataKey("nicepay_home"))) {
					m_nicepayHome = configData.getString(NicepayProcess.getPayDataKey("nicepay_home"));
				}
				if(configData.isNotEmptyValue(NicepayProcess.getPayDataKey("nicepay_log_home"))) {
					m_nicepayLogHome = configData.getString(NicepayProcess.getPayDataKey("nicepay_log_home"));
				}
			}
		}

		// Stored under literal names after the branches, overwriting anything the caller's map had
		// under those names.
		m_configData.put("nicepay_home", m_nicepayHome);
		m_configData.put("nicepay_log_home", m_nicepayLogHome);

		if(theLogger.isDebugEnabled()){ theLogger.debug("===> m_nicepayHome=[{}]", m_nicepayHome); }
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> m_nicepayLogHome=[{}]", m_nicepayLogHome); }
		if(theLogger.isDebugEnabled()){ theLogger.debug("===> m_configData=[{}]", NicepayProcess.toLogData(m_configData, true)); }
	}

	public HttpServletRequest getRequest() { return m_request; }
	public HttpServletResponse getResponse() { return m_response; }
	protected DataMap<String, Object> getConfigData() { return m_configData; }

	/**
	 * The path is checked only when read: it throws PayException if the path is unset or absent on
	 * disk.
	 */
	public String getNicepayHome() throws PayException {
		if(TextHelper.isEmpty(m_nicepayHome)) { throw new PayException("nicepay home directory is not set"); }
		File homeFile = new File(m_nicepayHome);
		if(homeFile.exists() == false) { throw new PayException(String.format("nicepay home directory (%s)  is not found.", m_nicepayHome)); }

		return m_nicepayHome;
	}
	
	public String getNicepayLogHome() throws PayException {
		if(TextHelper.isEmpty(m_nicepayLogHome)) { throw new PayException("nicepay log home directory is not set"); }
		File logDir = new File(m_nicepayLogHome);

		//날짜에 따라 미리 디렉토리를 만들어 버리자.
		String logHome = m_nicepayLogHome + (m_nicepayLogHome.endsWith("/") ? "" : "/") + TimeHelper.format(new Date(), "yyyyMM");
		// The month folder is created only when the base exists. mkdir creates one level and its
		// result is ignored, so an existing folder and a failed creation both still return the
		// path.
		if(logDir.exists() == true){
			logDir = new File(logHome);
			logDir.mkdir();
			return logHome;
		}
		else{
			throw new PayException(String.format("nicepay log home directory (%s)  is not found.", m_nicepayLogHome));
		}
	}

	/**
	 * Every amount builder calls this, so setCurrency must come before the builders to change
	 * amount formatting.
	 */
	public String getCurrency() { return m_configData.getString(NicepayProcess.getPayDataKey("currency_cd"), DEFAULT_CURRENCY_CODE); }
    
	public void setCurrency(String currencyCode) { m_configData.setString(NicepayProcess.getPayDataKey("currency_cd"), currencyCode); }

	/**
	 * Uses the config value first; if that is empty, it looks up the code table under
	 * /com/nicepay/ plus the mapped key. The merchant key, pay window skin and cancel password
	 * getters follow the same pattern.
	 */
	public String getMerchantId() {
		String merchantId = m_configData.getString(NicepayProcess.getPayDataKey("merchant_id"));
		if(TextHelper.isEmpty(merchantId)) { merchantId = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("merchant_id"))); }

		return merchantId;
	}

	/**
	 * The setters write into the config map, so a later putConfigData clears their values.
	 */
	public void setMerchantId(String merchantId) { m_configData.setString(NicepayProcess.getPayDataKey("merchant_id"), merchantId); }

	public String getMerchantKey() {
		String merchantKey = m_configData.getString(NicepayProcess.getPayDataKey("merchant_key"));
		if(TextHelper.isEmpty(merchantKey)) { merchantKey = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("merchant_key"))); }

		return merchantKey;
	}

	public void setMerchantKey(String merchantKey) { m_configData.setString(NicepayProcess.getPayDataKey("merchant_key"), merchantKey); }
	
	public String getPayWindowSkin() {
		String merchantSkin = m_configData.getString(NicepayProcess.getPayDataKey("pay_window_skin"));
		if(TextHelper.isEmpty(merchantSkin)) { merchantSkin = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("pay_window_skin"))); }

		return merchantSkin;
	}

	public void setPayWindowSkin(String merchantSkin) { m_configData.setString(NicepayProcess.getPayDataKey("pay_window_skin"), merchantSkin); }

	public String getCancelPassword() {
		String cancelPass = m_configData.getString(NicepayProcess.getPayDataKey("cancel_pass"));
		if(TextHelper.isEmpty(cancelPass)) { cancelPass = CodeHelper.getCodeValue(String.format("/com/nicepay/%s", NicepayProcess.getPayDataKey("cancel_pass"))); }

		return cancelPass;
	}

	public void setCancelPassword(String cancelPassword) { m_configData.setString(NicepayProcess.getPayDataKey("cancel_pass"), cancelPassword); }

	/**
	 * Set at construction by __initRequestData to either the host address or the loopback
	 * fallback.
	 */
	public String getMallIP() { return m_reqData.getString("MallIP"); }

	/**
	 * No builder in this class sets the charset key, so it is present only if a caller adds it
	 * through setRequestData.
	 */
	public String getRequestCharSet() { return m_reqData.getString(NicepayProcess.getPayDataKey("charset")); }

	public boolean hasRequestCharSet() { return m_reqData.isNotEmptyValue(NicepayProcess.getPayDataKey("charset")); }

	/**
	 * Returns the live map rather than a copy, so changes made through it go straight into the
	 * request that is sent.
	 */
	public DataMap<String, Object> getRequestData() { return  m_reqData; }
	public String getRequestData(String key, String defaultValue) { return m_reqData.getString(key, defaultValue); }
	public String getRequestData(String key) { return m_reqData.getString(key); }
	public boolean hasRequestData(String key) { return m_reqData.isNotEmptyValue(key); }

	/**
	 * Every builder writes through here. Null removes the key instead of storing null, so a null
	 * read from the caller's map also clears any earlier value under that name. An empty string is
	 * kept.
	 */
	public void setRequestData(String name, String value) {
		if(value == null) {
			m_reqData.remove(name);
		} else {
			m_reqData.setString(name, value);
		}
	}

	/**
	 * Copies each request field into the gateway's request wrapper as a string. Nothing is
	 * filtered, so MallIP and every field set so far are included.
	 */
	protected void setRequestDataToNicepayRequest(NicePayHttpServletRequestWrapper nicepay) {
		Iterator<String> it = m_reqData.keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			nicepay.addParameter(name, m_reqData.getString(name));
		}
	}
	
	/**
	 * Performs the same copy into the web connector; both copies follow the map's key-set
	 * iteration order.
	 */
	protected void setRequestDataToWebConnector(NicePayWebConnector webConnector) {
		Iterator<String> it = m_reqData.keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			webConnector.addRequestData(name, m_reqData.getString(name));
		}
	}	
	
}
