/*
 * Creates DOM document builders that are non-validating and not namespace-aware, from either the
 * platform default factory or a class named by FactoryConfig.
 */
package oz.system2;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class XmlFactories {

	private static FactoryConfig factoryConfig = new FactoryConfig();

	public static DocumentBuilder newDocumentBuilder() {
		try {
			DocumentBuilderFactory factory = newFactory();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * returns the system default factory or the configured factory class
	 */
	public static DocumentBuilderFactory newFactory() {
		String name = factoryConfig.getFactoryName();
		// SYSTEM_DEFAULT, in any letter case, selects the platform factory; any other value is
		// loaded by class name and instantiated reflectively, giving null if that fails.
		if (name.equalsIgnoreCase("SYSTEM_DEFAULT")) {
			return DocumentBuilderFactory.newInstance();
		} else {
			try {
				return (DocumentBuilderFactory) Class.forName(name)
						.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
