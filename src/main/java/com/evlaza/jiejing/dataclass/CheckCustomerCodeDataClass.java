package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 验证客户代码的返回，只有code和msg
 */
public class CheckCustomerCodeDataClass extends DataClass {
}
