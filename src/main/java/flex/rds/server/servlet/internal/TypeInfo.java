package flex.rds.server.servlet.internal;

/**
 * A type as both Fiber and Java name it, e.g. "int32" and "java.lang.Integer".
 */
public class TypeInfo
{
	public String fiberType;
	public String javaType;
}
