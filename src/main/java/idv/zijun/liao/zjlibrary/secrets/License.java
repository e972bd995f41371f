/*
 * License whose confirm check passes while the current time is before a date built from the field
 * values of the classes ZJa, ZJb and ZJc in this package, joined by hyphens and parsed as
 * yyyy-MM-dd. Instances come only from LicenseBuilder.build.
 */
package idv.zijun.liao.zjlibrary.secrets;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class License {
    /**
     * SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
     * of failing to parse.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private License() {

    }

    public boolean confirm() {
        Date date;
        try {
            // parse reads from the start of the text and ignores anything after the date; text
            // that does not begin with a date gives false.
            date = dateFormat.parse(buildKey());
        } catch (ParseException e) {
            return false;
        }

        // The parsed date is midnight in the default time zone, so confirm turns false at the
        // start of that day.
        return new Date().before(date);
    }

    public String getKey() {
        return "";
    }

    private String buildKey() {
        String[] list = {
                ".ZJa",
                ".ZJb",
                ".ZJc"
        };

        StringBuilder stringBuilder = new StringBuilder();
        for (String item: list) {
            try {
                // Names are resolved inside this package; a class that cannot be found is only
                // logged and skipped.
                Class<?> keys = Class.forName(this.getClass().getPackage().getName() + item);

                for (Field field: keys.getDeclaredFields()) {
                    // Each declared field is read from a fresh no-argument instance and followed
                    // by a hyphen; an inaccessible field or failed instantiation is logged and
                    // skips the rest of that class.
                    stringBuilder.append(field.get(keys.newInstance()));
                    stringBuilder.append("-");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        String key = stringBuilder.toString();

        // Drops the final hyphen, so values a and b from one class and c from another join as
        // a-b-c.
        return key.substring(0, key.lastIndexOf("-"));
    }

    public static class LicenseBuilder {
        /**
         * The only way to get a License, since its constructor is private; enableUtility returns
         * the builder unchanged so calls can chain.
         */
        public License build() {
            return new License();
        }

        public LicenseBuilder enableUtility() {
            return this;
        }
    }
}
