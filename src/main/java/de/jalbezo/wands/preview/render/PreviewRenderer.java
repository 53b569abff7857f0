/*
 * Submits the current preview's geometry into the level render during each frame's submit phase.
 * collect asks the source for the preview visible at this millisecond and skips it beyond the
 * configured render distance. It then derives the fade, the ghost and outline alphas and the line
 * width from the config and the game's high-contrast option. Finally it shifts the pose stack to
 * the mesh origin relative to the camera and submits ghosts, fills and four outline sets, with
 * each render callback run through the shared guard.
 */
package de.jalbezo.wands.preview.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.jalbezo.wands.preview.config.PreviewConfig;
import de.jalbezo.wands.preview.util.Guard;

import java.util.function.LongFunction;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the visible preview each frame: place and replace ghosts, fills and
 * outlines, faded in after the preview appears unless motion is reduced.
 */
public final class PreviewRenderer {
    /**
     * One preview as displayed: the built mesh plus the moment it appeared,
     * which drives the fade-in. The source hands one of these over per frame.
     */
    public record VisiblePreview(PreviewMesh mesh, long appearedAt) {
    }

    /**
     * One full pulse cycle. replaceAlpha takes now modulo this, so the pulse follows the clock
     * rather than the moment the preview appeared.
     */
    private static final long PULSE_PERIOD_MS = 2_000L;
    private static final float FADE_IN_MS = 100f;
    private static final float HIGH_CONTRAST_ALPHA_BOOST = 0.15f;

    private final PreviewConfig config;
    /**
     * Called with the current time each frame; a null result means nothing is drawn this frame.
     */
    private final LongFunction<@Nullable VisiblePreview> source;
    /**
     * Once the guard reports failure, the hook stops collecting, and every deferred render
     * callback also runs through it.
     */
    private final Guard guard;

    public PreviewRenderer(PreviewConfig config, LongFunction<@Nullable VisiblePreview> source, Guard guard) {
        this.config = config;
        this.source = source;
        this.guard = guard;
    }

    /** Hooks the level pipeline's submit phase. */
    public void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            if (guard.failed()) {
                return;
            }
            guard.run(() -> collect(context));
        });
    }

    private void collect(final LevelRenderContext context) {
        final long now = Util.getMillis();
        final @Nullable VisiblePreview visible = source.apply(now);
        if (visible == null) {
            return;
        }
        final PreviewMesh mesh = visible.mesh();

        final Vec3 camera = context.levelState().cameraRenderState.pos;
        final double reach = config.renderDistance;
        // Squared distances avoid a square root: with a render distance of 32, the mesh is dropped
        // once its squared distance exceeds 1024.
        if (mesh.distanceSquared(camera) > reach * reach) {
            return;
        }

        // Fade in over FADE_IN_MS; reduced motion snaps to full alpha.
        // High-contrast outlines make outlines opaque, add 0.15 alpha to the
        // ghosts and double the line width. The replace pulse oscillates
        // between replaceAlphaMin and replaceAlphaMax over PULSE_PERIOD_MS;
        // reduced motion freezes it at the midpoint.
        final Minecraft minecraft = Minecraft.getInstance();
        final boolean highContrast = minecraft.options.highContrastBlockOutline().get();
        final float boost = highContrast ? HIGH_CONTRAST_ALPHA_BOOST : 0f;
        // For example, 50 ms after the preview appeared the fade is 50 / 100 = 0.5; a negative age
        // clamps to 0 and any age past 100 ms clamps to 1.
        final float fade = config.reduceMotion
                ? 1f
                : Math.clamp((now - visible.appearedAt()) / FADE_IN_MS, 0f, 1f);
        final float lineWidth = minecraft.getWindow().getAppropriateLineWidth() * (highContrast ? 2f : 1f);
        final float outlineAlpha = (highContrast ? 1f : config.outlineAlpha) * fade;
        // Ghost alphas clamp at 1.
        final float placeAlpha = Math.min(1f, config.placeAlpha + boost) * fade;
        final float replaceAlpha = Math.min(1f, replaceAlpha(now) + boost) * fade;

        final PoseStack pose = context.poseStack();
        final SubmitNodeCollector out = context.submitNodeCollector();
        // The translation is undone by popPose in the finally block, so a throwing submission
        // still leaves the shared pose stack balanced for the rest of the level render.
        pose.pushPose();
        try {
            // Moves the pose to the mesh origin relative to the camera, so geometry given against
            // that origin lands at its place in the world.
            pose.translate(mesh.originX - camera.x, mesh.originY - camera.y, mesh.originZ - camera.z);

            // Empty sets are skipped so that no empty geometry node is submitted; the lambdas
            // capture this frame's alphas.
            if (!mesh.placeGhosts.isEmpty()) {
                submit(out, pose, ghostType(),
                        (entry, buffer) -> mesh.placeGhosts.stream(entry, buffer, placeAlpha));
            }
            if (!mesh.replaceGhosts.isEmpty()) {
                submit(out, pose, ghostType(),
                        (entry, buffer) -> mesh.replaceGhosts.stream(entry, buffer, replaceAlpha));
            }
            // Fills get only the fade, without the high-contrast boost.
            if (!mesh.fills.isEmpty()) {
                submit(out, pose, fillType(),
                        (entry, buffer) -> mesh.fills.stream(entry, buffer, fade));
            }
            submitLines(out, pose, mesh.placeOutlines,
                    ARGB.color(outlineAlpha, config.placeRgb()), lineWidth);
            submitLines(out, pose, mesh.replaceOutlines,
                    ARGB.color(outlineAlpha, config.replaceRgb()), lineWidth);
            submitLines(out, pose, mesh.removeOutlines,
                    ARGB.color(outlineAlpha, config.removeRgb()), lineWidth);
            // The extent outline reuses the replace colour.
            submitLines(out, pose, mesh.extentOutline,
                    ARGB.color(outlineAlpha, config.replaceRgb()), lineWidth);
        } finally {
            pose.popPose();
        }
    }

    /** 2.0 s sinusoid between replaceAlphaMin and replaceAlphaMax. */
    private float replaceAlpha(final long now) {
        // This midpoint is also the frozen value under reduced motion; with a minimum of 0.2 and a
        // maximum of 0.6 it is 0.4.
        final float middle = (config.replaceAlphaMin + config.replaceAlphaMax) / 2f;
        if (config.reduceMotion) {
            return middle;
        }
        final float phase = (now % PULSE_PERIOD_MS) / (float) PULSE_PERIOD_MS;
        // A raised cosine that goes from 0 to 1 and back. Phase 0 gives 0 (the minimum), phase
        // 0.5, reached 1000 ms into the period, gives 1 (the maximum), and phase 0.25 gives 0.5.
        final float wave = 0.5f - 0.5f * Mth.cos(phase * Mth.TWO_PI);
        return config.replaceAlphaMin + (config.replaceAlphaMax - config.replaceAlphaMin) * wave;
    }

    private void submitLines(final SubmitNodeCollector out, final PoseStack pose,
            final LineSegments segments, final int argb, final float width) {
        if (!segments.isEmpty()) {
            submit(out, pose, lineType(), (entry, buffer) -> segments.stream(entry, buffer, argb, width));
        }
    }

    private static RenderType ghostType() {
        return Sheets.translucentBlockItemSheet();
    }

    private static RenderType fillType() {
        return RenderTypes.debugFilledBox();
    }

    private static RenderType lineType() {
        return RenderTypes.linesTranslucentNoDepthWrite();
    }

    private void submit(final SubmitNodeCollector out, final PoseStack pose, final RenderType type,
            final SubmitNodeCollector.CustomGeometryRenderer geometry) {
        // The collector calls the geometry later, when it draws; wrapping that call in guard.run
        // puts failures inside the deferred callback under the same guard as collect.
        out.submitCustomGeometry(pose, type, (entry, buffer) -> guard.run(() -> geometry.render(entry, buffer)));
    }
}
