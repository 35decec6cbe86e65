package flex.rds.server.servlet.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A named function and its arguments, in order.
 */
public abstract class FunctionInfo
{
	public String functionName;
	public List<ArgumentInfo> argumentInfos = new ArrayList<ArgumentInfo>();

	public abstract String getXML();
}
