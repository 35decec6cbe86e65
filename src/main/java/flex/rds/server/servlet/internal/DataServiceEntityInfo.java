package flex.rds.server.servlet.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entity of one class: its ids, attributes and filters, e.g.
 * 
 * <entity name="Product">
 * <annotation name="ServerProperties"><item name="DestinationId">product</item>
 * <item name="ServerType">com.x.Product</item></annotation>
 * <id name="id" type="int32"/>
 * <attribute name="name" type="string"/>
 * <filter name="fillProducts" arguments="arg0:string"></filter>
 * </entity>
 */
public class DataServiceEntityInfo
{
	/**
	 * Set for the item class of a destination only.
	 */
	public String destinationId;
	public TypeInfo entityTypeInfo;
	private Map<String, DataServiceAttributeInfo> attributeInfos = new LinkedHashMap<String, DataServiceAttributeInfo>();
	private List<DataServiceFilterInfo> filterInfos = new ArrayList<DataServiceFilterInfo>();

	public void addAttributeInfo(DataServiceAttributeInfo dataServiceAttributeInfo)
	{
		attributeInfos.put(dataServiceAttributeInfo.attributeName, dataServiceAttributeInfo);
	}

	public DataServiceAttributeInfo getAttributeInfo(String attributeName)
	{
		return attributeInfos.get(attributeName);
	}

	void addFilterInfo(DataServiceFilterInfo dataServiceFilterInfo)
	{
		filterInfos.add(dataServiceFilterInfo);
	}

	/**
	 * The ids come first, then the other attributes, then the filters.
	 */
	public String getXML()
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<entity name=").append("\"").append(entityTypeInfo.fiberType).append("\"").append(">");
		stringBuilder.append("<annotation name=").append("\"").append("ServerProperties").append("\"").append(">");
		if (destinationId != null)
		{
			stringBuilder.append("<item name=").append("\"").append("DestinationId").append("\"").append(">")
			.append(destinationId).append("</item>");
		}
		stringBuilder.append("<item name=").append("\"").append("ServerType").append("\"").append(">")
		.append(entityTypeInfo.javaType).append("</item>")
		.append("</annotation>");
		for (DataServiceAttributeInfo dataServiceAttributeInfo : attributeInfos.values())
		{
			if (dataServiceAttributeInfo.isId)
				stringBuilder.append(dataServiceAttributeInfo.getXML());
		}
		for (DataServiceAttributeInfo dataServiceAttributeInfo : attributeInfos.values())
		{
			if (!dataServiceAttributeInfo.isId)
				stringBuilder.append(dataServiceAttributeInfo.getXML());
		}
		for (DataServiceFilterInfo dataServiceFilterInfo : filterInfos)
		{
			stringBuilder.append(dataServiceFilterInfo.getXML());
		}
		stringBuilder.append("</entity>");
		return stringBuilder.toString();
	}
}
