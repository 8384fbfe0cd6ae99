/*
 * Registers the operator command /ultimate with two branches. genesis <player> forces the Demon
 * Lord genesis pipeline to run again, and keywords [player] prints each Ultimate Vessel's stored
 * keyword profile, abilities and mastery. Both handlers report through the command source. They
 * return 1 on success or 0 after a failure message, as Brigadier expects.
 */
package jj.ultiamte.com.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Map;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.EventType;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ResolvedAbility;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class UltimateGenesisCommand {

    private static final String COMMAND_NAME = "ultimate";
    private static final String SUB_NAME = "genesis";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal(COMMAND_NAME)
                        .requires(source -> source.hasPermission(2)) // OP only
                        .then(Commands.literal(SUB_NAME)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> execute(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("keywords")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> executeKeywords(ctx, EntityArgument.getPlayer(ctx, "player"))))
                                .executes(ctx -> {
                                    // Without a player argument, the keywords branch falls back to
                                    // the sender. getPlayer gives null when the source is not a
                                    // player, such as the server console, and that ends in the
                                    // failure below.
                                    var src = ctx.getSource().getPlayer();
                                    if (src != null) {
                                        return executeKeywords(ctx, src);
                                    }
                                    ctx.getSource().sendFailure(Component.literal("Must specify a player or run as a player."));
                                    return 0;
                                }))
        );
    }

    /**
     * Walks the target's learned skills and prints a block for each Ultimate Vessel instance whose
     * tag holds a vessel_record compound that decodes to a non-null record. Other instances are
     * skipped silently, so found counts only the blocks printed.
     */
    private static int executeKeywords(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        CommandSourceStack source = ctx.getSource();

        SkillStorage storage = SkillAPI.getSkillsFrom(target);
        if (storage == null) {
            source.sendFailure(Component.literal("No skill storage found for player."));
            return 0;
        }

        int found = 0;
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (!(instance.getSkill() instanceof UltimateVesselSkill)) continue;
            CompoundTag tag = instance.getOrCreateTag();
            if (!tag.contains("vessel_record", Tag.TAG_COMPOUND)) continue;
            UltimateSkillRecord vessel = GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record"));
            if (vessel == null) continue;
            found++;
            // An empty display name falls back to the origin name for the header.
            String name = vessel.originDisplayName().isEmpty() ? vessel.originName() : vessel.originDisplayName();
            // The false flag keeps these lines out of the broadcast to other operators, so only
            // the sender sees them.
            source.sendSuccess(() -> Component.literal("--- " + name + " ---").withStyle(ChatFormatting.GOLD), false);

            Map<SkillKeyword, Integer> profile = vessel.keywordProfile();
            if (profile.isEmpty()) {
                source.sendSuccess(() -> Component.literal("  No keywords").withStyle(ChatFormatting.GRAY), false);
            } else {
                for (Map.Entry<SkillKeyword, Integer> entry : profile.entrySet()) {
                    // The text is built into a local first because sendSuccess takes a supplier,
                    // and its lambda can only capture effectively final locals.
                    String line = "  " + entry.getKey().getDisplayName() + ": " + entry.getValue();
                    source.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.WHITE), false);
                }
            }

            if (!vessel.abilities().isEmpty()) {
                source.sendSuccess(() -> Component.literal("  Abilities:").withStyle(ChatFormatting.AQUA), false);
                for (ResolvedAbility ability : vessel.abilities()) {
                    String line = "    " + ability.sourceKeyword().getDisplayName() + " @ tier " + ability.thresholdPassed();
                    source.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GREEN), false);
                }
            }

            double mastery = instance.getMastery();
            double maxMastery = instance.getMaxMastery();
            // Both values are truncated to int for display. The line turns light purple once
            // mastery reaches or passes the maximum, as in 100/100, and stays grey below it.
            source.sendSuccess(() -> Component.literal("  Mastery: " + (int) mastery + "/" + (int) maxMastery)
                    .withStyle(mastery >= maxMastery ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY), false);
        }

        // Storage existed but held no printable vessel, so this still counts as a failure and
        // returns 0.
        if (found == 0) {
            source.sendFailure(Component.literal("No ultimate skills found for " + target.getName().getString()));
            return 0;
        }
        return 1;
    }

    /**
     * Always runs the pipeline for the DEMON_LORD event, whatever the player's actual awakening
     * was.
     */
    private static int execute(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        CommandSourceStack source = ctx.getSource();

        // Clear the completion flag so the pipeline can re-run
        ultimateultimateaddon.LOGGER.info("[GenesisCmd] Clearing idempotency for DEMON_LORD on player {}", target.getName().getString());
        // The completion flag is cleared before any check, so it is gone even when the registry
        // check below fails and no pipeline runs.
        UltimateGenesisSystem.clearCompletedEvent(target.getUUID(), EventType.DEMON_LORD);

        // Check that keywords are loaded
        if (ultimateultimateaddon.SKILL_KEYWORD_REGISTRY.getKnownSkillIds().isEmpty()) {
            source.sendFailure(Component.literal("No keyword profiles loaded — cannot run genesis."));
            return 0;
        }

        // Run the pipeline
        var result = UltimateGenesisSystem.runForAndComplete(
                target,
                EventType.DEMON_LORD,
                ultimateultimateaddon.SKILL_KEYWORD_REGISTRY
        );

        // runForAndComplete signals every kind of non-result with null, so this one message has to
        // cover all of them.
        if (result == null) {
            source.sendFailure(Component.literal("Genesis pipeline did not produce a result (already completed, no candidates, or persistence failed)."));
            return 0;
        }

        // absorbedSkillIds is joined with commas for the log, or shown as "(none)" when empty; the
        // profile map is logged through its own toString.
        ultimateultimateaddon.LOGGER.info("[GenesisCmd] Completed for {}: selected={}, absorbed={}, profile={}, abilities={}",
                target.getName().getString(),
                result.selectedSkillId(),
                !result.absorbedSkillIds().isEmpty() ? String.join(", ", result.absorbedSkillIds()) : "(none)",
                result.record().keywordProfile(),
                result.record().abilities().size());
        // Passing true also broadcasts the completion to other operators, not just the sender.
        source.sendSuccess(() -> Component.literal("Genesis complete for " + target.getName().getString()
                + ": " + result.selectedSkillId()), true);

        return 1;
    }
}
