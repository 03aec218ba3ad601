/*
 * Daily cash report response: one row per income type, with a float total, while the amounts per
 * payment method stay as strings.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 现金日报：每种收入类型按支付方式的金额
 */
public class GetCashDayReportDataClass extends DataClass {
	public List<ReportInfoCashDay> Report;

	public static class ReportInfoCashDay {
		public String Type;
		public float Total;
		public String BankCard;
		public String Cash;
		public String TransferMoney;
		public String ChequeMoney;
	}
}
