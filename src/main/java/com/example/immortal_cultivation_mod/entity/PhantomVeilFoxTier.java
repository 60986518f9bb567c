/*
 * Holds the fox's attribute values and experience reward for each of three realm tiers. The
 * constants are in ascending realm order so that PhantomVeilFoxEntity can pick a tier by position.
 */
package com.example.immortal_cultivation_mod.entity;

/** The phantom veil fox's absolute stats per realm, from Foundation (2) to Nascent Soul (4); ordinal = realm - 2. */
public enum PhantomVeilFoxTier {
    /**
     * Columns: max health, attack damage, armor, armor toughness, movement speed, knockback
     * resistance, experience reward.
     */
    ZHUJI(90.0D, 8.0D, 6.0D, 2.0D, 0.34D, 0.3D, 30),
    JINDAN(180.0D, 14.0D, 10.0D, 4.0D, 0.36D, 0.5D, 60),
    /**
     * Health and experience double at each tier, 90, 180, 360 and 30, 60, 120. ModEntities
     * registers this last tier as the fox's base attributes.
     */
    YUANYING(360.0D, 22.0D, 14.0D, 6.0D, 0.38D, 0.7D, 120);

    /**
     * Values are fixed per constant and read only through the accessors below.
     */
    private final double maxHealth;
    private final double attackDamage;
    private final double armor;
    private final double armorToughness;
    private final double movementSpeed;
    private final double knockbackResistance;
    private final int experienceReward;

    PhantomVeilFoxTier(double maxHealth, double attackDamage, double armor, double armorToughness,
                       double movementSpeed, double knockbackResistance, int experienceReward) {
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.armorToughness = armorToughness;
        this.movementSpeed = movementSpeed;
        this.knockbackResistance = knockbackResistance;
        this.experienceReward = experienceReward;
    }

    public double maxHealth() { return maxHealth; }
    public double attackDamage() { return attackDamage; }
    public double armor() { return armor; }
    public double armorToughness() { return armorToughness; }
    public double movementSpeed() { return movementSpeed; }
    public double knockbackResistance() { return knockbackResistance; }
    public int experienceReward() { return experienceReward; }
}
