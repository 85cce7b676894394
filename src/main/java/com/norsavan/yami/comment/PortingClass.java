/*
 * Calls instance methods by name on an object it is given, and finds the class from a name string
 * each time.
 */
package com.norsavan.yami.comment;

import java.lang.reflect.Method;

/**
 * 反射助手：按类名找到一个类，对设置进来的真实对象按方法名调用其实例方法。
 * 找不到类或方法、调用出错时都抛出非受检异常，由子类的调用方处理。
 */
public class PortingClass {

	private final String mClassName;
	private Object mRealObject;

	public PortingClass(String className) {
		mClassName = className;
	}

	public void setRealObject(Object realObject) {
		mRealObject = realObject;
	}

	protected <T> T invokeInstanceMethod(String methodName, Class<?>[] paramTypes,
			Class<T> returnType, Object... args) {
		try {
			// The class and the method are looked up again on every call. Checked reflection
			// errors are wrapped in RuntimeException, while runtime errors, including a failed
			// cast, pass through as they are.
			Method method = Class.forName(mClassName).getMethod(methodName, paramTypes);
			return returnType.cast(method.invoke(mRealObject, args));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
