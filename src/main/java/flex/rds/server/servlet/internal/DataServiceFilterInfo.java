/*
 * Renders one filter description as an XML filter element holding the function name and an
 * optional arguments attribute of comma-joined name:fiberType pairs. When isDefaultFill is set, a
 * DefaultFill annotation is placed inside. The element always closes with a separate end tag and
 * is never self-closing.
 */
package flex.rds.server.servlet.internal;

import java.util.Iterator;

/**
 * The filter info 
 * 
 * For eg:              <filter name="fillProducts" arguments="arg0:uint32" />
 * 
 */
class DataServiceFilterInfo extends FunctionInfo
{
	public boolean isDefaultFill = false; //Used for the no fill method case.

	public String getXML() 
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<filter name=").append("\"").append(functionName).append("\"");
		// With no arguments the attribute is omitted. Two arguments give, e.g.,
		// arguments="arg0:string,arg1:int32", with a comma added only while another argument
		// follows.
		if (argumentInfos.size() > 0)
		{
			stringBuilder.append(" ").append("arguments=").append("\"");
			Iterator<ArgumentInfo> iterator = argumentInfos.iterator();
			while (iterator.hasNext())
			{
				ArgumentInfo argumentInfo = iterator.next();
				stringBuilder.append(argumentInfo.argumentName + ":" + argumentInfo.argumentTypeInfo.fiberType);
				if (iterator.hasNext())
				{
					stringBuilder.append(",");
				}
			}
			stringBuilder.append("\"");
		}
		stringBuilder.append(">");
		if (isDefaultFill)
		{
			// Emits: <annotation name="ActionScriptGeneration"><item name="DefaultFill">true</item></annotation>
			stringBuilder.append("<annotation name=").append("\"").append("ActionScriptGeneration").append("\"").append(">")
			.append("<item name=").append("\"").append("DefaultFill").append("\"").append(">")
			.append("true").append("</item>")
			.append("</annotation>");
		}
		stringBuilder.append("</filter>");
		return stringBuilder.toString();
	}
}
