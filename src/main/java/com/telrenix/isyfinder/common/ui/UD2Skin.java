package com.telrenix.isyfinder.common.ui;

import java.io.InputStream;
import java.util.Properties;

/**
 * The skin's strings, read from the skin resource when the program ships one.
 */
public class UD2Skin {

	public static final String SKIN_RESOURCE = "/com/telrenix/isyfinder/resources/skin.properties";

	private static Properties skin = null;

	public static synchronized String getString(String key, String def) {
		if (skin == null) {
			skin = new Properties();
			try (InputStream is = UD2Skin.class.getResourceAsStream(SKIN_RESOURCE)) {
				if (is != null)
					skin.load(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return skin.getProperty(key, def);
	}
}
