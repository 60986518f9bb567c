package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.screen.SystemBootScreen;

import net.minecraft.client.Minecraft;

/**
 * Client only: kept apart from the payload so a dedicated server never loads the screen classes.
 */
public final class SystemBootClient {
    private SystemBootClient() {
    }

    public static void open(String typeId) {
        Minecraft.getInstance().setScreen(new SystemBootScreen(typeId));
    }
}
