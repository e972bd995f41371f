/*
 * Exercises the library's set-up and its annotation reader. install must keep the application's
 * context, and a licence built with the utility enabled throws from confirm. AnnotationHelper
 * finds a method by name and parameter types, then reads its VERSION, URL and CODER annotations.
 */
package idv.zijun.liao.zjlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import idv.zijun.liao.zjlibrary.annotations.AnnotationHelper;
import idv.zijun.liao.zjlibrary.annotations.Annotations;
import idv.zijun.liao.zjlibrary.secrets.License;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** A caller's class with annotated public methods. */
    public static class Api {
        @Annotations.URL(url = "aHR0cHM6Ly9leGFtcGxlLm9yZw==")
        @Annotations.VERSION(app_version = "2.1.0", code_version = "7")
        public void fetch(String id) {}

        /**
         * A bare VERSION annotation yields the defaults 1.0.0 and 1, as annotationsAreRead
         * expects.
         */
        @Annotations.VERSION
        @Annotations.CODER(seed = "s", code = "c")
        public void plain() {}
    }

    @Test
    public void installThenGetContext() {
        Application app = RuntimeEnvironment.getApplication();
        ZJLib.install(app, new License.LicenseBuilder().build());

        assertSame(app.getApplicationContext(), ZJLib.getContext());
    }

    /** No key is shipped: the assembled key is empty, and confirm refuses by throwing. */
    @Test
    public void licenceWithoutKeyIsRefused() {
        License license = new License.LicenseBuilder().enableUtility().build();

        assertThrows(StringIndexOutOfBoundsException.class, license::confirm);
    }

    @Test
    public void annotationsAreRead() {
        AnnotationHelper helper = AnnotationHelper.getInstance();

        // Lookups match parameter types as well, so fetch is only found when String.class is
        // passed.
        assertArrayEquals(new String[]{"2.1.0", "7"}, helper.getVersion(Api.class, "fetch", String.class));
        assertArrayEquals(new String[]{"1.0.0", "1"}, helper.getVersion(Api.class, "plain"));
        // A method name that matches nothing gives null from both getVersion and getUrl rather
        // than throwing.
        assertNull(helper.getVersion(Api.class, "missing"));
        // authenticate is true for plain, which carries CODER, and false for fetch, which has
        // none.
        assertTrue(helper.authenticate(Api.class, "plain"));
        assertFalse(helper.authenticate(Api.class, "fetch"));
        // The URL comes back exactly as it is written in the annotation, with nothing decoded.
        assertEquals("aHR0cHM6Ly9leGFtcGxlLm9yZw==", helper.getUrl(Api.class, "fetch", String.class));
        assertNull(helper.getUrl(Api.class, "missing"));
    }
}
