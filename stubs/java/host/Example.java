/*
 * Command-line driver for the woven screen. An optional --gamedir sets the game folder, the mod is
 * loaded, and each remaining ID[=VALUE] argument registers a new attribute with that value, or 1.0
 * when none is given. The driver then reads standard input one line at a time, runs the named
 * screen call and prints its result. A runtime error on a line, such as a missing or non-numeric
 * argument, prints the usage text. After each line, the sounds played during it are printed.
 */
package host;

import com.hp.apothicattributescategories.ApothicAttributesCategories;
import com.hp.apothicattributescategories.config.CategoryClientConfig;

import dev.shadowsoffire.apothic_attributes.client.AttributesGui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The host's part in one example: it loads the mod, gives the player the attributes named on the command
 * line, opens the woven attributes screen, and sends it one input event a line from standard input.
 * Usage: Example [--gamedir DIR] ID[=VALUE]...
 */
public final class Example {
    private static final String USAGE = "usage: render X Y | click X Y [BUTTON] | drag X Y [BUTTON] | scroll X Y AMOUNT"
            + " | over X Y | exclusion | toggle | reopen | config KEY true|false";

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        List<String> ids = new ArrayList<>(Arrays.asList(args));
        if (ids.size() >= 2 && ids.get(0).equals("--gamedir")) {
            FMLPaths.setGameDir(Path.of(ids.get(1)));
            ids = ids.subList(2, ids.size());
        }
        new ApothicAttributesCategories(new ModContainer());
        List<AttributeInstance> attributes = new ArrayList<>();
        for (String arg : ids) {
            String[] parts = arg.split("=", 2);
            Identifier id = Identifier.tryParse(parts[0]);
            if (id == null) {
                throw new IllegalArgumentException("Not an attribute id: " + parts[0]);
            }
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.register(id, new Attribute());
            attributes.add(new AttributeInstance(new Holder<>(attribute), parts.length > 1 ? Double.parseDouble(parts[1]) : 1.0));
        }
        System.out.println("game folder: " + FMLPaths.GAMEDIR.get());
        AttributesGui gui = open(attributes);
        List<?> sounds = Minecraft.getInstance().getSoundManager().played();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            int played = sounds.size();
            try {
                switch (w[0]) {
                    case "render" -> {
                        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor();
                        gui.extractRenderState(gfx, num(w, 1), num(w, 2), 0.0F);
                        gfx.lines().forEach(System.out::println);
                    }
                    case "click" -> System.out.println("handled: " + gui.mouseClicked(event(w), false));
                    case "drag" -> System.out.println("handled: " + gui.mouseDragged(event(w), 0.0, 0.0));
                    case "scroll" -> System.out.println("handled: " + gui.mouseScrolled(num(w, 1), num(w, 2), 0.0, Double.parseDouble(w[3])));
                    case "over" -> System.out.println("over: " + gui.isMouseOver(num(w, 1), num(w, 2)));
                    case "exclusion" -> gui.getExclusionAreas().forEach(System.out::println);
                    case "toggle" -> gui.toggleVisibility();
                    case "reopen" -> gui = open(attributes);
                    case "config" -> {
                        ModConfigSpec.BooleanValue value = CategoryClientConfig.SPEC.getValues().get(w[1]);
                        value.set(Boolean.parseBoolean(w[2]));
                        System.out.println(w[1] + " = " + value.get());
                    }
                    default -> System.out.println(USAGE);
                }
            } catch (RuntimeException badLine) {
                System.out.println(USAGE);
            }
            sounds.subList(played, sounds.size()).forEach(sound -> System.out.println("sound: " + sound));
        }
    }

    /** A new screen, opened, as when the player opens the inventory. */
    private static AttributesGui open(List<AttributeInstance> attributes) {
        AttributesGui gui = new AttributesGui(attributes, 427, 240);
        gui.toggleVisibility();
        System.out.println("attributes panel at " + gui.getGuiLeft() + "," + gui.getGuiTop()
                + " size " + AttributesGui.WIDTH + "x" + AttributesGui.HEIGHT);
        return gui;
    }

    private static MouseButtonEvent event(String[] w) {
        return new MouseButtonEvent(num(w, 1), num(w, 2), w.length > 3 ? Integer.parseInt(w[3]) : 0);
    }

    private static int num(String[] w, int index) {
        return Integer.parseInt(w[index]);
    }
}
