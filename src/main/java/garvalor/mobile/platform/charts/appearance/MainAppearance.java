package garvalor.mobile.platform.charts.appearance;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.utils.XmlUtils;

/**
 * A chart theme (themes/NAME.xml beside this class): the colours of the chart, its plots and each
 * kind of series.
 */
public class MainAppearance {
	private String name = "";
	private final ChartAppearance chartAppearance = new ChartAppearance();
	private final XYPlotAppearance xyPlotAppearance = new XYPlotAppearance();
	private final RadarPlotAppearance radarPlotAppearance = new RadarPlotAppearance();
	private final PieTypeAppearance pieTypeAppearance = new PieTypeAppearance();
	private final FunnelTypeAppearance funnelTypeAppearance = new FunnelTypeAppearance();
	private final AreaTypeAppearance areaTypeAppearance = new AreaTypeAppearance();
	private final BarTypeAppearance barTypeAppearance = new BarTypeAppearance();
	private final PointTypeAppearance pointTypeAppearance = new PointTypeAppearance();

	public String getName() {
		return name;
	}

	public ChartAppearance chartAppearance() {
		return chartAppearance;
	}

	public XYPlotAppearance xyPlotAppearance() {
		return xyPlotAppearance;
	}

	public RadarPlotAppearance radarPlotAppearance() {
		return radarPlotAppearance;
	}

	public PieTypeAppearance pieTypeApperance() {
		return pieTypeAppearance;
	}

	public FunnelTypeAppearance funnelTypeApperance() {
		return funnelTypeAppearance;
	}

	public AreaTypeAppearance areaTypeAppearance() {
		return areaTypeAppearance;
	}

	public BarTypeAppearance barTypeAppearance() {
		return barTypeAppearance;
	}

	public PointTypeAppearance pointTypeAppearance() {
		return pointTypeAppearance;
	}

	/**
	 * False when the stream is missing or is not a theme.
	 */
	public boolean readFromXml(InputStream is) {
		if (is == null) {
			return false;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			Element root = document.getDocumentElement();
			name = XmlUtils.readElementString(root, "Name");
			if (name == null) {
				return false;
			}
			chartAppearance.readFromXml(XmlUtils.firstElementWithName(root, "Chart"));
			xyPlotAppearance.readFromXml(XmlUtils.firstElementWithName(root, "XYPlot"));
			radarPlotAppearance.readFromXml(XmlUtils.firstElementWithName(root, "RadarPlot"));
			pieTypeAppearance.readFromXml(XmlUtils.firstElementWithName(root, "PieType"));
			funnelTypeAppearance.readFromXml(XmlUtils.firstElementWithName(root, "FunnelType"));
			areaTypeAppearance.readFromXml(XmlUtils.firstElementWithName(root, "AreaType"));
			barTypeAppearance.readFromXml(XmlUtils.firstElementWithName(root, "BarType"));
			pointTypeAppearance.readFromXml(XmlUtils.firstElementWithName(root, "PointType"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				is.close();
			} catch (java.io.IOException ignored) {
			}
		}
	}
}
