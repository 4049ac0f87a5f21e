/*
 * Stand-in for NicePay's web adapter module: the request it uses where no servlet request is
 * given. Hands on to spring-test's MockHttpServletRequest.
 */
package kr.co.nicevan.nicepay.adapter.etc;

import org.springframework.mock.web.MockHttpServletRequest;

public class HttpServletRequestMock extends MockHttpServletRequest {
}
