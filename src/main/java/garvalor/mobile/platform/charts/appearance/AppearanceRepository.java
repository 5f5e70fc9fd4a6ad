package garvalor.mobile.platform.charts.appearance;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Helper class that implements storing of theme and import of theme from .xml file
 * (file is loaded as a class resource from themes/, file format: "themename.xml")
 * Dark is default theme
 */
public class AppearanceRepository {
	private AppearanceRepository(){}
	public static final transient String DEFAULTAPPEARANCE = "Dark";
	private static HashMap<String, MainAppearance> appearances = new HashMap<String, MainAppearance>();
	/**
	 * Returns default dark theme
	 */
	public static MainAppearance darkAppearance(){
		return getAppearance("Dark");
	}
	/**
	 * Returns default dark theme - the same as darkAppearance() method
	 */
	public static MainAppearance getDefaultAppearance(){
		return getAppearance(DEFAULTAPPEARANCE);
	}	
	/**
	 * Returns theme by name. If theme is not exist and cant be loaded - returns null
	 */
	public static MainAppearance getAppearance(String name){
		// Loaded themes are cached by name. A failed load is not cached, so every later call for
		// that name reads the resource again and returns null again.
		MainAppearance appearance = appearances.get(name);
		if (appearance == null){
			// The path is relative to this class's package, so "Dark" resolves to themes/Dark.xml
			// beside this class.
			InputStream is = AppearanceRepository.class.getResourceAsStream(String.format("themes/%s.xml", name));
			appearance = new MainAppearance();
			try {
				if (!appearance.readFromXml(is))
					appearance = null;
				else 
					appearances.put(name, appearance);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return appearance;
	}		
}
