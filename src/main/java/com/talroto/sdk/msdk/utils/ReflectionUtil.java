package com.talroto.sdk.msdk.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类
 * */
public class ReflectionUtil {

	/**
	 * Null args give null, which getDeclaredMethod treats as no parameters; a null element throws
	 * NullPointerException at getClass.
	 */
	private static Class<?>[] getTypeClass(Object[] args) {
		Class<?>[] paramsclass = null;
		if (args != null) {
			int len = args.length;
			paramsclass = new Class<?>[len];
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					// Uses each argument's exact runtime class, so an ArrayList argument will not
					// match a List parameter, and an Integer argument looks for int.
					paramsclass[i] = rawType(args[i].getClass());
				}
			}
		}
		return paramsclass;
	}

	/***
	 * 基本数据类型的回转,一般反射时基本类型是没办法通过getDeclaredMethod取得方法的,
	 * 通过这方法可以转成基本的基本类型, 适用boolean,int,float,double,short,long,byte,char
	 *
	 */
	public static Class<?> rawType(Class<?> aType) {
		// 基本类型boolean
		if (aType.equals(Boolean.class))
			aType = Boolean.TYPE;
		// 基本类型int
		if (aType.equals(Integer.class))
			aType = Integer.TYPE;
		// 基本类型float
		if (aType.equals(Float.class))
			aType = Float.TYPE;
		// 基本类型double
		if (aType.equals(Double.class))
			aType = Double.TYPE;
		// 基本类型short
		if (aType.equals(Short.class))
			aType = Short.TYPE;
		// 基本类型long
		if (aType.equals(Long.class))
			aType = Long.TYPE;
		// 基本类型byte
		if (aType.equals(Byte.class))
			aType = Byte.TYPE;
		// 基本类型char
		if (aType.equals(Character.class))
			aType = Character.TYPE;
		// Any other class, including one that is already primitive, is returned unchanged.
		return aType;
	}

	/***
	 * 反射调用指定的方法/私有的方法
	 *
	 * @param target
	 *            调用此method的实例,如果是静态方法传null
	 * @param declaringClass
	 *            此method的归属类
	 * @param methodName
	 *            方法名称
	 * @param parameterTypes
	 *            方法的参数类列表
	 * @param args
	 *            方法的参数对应的值
	 * @return 返回调用此method的返回值,void为null,基本类型是包装类型,如int就是Integer
	 */
	public static Object invoke(Object target, Class<?> declaringClass, String methodName,
								Class<?>[] parameterTypes, Object[] args) {
		// getDeclaredMethod searches declaringClass itself, not its superclasses; setAccessible
		// lets private methods be called.
		try {
			Method method = declaringClass.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Throwable e) {
			// 调用失败时返回null
		}
		// Every failure ends here, including an exception thrown by the method itself, so this
		// null looks the same as a void or null result.
		return null;
	}

	/***
	 * 反射调用指定的方法,但适用方法的参数类型很明显不是基本类型,且都唯一,否则请用指定参数类型的invoke方法
	 *
	 * @param target
	 *            调用此method的实例
	 * @param methodName
	 *            方法名称
	 * @param args
	 *            方法的参数对应的值
	 * @return 返回调用此method的返回值,void为null,基本类型是包装类型,如int就是Integer
	 */
	public static Object invoke(Object target, String methodName, Object[] args) {
		// target must not be null, and the method must be declared on target's runtime class
		// rather than a superclass.
		return invoke(target, target.getClass(), methodName, getTypeClass(args),
				args);
	}

}
