// Stand-in (stubs/): plain stand-in of Tensura's TensuraSkillTags for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.data;

import net.minecraft.resources.ResourceLocation;

/** Skill tag ids; membership is kept by SkillAPI (filled by the host's fixed skill set). */
public final class TensuraSkillTags {
    public static final ResourceLocation UNIQUE_SKILLS = id("unique_skills");
    public static final ResourceLocation EXTRA_SKILLS = id("extra_skills");
    public static final ResourceLocation COMMON_SKILLS = id("common_skills");
    public static final ResourceLocation MAGIC = id("magic");
    public static final ResourceLocation COPIABLE_MAGIC = id("copiable_magic");
    public static final ResourceLocation SPIRITUAL_MAGIC = id("spiritual_magic");
    public static final ResourceLocation NO_PLUNDERING = id("no_plundering");

    private TensuraSkillTags() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }
}
