/*
 * Static entry point that keeps the Application given to install inside a single lazily created
 * instance, so library code can later reach an application Context through getContext. install
 * must run before getContext; the nested Holder class creates the instance on first use.
 */
package idv.zijun.liao.zjlibrary;

import android.app.Application;
import android.content.Context;

import idv.zijun.liao.zjlibrary.secrets.License;

public final class ZJLib {
    private static boolean isConfirm = false;
    private Application application;

    private ZJLib() {

    }

    public static void install(Application application, License license) {
        // Holder.initialize only stores the application and returns true, so any install call sets
        // isConfirm.
        isConfirm = Holder.initialize(application, license);
    }

    public static boolean isConfirm() {
        return isConfirm;
    }

    public static Context getContext() {
        // Before install the stored application is null, so this throws NullPointerException.
        return Holder.getInstance().getApplication().getApplicationContext();
    }

    /**
     * Holder idiom: ZJLIB is created when Holder is first touched, and class loading makes that
     * happen exactly once.
     */
    private static class Holder {
        private static final ZJLib ZJLIB = new ZJLib();

        private static boolean initialize(Application application, License license) {
            ZJLIB.setApplication(application);

            return true;
        }

        private static ZJLib getInstance() {
            return ZJLIB;
        }
    }

    private Application getApplication() {
        return application;
    }

    private void setApplication(Application application) {
        this.application = application;
    }
}
