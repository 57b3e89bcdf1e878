package com.telvano;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/** What the tests share: resetting the static state that outlives one test in a sandbox. */
public final class TestHost {

    private TestHost() {
    }

    /** Glide's tag id may be set once a JVM; FacebookGalleryApplication sets it for each test. */
    public static void reset() throws Exception {
        setStatic(ViewTarget.class, "tagId", null);
        setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
