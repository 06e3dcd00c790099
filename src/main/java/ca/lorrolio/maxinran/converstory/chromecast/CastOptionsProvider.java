/*
 * Supplies the Cast framework's options, naming the receiver application from a string resource
 * and adding no session providers beyond the default one.
 */
package ca.lorrolio.maxinran.converstory.chromecast;

import android.content.Context;

import com.converstory.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * Provides the Google Cast options with the app's receiver application id.
 */
public class CastOptionsProvider implements OptionsProvider
{
    /**
     * Returning null means no session providers besides the framework's built-in Cast one.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) { return null; }

    @Override
    public CastOptions getCastOptions(Context context)
    {
        // The receiver id is read from resources on each call.
        String appId = context.getString(R.string.google_cast_app_id);

        return new CastOptions.Builder()
                .setReceiverApplicationId(appId).build();
    }
}
