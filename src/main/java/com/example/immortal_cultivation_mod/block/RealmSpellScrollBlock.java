/*
 * Each placed scroll belongs to one cultivation realm. Using it, with or without an item, drops
 * one random spell scroll of that realm and removes the block. The reward comes from scanning the
 * item registry for spell scrolls whose required level starts with the realm's name, and the same
 * draw supplies ordinary block drops. The outline and collision shapes are one north-facing shape,
 * rotated into cached variants for the other horizontal facings.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RealmSpellScrollBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Three slabs in pixel units (0 to 16): two low ones side by side along X and a raised one
     * over the gap between them, each spanning Z 2.25 to 13.75.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.or(
            Block.box(9.6, 0.0, 2.25, 12.6, 2.55, 13.75),
            Block.box(7.5, 2.55, 2.25, 10.5, 5.55, 13.75),
            Block.box(5.4, 0.0, 2.25, 8.4, 2.55, 13.75)).optimize();
    /**
     * Each rotated variant is built once at class load from NORTH_SHAPE, so shape queries only
     * pick a cached value.
     */
    private static final VoxelShape EAST_SHAPE = rotateHorizontal(NORTH_SHAPE, Direction.EAST);
    private static final VoxelShape SOUTH_SHAPE = rotateHorizontal(NORTH_SHAPE, Direction.SOUTH);
    private static final VoxelShape WEST_SHAPE = rotateHorizontal(NORTH_SHAPE, Direction.WEST);

    /**
     * Each constant carries the prefix that a spell's required-level text must start with for the
     * spell to belong to that realm.
     */
    public enum Realm {
        LIANQI("练气"), ZHUJI("筑基"), JINDAN("金丹"), YUANYING("元婴"), HUASHEN("化神"),
        LIANXU("炼虚"), HETI("合体"), DACHENG("大乘"), DUJIE("渡劫");

        private final String realmName;

        Realm(String realmName) {
            this.realmName = realmName;
        }

        /**
         * A spell id unknown to ModSpells yields false rather than an exception, so such scrolls
         * are never offered.
         */
        private boolean matches(String spellId) {
            ModSpells.SpellDef spell = ModSpells.get(spellId);
            return spell != null && spell.requiredLevel().startsWith(realmName);
        }
    }

    private final Realm realm;

    public RealmSpellScrollBlock(Realm realm, BlockBehaviour.Properties properties) {
        super(properties);
        this.realm = realm;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GeoRockBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With INVISIBLE the standard block model renderer draws nothing here, while outline and
        // collision still come from getShape and getCollisionShape.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the placer's horizontal look direction, so the scroll faces back toward
        // whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return open(level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item is ignored: the scroll opens the same way, and the success result stops
        // the held item's own use from being tried afterwards.
        open(level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private InteractionResult open(Level level, BlockPos pos, Player player) {
        // The client only reports success; the reward roll, drop, sound and removal all run on the
        // server, so they happen once.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        ItemStack reward = randomReward(level);
        // When the realm has no matching scrolls nothing drops and no sound plays, but the block
        // is still destroyed below.
        if (!reward.isEmpty()) {
            popResource(level, pos, reward);
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.9F,
                    0.9F + level.getRandom().nextFloat() * 0.2F);
        }
        // Passing false skips the normal drops, so getDrops does not add a second reward on top of
        // the one popped above.
        level.destroyBlock(pos, false, player);
        return InteractionResult.CONSUME;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Breaking the block by other means rolls a fresh random reward here; an empty roll gives
        // an empty drop list.
        ItemStack reward = randomReward(params.getLevel());
        return reward.isEmpty() ? List.of() : List.of(reward);
    }

    private ItemStack randomReward(Level level) {
        // Scans the whole item registry on every call; only SpellScrollItem instances whose spell
        // matches this block's realm qualify.
        List<Item> candidates = BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof ModItems.SpellScrollItem scroll && realm.matches(scroll.spellId()))
                .toList();
        if (candidates.isEmpty()) return ItemStack.EMPTY;
        // Uniform pick: with three candidates nextInt(3) returns 0, 1 or 2, and that item's
        // default stack is returned.
        return candidates.get(level.getRandom().nextInt(candidates.size())).getDefaultInstance();
    }

    private static VoxelShape shapeFor(Direction facing) {
        return switch (facing) {
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    private static VoxelShape rotateHorizontal(VoxelShape source, Direction facing) {
        // A one-element array lets the box callback below accumulate the union, since a lambda
        // cannot reassign a local variable.
        final VoxelShape[] rotated = {Shapes.empty()};
        source.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            VoxelShape rotatedBox = switch (facing) {
                // Boxes arrive in 0..1 units. The first north slab, X 0.6..0.7875 and Z
                // 0.140625..0.859375, becomes X 0.140625..0.859375 and Z 0.6..0.7875.
                case EAST -> Shapes.box(1.0 - maxZ, minY, minX, 1.0 - minZ, maxY, maxX);
                // A half turn mirrors both X and Z about the block center, so that same slab ends
                // up at X 0.2125..0.4 and Z 0.140625..0.859375.
                case SOUTH -> Shapes.box(
                        1.0 - maxX, minY, 1.0 - maxZ,
                        1.0 - minX, maxY, 1.0 - minZ);
                case WEST -> Shapes.box(minZ, minY, 1.0 - maxX, maxZ, maxY, 1.0 - minX);
                default -> Shapes.box(minX, minY, minZ, maxX, maxY, maxZ);
            };
            rotated[0] = Shapes.or(rotated[0], rotatedBox);
        });
        return rotated[0].optimize();
    }
}
