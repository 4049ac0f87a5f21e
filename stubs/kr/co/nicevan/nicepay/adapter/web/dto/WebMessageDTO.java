/*
 * Stand-in for NicePay's web adapter module: the gateway's answer, its parameters in the order set.
 */
package kr.co.nicevan.nicepay.adapter.web.dto;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebMessageDTO {
	private Map<String, String> m_parameters = new LinkedHashMap<String, String>();

	public void setParameter(String name, String value) {
		m_parameters.put(name, value);
	}

	public String getParameter(String name) {
		return m_parameters.get(name);
	}

	public Iterator<String> keys() {
		return m_parameters.keySet().iterator();
	}
}
