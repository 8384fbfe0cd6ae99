// Stand-in (stubs/): plain stand-in of Tensura's TensuraSkillEvents for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.world.entity.LivingEntity;

public final class TensuraSkillEvents {
    /** Fired before a skill is plundered. */
    public static final Event<SkillPlunder> SKILL_PLUNDER = new Event<>(listeners -> (target, plunderer, steal, skill) -> {
        for (SkillPlunder listener : listeners) {
            EventResult result = listener.plunder(target, plunderer, steal, skill);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    private TensuraSkillEvents() {
    }

    @FunctionalInterface
    public interface SkillPlunder {
        EventResult plunder(LivingEntity target, LivingEntity plunderer, boolean steal, Changeable<ManasSkill> skill);
    }

    /** Listener list with an invoker that calls them in order. */
    public static final class Event<T> {
        private final List<T> listeners = new ArrayList<>();
        private final T invoker;

        Event(Function<List<T>, T> invokerFactory) {
            this.invoker = invokerFactory.apply(listeners);
        }

        public T invoker() {
            return invoker;
        }
    }
}
