// Stand-in for the host (Minecraft): an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item;
    /**
     * Nothing lowers this here, unlike the game's tick, so any delay above zero blocks pickup for
     * good.
     */
    private int pickupDelay;
    @Nullable
    private UUID target;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    /** Server side: moves what fits into the player's inventory, posts the pickup event, and goes once all is taken. */
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || (target != null && !target.equals(player.getUUID()))) {
            return;
        }
        int count = item.getCount();
        ItemStack taken = item.copy();
        if (player.getInventory().add(item)) {
            taken.setCount(count - item.getCount());
            // The game posts ItemEntityPickupEvent.Pre first; this stub does not.
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, taken));
            if (item.isEmpty()) {
                discard();
                item.setCount(count);
            }
        }
    }
}
