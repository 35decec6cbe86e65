/*
 * Maps Java type names to Fiber type names through a fixed table filled once when the class loads.
 * It also tests whether a class is a collection, map, enum, big number, dictionary or DOM
 * document. contains tells whether a name has an entry, and get returns null for a name without
 * one.
 */
package flex.rds.server.servlet.internal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The Fiber types of the Java types that map directly, by canonical Java type name, and the
 * kinds of class that are described without introspection.
 */
public class JavatoFiberTypeMap
{
	/**
	 * Lookups match the exact name, so each date class such as java.sql.Timestamp needs its own
	 * entry even though it extends java.util.Date; a primitive and its boxed class map to the same
	 * Fiber type.
	 */
	private static final Map<String, String> typeMap = new HashMap<String, String>();

	static
	{
		typeMap.put("boolean", "boolean");
		typeMap.put("java.lang.Boolean", "boolean");
		typeMap.put("byte", "byte");
		typeMap.put("java.lang.Byte", "byte");
		typeMap.put("short", "int16");
		typeMap.put("java.lang.Short", "int16");
		typeMap.put("int", "int32");
		typeMap.put("java.lang.Integer", "int32");
		typeMap.put("long", "int64");
		typeMap.put("java.lang.Long", "int64");
		typeMap.put("float", "float");
		typeMap.put("java.lang.Float", "float");
		typeMap.put("double", "double");
		typeMap.put("java.lang.Double", "double");
		typeMap.put("char", "string");
		typeMap.put("java.lang.Character", "string");
		typeMap.put("java.lang.String", "string");
		typeMap.put("java.util.Date", "date");
		typeMap.put("java.util.Calendar", "date");
		typeMap.put("java.sql.Date", "date");
		typeMap.put("java.sql.Time", "date");
		typeMap.put("java.sql.Timestamp", "date");
	}

	public static boolean contains(String javaType)
	{
		return typeMap.containsKey(javaType);
	}

	public static String get(String javaType)
	{
		return typeMap.get(javaType);
	}

	/**
	 * These checks use isAssignableFrom, so subtypes match too: ArrayList is a collection, and
	 * java.util.Properties, being a Hashtable, passes both isJavaMap and isJavaDictionary.
	 */
	public static boolean isJavaCollection(Class<?> clazz)
	{
		return Collection.class.isAssignableFrom(clazz);
	}

	public static boolean isJavaMap(Class<?> clazz)
	{
		return Map.class.isAssignableFrom(clazz);
	}

	public static boolean isJavaEnum(Class<?> clazz)
	{
		return clazz.isEnum();
	}

	public static boolean isJavaBigDecimal(Class<?> clazz)
	{
		return BigDecimal.class.isAssignableFrom(clazz);
	}

	public static boolean isJavaBigInteger(Class<?> clazz)
	{
		return BigInteger.class.isAssignableFrom(clazz);
	}

	public static boolean isJavaDictionary(Class<?> clazz)
	{
		return Dictionary.class.isAssignableFrom(clazz);
	}

	public static boolean isJavaDocument(Class<?> clazz)
	{
		return Document.class.isAssignableFrom(clazz);
	}
}
