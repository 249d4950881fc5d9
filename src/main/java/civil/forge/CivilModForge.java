/*
 * Bootstraps the mod under Forge. The constructor attaches deferred registers for sounds, the
 * detector item, a recipe serializer and a menu type to the mod event bus. Common setup later
 * copies the registered objects into the shared static holders before CivilMod.init runs. One
 * SimpleChannel carries every payload: registerNetworking gives each one a sequential id, sends
 * client-bound messages to CivilModClientForge only on the client distribution, and passes
 * server-bound messages to handlers along with the sending player. Game-bus listeners forward
 * world, tick, login, death, command, datapack-reload and block-click events to the mod's
 * managers, and sendToPlayer and sendToServer are the static send entry points.
 */
package civil.forge;

import civil.CivilMod;
import civil.ModItems;
import civil.ModMenuTypes;
import civil.ModRecipeSerializers;
import civil.ModSounds;
import civil.aura.SonarBoundaryPayload;
import civil.aura.SonarChargePayload;
import civil.aura.SonarScanManager;
import civil.aura.SonarType;
import civil.civilization.ZoneTransitionPayload;
import civil.command.CivilAdminCommands;
import civil.compat.bandsync.ChunkBandSubscribePayload;
import civil.compat.bandsync.ChunkBandSyncPolicyPayload;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.compat.bandsync.ChunkBandTintSync;
import civil.component.ModComponents;
import civil.config.CivilConfig;
import civil.config.CivilConfigScreen;
import civil.item.CivilDetectorAnimationReset;
import civil.item.CivilDetectorItem;
import civil.network.CivilC2SPacket;
import civil.network.CivilS2CPacket;
import civil.perf.TpsLogger;
import civil.recipe.CivilDetectorMapUpgradeRecipe;
import civil.registry.BlockWeightLoader;
import civil.registry.DimensionPolicyLoader;
import civil.registry.HeadTypeLoader;
import civil.registry.MobFleeEntityLoader;
import civil.registry.PresenceKeepAliveLoader;
import civil.registry.SpawnGateEntityLoader;
import civil.registry.TownCenterLevelLoader;
import civil.registry.ZonePolicyLoader;
import civil.respawn.UndyingAnchorActivationHandler;
import civil.respawn.UndyingAnchorParticleManager;
import civil.respawn.UndyingAnchorParticlePayload;
import civil.respawn.UndyingAnchorPreTeleportPayload;
import civil.respawn.UndyingAnchorSaveHandler;
import civil.shrine.FarmShrineActivationHandler;
import civil.shrine.FarmShrineParticleManager;
import civil.shrine.FarmShrineParticlePayload;
import civil.towncenter.TownCenterActivationBurstPayload;
import civil.towncenter.TownCenterParticleManager;
import civil.towncenter.TownCenterParticlePayload;
import civil.towncenter.gui.TownCenterMenu;
import civil.towncenter.network.TownCenterC2SPayload;
import civil.towncenter.network.TownCenterGuiSyncPayload;
import civil.towncenter.network.TownCenterMenuActionHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod("civil")
public class CivilModForge {
    /**
     * Client and server must report this exact string, because both acceptance checks below
     * compare against it with equals.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The same string is used as the advertised version and as both the client and server
     * acceptance predicates, so a peer reporting anything other than "1" is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("civil", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Each deferred register holds only suppliers until the constructor attaches it to the mod
     * bus. RegistryObject.get() is valid only after the registry event has fired, which is why the
     * static holders are filled in onCommonSetup and not here.
     */
    private static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "civil");
    private static final DeferredRegister<net.minecraft.world.item.Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "civil");
    private static final DeferredRegister<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "civil");
    private static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "civil");

    /**
     * Each sound's registry name matches the name passed to ModSounds.buildSoundEvent, so the
     * registered id and the event's own location agree.
     */
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_DEFAULT =
        SOUNDS.register("detector_default", () -> ModSounds.buildSoundEvent("detector_default"));
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_LOW =
        SOUNDS.register("detector_low", () -> ModSounds.buildSoundEvent("detector_low"));
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_MEDIUM =
        SOUNDS.register("detector_medium", () -> ModSounds.buildSoundEvent("detector_medium"));
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_HIGH =
        SOUNDS.register("detector_high", () -> ModSounds.buildSoundEvent("detector_high"));
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_MONSTER =
        SOUNDS.register("detector_monster", () -> ModSounds.buildSoundEvent("detector_monster"));
    private static final RegistryObject<net.minecraft.sounds.SoundEvent> DETECTOR_SHRINE =
        SOUNDS.register("detector_shrine", () -> ModSounds.buildSoundEvent("detector_shrine"));

    /**
     * The supplier creates the CivilDetectorItem lazily during registration, with properties
     * configured through m_41487_(1). ModItems receives the instance only in onCommonSetup.
     */
    private static final RegistryObject<net.minecraft.world.item.Item> CIVIL_DETECTOR =
        ITEMS.register("civil_detector", () -> new CivilDetectorItem(new net.minecraft.world.item.Item.Properties().m_41487_(1)));

    /**
     * The serializer builds CivilDetectorMapUpgradeRecipe instances through its constructor
     * reference, so the recipe needs no custom JSON fields beyond what
     * SimpleCraftingRecipeSerializer reads.
     */
    private static final RegistryObject<SimpleCraftingRecipeSerializer<CivilDetectorMapUpgradeRecipe>> DETECTOR_MAP_UPGRADE =
        RECIPE_SERIALIZERS.register("detector_map_upgrade", () -> new SimpleCraftingRecipeSerializer<>(CivilDetectorMapUpgradeRecipe::new));

    /**
     * The menu type comes from ModMenuTypes.createTownCenterMenuType and is stored back into
     * ModMenuTypes during common setup.
     */
    private static final RegistryObject<MenuType<TownCenterMenu>> TOWN_CENTER_MENU =
        MENUS.register("town_center", ModMenuTypes::createTownCenterMenuType);

    /**
     * The registers are attached before any registry event fires, so the suppliers above run
     * during registration. Networking is set up eagerly here so that every message id exists
     * before any connection is made.
     */
    public CivilModForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        SOUNDS.register(modBus);
        ITEMS.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onBuildCreativeTab);
        MinecraftForge.EVENT_BUS.addListener(this::onWorldLoad);
        MinecraftForge.EVENT_BUS.addListener(this::onWorldUnload);
        MinecraftForge.EVENT_BUS.addListener(this::onServerTickStart);
        MinecraftForge.EVENT_BUS.addListener(this::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(this::onTagsUpdated);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerJoin);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(this::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onRightClickBlock);
        registerNetworking();
        // Client-only wiring sits behind the distribution check, so a dedicated server skips the
        // config screen factory and all client event registration.
        if (FMLEnvironment.dist.isClient()) {
            ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> CivilConfigScreen.create(parent))
            );
            // Client setup listens on the mod bus just like common setup. registerClientEvents
            // hooks the client's game-bus handlers immediately.
            modBus.addListener(CivilModClientForge::onClientSetup);
            CivilModClientForge.registerClientEvents();
        }
    }

    /**
     * This runs after the registries are populated, so each get() returns the registered object.
     * ModComponents is initialized first, and CivilMod.init runs only after every static holder is
     * filled, so init can read them.
     */
    private void onCommonSetup(net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent event) {
        ModComponents.initialize();
        ModSounds.DETECTOR_DEFAULT = DETECTOR_DEFAULT.get();
        ModSounds.DETECTOR_LOW = DETECTOR_LOW.get();
        ModSounds.DETECTOR_MEDIUM = DETECTOR_MEDIUM.get();
        ModSounds.DETECTOR_HIGH = DETECTOR_HIGH.get();
        ModSounds.DETECTOR_MONSTER = DETECTOR_MONSTER.get();
        ModSounds.DETECTOR_SHRINE = DETECTOR_SHRINE.get();
        ModItems.setCivilDetector(CIVIL_DETECTOR.get());
        ModRecipeSerializers.bindDetectorMapUpgrade(DETECTOR_MAP_UPGRADE.get());
        ModMenuTypes.setTownCenter(TOWN_CENTER_MENU.get());
        CivilMod.init();
        // The compat bootstrap is told only whether a mod with id "moonlight" is loaded; CivilMod
        // decides what to do with that flag.
        CivilMod.tryBootstrapMoonlightMapCompat(ModList.get().isLoaded("moonlight"));
    }

    /**
     * Ids start at 0 and increase in registration order, giving 13 messages: SonarChargePayload is
     * 0, ChunkBandSubscribePayload is 8 and TownCenterC2SPayload is 12. Both sides run this same
     * method, so inserting or reordering a message shifts every later id, and both sides must
     * register the messages identically.
     */
    private void registerNetworking() {
        int id = 0;
        // Each payload supplies its own write method as the encoder and a static read method as
        // the decoder, and these must mirror each other field for field.
        CHANNEL.messageBuilder(SonarChargePayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(SonarChargePayload::read)
            .consumerMainThread((msg, ctx) -> {
                // consumerMainThread runs the handler on the game thread, and this dist check
                // keeps CivilModClientForge calls off a dedicated server's execution path.
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleCharge(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(SonarBoundaryPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(SonarBoundaryPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleBoundary(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(UndyingAnchorPreTeleportPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(UndyingAnchorPreTeleportPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handlePreTeleport(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(UndyingAnchorParticlePayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(UndyingAnchorParticlePayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleAnchorParticles(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(FarmShrineParticlePayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(FarmShrineParticlePayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleFarmShrineParticles(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(ZoneTransitionPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(ZoneTransitionPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleZoneTransition(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(ChunkBandTintPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(ChunkBandTintPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleChunkBandTint(msg);
                }
            })
            .add();
        // This follows the same client-bound pattern: a sync-policy update is handed to the client
        // handler only on the client distribution.
        CHANNEL.messageBuilder(ChunkBandSyncPolicyPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> msg.write(buf))
                .decoder(ChunkBandSyncPolicyPayload::read)
                .consumerMainThread((msg, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) {
                        CivilModClientForge.handleChunkBandSyncPolicy(msg);
                    }
                })
                .add();
        // This is the first server-bound message. It arrives on the server, where getSender
        // supplies the player who sent it.
        CHANNEL.messageBuilder(ChunkBandSubscribePayload.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(ChunkBandSubscribePayload::read)
            .consumerMainThread((msg, ctx) -> {
                var sender = ctx.get().getSender();
                // A context without a ServerPlayer sender fails the pattern match and the message
                // is ignored. Otherwise the player's band-tint subscription is set to
                // msg.subscribed().
                if (sender instanceof net.minecraft.server.level.ServerPlayer player) {
                    ChunkBandTintSync.applySubscribe(player, msg.subscribed());
                }
            })
            .add();
        CHANNEL.messageBuilder(TownCenterParticlePayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(TownCenterParticlePayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleTownCenterParticles(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(TownCenterActivationBurstPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(TownCenterActivationBurstPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleTownCenterBurst(msg);
                }
            })
            .add();
        CHANNEL.messageBuilder(TownCenterGuiSyncPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(TownCenterGuiSyncPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (FMLEnvironment.dist.isClient()) {
                    CivilModClientForge.handleTownCenterGuiSync(msg);
                }
            })
            .add();
        // Town-center menu actions from the client are applied for the sending player only.
        // Messages without a ServerPlayer sender are dropped.
        CHANNEL.messageBuilder(TownCenterC2SPayload.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder((msg, buf) -> msg.write(buf))
            .decoder(TownCenterC2SPayload::read)
            .consumerMainThread((msg, ctx) -> {
                if (ctx.get().getSender() instanceof net.minecraft.server.level.ServerPlayer player) {
                    TownCenterMenuActionHandler.handle(player, msg);
                }
            })
            .add();
    }

    /**
     * Only ServerLevel instances are forwarded; levels of any other type are ignored. CivilMod
     * receives the level together with the server from level.m_7654_().
     */
    private void onWorldLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CivilMod.onWorldLoad(level.m_7654_(), level);
        }
    }

    /**
     * This mirrors onWorldLoad: unloads of anything other than a ServerLevel are ignored.
     */
    private void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CivilMod.onWorldUnload(level.m_7654_(), level);
        }
    }

    /**
     * TpsLogger is called at the START phase here and at the END phase in onServerTick, so each
     * server tick is bracketed by one start call and one end call.
     */
    private void onServerTickStart(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            TpsLogger.onStartTick(event.getServer());
        }
    }

    /**
     * Only the END phase runs this work, once per tick. The managers are called in this fixed
     * order, with CivilMod's tick first and the chunk-band lifecycle last.
     */
    private void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            var server = event.getServer();
            CivilMod.onServerTick(server);
            TpsLogger.onEndTick(server);
            CivilDetectorAnimationReset.onServerTick(server);
            UndyingAnchorSaveHandler.onServerTick(server);
            UndyingAnchorParticleManager.onServerTick(server);
            FarmShrineParticleManager.onServerTick(server);
            TownCenterParticleManager.onServerTick(server);
            SonarScanManager.onServerTick(server);
            ChunkBandForgeLifecycle.onServerTickEnd(server);
        }
    }

    /**
     * Cancelling LivingDeathEvent stops the death from going ahead. This happens only for server
     * players, and only when UndyingAnchorSaveHandler.trySave reports that it saved the player.
     */
    private void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (UndyingAnchorSaveHandler.trySave(player)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Chunk-band state for the player is handled before CivilMod's own logout processing.
     */
    private void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChunkBandForgeLifecycle.onPlayerLogout(player);
            CivilMod.onPlayerLogout(player);
        }
    }

    /**
     * Admin commands are registered on every command registration event, using the event's
     * dispatcher.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        CivilAdminCommands.register(event.getDispatcher());
    }

    /**
     * On server start, the datapack-driven tables are loaded from the server's resource manager
     * and registry access, and then the town-center levels are recomputed from the freshly loaded
     * data.
     */
    private void onServerStarted(ServerStartedEvent event) {
        reloadCivilDatapacks(event.getServer().m_177941_(), event.getServer().m_206579_());
        CivilMod.onTownCenterLevelsReloaded(event.getServer());
    }

    /**
     * Only SERVER_DATA_LOAD triggers a reload, so tag updates received as client packets return
     * early.
     */
    private void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }
        var server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there is no resource manager to read from, so the reload is
        // skipped.
        if (server == null) {
            return;
        }
        // This reload uses the registry access carried by the event rather than the server's, then
        // recomputes town-center levels exactly as onServerStarted does.
        reloadCivilDatapacks(server.m_177941_(), event.getRegistryAccess());
        CivilMod.onTownCenterLevelsReloaded(server);
    }

    /**
     * The loaders are reloaded in a fixed order. Only ZonePolicyLoader and DimensionPolicyLoader
     * receive registry access. CivilMod.onHeadTypesReloaded runs last, after HeadTypeLoader and
     * every other table has been refreshed.
     */
    private static void reloadCivilDatapacks(
        net.minecraft.server.packs.resources.ResourceManager manager,
        net.minecraft.core.RegistryAccess registryAccess
    ) {
        BlockWeightLoader.reload(manager);
        HeadTypeLoader.reload(manager);
        ZonePolicyLoader.reload(manager, registryAccess);
        DimensionPolicyLoader.reload(manager, registryAccess);
        SpawnGateEntityLoader.reload(manager);
        MobFleeEntityLoader.reload(manager);
        PresenceKeepAliveLoader.reload(manager);
        TownCenterLevelLoader.reload(manager);
        CivilMod.onHeadTypesReloaded();
    }

    /**
     * On login, the detector animation state is reset and the player is registered with the
     * chunk-band lifecycle.
     */
    private void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CivilDetectorAnimationReset.onPlayerJoin(player);
            ChunkBandForgeLifecycle.onPlayerJoin(player);
        }
    }

    private void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Every tab except the one keyed CreativeModeTabs.f_256869_ is left untouched.
        if (event.getTabKey() != CreativeModeTabs.f_256869_) {
            return;
        }
        var compass = new ItemStack(net.minecraft.world.item.Items.f_42522_);
        var detector = new ItemStack(ModItems.getCivilDetector());
        // The detector is inserted directly after the stack built from Items.f_42522_ and is shown
        // both in the tab and in search.
        event.getEntries().putAfter(compass, detector, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    /**
     * Each block type is checked in turn, and each branch returns once it has matched, so a block
     * handled by an earlier branch never reaches a later check. A sonar scan needs every condition
     * in the chain: an f_50680_ block with f_50729_ beneath it, the aura effect enabled, a proper
     * hit and a passed cooldown.
     */
    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // When the event's level reports m_5776_() as true, nothing below runs.
        if (event.getLevel().m_5776_()) return;

        var pos = event.getPos();
        var state = event.getLevel().m_8055_(pos);

        if (state.m_60713_(Blocks.f_50268_)) {
            if (event.getEntity() instanceof ServerPlayer player && event.getLevel() instanceof ServerLevel serverLevel) {
                if (UndyingAnchorActivationHandler.tryActivate(player, serverLevel, pos, event.getHand())) {
                    // The event is cancelled only when activation succeeded. A failed activation
                    // leaves the click to normal processing, but the method still returns.
                    event.setCanceled(true);
                }
            }
            return;
        }

        if (state.m_60713_(Blocks.f_50684_)) {
            if (event.getEntity() instanceof ServerPlayer player && event.getLevel() instanceof ServerLevel serverLevel) {
                if (FarmShrineActivationHandler.tryActivate(player, serverLevel, pos, event.getHand())) {
                    event.setCanceled(true);
                }
            }
            return;
        }

        // Past this point, only f_50680_ blocks can continue toward a sonar scan.
        if (!state.m_60713_(Blocks.f_50680_)) return;

        // The block at pos.m_7495_() must be f_50729_, or the click is ignored.
        var below = event.getLevel().m_8055_(pos.m_7495_());
        if (!below.m_60713_(Blocks.f_50729_)) return;

        // When the aura effect is disabled in the config, the scan is skipped entirely, without
        // checking the hit or the cooldown.
        if (!CivilConfig.auraEffectEnabled) return;

        var hit = event.getHitVec();
        // This is the hit point's f_82480_ minus pos.m_123342_(), for example 64.75 - 64 = 0.75.
        // It is passed to isBellProperHit together with hit.m_82434_() to decide whether the click
        // counts.
        double hitRelativeY = hit.m_82450_().f_82480_ - pos.m_123342_();
        if (!SonarScanManager.isBellProperHit(state, hit.m_82434_(), hitRelativeY)) return;

        if (event.getEntity() instanceof ServerPlayer player && event.getLevel() instanceof ServerLevel serverLevel) {
            // The cooldown is checked before scanning, and a STATIC scan starts from pos only when
            // tryBellCooldown returns true.
            if (SonarScanManager.tryBellCooldown(player, serverLevel)) {
                SonarScanManager.startScan(player, serverLevel, pos, SonarType.STATIC);
            }
        }
    }

    /**
     * Sends one client-bound payload to a single player through the PLAYER distributor. The
     * payload's class must be one of those registered in registerNetworking.
     */
    public static void sendToPlayer(ServerPlayer player, CivilS2CPacket payload) {
        CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), payload);
    }

    /**
     * Only the two server-bound types registered on CHANNEL are forwarded. Any other
     * CivilC2SPacket falls through both checks and nothing is sent.
     */
    public static void sendToServer(CivilC2SPacket payload) {
        if (payload instanceof ChunkBandSubscribePayload subscribe) {
            CHANNEL.sendToServer(subscribe);
        } else if (payload instanceof TownCenterC2SPayload townCenterC2S) {
            CHANNEL.sendToServer(townCenterC2S);
        }
    }
}
