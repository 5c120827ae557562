package cn.ixdemex.datarecovery;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WWApplication);
        assertNotNull(WWApplication.getContext());
        assertEquals("10001", cn.ixdemex.datarecovery.util.CommonUtils.getMetaData(WWApplication.getContext(), "UMENG_CHANNEL"));
    }
}
