package flex.rds.server.servlet.internal;

/**
 * This represents the attribute info of an entity
 * For eg:
 * 
 *       attributeName
 *          |
 *          |
 *    <attribute name="id" type="int64"/>
 */
public class DataServiceAttributeInfo extends AttributeInfo
{
	/**
	 * Set by the introspector for the destination's identity properties.
	 */
	public boolean isId = false;

	/**
	 * Identity attributes are written as an <id> element with the same name and type; others use
	 * the superclass's attribute XML.
	 */
	@Override
	public String getXML()
	{
		if (isId)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<id name=").append("\"").append(attributeName).append("\"").append(" ")
					.append("type=").append("\"").append(attributeTypeInfo.fiberType).append("\"").append("/>");
			return stringBuilder.toString();	
		}
		return super.getXML();
	}

}
