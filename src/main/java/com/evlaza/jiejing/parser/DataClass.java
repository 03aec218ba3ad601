/*
 * Base for the response classes: getDataClassFromStr parses a JSON string and copies its values
 * into the concrete subclass's public fields, matched by exact name. fill walks those fields and
 * calls convert on each value. convert turns text into numbers or booleans and calls fill again
 * for nested objects. Nested classes and list element classes therefore need a public no-argument
 * constructor.
 */
package com.evlaza.jiejing.parser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evlaza.jiejing.common.Logger;

/**
 * 接口返回数据的基类：把返回的JSON按字段名填入子类的public字段
 */
public class DataClass {
	// 返回码，"1"为成功
	public String code;
	public String msg;

	/**
	 * 解析返回字符串，不抛异常；空或无法解析时code保持为null
	 */
	public void getDataClassFromStr(String str) {
		// code and msg are cleared first, so a failed parse leaves code null even on an object
		// that was filled before; other fields are not cleared.
		code = null;
		msg = null;
		try {
			fill(this, new JSONObject(str));
		} catch (Exception e) {
			Logger.e("DataClass", "解析失败: " + str, e);
		}
	}

	private static void fill(Object target, JSONObject json) throws Exception {
		for (Field field : target.getClass().getFields()) {
			int mod = field.getModifiers();
			// Static fields, final fields and keys missing from the JSON are skipped, so those
			// fields keep whatever value they already held.
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(field.getName())) {
				continue;
			}
			Object raw = json.get(field.getName());
			if (raw == JSONObject.NULL) {
				// A JSON null sets an object field to null but leaves a primitive such as an int
				// at its current value.
				if (!field.getType().isPrimitive()) {
					field.set(target, null);
				}
				continue;
			}
			if (List.class.isAssignableFrom(field.getType())) {
				// The element class comes from the declared generic type, e.g. List<ReportInfo>
				// gives ReportInfo, so every List field must be declared with a class type
				// argument.
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = (JSONArray) raw;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					list.add(convert(itemType, array.get(i)));
				}
				field.set(target, list);
			} else {
				field.set(target, convert(field.getType(), raw));
			}
		}
	}

	private static Object convert(Class<?> type, Object raw) throws Exception {
		String text = String.valueOf(raw);
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			// Whole numbers are parsed as double and then truncated, e.g. "12.9" becomes 12, so
			// decimal text does not throw here.
			return (int) Double.parseDouble(text);
		} else if (type == long.class || type == Long.class) {
			return (long) Double.parseDouble(text);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(text);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(text);
		}
		// Any other type is treated as a nested object: raw must be a JSONObject, and the class
		// must be creatable with no arguments.
		Object item = type.newInstance();
		fill(item, (JSONObject) raw);
		return item;
	}
}
