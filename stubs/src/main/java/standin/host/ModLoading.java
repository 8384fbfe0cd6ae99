// Stand-in (stubs/): the host's mod loading (what FML does for the ultimateultimateaddon host); not the real loader.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import standin.mixin.MixinAgent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Finds the mods on the class path, constructs their @Mod classes (both dists) and fires the loading events. */
public final class ModLoading {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoading.class);
    /**
     * Only a double-quoted modId written on one line inside a [[mods]] table is read here, so a
     * single-quoted or multi-line modId that FML's TOML parser accepts is skipped.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoading() {
    }

    /** Loads every mod once; later calls do nothing. */
    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Enumeration<URL> tomls = ModLoading.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> classes = modClassNames(toml);
                for (String modId : MixinAgent.tomlValues(toml, "[[mods]]", MOD_ID)) {
                    ModContainer container = new ModContainer(modId, new EventBus());
                    CONTAINERS.put(modId, container);
                    construct(container, classes);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        for (ModContainer c : CONTAINERS.values()) {
            // One RegisterEvent goes to each mod here, while NeoForge posts a separate
            // RegisterEvent for every registry.
            c.getEventBus().post(new RegisterEvent());
        }
        for (ModContainer c : CONTAINERS.values()) {
            c.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        for (ModContainer c : CONTAINERS.values()) {
            c.getEventBus().post(new FMLCommonSetupEvent());
        }
        for (ModContainer c : CONTAINERS.values()) {
            c.getEventBus().post(new FMLClientSetupEvent());
        }
    }

    /** The mod event bus of a loaded (or loading) mod, or null. */
    public static synchronized IEventBus modBus(String modId) {
        ModContainer c = CONTAINERS.get(modId);
        return c == null ? null : c.getEventBus();
    }

    /** Constructs the mod's @Mod classes: common ones first, then client-only ones. */
    private static void construct(ModContainer container, List<String> classNames) {
        List<Class<?>> mods = new ArrayList<>();
        for (String name : classNames) {
            try {
                Class<?> cls = Class.forName(name, false, ModLoading.class.getClassLoader());
                Mod mod = cls.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(container.getModId())) {
                    mods.add(cls);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Cannot inspect {}: {}", name, e.toString());
            }
        }
        // Classes of both dists are constructed here, with the ones whose dist lists
        // DEDICATED_SERVER sorted first and ties broken by class name; FML constructs only the
        // @Mod classes whose dist includes the running side.
        mods.sort(Comparator.comparing((Class<?> c) -> !Arrays.asList(c.getAnnotation(Mod.class).dist())
                .contains(Dist.DEDICATED_SERVER)).thenComparing(Class::getName));
        for (Class<?> cls : mods) {
            LOGGER.info("Constructing mod {} ({})", container.getModId(), cls.getName());
            Constructor<?> ctor = cls.getDeclaredConstructors()[0];
            // A constructor parameter of any other type gets null here, whereas FML refuses a mod
            // constructor that asks for an unsupported type; Dist is always CLIENT.
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> t == IEventBus.class
                    ? container.getEventBus() : t == ModContainer.class ? container
                    : t == Dist.class ? Dist.CLIENT : null).toArray();
            try {
                ctor.setAccessible(true);
                ctor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + cls.getName(),
                        e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /** Classes next to the toml (same directory tree or jar) that mention the @Mod annotation. */
    private static List<String> modClassNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) toml.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                for (JarEntry e : jar.stream().toList()) {
                    if (e.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            addIfMod(names, e.getName(), in.readAllBytes());
                        }
                    }
                }
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    addIfMod(names, root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                }
            }
        }
        return names;
    }

    private static void addIfMod(List<String> names, String path, byte[] bytes) {
        if (indexOf(bytes, MOD_DESCRIPTOR) >= 0) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
