/*
 * Creates objects and reads static field values from classes named by fully qualified name at run
 * time. Each method first rejects an empty class path, then loads the class with Class.forName. It
 * then either calls a public constructor or reads fields with Field.get(null), which works only
 * for static fields. Checked reflection failures are logged and mostly turn into a null result.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ReflectUtil {

	public static final String TAG = "ReflectUtil";

	/**
	 * 获取实例化对象
	 */
	public static Object getObject(String classPath) {
		Object obj = null;
		LogHelper.i(TAG, "getObject classPath = " + classPath );
		// newInstance needs an accessible no-argument constructor. An exception thrown by that
		// constructor is not one of the caught types.
		if (!StringVerifyUtil.isEmpty(classPath)) {
			try {
				Class<?> clz = Class.forName(classPath);
				obj = clz.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject IllegalAccessException:", e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject InstantiationException:", e);
			}
		}
		return obj;
	}


	/**
	 * type and params must line up one to one, for example {String.class, int.class} with {"a",
	 * 3}, and getConstructor finds only public constructors with exactly those types. Both arrays
	 * are read for the log line first, so neither may be null.
	 */
	public static Object getObject(String classPath ,Class<?>[] type ,Object[] params){
		Object obj = null;
		LogHelper.i(TAG, "getObject classPath = " + classPath + " type length = " + type.length + " params length = " + params.length);
		if(!StringVerifyUtil.isEmpty(classPath)){
			try {
				Class<?> clz = Class.forName(classPath);
				Constructor<?> constructor = clz.getConstructor(type);
				// An exception thrown inside the constructor arrives wrapped in
				// InvocationTargetException and is logged like the other failures.
				obj = constructor.newInstance(params);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject InstantiationException:" + e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
			}
		}
		return obj;
	}


	/**
	 * 通过反射获取类的属性值请保证fieldName值唯一
	 */
	public static String reflectGetValue(String clazzPath,String fieldName){
		String fieldValue = null;
		LogHelper.i(TAG, "reflectGetValue clazzPath = " + clazzPath + " fieldName=" + fieldName);
		if(!StringVerifyUtil.isEmpty(clazzPath)){
			// Once a class path is given, the value starts as empty text. Most failures reset it
			// to null, but after an IllegalArgumentException the empty text is returned. A null
			// static value reads as "null".
			fieldValue = "";
			try {
				Class<?> clazz = Class.forName(clazzPath);
				// getDeclaredField searches only this class, not its superclasses, and does not
				// override access checks, so a private field gives IllegalAccessException and
				// null.
				Object value = clazz.getDeclaredField(fieldName).get(null);
				fieldValue = String.valueOf(value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				fieldValue = null;
				LogHelper.e(TAG, "reflectGetValue error",e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				fieldValue = null;
				LogHelper.e(TAG, "reflectGetValue error",e);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "reflectGetValue error",e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				fieldValue = null;
				LogHelper.e(TAG, "reflectGetValue error",e);
			}
		}
		return fieldValue;
	}
	

	
	/**
	 * Maps every declared field's name to its value, read as static. Any failure, such as a
	 * private field or an instance field (get(null) then throws), discards the whole map and
	 * returns null. An empty path also returns null.
	 */
	public static HashMap<String, Object> getAllFileldAndValue(String clazzPath){
		HashMap<String, Object> allFieldValue = null;
		LogHelper.e(TAG, "getAllFileldAndValue clazzPath = " + clazzPath);
		if(!StringVerifyUtil.isEmpty(clazzPath)){
			allFieldValue = new HashMap<String, Object>();
			try {
				Class<?> clazz = Class.forName(clazzPath);
				Field[] fields = clazz.getDeclaredFields();
				for(Field field:fields){
					String fieldName = field.getName();
					Object fieldValue = field.get(null);
					LogHelper.w(TAG,"fieldName = " + fieldName + " fieldValue = " + fieldValue);
					allFieldValue.put(fieldName, fieldValue);
				}
			}catch(Exception e){
				e.printStackTrace();
				LogHelper.e(TAG, "getAllFileldAndValue error:",e);
				allFieldValue = null;
			}
		}
		return allFieldValue;
	}

}
