// The host's part for this mod and no more: load it, start a server, tick it, print what got registered.
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class RunMod {
    public static void main(String[] args) throws ReflectiveOperationException {
        // The mod id loaded here later filters every registry, so only entries under the mod's
        // namespace are counted.
        ModLoader.LoadedMod mod = ModLoader.load(Dist.CLIENT);
        System.out.println("Loaded mod " + mod.modId() + " (" + mod.instance().getClass().getName() + ")");
        mod.subscribers().forEach(type -> System.out.println("  event subscriber " + type.getSimpleName()));
        MinecraftServer server = new MinecraftServer();
        server.initServer();
        // The loop runs twenty ticks, and the printed count is read back from the server rather
        // than from the loop variable.
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
        }
        System.out.println("Server ticked " + server.getTickCount() + " times");
        mezz.jei.library.startup.JeiStarter jei = mezz.jei.library.startup.JeiStarter.start();
        jei.plugins.forEach(plugin -> System.out.println("JEI plugin " + plugin.getPluginUid()));
        // A category with no recipes prints 0, because getOrDefault falls back to an empty list.
        jei.categories.keySet().forEach(type -> System.out.println("  JEI category " + type.getUid() + ": "
                + jei.recipes.getOrDefault(type, java.util.List.of()).size() + " recipes"));
        for (Map.Entry<?, Registry<?>> registry : BuiltInRegistries.REGISTRIES.entrySet()) {
            // Counts keys whose namespace equals the mod id. For example, spirit_stone_ore under
            // the mod counts 1, while vanilla stone counts 0.
            long own = registry.getValue().keySet().stream().filter(id -> id.getNamespace().equals(mod.modId())).count();
            System.out.println("  " + registry.getValue().key().location() + ": " + own + " entries");
        }
    }
}
