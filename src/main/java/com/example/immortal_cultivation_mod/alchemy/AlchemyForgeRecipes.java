package com.example.immortal_cultivation_mod.alchemy;

/** Pill recipes share the forging system's jade slips; their ids are this prefix plus a formula id. */
public final class AlchemyForgeRecipes {
    public static final String PREFIX = "alchemy_";

    private AlchemyForgeRecipes() {
    }

    public static boolean isPill(String recipeId) {
        return recipeId.startsWith(PREFIX) && recipeId.length() > PREFIX.length();
    }
}
