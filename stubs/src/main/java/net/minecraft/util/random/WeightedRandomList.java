// Stand-in for the host (Minecraft): a list whose entries are drawn by their weights.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) {
        this.items = items;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(List.copyOf(items));
    }

    public List<E> unwrap() {
        return items;
    }

    /** An entry drawn with a chance of its weight over the total; empty when the total is 0. */
    public Optional<E> getRandom(RandomSource random) {
        int total = items.stream().mapToInt(item -> item.getWeight().asInt()).sum();
        int roll = total > 0 ? random.nextInt(total) : 0;
        for (E item : items) {
            roll -= item.getWeight().asInt();
            if (roll < 0) return Optional.of(item);
        }
        return Optional.empty();
    }
}
