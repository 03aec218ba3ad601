/*
 * Response from saving a potential customer, filled by DataClass; GID stays null when the JSON has
 * no GID key.
 */
package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 添加或修改潜在客户的返回，添加时带新客户的GID
 */
public class UpdatePotentialDataClass extends DataClass {
	public String GID;
}
