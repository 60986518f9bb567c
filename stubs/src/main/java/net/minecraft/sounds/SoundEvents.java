// Stand-in for the host (Minecraft): the vanilla sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Only three of Minecraft's many sound events are defined here.
 */
public final class SoundEvents {
    public static final SoundEvent BOTTLE_FILL_DRAGONBREATH = new SoundEvent(ResourceLocation.withDefaultNamespace("item.bottle.fill_dragonbreath"));
    public static final SoundEvent ENDER_DRAGON_GROWL = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.ender_dragon.growl"));
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent(ResourceLocation.withDefaultNamespace("item.book.page_turn"));

    private SoundEvents() {
    }
}
