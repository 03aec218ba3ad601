/*
 * Tests that getDataClassFromStr fills a data object's public fields, including nested lists, from
 * a JSON reply string. It covers amounts given as JSON numbers or as quoted text, a second parse
 * replacing the results of the first, and non-JSON or empty replies clearing code.
 */
package com.evlaza.jiejing.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evlaza.jiejing.dataclass.GetSalePerformanceReportDataClass;
import com.evlaza.jiejing.dataclass.GetSearchCustomerDataClass;

@RunWith(RobolectricTestRunner.class)
public class DataClassTest {

	@Test
	public void readsNestedListsAndNumbers() {
		GetSalePerformanceReportDataClass dc = new GetSalePerformanceReportDataClass();
		// The reply nests department, employee and daily-data lists; each assert reads one level
		// deeper by index.
		dc.getDataClassFromStr("{\"code\":\"1\",\"msg\":\"ok\",\"Doc\":[{\"Doc_Name\":\"销售部\",\"Employee\":"
				+ "[{\"SaleName\":\"张三\",\"JobName\":\"顾问\",\"Data\":[{\"Date\":\"2026-12-05T00:00:00\",\"Money\":12.5},"
				+ "{\"Date\":\"2026-12-06T00:00:00\",\"Money\":\"3\"}]}]}]}");
		assertEquals("1", dc.code);
		assertEquals("销售部", dc.Doc.get(0).Doc_Name);
		assertEquals("张三", dc.Doc.get(0).Employee.get(0).SaleName);
		assertEquals(12.5f, dc.Doc.get(0).Employee.get(0).Data.get(0).Money, 0f);
		// The second Money arrives as the string "3" and must still read as 3f.
		assertEquals(3f, dc.Doc.get(0).Employee.get(0).Data.get(1).Money, 0f);
	}

	@Test
	public void secondReadReplacesListsAndIntsFromText() {
		GetSearchCustomerDataClass dc = new GetSearchCustomerDataClass();
		dc.getDataClassFromStr("{\"code\":\"1\",\"TotalPage\":2,\"MemberCard\":[{\"GID\":\"a\"},{\"GID\":\"b\"}]}");
		// This second reply sends TotalPage as text and one card, so the list is replaced, not
		// appended to.
		dc.getDataClassFromStr("{\"code\":\"1\",\"TotalPage\":\"3\",\"MemberCard\":[{\"GID\":\"c\",\"Cus_Sex\":true}]}");
		assertEquals(3, dc.TotalPage);
		assertEquals(1, dc.MemberCard.size());
		assertEquals("true", dc.MemberCard.get(0).Cus_Sex);
	}

	@Test
	public void badOrEmptyReplyLeavesCodeNull() {
		GetSearchCustomerDataClass dc = new GetSearchCustomerDataClass();
		dc.getDataClassFromStr("{\"code\":\"1\"}");
		// After a good parse set code to "1", a non-JSON reply must leave it null again.
		dc.getDataClassFromStr("<html>502</html>");
		assertNull(dc.code);
		dc.getDataClassFromStr("");
		assertNull(dc.code);
	}
}
