// Stand-in for the game's start: Fabric Loader's launcher and Minecraft's client. It runs the entry points named in
// fabric.mod.json, opens a single-player world as the local player Steve, and reads one line a command from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.terraformersmc.modmenu.api.ModMenuApi;

import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketsApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static final String LOCAL_PLAYER = "Steve";
    private final Minecraft minecraft;
    private final MinecraftServer server;

    /**
     * Opens the world at once, with Steve as the first player; the real client starts at its title
     * screen.
     */
    private Main(Path runDir) {
        minecraft = new Minecraft();
        minecraft.startSingleplayer(runDir.resolve("world"), LOCAL_PLAYER);
        server = minecraft.getSingleplayerServer();
    }

    public static void main(String[] args) throws IOException {
        // The first argument names the run folder, which defaults to run; Minecraft's Main reads
        // named options such as --gameDir instead.
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        FabricLoader.getInstance().setGameDir(runDir);
        Bootstrap.bootStrap();
        for (ModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        Main game = new Main(runDir);
        System.out.println("World open in " + runDir.resolve("world") + "; you are " + LOCAL_PLAYER + ". One command a line; stop quits.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Reads one command per line until end of input or stop, and a failing line only prints
        // its error. The real client runs its own window loop and takes no standard input.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                game.run(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot do that: " + e.getMessage());
            }
        }
        System.out.println("Stopped.");
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            // Runs the slash line directly on the server as Steve; the real client sends it to the
            // server over the connection.
            server.getCommands().performPrefixedCommand(player(LOCAL_PLAYER).createCommandSourceStack(), line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "join" -> join(a[1]);
            case "state" -> state(player(a.length > 1 ? a[1] : LOCAL_PLAYER));
            case "tp" -> {
                ServerPlayer p = player(a[1]);
                p.teleportTo((ServerLevel) p.level(), num(a[2]), num(a[3]), num(a[4]), Set.of(),
                        a.length > 6 ? (float) num(a[5]) : p.getYRot(), a.length > 6 ? (float) num(a[6]) : p.getXRot(), false);
            }
            case "give" -> player(a[1]).getInventory().add(new ItemStack(item(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "effect" -> player(a[1]).addEffect(new MobEffectInstance(
                    BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(a[2])).orElseThrow(() -> new IllegalArgumentException("no effect " + a[2])),
                    Integer.parseInt(a[3]) * 20, a.length > 4 ? Integer.parseInt(a[4]) : 0));
            case "xp" -> player(a[1]).giveExperienceLevels(Integer.parseInt(a[2]));
            case "damage" -> {
                ServerPlayer p = player(a[1]);
                p.hurt(new DamageSource(a.length > 3 ? a[3] : "generic", null), (float) num(a[2]));
                System.out.println(p.getName().getString() + " has " + p.getHealth() + " health.");
            }
            case "setblock" -> level().setBlock(pos(a, 1), block(a[4]).defaultBlockState(), 3);
            case "block" -> block(pos(a, 1));
            case "break" -> System.out.println(player(a[1]).gameMode.destroyBlock(pos(a, 2)) ? "Broken." : "Not broken.");
            case "use" -> {
                ServerPlayer p = player(a[1]);
                ItemStack held = a.length > 5 ? new ItemStack(item(a[5])) : ItemStack.EMPTY;
                BlockPos pos = pos(a, 2);
                System.out.println(p.gameMode.useItemOn(p, p.level(), held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
            }
            case "summon" -> summon(a);
            case "entities" -> entities();
            case "interact" -> {
                ServerPlayer p = player(a[1]);
                System.out.println(p.interactOn(entity(Integer.parseInt(a[2])), InteractionHand.MAIN_HAND, a.length > 3 ? new ItemStack(item(a[3])) : ItemStack.EMPTY));
            }
            case "sleep" -> player(a[1]).startSleeping(player(a[1]).blockPosition());
            case "wake" -> player(a[1]).stopSleeping();
            case "explode" -> System.out.println(new ServerExplosion(level(), null, new Vec3(num(a[1]), num(a[2]), num(a[3])), (float) num(a[4])).explode() + " blocks blown up.");
            case "trinket" -> {
                TrinketInventory slot = TrinketsApi.getAttachment(player(a[1])).getInventory(a[2]);
                if (slot == null) throw new IllegalArgumentException("no trinket slot " + a[2]);
                slot.setItem(Integer.parseInt(a[3]), new ItemStack(item(a[4])));
            }
            case "key" -> {
                keyMapping(a[1]).click();
                // The tick after the press lets client tick handlers consume it; the real client
                // gets key presses from window input events.
                tick(1);
            }
            case "menu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    // Builds the screen from each modmenu entry point, with the open screen as
                    // parent; in the real game Mod Menu does this from its config button.
                    minecraft.gui.setScreen(api.getModConfigScreenFactory().create(minecraft.gui.screen()));
                }
                screen();
            }
            case "screen" -> screen();
            case "click" -> click(line.substring(a[0].length()).trim());
            case "type" -> {
                String label = line.substring(a[0].length(), line.lastIndexOf(' ')).trim();
                EditBox box = widget(label, EditBox.class);
                box.setValue(a[a.length - 1]);
                System.out.println(label + " = " + box.getValue());
            }
            case "scroll" -> {
                Screen open = openScreen();
                // Scrolls at the screen's centre with the count negated, so scroll 3 is three
                // notches down, which a mouse wheel reports as -3.
                open.mouseScrolled(open.width / 2.0D, open.height / 2.0D, 0.0D, -Double.parseDouble(a[1]));
                screen();
            }
            default -> System.out.println("Unknown line. Lines: /command, tick, join, state, tp, give, effect, xp, damage, setblock, block, break, use, "
                    + "summon, entities, interact, sleep, wake, explode, trinket, key, menu, screen, click, type, scroll, stop.");
        }
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each step runs one client tick and then one server tick on this thread; in Minecraft
            // the integrated server ticks on its own thread at its own pace.
            minecraft.tick();
            server.tickServer();
        }
        System.out.println("Game time " + server.overworld().getGameTime() + ".");
    }

    private static KeyMapping keyMapping(String name) {
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            if (mapping.getName().equals(name)) return mapping;
        }
        throw new IllegalArgumentException("no key mapping " + name);
    }

    private Screen openScreen() {
        Screen open = minecraft.gui.screen();
        if (open == null) throw new IllegalArgumentException("no screen is open");
        return open;
    }

    private void screen() {
        Screen open = minecraft.gui.screen();
        if (open == null) {
            System.out.println("No screen is open.");
            return;
        }
        System.out.println("Screen: " + open.getTitle().getString());
        for (int i = 0; i < open.children().size(); i++) {
            AbstractWidget widget = open.children().get(i);
            System.out.println("  " + i + ": " + (widget instanceof EditBox box ? "[" + widget.getMessage().getString() + " = " + box.getValue() + "]"
                    : "<" + widget.getMessage().getString() + ">") + (widget.active ? "" : " (inactive)"));
        }
    }

    /** The widget of that kind numbered so by the screen line, or the first whose label is or starts with the text. */
    private <T extends AbstractWidget> T widget(String label, Class<T> kind) {
        List<AbstractWidget> widgets = openScreen().children();
        if (label.matches("\\d+")) return kind.cast(widgets.get(Integer.parseInt(label)));
        for (AbstractWidget widget : widgets) {
            if (kind.isInstance(widget) && widget.getMessage().getString().equals(label)) return kind.cast(widget);
        }
        for (AbstractWidget widget : widgets) {
            if (kind.isInstance(widget) && widget.getMessage().getString().startsWith(label)) return kind.cast(widget);
        }
        throw new IllegalArgumentException("no widget " + label);
    }

    private void click(String label) {
        AbstractWidget widget = widget(label, AbstractWidget.class);
        Screen open = openScreen();
        MouseButtonEvent event = new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, 0);
        open.mouseClicked(event, false);
        open.mouseReleased(event);
        System.out.println(minecraft.gui.screen() == open ? "Now: " + widget.getMessage().getString() : "Screen closed.");
    }

    private void join(String name) {
        ServerPlayer local = player(LOCAL_PLAYER);
        ServerPlayer joined = new ServerPlayer(server, (ServerLevel) local.level(), name);
        joined.setPos(local.getX() + 2.0D, local.getY(), local.getZ());
        server.getPlayerList().placeNewPlayer(joined);
        System.out.println(name + " joined the game.");
    }

    private void state(ServerPlayer p) {
        System.out.printf(Locale.ROOT, "%s in %s at %s, yaw %.1f, pitch %.1f%n", p.getName().getString(), p.level().dimension().identifier(), p.position(), p.getYRot(), p.getXRot());
        System.out.printf(Locale.ROOT, "  health %.1f/%.1f, food %d, saturation %.1f, XP level %d (%.2f, total %d)%n", p.getHealth(), p.getMaxHealth(),
                p.getFoodData().getFoodLevel(), p.getFoodData().getSaturationLevel(), p.experienceLevel, p.experienceProgress, p.totalExperience);
        System.out.println("  inventory: " + contents(p.getInventory()));
        StringBuilder trinkets = new StringBuilder();
        TrinketsApi.getAttachment(p).getInventories().forEach((slot, inventory) -> trinkets.append(" ").append(slot).append(" [").append(contents(inventory)).append("]"));
        System.out.println("  trinkets:" + trinkets);
        System.out.println("  effects: " + p.getActiveEffects());
        System.out.println("  time: game " + p.level().getGameTime() + ", day " + p.level().dimensionTypeRegistration().value().defaultClock()
                .map(clock -> String.valueOf(server.clockManager().getTotalTicks(clock))).orElse("-"));
    }

    private static String contents(Container container) {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!container.getItem(slot).isEmpty()) out.append(out.length() == 0 ? "" : ", ").append(slot).append(": ").append(container.getItem(slot));
        }
        return out.length() == 0 ? "empty" : out.toString();
    }

    private void block(BlockPos pos) {
        System.out.println(pos + ": " + level().getBlockState(pos)
                + (level().getBlockEntity(pos) instanceof Container container ? " holding " + contents(container) : ""));
    }

    private void summon(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1]));
        Entity entity = type == null ? null : type.create(level(), EntitySpawnReason.COMMAND);
        if (entity == null) throw new IllegalArgumentException("cannot summon " + a[1]);
        entity.setPos(num(a[2]), num(a[3]), num(a[4]));
        level().addFreshEntity(entity);
        System.out.println("Summoned " + entity + ".");
    }

    private void entities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                System.out.println("  " + entity + (entity instanceof LivingEntity living ? ", health " + living.getHealth() : "")
                        + (level == level() ? "" : " in " + level.dimension().identifier())
                        + (entity instanceof Container container ? " holding " + contents(container) : ""));
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name);
        return p;
    }

    private Entity entity(int id) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getId() == id) return entity;
            }
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    private ServerLevel level() {
        return (ServerLevel) player(LOCAL_PLAYER).level();
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private static Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) throw new IllegalArgumentException("no block " + id);
        return block;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double num(String value) {
        return Double.parseDouble(value);
    }
}
