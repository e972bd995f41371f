/*
 * Reads the method annotations from Annotations by reflection. Given a class, a public method name
 * and its parameter types, it returns the URL passed through the encoders' decode2Base64, a pair
 * of version strings, or whether the method exists. One lazily built instance holds the Utility
 * encoders fetched when it is made.
 */
package idv.zijun.liao.zjlibrary.annotations;

import idv.zijun.liao.zjlibrary.Utility;

import java.lang.reflect.Method;

public class AnnotationHelper {
    private Utility.Encoders encoders = null;
    private static volatile AnnotationHelper instance = null;

    private AnnotationHelper() {}

    {
        // This instance initializer runs as part of the private constructor, so the encoders are
        // fetched once, when getInstance first builds the instance.
        encoders = Utility.getInstance().getEncoders();
    }

    public static AnnotationHelper getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (AnnotationHelper.class) {
                if (instance == null)
                    instance = new AnnotationHelper();
            }
        }

        return instance;
    }

    public String getUrl(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, inherited ones included; an unknown name or
            // parameter list yields null.
            Method urlMethod = clazz.getMethod(methodName, parameterTypes);
            Annotations.URL annotation = urlMethod.getAnnotation(Annotations.URL.class);
            // If the method carries no URL annotation, annotation is null and the
            // NullPointerException here is not caught.
            return encoders.decode2Base64(annotation.url());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public String[] getVersion(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getMethod(methodName, parameterTypes);
            Annotations.VERSION annotation = method.getAnnotation(Annotations.VERSION.class);
            // Index 0 is app_version and index 1 is code_version; an annotation that sets neither
            // gives 1.0.0 and 1.
            return new String[]{annotation.app_version(), annotation.code_version()};
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public boolean authenticate(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            // Returns true whenever the method is found, whatever annotations it carries.
            Method method = clazz.getMethod(methodName, parameterTypes);
            Annotations.CODER annotation = method.getAnnotation(Annotations.CODER.class);

            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
