/*
 * Stand-in for NicePay's web adapter module: a servlet request whose parameters are the wrapped
 * request's plus the added ones (an added one wins).
 */
package kr.co.nicevan.nicepay.adapter.web;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class NicePayHttpServletRequestWrapper extends HttpServletRequestWrapper {
	private Map<String, String> m_addedParameters = new LinkedHashMap<String, String>();

	public NicePayHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addParameter(String name, String value) {
		m_addedParameters.put(name, value);
	}

	@Override
	public String getParameter(String name) {
		return m_addedParameters.containsKey(name) ? m_addedParameters.get(name) : super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		return m_addedParameters.containsKey(name) ? new String[] { m_addedParameters.get(name) } : super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
		for ( Map.Entry<String, String> entry : m_addedParameters.entrySet() ) {
			map.put(entry.getKey(), new String[] { entry.getValue() });
		}
		return map;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}
