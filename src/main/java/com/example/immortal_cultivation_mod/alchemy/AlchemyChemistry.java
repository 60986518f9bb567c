package com.example.immortal_cultivation_mod.alchemy;

import com.example.immortal_cultivation_mod.item.ModItems;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** Pill formulas and brewing a batch from materials. */
public final class AlchemyChemistry {
    /** A formula: the pill it makes and the materials one batch takes. */
    public record Formula(String id, Supplier<? extends Item> pill, Map<Item, Integer> required) {
    }

    /** What a brew gave: how many pills; none when the brew failed. */
    public record Batch(String formulaId, int count) {
    }

    private AlchemyChemistry() {
    }

    public static Formula formula(String id) {
        return switch (id) {
            case "qingling" -> new Formula(id, ModItems.QINGLING_PILL,
                    Map.of(ModItems.LINGZHI.get(), 2, ModItems.NUOMI.get(), 3));
            default -> throw new IllegalArgumentException("Unknown alchemy formula " + id);
        };
    }

    /** Brews as many batches as the materials cover the formula; it fails when they cover none. */
    public static Batch brew(Formula formula, Map<Item, Integer> materials) {
        int count = formula.required().entrySet().stream()
                .mapToInt(need -> materials.getOrDefault(need.getKey(), 0) / need.getValue())
                .min().orElse(0);
        return new Batch(formula.id(), count);
    }
}
