package flex.rds.server.servlet.internal;

import java.lang.reflect.Modifier;

/**
 * Which members of an item class are its properties.
 */
public class JavaIntrospectorUtil
{
	/**
	 * A field is a property when it is public and not static.
	 */
	public static boolean isPublicField(int modifiers)
	{
		return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers);
	}

	/**
	 * A getter is a property accessor when it is public and not static.
	 */
	public static boolean isPublicAccessor(int modifiers)
	{
		return isPublicField(modifiers);
	}
}
