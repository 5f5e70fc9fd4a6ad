/*
 * Reads chart settings from DOM elements, finding text values, colors and nested fill or border
 * styles by tag name among an element's descendants. Colors come from four ARGB numbers, the names
 * BLACK, WHITE or EMPTY, or hex text, and style objects are filled in place.
 */
package garvalor.mobile.platform.charts.utils;

import android.graphics.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public final class XmlUtils 
{
	private void XmlUtil()
	{
		
	}
	
    /**
     * The search covers all descendants in document order, so the first match may be nested. It
     * returns null when the tag is absent, an empty string when it has no children, and otherwise
     * the first child's value, such as "255,0,0,0" for <Color>255,0,0,0</Color>.
     */
    public static String readElementString(Element element, String name)
    {
    	String elementString;
		NodeList nodes = element.getElementsByTagName(name);
    	
    	if ( nodes == null || nodes.getLength() == 0)
    			elementString = null;
    	else
    	{
    		NodeList childNodes = nodes.item(0).getChildNodes();
    		if (childNodes == null || childNodes.getLength() == 0)
    			elementString = "";
    		else
    			elementString = childNodes.item(0).getNodeValue();
    	}
    		
    	return elementString;
    }
	
    public static Element firstElementWithName(Element element, String name)
    {
    	NodeList nodes = element.getElementsByTagName(name);
    	
    	if ( nodes == null || nodes.getLength() == 0)
    			return null;
    	else
    		return (Element)nodes.item(0);
    }
    
    public static DrawColor readColor(Element element, String name)
    {
		String colorString = readElementString(element, name);
		return stringToColors(colorString);		
    }
    
    /**
     * Fills the passed style in place and does nothing when the tag is missing or value is null.
     */
    public static void readFillStyle(Element element, String name, FillStyle value)
    {
		Element aElement = firstElementWithName(element, name);
		if (aElement != null)
			if (value != null)
				value.readFromXml(aElement);
    }
    
    public static void readBorderStyle(Element element, String name, BorderStyle value)
    {
		Element aElement = firstElementWithName(element, name);
		if (aElement != null)
			if (value != null)
				value.readFromXml(aElement);
    }
    
    private static DrawColor stringToColors(String value)
    {
		DrawColor c = null;
		if (value != null && value.length() != 0)
		{
			// Four comma-separated integers are read as alpha, red, green, blue, and a non-number
			// throws NumberFormatException.
			String strings[] = value.split(",");
			if (strings.length == 4)
			{
				int a = Integer.parseInt(strings[0].trim());
				int r = Integer.parseInt(strings[1].trim());
				int g = Integer.parseInt(strings[2].trim());
				int b = Integer.parseInt(strings[3].trim());
				c = DrawColor.colorFromARGB(a, r, g, b);
			}
			else if (value.compareToIgnoreCase("BLACK") == 0)
				c = DrawColor.BLACK;
			else if (value.compareToIgnoreCase("WHITE") == 0)
				c = DrawColor.WHITE;
			else if (value.compareToIgnoreCase("EMPTY") == 0)
				c = DrawColor.EMPTY;
			else 
				c = hexToColor(value);	
		}
		return c;
    }

    private static DrawColor hexToColor(String value)
	{
		// A leading '#' is added when absent so that Color.parseColor accepts bare hex such as
		// FF0000, and text it cannot parse throws IllegalArgumentException.
		if (!(value.startsWith("#")))
			value = "#" + value;
		return DrawColor.colorFromARGB(Color.parseColor(value));
	}


}
