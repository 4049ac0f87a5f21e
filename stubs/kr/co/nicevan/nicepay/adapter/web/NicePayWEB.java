/*
 * Stand-in for NicePay's web adapter module and the gateway behind it (no vendor code): sends the
 * request's parameters plus the params set through the stand-in lite connector's gateway rules.
 * SERVICE_MODE is the connector's actionType; the log params are only kept.
 */
package kr.co.nicevan.nicepay.adapter.web;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.nicepay.module.lite.NicePayWebConnector;
import kr.co.nicevan.nicepay.adapter.web.dto.WebMessageDTO;

public class NicePayWEB {
	private static final List<String> LOG_PARAMS = Arrays.asList("NICEPAY_LOG_HOME", "APP_LOG", "EVENT_LOG");

	private Map<String, String> m_params = new LinkedHashMap<String, String>();

	public void setParam(String name, String value) {
		m_params.put(name, value);
	}

	public WebMessageDTO doService(HttpServletRequest request, HttpServletResponse response) {
		NicePayWebConnector connector = new NicePayWebConnector();
		connector.setLogHome(m_params.get("NICEPAY_LOG_HOME"));

		for ( Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
			String name = names.nextElement();
			connector.addRequestData(name, request.getParameter(name));
		}
		for ( Map.Entry<String, String> entry : m_params.entrySet() ) {
			if ( !LOG_PARAMS.contains(entry.getKey()) ) {
				connector.addRequestData("SERVICE_MODE".equals(entry.getKey()) ? "actionType" : entry.getKey(), entry.getValue());
			}
		}
		connector.requestAction();

		WebMessageDTO message = new WebMessageDTO();
		for ( Map.Entry<String, String> entry : connector.getResultData().entrySet() ) {
			message.setParameter(entry.getKey(), entry.getValue());
		}
		return message;
	}
}
