/*
 * Typed lookups on a String-to-Object map that fall back to a default instead of throwing: an
 * empty string, 0, 0.0 or null. Each getter fetches the value once and converts it according to
 * its runtime type. A failed number parse prints a stack trace and keeps the default.
 */
package com.sv.gzaccess.utils;

import java.util.Map;

/**
 * Map操作增强。
 * 
 */
public  class MapUtil
{

	/**
	 * 返回key的字符串值， 找不着返回空字符串。
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static String getString(Map<String, Object> map, String key)
	{
		String retour = "";

		Object object = map.get(key);

		if (object == null)
		{
			retour = "";
		}
		else 
		{
			retour = object.toString();
		}
		return retour;
	}

	
	/**
	 * 返回key对应的int值，找不着返回0。
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static int getInt(Map<String, Object> map, String key)
	{
		int retour = 0;
		Object object = map.get(key);

		// Only Integer and String values are converted; a Long or Double value gives 0.
		if (object instanceof Integer)
		{
			retour = ((Integer) object);
		}
		else if (object instanceof String)
		{
			try
			{
				String objectStr = object.toString();
				retour = Integer.parseInt(objectStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return retour;
	}

	/**
	 * 返回key对应的Long值， 找不着返回0。
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static long getLong(Map<String, Object> map, String key)
	{
		long retour = 0;
		Object object = map.get(key);

		// Integer and Long values are widened directly; other types such as Double give 0.
		if (object instanceof Integer)
		{
			retour = ((Integer) object);
		}
		else if (object instanceof Long)
		{
			retour = (Long) object;
		}
		else if (object instanceof String)
		{
			try
			{
				String objectStr = object.toString();
				retour = Long.parseLong(objectStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return retour;
	}


	/**
	 * 返回double值
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public static double getDouble(Map<String, Object> map, String key)
	{
		double retour = 0.0;
		Object object = map.get(key);

		// Any other Number is converted through doubleValue(), so an Integer 5 becomes 5.0.
		if (object instanceof Double)
		{
			retour = (Double) object;
		}
		else if (object instanceof Number)
		{
			retour = ((Number) object).doubleValue();
		}
		else if (object instanceof String)
		{
			try
			{
				String objectStr = (String) object;
				retour = Double.parseDouble(objectStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return retour;
	}

	
	/**
	 * Returns the value only when it is an instance of clazz, so the unchecked cast cannot fail; a
	 * missing key and a value of another type both give null.
	 */
	public static <T> T get(final Class<T> clazz, Map<String, Object> map, String key)
	{
		T t = null;

		Object o = map.get(key);

		if (o == null)
		{
			t = null;
		}
		else if (clazz.isInstance(o))
		{
			t = (T) o;
		}

		return t;
	}

}
