package com.example.immortal_cultivation_mod.alchemy;

import com.example.immortal_cultivation_mod.item.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** Pill formulas, the elements their materials carry, and brewing a batch from materials. */
public final class AlchemyChemistry {
    public enum Element { METAL, WOOD, WATER, FIRE, EARTH, YIN, YANG }

    public enum Effect { QI_RECOVERY, CLEAR_MIND, ENLIGHTENMENT }

    /** The elements one of each material brings into the cauldron, by item path. */
    private static final Map<String, Map<Element, Double>> ESSENCE = Map.of(
            "lingzhi", Map.of(Element.WOOD, 3D, Element.YANG, 4D),
            "nuomi", Map.of(Element.EARTH, 2D, Element.YIN, 1D));

    /** A formula: the pill it makes, the materials one batch takes and the effects of its pills. */
    public record Formula(String id, Supplier<? extends Item> pill, Map<Item, Integer> required, List<Effect> effects) {
    }

    /** What a brew gave: how many pills, their elements and effects, quality, toxicity and grade. */
    public record Batch(String formulaId, int count, Map<Element, Double> elements, List<Effect> effects,
            double quality, double toxicity, String grade, boolean failed) {
    }

    private AlchemyChemistry() {
    }

    public static Formula formula(String id) {
        return switch (id) {
            case "qingling" -> new Formula(id, ModItems.QINGLING_PILL,
                    Map.of(ModItems.LINGZHI.get(), 2, ModItems.NUOMI.get(), 3), List.of(Effect.QI_RECOVERY, Effect.CLEAR_MIND));
            default -> throw new IllegalArgumentException("Unknown alchemy formula " + id);
        };
    }

    /**
     * Brews as many batches as the materials cover the formula; all materials put in give their
     * elements, and opposing elements (yin and yang, fire and water) poison the pills.
     */
    public static Batch brew(Formula formula, Map<Item, Integer> materials) {
        int count = formula.required().entrySet().stream()
                .mapToInt(need -> materials.getOrDefault(need.getKey(), 0) / need.getValue())
                .min().orElse(0);
        Map<Element, Double> elements = new EnumMap<>(Element.class);
        materials.forEach((item, amount) -> ESSENCE.getOrDefault(BuiltInRegistries.ITEM.getKey(item).getPath(), Map.of())
                .forEach((element, value) -> elements.merge(element, value * amount, Double::sum)));
        double total = elements.values().stream().mapToDouble(Double::doubleValue).sum();
        double toxicity = conflict(elements);
        double quality = total == 0D ? 0D : 100D * (total - 2D * toxicity) / total;
        String grade = quality >= 90D ? "superior" : quality >= 60D ? "common" : "inferior";
        return new Batch(formula.id(), count, elements, formula.effects(), quality, toxicity, grade, count == 0);
    }

    /** The amount of opposing elements that cancel out: the smaller of each opposing pair. */
    public static double conflict(Map<Element, Double> elements) {
        return Math.min(elements.getOrDefault(Element.YANG, 0D), elements.getOrDefault(Element.YIN, 0D))
                + Math.min(elements.getOrDefault(Element.FIRE, 0D), elements.getOrDefault(Element.WATER, 0D));
    }
}
