package flex.rds.server.servlet.internal;

/**
 * One argument of a function, e.g. arg0:string
 */
public class ArgumentInfo
{
	public String argumentName;
	public TypeInfo argumentTypeInfo;
}
