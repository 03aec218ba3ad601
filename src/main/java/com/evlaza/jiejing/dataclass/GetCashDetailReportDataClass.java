/*
 * Cash detail response: the day's total for each payment method, kept as the strings received.
 */
package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 现金详情：当天各支付方式的合计
 */
public class GetCashDetailReportDataClass extends DataClass {
	public String BankCard;
	public String Cash;
	public String TransferMoney;
	public String ChequeMoney;
}
