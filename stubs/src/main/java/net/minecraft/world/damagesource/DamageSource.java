// Stand-in for the host (Minecraft): a cause of damage: its type and the entity responsible.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public record DamageSource(String type, @Nullable Entity getEntity) {}
