/*
 * Turns a Nicepay reply, held as a WebMessageDTO, into the generic PayResponse that the payment
 * layer reads: a result code and message, a success flag, a flat DataMap of response fields and a
 * masked text log. The first constructor keeps the process, the request and the web message, and
 * reads ResultCode and ResultMsg from the message at once. The second keeps only a type, a code
 * and a message, so every getResultData lookup yields null. isSuccess picks a per-type check from
 * the process type, and getResponseData uses that flag to decide which reply fields to copy.
 * getProcessLog joins the request's config and request data with the reply parameters, hiding or
 * masking keys by NicepayProcess rules.
 */
package com.evlanor.pay.nicepay;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.common.util.TimeHelper;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayResponse;

import java.util.Iterator;

import kr.co.nicevan.nicepay.adapter.web.dto.WebMessageDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NicepayResponse implements PayResponse {

  private final Logger theLogger = LoggerFactory.getLogger(NicepayResponse.class);

  /**
   * Stays PROCESS_TYPE_NONE only if no constructor sets it. Every success check compares against
   * this value, so it decides which fields getResponseData fills.
   */
  private int                  m_processType   = PayProcess.PROCESS_TYPE_NONE;
  /**
   * Null when the code-and-message constructor is used. The null checks in getResponseData and
   * getProcessLog cover that case.
   */
  private NicepayProcess       m_payProcess    = null;
  private NicepayRequest       m_payRequest    = null;
  /**
   * Source of every getResultData value. When it is null, each key lookup returns null and each
   * isSuccess check returns false.
   */
  private WebMessageDTO            m_webMessage    = null;

  private String m_resultCode = null;
  private String m_resultMessage  = null;

  /**
   * Contructor declare.
   *
   * @param processType      프로세스 타입
   * @param payProcess       Nicepay 프로세스 오브젝트
   * @param payRequest       NicepayRequest 오브젝트
   * @param webMessage       WebMessageDTO 오브젝트
   */
  public NicepayResponse(int processType, NicepayProcess payProcess, NicepayRequest payRequest, WebMessageDTO webMessage) {
    m_processType  = processType;
    m_payProcess   = payProcess;
    m_payRequest   = payRequest;
    m_webMessage   = webMessage;

    // webMessage must not be null here, because its parameters are read right away rather than on
    // demand.
    m_resultCode   = webMessage.getParameter("ResultCode");
    m_resultMessage    = webMessage.getParameter("ResultMsg");
  }

  /**
   * Contructor declare.
   *
   * @param requestType      응답 타입
   * @param resultCode       응답 코드
   * @param resultMessage    응답 메시지
   */
  public NicepayResponse(int requestType, String resultCode, String resultMessage) {
    // No web message, process or request is kept here. The result is a code-and-message-only
    // response whose data lookups all yield null.
    m_processType  = requestType;

    m_resultCode   = resultCode;
    m_resultMessage    = resultMessage;
  }

  /**
   * 프로세싱 타입을 리턴한다.
   *
   * @return 프로세싱 타입
   */
  @Override
  public int getProcessType() {
    return m_processType;
  }

  /**
   * 프로세싱 명칭을 리턴한다.
   *
   * @return 프로세싱 명칭
   */
  @Override
  public String getProcessName() {
    // The name comes from the type alone, so it is still available on a response built without a
    // process object.
    return NicepayProcess.toProcessName(m_processType);
  }

  /**
   * 응답 코드를 리턴한다.
   *
   * @return 응답 코드
   */
  @Override
  public String getResponseCode() {
    // Delegates so the PayResponse view and the Nicepay-specific getter always report the same
    // stored code.
    return getResultCode();
  }

  /**
   * 응답 메시지를 리턴한다.
   *
   * @return 응답 메시지
   */
  @Override
  public String getResponseMessage() {
    return getResultMessage();
  }

  /**
   * 응답 결과 항목 중에 AuthDate 값을 리턴한다.
   *
   * @return 승인일시
   */
  private String getAuthTime() {
    // AuthDate is accepted only at exactly 12 characters. TimeHelper.getCurrentTime8() supplies
    // the first two characters as a prefix, so a 12-character value becomes 14 characters. Any
    // other length, or a missing value, gives null.
    String authDate = getResultData("AuthDate");
    String authDateTime = null;
    
    if(authDate != null && authDate.length() == 12){
      authDateTime = TimeHelper.getCurrentTime8().substring(0, 2) + authDate;
    }
    return authDateTime;
  }
  
  /**
   * 응답 결과 항목 중에 CancelDate CancelTime 값을 조합하여 CancelDateTime 값을 리턴한다.
   *
   * @return 취소일시
   */
  private String getCancelTime() {
    // Both halves must be non-null after TextHelper.evl. Otherwise the method returns null rather
    // than a partial timestamp.
    String cancelDate = TextHelper.evl(getResultData("CancelDate"), null);
    String cancelTime = TextHelper.evl(getResultData("CancelTime"), null);
    String cancelDateTime = null;
    
    if(cancelDate != null && cancelTime != null){
      cancelDateTime = cancelDate + cancelTime;
    }
    return cancelDateTime;
  }

  private String getCardNo() {
    // Values longer than 8 characters keep their first 8 and get exactly 8 asterisks, so a 15- or
    // 16-digit number both come out as 16 characters. Values of 8 or fewer characters pass through
    // unchanged.
    String cardNo = getResultData("CardNo");
    if (cardNo != null && cardNo.length() > 8) {
      cardNo = String.format("%s********", cardNo.substring(0, 8));
    }
    return cardNo;
  }
  
  private int getCardQuota() {
    // The fallback handed to TextHelper.parseInt is 0, used for the installment count when
    // CardQuota cannot be read.
    return TextHelper.parseInt(getResultData("CardQuota"), 0);
  }
  
  /**
   * 가상계좌 만료일시가 8 또는 12 자리인 경우 마지막 시간을 고려하여 14 자리로 변경한다.
   *
   * @return 가상계좌 만료일시
   */
  private String getVBankExpDate() {
    String expDate = getResultData("VbankExpDate");
    
    // Each result is padded to 14 characters. An 8-character date gets 235959 appended, a
    // 12-character value gets 00 appended, and any other length is returned as received.
    if(TextHelper.isEmpty(expDate)) return null;
    int expDateLen = expDate.length(); 
    if(expDateLen == 8)  return String.format("%s235959", expDate);
    if(expDateLen == 12) return String.format("%s00", expDate);
    return expDate;
  }
  
  /**
   * 프로세스 결과 데이터를 DataMap 으로 리턴한다.
   *
   * @return DataMap
   */
  @Override
  public DataMap<String, Object> getResponseData() {
    // Only process types 1 to 4 add type-specific keys. Every type still gets the common keys
    // below; a response made of a code and message alone has no process, and its process date and
    // PG code are null.
    DataMap<String, Object> resData = new DataMap<>();

    // Stays PAY_TYPE_NONE unless this is a pay process with a process object. That value then
    // falls through to the default branch of the inner switch.
    int payType = PayProcess.PAY_TYPE_NONE;

    switch (m_processType) {
    case PayProcess.PROCESS_TYPE_PAY: // 승인
      // toPayType maps the reply's PayMethod to a pay type. The card, bank, virtual account and
      // other branches below all depend on that mapping.
      payType = m_payProcess == null ? PayProcess.PAY_TYPE_NONE : m_payProcess.toPayType(getResultData("PayMethod"));
      resData.setString(NicepayProcess.getPayDataKey("pay_method"), getResultData("PayMethod"));
      resData.setInt(   NicepayProcess.getPayDataKey("pay_tp"), payType);
      // The sub pay type is taken from the original request, not from the reply.
      resData.setString(NicepayProcess.getPayDataKey("sub_pay_tp"), m_payRequest == null ? null : m_payRequest.getRequestData(NicepayProcess.getPayDataKey("sub_pay_tp")));
      resData.setString(NicepayProcess.getPayDataKey("order_no"), getResultData("Moid"));
      if (isSuccess()) {
        resData.setString(NicepayProcess.getPayDataKey("mid"), getResultData("MID"));
        resData.setString(NicepayProcess.getPayDataKey("tx_id"), getResultData("TID"));
        // The escrow approval code is filled with the same TID value as tx_id.
        resData.setString(NicepayProcess.getPayDataKey("escrow_approve_cd"), getResultData("TID"));
        resData.setString(NicepayProcess.getPayDataKey("pay_amt"), getResultData("Amt"));
        resData.setString(NicepayProcess.getPayDataKey("auth_cd"), getResultData("AuthCode"));

        // Only successful approvals reach this switch. A failed one carries only the method,
        // types, order number and log from this case.
        switch (payType) {
        case PayProcess.PAY_TYPE_CARD:
          resData.setString(NicepayProcess.getPayDataKey("pay_dttm"), getAuthTime());
          resData.setString(NicepayProcess.getPayDataKey("card_cd"), getResultData("CardCode"));
          resData.setString(NicepayProcess.getPayDataKey("card_no"), getCardNo());
          resData.setString(NicepayProcess.getPayDataKey("card_nm"), getResultData("CardName"));
          resData.setInt   (NicepayProcess.getPayDataKey("card_qt"), getCardQuota());
          break;
        case PayProcess.PAY_TYPE_BANK:
          resData.setString(NicepayProcess.getPayDataKey("pay_dttm"), getAuthTime());
          resData.setString(NicepayProcess.getPayDataKey("payin_bank_cd"), getResultData("BankCode"));
          resData.setString(NicepayProcess.getPayDataKey("payin_bank_nm"), getResultData("BankName"));
          break;
        case PayProcess.PAY_TYPE_VBANK:
          // A virtual account approval carries an account number and an expiry time in place of a
          // payment time.
          resData.remove(NicepayProcess.getPayDataKey("pay_dttm"));
          resData.setString(NicepayProcess.getPayDataKey("payin_bank_cd"), getResultData("VbankBankCode"));
          resData.setString(NicepayProcess.getPayDataKey("payin_bank_nm"), getResultData("VbankBankName"));
          resData.setString(NicepayProcess.getPayDataKey("payin_bank_account"), getResultData("VbankNum"));
          resData.setString(NicepayProcess.getPayDataKey("payin_exp_dttm"), getVBankExpDate());
          break;
        case PayProcess.PAY_TYPE_MOBILE: //카카오페이 결제시 승인일시 셋팅
          resData.setString(NicepayProcess.getPayDataKey("pay_dttm"), getAuthTime());
          break;
        case PayProcess.PAY_TYPE_GIFT_NICE: //네이버페이 결제시 승인일시 셋팅
    	  resData.setString(NicepayProcess.getPayDataKey("pay_dttm"), getAuthTime());
          break;
        default:
          break;
        }
      }
      // The log is written whether or not the approval succeeded, so failures keep their request
      // and reply trace.
      resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
      break;
    case PayProcess.PROCESS_TYPE_CANCEL_PAY: // 전체취소
      // Full cancellation and cash-receipt cancellation copy the same five fields. Each reads its
      // success from its own check.
      if (isSuccess()) {
        resData.setString(NicepayProcess.getPayDataKey("mid"), getResultData("MID"));
        resData.setString(NicepayProcess.getPayDataKey("tx_id"), getResultData("TID"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_amt"), getResultData("CancelAmt"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_num"), getResultData("CancelNum"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_dttm"), getCancelTime());
      }
      resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
      break;
    case PayProcess.PROCESS_TYPE_CASH_RECEIPT: // 현금영수증
      if (isSuccess()) {
        resData.setString(NicepayProcess.getPayDataKey("mid"), getResultData("MID"));
        resData.setString(NicepayProcess.getPayDataKey("tx_id"), getResultData("TID"));
        resData.setString(NicepayProcess.getPayDataKey("auth_cd"), getResultData("AuthCode"));
        // The cash receipt stores its approval time under auth_dttm, not pay_dttm. It is derived
        // from AuthDate like the pay cases.
        resData.setString(NicepayProcess.getPayDataKey("auth_dttm"), getAuthTime());
      }
      resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
      break;
    case PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT: // 현금영수증취소
      if (isSuccess()) {
        resData.setString(NicepayProcess.getPayDataKey("mid"), getResultData("MID"));
        resData.setString(NicepayProcess.getPayDataKey("tx_id"), getResultData("TID"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_amt"), getResultData("CancelAmt"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_num"), getResultData("CancelNum"));
        resData.setString(NicepayProcess.getPayDataKey("cancel_dttm"), getCancelTime());
      }
      resData.setString(NicepayProcess.getPayDataKey("proc_log"), getProcessLog());
      break;
    default:
      break;
    }

    // 공통 처리
    resData.setString(NicepayProcess.getPayDataKey("proc_dttm"), m_payProcess == null ? null : TimeHelper.format(m_payProcess.getProcessDate(), "yyyyMMddHHmmss"));
    // Both process-derived values are null when the response was built without a process object.
    resData.setString(NicepayProcess.getPayDataKey("pg_cd"), m_payProcess == null ? null : m_payProcess.getPGCode());
    resData.setInt(   NicepayProcess.getPayDataKey("proc_tp"), getProcessType());
    resData.setString(NicepayProcess.getPayDataKey("proc_nm"), getProcessName());
    resData.setString(NicepayProcess.getPayDataKey("pg_res_cd"), getResultCode());
    resData.setString(NicepayProcess.getPayDataKey("pg_res_msg"), getResultMessage());
    // ErrorCD and ErrorMsg are copied for every type. They read null when the reply lacks them or
    // no web message exists.
    resData.setString(NicepayProcess.getPayDataKey("pg_err_cd"), getResultData("ErrorCD"));
    resData.setString(NicepayProcess.getPayDataKey("pg_err_msg"), getResultData("ErrorMsg"));
    return resData;
  }

  /**
   * 결과 코드를 리턴한다.
   *
   * @return 결과 코드
   */
  public String getResultCode() {
    return m_resultCode;
  }

  /**
   * 결과 메시지를 리턴한다.
   *
   * @return 결과 메시지
   */
  public String getResultMessage() {
    return m_resultMessage;
  }

  /**
   * 결과 값중에 특정 키 값을 리턴한다.
   *
   * @param key  키
   * @return 결과 값
   */
  public String getResultData(String key) {
    // Null-safe lookup: a response with no web message yields null for every key.
    return m_webMessage == null ? null : m_webMessage.getParameter(key);
  }

  /**
   * 정상 처리 여부를 리턴한다.
   *
   * @return 정상 처리 여부
   */
  @Override
  public boolean isSuccess() {
    // Dispatches on the stored process type. Each per-type check below also re-tests that type, so
    // calling the wrong one directly returns false.
    switch (m_processType) {
    case PayProcess.PROCESS_TYPE_PAY: return isSuccessPay();
    case PayProcess.PROCESS_TYPE_CANCEL_PAY: return isSuccessCancelPay();
    case PayProcess.PROCESS_TYPE_CASH_RECEIPT: return isSuccessCashReceipt();
    case PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT: return isSuccessCancelCashReceipt();
    case PayProcess.PROCESS_TYPE_ESCROW_DELIVERY: return isSuccessEscrowDelivery();
    case PayProcess.PROCESS_TYPE_ESCROW_CONFIRM: return isSuccessEscrowConfirm();
    case PayProcess.PROCESS_TYPE_ESCROW_REJECT: return isSuccessEscrowReject();
    case PayProcess.PROCESS_TYPE_BILLKEY: return isSuccessBillKey();
    // TODO - 그 외의 타입은 처리가 필요함
    default: return false;
    }
  }

  /**
   * 승인 처리 성공여부 리턴한다.
   *
   * @return 승인 처리 성공여부
   */
  @Override
  public boolean isSuccessPay() {
    // Needs a web message, a result code and the pay type. The success code is judged by
    // NicepayProcess.isPaySuccess together with the pay type and PayMethod, not by a single fixed
    // code.
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_PAY) {
      int payType = m_payProcess.toPayType(getResultData("PayMethod"));
      return NicepayProcess.isPaySuccess(payType, m_resultCode, getResultData("PayMethod"));
    }
    return false;
  }

  /**
   * 승인 취소 처리 성공여부 리턴한다.
   *
   * @return 승인 취소 처리 성공여부
   */
  @Override
  public boolean isSuccessCancelPay() {
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_CANCEL_PAY) {
      // Only the success-cancel code counts. The already-canceled code is reported separately by
      // isAlreadyCancelPay and makes this return false.
      return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_CANCEL);
    }
    return false;
  }

  /**
   * 이미 취소된 승인인지 여부를 리턴한다.
   *
   * @return 기취소 여부
   */
  @Override
  public boolean isAlreadyCancelPay() {
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_CANCEL_PAY) {
      return m_resultCode.equals(NicepayProcess.RESULT_CODE_ALREADY_CANCELED);
    }
    return false;
  }
  
  /**
   * 현금영수증 처리 성공여부 리턴한다.
   *
   * @return 현금영수증 처리 성공여부
   */
  @Override
  public boolean isSuccessCashReceipt() {
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_CASH_RECEIPT) {
      return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_CASH_RECEIPT);
    }
    return false;
  }
  
  /**
   * 현금영수증 취소 처리 성공여부 리턴한다.
   *
   * @return 현금영수증 취소 처리 성공여부
   */
  @Override
  public boolean isSuccessCancelCashReceipt() {
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_CANCEL_CASH_RECEIPT) {
      // Uses the same success-cancel code as a full payment cancellation.
      return m_resultCode.equals(NicepayProcess.RESULT_CODE_SUCCESS_CANCEL);
    }
    return false;
  }

  /**
   * 에스크로 배송등록 결과 (미지원)
   *
   * @return 성공여부
   */
  @Override
  public boolean isSuccessEscrowDelivery() {
    // Returns false on both paths. A matching escrow delivery reply only adds a warning log entry.
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_ESCROW_DELIVERY) {
      if (theLogger.isWarnEnabled()) {
        theLogger.warn("isSuccessEscrowDelivery is not support.");
      }
      return false;
    }
    return false;
  }

  /**
   * 에스크로 구매확정 결과 (미지원)
   *
   * @return 성공여부
   */
  @Override
  public boolean isSuccessEscrowConfirm() {
    // Returns false on both paths. A matching escrow confirm reply only adds a warning log entry.
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_ESCROW_CONFIRM) {
      if (theLogger.isWarnEnabled()) {
        theLogger.warn("isSuccessEscrowConfirm is not support.");
      }
      return false;
    }
    return false;
  }

  /**
   * 에스크로 거절 결과 (미지원)
   *
   * @return 성공여부
   */
  @Override
  public boolean isSuccessEscrowReject() {
    // Returns false on both paths. A matching escrow reject reply only adds a warning log entry.
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_ESCROW_REJECT) {
      if (theLogger.isWarnEnabled()) {
        theLogger.warn("isSuccessEscrowReject is not support.");
      }
      return false;
    }
    return false;
  }

  /**
   * 빌키 발급 결과 (미지원)
   *
   * @return 성공여부
   */
  @Override
  public boolean isSuccessBillKey() {
    // Returns false on both paths. A matching bill-key reply only adds a warning log entry.
    if (m_webMessage != null && m_resultCode != null && m_processType == PayProcess.PROCESS_TYPE_BILLKEY) {
      if (theLogger.isWarnEnabled()) {
        theLogger.warn("isSuccessBillKey is not support.");
      }
      return false;
    }
    return false;
  }

  /**
   * 프로세스 로그데이터를 리턴한다.
   *
   * @return 처리 로그
   */
  @Override
  public String getProcessLog() {
    // One builder is reused: first for the request block, then, after being cleared, for the
    // response block.
    StringBuilder sb = new StringBuilder();

    if (m_payRequest != null) {
      // The card number key name comes from NicepayProcess, with CardNo as the fallback. Only
      // values stored under that key are truncated to 8 characters plus 8 asterisks.
      String cardNoField = NicepayProcess.getParamDisplayName("cardNo.field", "CardNo");

      for (Iterator<String> it = m_payRequest.getConfigData().keySet().iterator(); it.hasNext();) {
        String key = it.next();
        // Keys flagged as not for display are skipped. Because the newline is added only when
        // another key follows, a skipped last key can leave a trailing newline that the final trim
        // removes.
        if (NicepayProcess.isNoDisplayPayKey(key)) continue;

        String value = m_payRequest.getConfigData().getString(key);
        if (value != null && value.length() > 8 && key.equals(cardNoField)) {
          value = String.format("%s********", value.substring(0, 8));
        }

        // Masking is applied after the card truncation, so a key can be affected by both.
        if (NicepayProcess.isMaskPayKey(key)) {
          value = NicepayProcess.mask(value, '*');
        }

        sb.append(String.format("- %s = [%s]", key, value));

        if (it.hasNext()) sb.append("\n");
      }

      // Adds a separator between config data and request data only when the config block produced
      // output.
      if (sb.length() > 0) sb.append("\n");

      for (Iterator<String> it = m_payRequest.getRequestData().keySet().iterator(); it.hasNext();) {
        String key = it.next();
        // Request parameters use the param-name rules, not the pay-key rules used for config data,
        // and are shown under their display names.
        if (NicepayProcess.isNoDisplayParamName(key)) continue;

        String value = m_payRequest.getRequestData().getString(key);

        if (NicepayProcess.isMaskParamName(key)) {
          value = NicepayProcess.mask(value, '*');
        }

        sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName(key), value));

        if (it.hasNext()) sb.append("\n");
      }
    }

    String reqParam = sb.toString();
    // reqParam is captured before the builder is cleared, so the response block starts empty.
    sb.setLength(0);

    if (m_webMessage != null) {
      for (Iterator<String> it = m_webMessage.keys(); it.hasNext();) {
        String key = it.next();
        if (NicepayProcess.isNoDisplayParamName(key)) continue;
        String value = m_webMessage.getParameter(key);
        // Empty reply values are left out of the log entirely.
        if (TextHelper.isEmpty(value)) continue;

        if (NicepayProcess.isMaskParamName(key)) {
          value = NicepayProcess.mask(value, '*');
        }

        sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName(key), value));

        if (it.hasNext()) sb.append("\n");
      }      
    } else {
      // Without a web message, only the stored code and message are logged, under their display
      // names.
      sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName("ResultCode"), m_resultCode));      
      sb.append("\n");
      sb.append(String.format("- %s = [%s]", NicepayProcess.getParamDisplayName("ResultMsg"), m_resultMessage));      
    }

    // The order number is looked up first as MOID in the reply, then as Moid in the reply, and
    // finally as Moid in the original request.
    String orderNo = getResultData("MOID");
    if (TextHelper.isEmpty(orderNo)) orderNo = getResultData("Moid");
    if (TextHelper.isEmpty(orderNo) && m_payRequest != null) {
      orderNo = m_payRequest.getRequestData("Moid");
    }

    String resParam = sb.toString();

    // PROCESS_LOG_FORMAT receives five values in order: processing time, order number, process
    // name, request block and response block. A missing time or order number becomes an empty
    // string.
    return String.format(NicepayProcess.PROCESS_LOG_FORMAT,
        m_payProcess == null || m_payProcess.getProcessDate() == null ? "" : TimeHelper.format(m_payProcess.getProcessDate(), "yyyy-MM-dd HH:mm:ss"), // 처리 일시
        orderNo == null ? "" : orderNo.trim(),     // 주문 번호
        getProcessName(),               // 프로세스명
        reqParam.trim(),                // 요청 파라미터
        resParam.trim());               // 응답 파라미터
  }
}
