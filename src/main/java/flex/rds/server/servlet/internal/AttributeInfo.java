/*
 * Renders one entity attribute as XML from its name and the Fiber name of its type.
 */
package flex.rds.server.servlet.internal;

/**
 * An attribute of an entity, e.g. <attribute name="name" type="string"/>
 */
public class AttributeInfo
{
	public String attributeName;
	public TypeInfo attributeTypeInfo;

	public String getXML()
	{
		StringBuilder stringBuilder = new StringBuilder();
		// attributeTypeInfo must be set before this call, and only its fiberType is written, e.g.
		// "name" with "string" gives <attribute name="name" type="string"/>.
		stringBuilder.append("<attribute name=").append("\"").append(attributeName).append("\"").append(" ")
				.append("type=").append("\"").append(attributeTypeInfo.fiberType).append("\"").append("/>");
		return stringBuilder.toString();
	}
}
