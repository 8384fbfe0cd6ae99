package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.GameTestBase;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

/** The Imaginary Space is added to the server once, with the mod's imaginary_space dimension type. */
class ImaginarySpaceManagerTest extends GameTestBase {

    @Test
    void createdOnce() throws Exception {
        // this JVM may have made one for an earlier test class's server: start from a fresh game's state
        Field created = ImaginarySpaceManager.class.getDeclaredField("created");
        // created is a static flag. Resetting it to false makes getOrCreateDimension register a
        // level on this class's server rather than assume one exists.
        created.setAccessible(true);
        created.set(null, false);
        MinecraftServer server = game.server();
        ServerLevel space = ImaginarySpaceManager.getOrCreateDimension(server);
        assertNotNull(space);
        // A second call must return the same level, and the server must hold exactly one level
        // with the key.
        assertSame(space, ImaginarySpaceManager.getOrCreateDimension(server));
        assertEquals(1, StreamSupport.stream(server.getAllLevels().spliterator(), false)
                .filter(l -> l.dimension().equals(ImaginarySpaceManager.IMAGINARY_SPACE_KEY)).count());
        assertSame(space, server.getLevel(ImaginarySpaceManager.IMAGINARY_SPACE_KEY));
        assertEquals(new DimensionType(0, 256, false, false, 1.0), space.dimensionType());
    }
}
