// Stand-in for the report engine's FactoryConfig (plain stand-in: only the members the present code uses).
package oz.system2;

public class FactoryConfig {
	public String getFactoryName() { return null; }
	public FactoryConfig() { }
}
