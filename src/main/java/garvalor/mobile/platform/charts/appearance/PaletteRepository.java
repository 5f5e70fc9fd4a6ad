package garvalor.mobile.platform.charts.appearance;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Helper class that implements storing of palettes and import of palette from .xml file
 * (file is loaded as a class resource from palettes/, file format: "palettename.xml")
 * Crystal is default palette
 */
public class PaletteRepository {
	public static final transient String DEFAULTPALETTE = "Crystal";
	private static HashMap<String, Palette> palettes = new HashMap<String, Palette>();
	/**
	 * Returns default crystal palette
	 */
	public static Palette getDefaultPalette(){
		return getPalette(DEFAULTPALETTE);
	}
	
	/**
	 * Returns palette by name. If palette is not exist and cant be loaded - returns null
	 */
	public static Palette getPalette(String name){
		// Only successful loads are cached. A missing palette is looked up again on every call and
		// keeps returning null.
		Palette palette = palettes.get(name);
		if (palette == null){
				// The path is relative to this class's package, so "Crystal" resolves to
				// palettes/Crystal.xml.
				InputStream is = PaletteRepository.class.getResourceAsStream(String.format("palettes/%s.xml", name));
				palette = new Palette();
				try {
					if (!palette.readFromXml(is))
						palette = null;
					else
						palettes.put(name, palette);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
		}
		return palette;
	}
}
