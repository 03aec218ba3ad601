/*
 * Checks that RequestBuilder.build puts the method and then the map entries, as name=value pairs
 * in insertion order, after the default or a given host.
 */
package com.evlaza.jiejing.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evlaza.jiejing.common.CommonData;

public class RequestBuilderTest {

	@Test
	public void joinsParamsInOrderWithoutEncodingAgain() {
		RequestBuilder.RequestObject obj = new RequestBuilder.RequestObject();
		obj.method = "Customers/GetSearchCustomer?";
		obj.map.put("CustomerCode", "JJ001");
		obj.map.put("PageIndex", 2);
		obj.map.put("User_ID", null);
		obj.map.put("strWhere", "%E5%BC%A0");
		// A null value becomes an empty string, and the already percent-encoded value is passed
		// through unchanged.
		assertEquals(CommonData.SEVER_HOST + "Customers/GetSearchCustomer?CustomerCode=JJ001&PageIndex=2&User_ID=&strWhere=%E5%BC%A0",
				RequestBuilder.build(obj));
		assertEquals("http://other/Customers/GetSearchCustomer?CustomerCode=JJ001&PageIndex=2&User_ID=&strWhere=%E5%BC%A0",
				RequestBuilder.build(obj, "http://other/"));
	}
}
