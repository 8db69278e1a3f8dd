/*
 * Supplies ThreeTen time-zone rules from an app asset. initializeProviders opens the asset at the
 * given path, builds a TZDB rules provider from the stream, closes the stream and registers the
 * provider.
 */
package oz.materialcalendarview.custom;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

final class AssetsZoneRulesInitializer extends ZoneRulesInitializer {

    private final Context context;
    private final String assetPath;

    AssetsZoneRulesInitializer(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    protected void initializeProviders() {
        InputStream in = null;
        TzdbZoneRulesProvider provider = null;
        try {
            in = context.getAssets().open(assetPath);
            provider = new TzdbZoneRulesProvider(in);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not the provider was built, and a
            // failure while closing is swallowed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
