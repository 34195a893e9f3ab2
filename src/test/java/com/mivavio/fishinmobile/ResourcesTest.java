package com.mivavio.fishinmobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void loadsResourcesFromTheBuild() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("FishingMobile", context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
    }
}
