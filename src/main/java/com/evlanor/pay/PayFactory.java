package com.evlanor.pay;

import com.evlanor.fm.common.util.XProperties;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates PayProcess implementations by class name through reflection, and holds the currency
 * settings that are loaded once when the class is first used.
 */
public class PayFactory {
	public static final String PG_NICEPAY = "nicepay";
	
	private final Logger theLogger = LoggerFactory.getLogger(PayFactory.class);

	private static XProperties ms_ptCurrency = null;
	

	/** 통화 설정 파일 로딩
	 */
	static {
		ms_ptCurrency = new XProperties();
		try {
			// A failed load is only printed, so every currency then reads as having no decimal
			// point. A missing resource gives load a null stream, which is not an IOException and
			// is not caught here.
			ms_ptCurrency.load(PayFactory.class.getClassLoader().getResourceAsStream("config/evlanor_pay/currency.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/** 통화 설정 정보에서 통화의 소숫점 표시 여부 확인
	 * @param currencyCode 통화 코드(ISO 4217)
	 * @return true : 표시, false : 미표시
	 */
	public static boolean hasDecimalPoint(String currencyCode)
	{
		// The key is the currency code plus ".hasDecimalPoint", for example "KRW.hasDecimalPoint".
		// A missing key or a missing file yields false.
		return ms_ptCurrency.getBoolean(String.format("%s.hasDecimalPoint", currencyCode), false);
	}
	
	
	/** 결제 프로세스 객체화
	 * @param pgCode PG 코드
	 */
	public PayProcess createPayProcess(String pgCode) throws PayException
	{
		// A null pgCode throws NullPointerException here. Any code other than PG_NICEPAY returns
		// null instead of throwing, so callers must check the result.
		if (pgCode.equals(PG_NICEPAY))
			return createPayProcess("com.evlanor.pay.nicepay.NicepayProcess", PG_NICEPAY);
		return null;
	}
	
	
	/** 결제 프로세스 객체화
	 * @param className 결제 프로세스 클래스명
	 * @param pgCode PG 코드 (생성자 인자값)
	 */
	public PayProcess createPayProcess(String className, String pgCode) throws PayException
	{
		Object impleObj = null;
		try {
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor(String.class);
			impleObj = constructor.newInstance(pgCode);
		}
		catch (ClassNotFoundException e) {
			throw new PayException(e.getMessage(), e);
		}
		catch (NoSuchMethodException e) {
			throw new PayException(e.getMessage(), e);
		}
		catch (SecurityException e) {
			throw new PayException(e.getMessage(), e);
		}
		catch (InstantiationException e) {
			throw new PayException(e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			throw new PayException(e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			throw new PayException(e.getMessage(), e);
		}
		
		// An object that does not implement PayProcess passes the reflection calls and fails only
		// at this cast, with ClassCastException.
		return (PayProcess) impleObj;
	}
}
