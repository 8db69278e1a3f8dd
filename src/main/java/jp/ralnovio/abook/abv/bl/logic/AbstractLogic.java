package jp.ralnovio.abook.abv.bl.logic;

import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;

/**
 * Base for the logic classes: one shared instance per subclass, obtained through getLogic, with
 * the data cache, the environment and the network adapter at hand.
 */
public class AbstractLogic {

    /**
     * Cache keyed by the concrete logic class, so every caller of getLogic shares one instance per
     * class.
     */
    private static ConcurrentHashMap<Class, AbstractLogic> logicMap =
            new ConcurrentHashMap<Class, AbstractLogic>();

    protected ABVDataCache cache = ABVDataCache.getInstance();
    protected ABVEnvironment env = ABVEnvironment.getInstance();
    /**
     * Read once, when the instance is created. Cached instances keep whatever adapter was set at
     * that time.
     */
    protected NetworkAdapter networkAdapter = env.networkAdapter;

    @SuppressWarnings("unchecked")
    public static <T extends AbstractLogic> T getLogic(Class<T> clazz) {
        // Instances are made on the first request for a class and then reused for the life of the
        // process, since the map is static.
        AbstractLogic logic = logicMap.get(clazz);
        if (logic == null) {
            try {
                // The subclasses declare their no-argument constructors package-private in this
                // same package.
                logic = clazz.newInstance();
                logicMap.put(clazz, logic);
            } catch (InstantiationException e) {
                // Reflection failures are rethrown unchecked, so callers need no try block.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // The cast holds because each instance is stored under its own class.
        return (T) logic;
    }
}
