// Stand-in (stubs/): plain stand-in of Minecraft's MutableComponent for the ultimateultimateaddon host; not the real class.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.ChatFormatting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A component that can be appended to. */
public class MutableComponent implements Component {
    private static final Logger LOGGER = LoggerFactory.getLogger(MutableComponent.class);
    private static Map<String, String> lang;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Plain text only: the stand-in keeps no styles. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        // The key is looked up in the merged class-path en_us files, whereas Minecraft asks its
        // current Language, which on a client follows the chosen language.
        String format = text != null ? null : translations().get(key);
        StringBuilder sb = new StringBuilder(text != null ? text : format == null ? key : format(format));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives only the plain text here; Minecraft's MutableComponent.toString instead prints the
        // contents, style and siblings in a debug form.
        return getString();
    }

    private String format(String format) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                sb.append(c);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            if (format.charAt(i + 1) == '%') {
                sb.append('%');
                i++;
            } else if (j == i + 1 && format.charAt(j) == 's') {
                sb.append(arg(next++));
                i = j;
            } else if (j > i + 1 && format.startsWith("$s", j)) {
                sb.append(arg(Integer.parseInt(format.substring(i + 1, j)) - 1));
                i = j + 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String arg(int i) {
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    /** All assets/&#42;/lang/en_us.json on the class path, merged; loaded once. */
    private static synchronized Map<String, String> translations() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = MutableComponent.class.getClassLoader();
        try {
            Set<String> namespaces = new TreeSet<>();
            for (URL url : Collections.list(cl.getResources("assets"))) {
                URLConnection con = url.openConnection();
                if (con instanceof JarURLConnection jc) {
                    jc.setUseCaches(false);
                    try (JarFile jar = jc.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String[] parts = e.getName().split("/");
                            if (parts.length > 1 && parts[0].equals("assets")) namespaces.add(parts[1]);
                        }
                    }
                } else if ("file".equals(url.getProtocol())) {
                    String[] dirs = new File(url.toURI()).list();
                    if (dirs != null) Collections.addAll(namespaces, dirs);
                }
            }
            for (String ns : namespaces) {
                for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                            lang.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read language files: {}", e.toString());
        }
        return lang;
    }
}
