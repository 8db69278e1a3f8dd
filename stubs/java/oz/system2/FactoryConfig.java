// Stand-in for the report engine's FactoryConfig (which DocumentBuilderFactory the licence parser uses).
package oz.system2;

public class FactoryConfig {
	/** "SYSTEM_DEFAULT", or a DocumentBuilderFactory class name. */
	public String getFactoryName() { return "SYSTEM_DEFAULT"; }
}
