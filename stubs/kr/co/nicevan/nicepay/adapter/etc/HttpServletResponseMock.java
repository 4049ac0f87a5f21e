/*
 * Stand-in for NicePay's web adapter module: the response it uses where no servlet response is
 * given. Hands on to spring-test's MockHttpServletResponse.
 */
package kr.co.nicevan.nicepay.adapter.etc;

import org.springframework.mock.web.MockHttpServletResponse;

public class HttpServletResponseMock extends MockHttpServletResponse {
}
