/*
 * Lists the smaller bestiary beasts with the hitbox size and base attributes each one gets.
 * ModEntities reads width and height when it builds each entity type, and the four stats when it
 * registers attributes. id() gives the registry path that ties an entity type back to its
 * constant.
 */
package com.example.immortal_cultivation_mod.entity;

import java.util.Locale;

/** The bestiary's smaller beasts, served by one entity class: size and base stats of each. */
public enum BestiaryBeastKind {
    /**
     * Columns: width, height, max health, attack damage, armor, movement speed.
     */
    GREEN_PATTERNED_SPIRIT_DEVOURING_RAT(0.6F, 0.4F, 28.0D, 4.0D, 1.0D, 0.32D),
    RED_BACKED_IRON_SCALE_SCORPION(0.9F, 0.5F, 30.0D, 5.0D, 6.0D, 0.28D),
    WIND_FEATHER_CLIFF_DEER(1.0F, 1.6F, 50.0D, 5.0D, 2.0D, 0.36D),
    INK_ARMORED_STONE_DEVOURING_TORTOISE(1.3F, 0.9F, 70.0D, 6.0D, 14.0D, 0.18D),
    EMBER_FEATHER_FIRE_OWL(0.7F, 0.9F, 80.0D, 8.0D, 3.0D, 0.3D);

    public final float width;
    public final float height;
    public final double maxHealth;
    public final double attackDamage;
    public final double armor;
    public final double movementSpeed;

    BestiaryBeastKind(float width, float height, double maxHealth, double attackDamage, double armor, double movementSpeed) {
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.movementSpeed = movementSpeed;
    }

    /** The entity id path, e.g. ember_feather_fire_owl. */
    public String id() {
        // Lower-cased in the root locale so the path does not shift with the system language;
        // callers turn it back into a constant with upper-case and valueOf.
        return name().toLowerCase(Locale.ROOT);
    }
}
