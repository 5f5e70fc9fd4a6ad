/*
 * Holds a named list of palette items read from an XML stream: the Name element gives the name,
 * and each Entry under Items becomes one item. Callers read items by index, which wraps around the
 * list.
 */
package garvalor.mobile.platform.charts.appearance;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import garvalor.mobile.platform.charts.exception.PaletteIsEmptyException;
import garvalor.mobile.platform.charts.utils.XmlUtils;

public class Palette {
	private String name;
	private PaletteItemsCollection paletteItems;
	
	public Palette(){
		name = "";
		paletteItems = new PaletteItemsCollection();
	}
	
	public String getName(){
		return name;
	}
	
	public PaletteItemsCollection getPaletteItems(){
		return paletteItems;
	}
	
	public PaletteItem getPaletteItem(int index){
		if (paletteItems.size() <= 0)
			throw new PaletteIsEmptyException("Selected palette have no items.");
		// Wraps the index with the remainder, so with 5 items index 7 returns item 2.
		int factIndex = index % paletteItems.size();
		return paletteItems.get(factIndex);
	}
	
	public boolean readFromXml(InputStream is){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try{
			Document document = dbf.newDocumentBuilder().parse(is);
			Element root = document.getDocumentElement();
			name = XmlUtils.readElementString(root, "Name");
			Element entrysNode = XmlUtils.firstElementWithName(root, "Items");
			if (entrysNode != null){				
				NodeList entrys = entrysNode.getElementsByTagName("Entry");
				for (int i = 0; i < entrys.getLength(); i++){
					Element entry = (Element)entrys.item(i);
					readColorItem(entry);
				}
			}
		}catch (Exception e){
			// Any parse or read failure, including a null stream, is reported as false; entries
			// read before the failure stay in the list.
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private void readColorItem(Element element){
		ColorBlend blend = new ColorBlend();
		// Color and Color2 form the blend, while Color3 is passed to the item separately.
		blend.add(XmlUtils.readColor(element, "Color"));
		blend.add(XmlUtils.readColor(element, "Color2"));
		PaletteItem item = new PaletteItem(blend,
										   XmlUtils.readColor(element, "Color3"));
		paletteItems.add(item);
	}
}
