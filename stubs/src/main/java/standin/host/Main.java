// Stand-in (stubs/): the stand-in host's console start: reads verbs from stdin and drives {@link StandinGame}.
package standin.host;

import net.minecraft.world.entity.LivingEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** {@code java ... standin.host.Main [worldDir]} (default ./run/world); one verb per line, other lines are server commands. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandinGame game = StandinGame.start(Path.of(args.length > 0 ? args[0] : "run/world"));
        System.out.println("Ready. Verbs: join leave learn awaken spawn look toggle press hold scroll attack click info screenshot tick stop; other lines run as server commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                if (!run(game, line)) break;
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        game.stop();
    }

    /** Runs one console line; false after {@code stop}. */
    private static boolean run(StandinGame game, String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> System.out.println(w[1] + " joined (id " + game.join(w[1]).getId() + ")");
            case "leave" -> game.leave(w[1]);
            case "learn" -> System.out.println("learned: " + game.learn(w[1], w[2]));
            case "awaken" -> game.awaken(w[1], w[2].equals("hero"));
            case "spawn" -> {
                LivingEntity mob = game.spawn(w.length > 1 ? w[1] : null);
                System.out.printf("spawned %s (id %d) at %.1f %.1f %.1f%n", mob.getName().getString(), mob.getId(),
                        mob.getX(), mob.getY(), mob.getZ());
            }
            case "look" -> game.look(w[1], w[2]);
            case "toggle" -> System.out.println("toggled: " + game.toggle(w[1], w[2]));
            case "press" -> game.press(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 0);
            case "hold" -> game.hold(w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "scroll" -> game.scroll(w[1], w[2], Integer.parseInt(w[3]), Double.parseDouble(w[4]));
            case "attack" -> game.attack(w[1], w[2]);
            case "click" -> System.out.println("clicked: " + game.click(w[1], Integer.parseInt(w[2])));
            case "info" -> System.out.println(game.info(w[1]));
            case "screenshot" -> {
                game.screenshot(Path.of(w[1]));
                System.out.println("saved " + w[1]);
            }
            case "tick" -> game.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "stop" -> {
                return false;
            }
            default -> {
                String feedback = game.command(line);
                if (!feedback.isEmpty()) System.out.println(feedback);
            }
        }
        return true;
    }
}
