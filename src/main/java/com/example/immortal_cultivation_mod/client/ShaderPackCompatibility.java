package com.example.immortal_cultivation_mod.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** Asks an installed shader pack loader (Iris or Oculus, through the Iris API) whether it renders its shadow pass. */
public final class ShaderPackCompatibility {
    private static final MethodHandle SHADOW_PASS = find();

    private static MethodHandle find() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            return MethodHandles.publicLookup()
                    .findVirtual(api, "isRenderingShadowPass", MethodType.methodType(boolean.class))
                    .bindTo(instance);
        } catch (ReflectiveOperationException | LinkageError absent) {
            return null;
        }
    }

    /** Without a shader pack loader there is no shadow pass. */
    public static boolean isRenderingShadowPass() {
        if (SHADOW_PASS == null) {
            return false;
        }
        try {
            return (boolean) SHADOW_PASS.invoke();
        } catch (Throwable failed) {
            return false;
        }
    }

    private ShaderPackCompatibility() {
    }
}
