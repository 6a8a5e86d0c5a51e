package build;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameComesFromTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("RemoteSupport", context.getString(resources.R.string.app_name));
    }
}
