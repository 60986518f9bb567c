// Stand-in for the host (Minecraft): a cause of damage: its type, the entity that dealt it and the one responsible.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public record DamageSource(String type, @Nullable Entity getDirectEntity, @Nullable Entity getEntity) {}
