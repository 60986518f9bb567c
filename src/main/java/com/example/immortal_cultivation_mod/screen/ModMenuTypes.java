/*
 * Registers the restriction table menu type, so the server and the client build matching
 * RestrictionTableMenu instances. The client builds its copy through the two-argument constructor,
 * which creates its own empty two-slot container.
 */
package com.example.immortal_cultivation_mod.screen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "immortal_cultivation_mod");

    public static final DeferredHolder<MenuType<?>, MenuType<RestrictionTableMenu>> RESTRICTION_TABLE =
            MENU_TYPES.register("restriction_table", () -> new MenuType<>(RestrictionTableMenu::new, FeatureFlags.VANILLA_SET));

    private ModMenuTypes() {
    }
}
