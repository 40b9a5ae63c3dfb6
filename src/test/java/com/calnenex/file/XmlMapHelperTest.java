/*
 * Checks that a string map, including a value with angle brackets, an ampersand and double quotes,
 * comes back equal after XmlMapHelper encodes it to XML bytes and XmlMapCodec decodes them.
 */
package com.calnenex.file;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlMapHelperTest {

    @Test
    public void deviceInfoEncodedAsXmlReadsBack() {
        HashMap<String, String> info = new HashMap<>();
        info.put("device", "ECG-12");
        info.put("app_version", "2.1 <beta> & \"rc\"");

        byte[] xml = XmlMapHelper.toXmlBytes(info);

        assertEquals(info, XmlMapCodec.getDecoder().decode(xml));
    }
}
