/*
 * Declares three runtime-retained method annotations, nested in one container annotation, that
 * AnnotationHelper reads: a URL string, two version strings with defaults, and a seed and code
 * pair.
 */
package idv.zijun.liao.zjlibrary.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public @interface Annotations {
    /**
     * RUNTIME retention is what lets Method.getAnnotation find these while the app runs.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface URL {
        String url();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface VERSION {
        String app_version() default "1.0.0";
        String code_version() default "1";
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CODER {
        String seed();
        String code();
    }
}
