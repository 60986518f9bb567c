// Stand-in for the host (NeoForge): its loading part, which finds the mod, constructs it and fills the registries.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static LoadedMod loaded;
    private static List<Class<?>> scanned = List.of();

    private ModLoader() {
    }

    /** What the loader made of the mod: its id, its constructed main class, its bus and subscribers. */
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<Class<?>> subscribers) {
    }

    /** Loads the one mod on the class path, once per process (the registries are global, as in the game). */
    public static synchronized LoadedMod load(Dist dist) {
        if (loaded != null) {
            return loaded;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL toml = loader.getResource(MODS_TOML);
            if (toml == null) {
                throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            }
            String modId = readModId(toml);
            Language.NAMESPACES.add(modId);
            List<Class<?>> classes = classesBeside(toml, loader);
            scanned = List.copyOf(classes);
            IEventBus modBus = BusBuilder.builder().build();
            Class<?> modClass = null;
            List<Class<?>> subscribers = new ArrayList<>();
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = type;
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                        && List.of(subscriber.value()).contains(dist)) {
                    subscribers.add(type);
                }
            }
            if (modClass == null) {
                throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
            }
            // Vanilla content goes into the registries before any mod's.
            Blocks.AIR.getClass();
            Items.AIR.getClass();
            net.minecraft.world.level.material.Fluids.WATER.getClass();
            Object instance = construct(modClass, modBus, dist);
            for (Class<?> type : subscribers) {
                boolean modBusSubscriber = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
                (modBusSubscriber ? modBus : NeoForge.EVENT_BUS).register(type);
            }
            for (Registry<?> registry : List.copyOf(BuiltInRegistries.REGISTRIES.values())) {
                modBus.post(new RegisterEvent(registry));
            }
            modBus.post(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent());
            modBus.post(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent());
            modBus.post(new FMLCommonSetupEvent());
            if (dist == Dist.CLIENT) {
                modBus.post(new RegisterMenuScreensEvent());
            }
            modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
            loaded = new LoadedMod(modId, instance, modBus, List.copyOf(subscribers));
            return loaded;
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    /** The loaded mod's classes that carry an annotation, as the host's scan data lists them (JEI finds its plugins so). */
    public static List<Class<?>> annotatedWith(Class<? extends java.lang.annotation.Annotation> annotation) {
        return scanned.stream().filter(type -> type.isAnnotationPresent(annotation)).toList();
    }

    private static String readModId(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            // Takes only the first modId line in the file, where NeoForge reads every [[mods]]
            // entry of the TOML.
            Matcher matcher = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException(MODS_TOML + " names no modId");
            }
            return matcher.group(1);
        }
    }

    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        Path root;
        FileSystem jar = null;
        if (toml.getProtocol().equals("jar")) {
            jar = FileSystems.newFileSystem(Path.of(new URL(toml.getPath().substring(0, toml.getPath().indexOf("!/"))).toURI()), Map.of());
            root = jar.getPath("/");
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        return classes;
    }

    private static Object construct(Class<?> modClass, IEventBus modBus, Dist dist) throws ReflectiveOperationException {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Parameters of any other type, such as ModContainer, get null here; NeoForge passes
            // the mod's container for that type.
            arguments[i] = parameters[i] == IEventBus.class ? modBus : parameters[i] == Dist.class ? dist : null;
        }
        return constructor.newInstance(arguments);
    }
}
