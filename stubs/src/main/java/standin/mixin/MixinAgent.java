// Stand-in (stubs/): the host's -javaagent that weaves the mods' mixins with the real Mixin library.
package standin.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** premain: boots Mixin, adds the configs named by the class path's neoforge.mods.toml, weaves loaded classes. */
public final class MixinAgent {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/google/common/", "com/google/gson/", "standin/mixin/"};
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Weaver());
    }

    /** The {@code config} of every {@code [[mixins]]} entry in the class path's META-INF/neoforge.mods.toml. */
    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            configs.addAll(tomlValues(tomls.nextElement(), "[[mixins]]", CONFIG));
        }
        return configs;
    }

    /** The first group of {@code key} on each line of the toml's {@code table} entries (also read by the mod loading). */
    public static List<String> tomlValues(URL toml, String table, Pattern key) throws IOException {
        List<String> values = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            boolean inTable = false;
            for (String line; (line = in.readLine()) != null; ) {
                String t = line.trim();
                // A table header is matched only when the whole trimmed line equals it, and a key
                // only when it starts its own line, so this reads less than FML's TOML parser
                // does: a header followed by a comment, or a key inside an inline table, is not
                // seen.
                if (t.startsWith("[")) {
                    inTable = t.equals(table);
                } else if (inTable) {
                    Matcher m = key.matcher(t);
                    if (m.find()) {
                        values.add(m.group(1));
                    }
                }
            }
        }
        return values;
    }

    private static final class Weaver implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (className == null || redefined != null || BUSY.get() || StandinMixinService.transformer == null) {
                return null;
            }
            for (String prefix : SKIP) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            String name = className.replace('/', '.');
            BUSY.set(true);
            try {
                byte[] out = StandinMixinService.transformer.transformClassBytes(name, name, bytes);
                StandinMixinService.LOADED.add(name);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                System.err.println("[mixin-agent] failed to transform " + name + ": " + t);
                t.printStackTrace();
                return null;
            } finally {
                BUSY.set(false);
            }
        }
    }
}
