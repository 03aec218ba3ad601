package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 添加跟进记录的返回，只有code和msg
 */
public class AddFollowDataClass extends DataClass {
}
