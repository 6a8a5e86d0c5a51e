package startup;

import android.app.Application;
import android.content.Context;

import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.NetUtil;

/**
 * Fills the application holders the rest of the app reads (AppUtil.context, NetUtil.context and
 * NetUtil.application).
 */
public class AppInitializer {
    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        AppUtil.context = appContext;
        NetUtil.context = appContext;
        NetUtil.application = (Application) appContext;
    }
}
