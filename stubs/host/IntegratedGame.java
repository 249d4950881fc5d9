// Stand-in for the NeoForge launcher and the Minecraft game: see the class comment.
package host;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.neoforge.CivilModNeoForge;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Stand-in for the NeoForge launcher and an integrated Minecraft game, doing the host's part and no
 * more: it loads the mod as NeoForge would (mod list, constructor, config, payload registration),
 * runs a server with the local player logged in, ticks server and client, and moves the player.
 * {@link #main} prints what the client's band cache holds for the chunks on its command line.
 */
public final class IntegratedGame {
    private static final UUID PLAYER_ID = UUID.fromString("6c6b1a3e-0000-4000-8000-00000000c1e1");

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer("civil");
    public final Minecraft minecraft;
    private final Path configFolder;
    public MinecraftServer server;
    public Map<ResourceKey<Level>, ServerLevel> levels;
    public ServerPlayer player;

    /** Loads the mod on the physical client, with the other mods named present. */
    public IntegratedGame(Path gameDirectory, String... presentMods) {
        FMLLoader.getLoadingModList().getMods().add(new ModInfo("civil"));
        for (String modId : presentMods) {
            FMLLoader.getLoadingModList().getMods().add(new ModInfo(modId));
        }
        minecraft = new Minecraft(gameDirectory.toFile());
        configFolder = gameDirectory.resolve("config");
        new CivilModNeoForge(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            config.load(configFolder);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** Reads the config files again and posts the reload, as NeoForge does when a file changes. */
    public void reloadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            config.load(configFolder);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Starts a server on the world folder and logs the player in, on the integrated server or as a remote client of it. */
    public void joinWorld(Path worldDirectory, boolean integrated) {
        server = new MinecraftServer(worldDirectory);
        levels = Map.of(Level.OVERWORLD, new ServerLevel(Level.OVERWORLD), Level.NETHER, new ServerLevel(Level.NETHER));
        player = new ServerPlayer(server, levels.get(Level.OVERWORLD), PLAYER_ID);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.singleplayerServer = integrated ? server : null;
        minecraft.connection = new ClientPacketListener(new Connection(InetSocketAddress.createUnresolved("localhost", 25565), player));
        minecraft.level = new ClientLevel(player.serverLevel());
        minecraft.player = new LocalPlayer(PLAYER_ID);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void loadChunk(ResourceKey<Level> dimension, int cx, int cz, int blockEntities) {
        LevelChunk chunk = levels.get(dimension).getChunkSource().getChunk(cx, cz, true);
        for (int i = 0; i < blockEntities; i++) {
            chunk.getBlockEntities().put(new BlockPos(cx * 16 + i % 16, 64, cz * 16 + i / 16), new BlockEntity());
        }
    }

    /** Moves the player on both sides; a move into another dimension gives the client that level. */
    public void moveTo(ResourceKey<Level> dimension, double x, double z) {
        player.teleportTo(levels.get(dimension), x, 64, z);
        minecraft.player.setPos(x, 64, z);
        if (!minecraft.level.dimension().equals(dimension)) {
            minecraft.level = new ClientLevel(player.serverLevel());
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            minecraft.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.level = null;
        minecraft.player = null;
        minecraft.connection = null;
        minecraft.singleplayerServer = null;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    /**
     * Arguments: chunks as cx,cz=blockEntities around the player at (8, 8), and the ids of other
     * mods present, e.g. xaerominimap xaeroworldmap 0,0=5 1,0=2 0,-1=4. The game folder is ./run.
     */
    public static void main(String[] args) {
        List<String> mods = new ArrayList<>();
        List<int[]> chunks = new ArrayList<>();
        for (String arg : args) {
            if (arg.contains("=")) {
                String[] p = arg.split("[,=]");
                chunks.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
            } else {
                mods.add(arg);
            }
        }
        IntegratedGame game = new IntegratedGame(Path.of("run"), mods.toArray(String[]::new));
        game.joinWorld(Path.of("run", "saves", "example"), true);
        chunks.forEach(c -> game.loadChunk(Level.OVERWORLD, c[0], c[1], c[2]));
        game.tick(40);
        String dimension = Level.OVERWORLD.location().toString();
        for (int[] c : chunks) {
            byte band = ChunkBandClientCache.getBand(dimension, c[0], c[1]);
            System.out.println("chunk (" + c[0] + "," + c[1] + "): "
                    + (band == ChunkBandClientCache.MISSING_BAND ? "nothing" : "band " + band));
        }
        game.leaveWorld();
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }
}
