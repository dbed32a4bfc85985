package com.teltario.datatransfer.wireless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which Wi-Fi names the old phone takes for a new phone's hotspot.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotNameTest {

    @Test
    public void onlyThePrefixWithAFourOrSixCharacterCodePasses() {
        assertTrue(Util.validateHotspotName(Const.HOTSPOT_PREFIX + "1a2b"));
        assertTrue(Util.validateHotspotName(Const.HOTSPOT_PREFIX + "1a2b3c"));

        assertFalse(Util.validateHotspotName(Const.HOTSPOT_PREFIX + "12345"));
        assertFalse(Util.validateHotspotName(Const.HOTSPOT_PREFIX));
        assertFalse(Util.validateHotspotName("HomeWifi_1a2b"));
        assertFalse(Util.validateHotspotName(""));
        assertFalse(Util.validateHotspotName(null));
    }
}
