/*
 * Runs one card key-in payment through the NicePay process that PayFactory builds, then sends the
 * same cancel twice and prints each outcome. A temp folder with a logs subfolder serves as the
 * gateway home, and configData carries those paths and the merchant settings. Each of the three
 * requests is made fresh by createPayRequest and gets configData first, then request data stored
 * under the same process type that doProcess is called with. The cancel reuses the tx_id from the
 * pay response, so it has to run after the pay.
 */
package com.evlanor.pay.example;

import com.evlanor.fm.common.util.DataMap;
import com.evlanor.pay.PayFactory;
import com.evlanor.pay.PayProcess;
import com.evlanor.pay.PayRequest;
import com.evlanor.pay.PayResponse;

import java.io.File;
import java.nio.file.Files;

/**
 * Pays an order by card key-in through the NicePay process, then cancels it twice.
 */
public class NicepayExample {
	public static void main(String[] args) throws Exception {
		File nicepayHome = Files.createTempDirectory("nicepay").toFile();
		File nicepayLogHome = new File(nicepayHome, "logs");
		// Created up front; NicepayRequestTest shows the request's log home as a monthly subfolder
		// of this path, made when it is read.
		nicepayLogHome.mkdir();

		DataMap<String, Object> configData = new DataMap<String, Object>();
		configData.setString("nicepay_home", nicepayHome.getPath());
		configData.setString("nicepay_log_home", nicepayLogHome.getPath());
		configData.setString("merchant_id", "nicepay00m");
		configData.setString("merchant_key", "example-merchant-key");
		configData.setString("cancel_pass", "123456");

		PayProcess process = new PayFactory().createPayProcess(PayFactory.PG_NICEPAY);

		DataMap<String, Object> payData = new DataMap<String, Object>();
		payData.setInt("pay_tp", PayProcess.PAY_TYPE_CARD);
		payData.setInt("sub_pay_tp", PayProcess.SUB_PAY_TYPE_CARD_KEYIN);
		payData.setString("order_no", "ORDER-0001");
		payData.setString("goods_nm", "Example goods");
		payData.setInt("pay_amt", 1000);
		payData.setString("card_no", "1234567812345678");
		payData.setString("card_exp_year", "29");
		payData.setString("card_exp_month", "12");
		payData.setString("card_pass_front", "12");
		payData.setString("card_cert_no", "800101");

		PayRequest payRequest = process.createPayRequest();
		payRequest.putConfigData(configData);
		payRequest.putRequestData(PayProcess.PROCESS_TYPE_PAY, payData);
		PayResponse payResponse = process.doProcess(PayProcess.PROCESS_TYPE_PAY, payRequest);
		System.out.println("pay success: " + payResponse.isSuccess());
		System.out.println(payResponse.getResponseData());

		DataMap<String, Object> cancelData = new DataMap<String, Object>();
		cancelData.setInt("pay_tp", PayProcess.PAY_TYPE_CARD);
		cancelData.setInt("sub_pay_tp", PayProcess.SUB_PAY_TYPE_CARD_KEYIN);
		cancelData.setString("order_no", "ORDER-0001");
		// Taken from the pay response, so it is null when the pay gave no tx_id.
		cancelData.setString("tx_id", payResponse.getResponseData().getString("tx_id"));
		cancelData.setInt("cancel_amt", 1000);
		cancelData.setString("cancel_msg", "customer request");

		// The second pass repeats the same tx_id; the cancelPay test expects such a repeat to
		// report already cancelled with isSuccess false.
		for ( int i = 1; i <= 2; i++ ) {
			PayRequest cancelRequest = process.createPayRequest();
			cancelRequest.putConfigData(configData);
			cancelRequest.putRequestData(PayProcess.PROCESS_TYPE_CANCEL_PAY, cancelData);
			PayResponse cancelResponse = process.doProcess(PayProcess.PROCESS_TYPE_CANCEL_PAY, cancelRequest);
			System.out.println(String.format("cancel %d: success=%s, already cancelled=%s (%s)", i, cancelResponse.isSuccess(), cancelResponse.isAlreadyCancelPay(), cancelResponse.getResponseMessage()));
		}
	}
}
