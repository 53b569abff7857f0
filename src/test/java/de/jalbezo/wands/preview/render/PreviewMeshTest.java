/*
 * Checks how PreviewMesh.build turns one Preview into outline segments, ghost and fill quads and
 * an extent outline, and when it falls back to outlines only. Each test builds through mesh, which
 * packs index and value pairs into a fixed 3x1x1 preview. The results are streamed into the stub
 * VertexConsumer and counted: quads divides the vertices by four, while lines keeps the raw list
 * with two vertices per segment. Tests change the shared config's limits between builds, and
 * JUnit's default per-method instances give each test a fresh config.
 */
package de.jalbezo.wands.preview.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.jalbezo.wands.preview.config.PreviewConfig;
import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.Protocol;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockStateModelSet;

import org.junit.jupiter.api.Test;

class PreviewMeshTest {
    private final PreviewConfig config = new PreviewConfig();

    @Test
    void perBlockOutlinesFollowShapesAndLargerSetsFuse() {
        // Two full cubes at indices 0 and 1 under the default limit keep separate outlines of 12
        // edges each, so 24 segments.
        assertEquals(24, mesh(0, List.of("stone"), 0, 0, 1, 0).placeOutlines.segments());
        // A single slab's outline tops out at y 0.5, so outlines follow the block shape rather
        // than the whole cell.
        assertEquals(0.5f, (float) lines(mesh(0, List.of("oak_slab"), 0, 0).placeOutlines).stream()
                .mapToDouble(VertexConsumer.Vertex::y).max().orElseThrow());
        // Crosses on every face but the one the two removals share.
        assertEquals(44, mesh(0, List.of("air"), 0, 2, 1, 2).removeOutlines.segments());

        // With the limit at 1, the same two cubes exceed it and fuse into one shell around their
        // 2x1x1 union, so no segment may lie on the plane x = 1 where the cells meet.
        config.perBlockOutlineLimit = 1;
        final List<VertexConsumer.Vertex> shell = lines(mesh(0, List.of("stone"), 0, 0, 1, 0).placeOutlines);
        assertFalse(shell.isEmpty());
        // Vertices come in pairs, one pair per segment, so stepping by two visits each segment's
        // two ends.
        for (int i = 0; i < shell.size(); i += 2) {
            assertFalse(shell.get(i).x() == 1 && shell.get(i + 1).x() == 1, "an edge on the seam between the cells");
        }
    }

    @Test
    void solidGhostsCullSharedFaces() {
        // Two stone cubes touch through one pair of faces, and culling both leaves 12 - 2 = 10
        // quads.
        assertEquals(10, quads(mesh(0, List.of("stone"), 0, 0, 1, 0).placeGhosts));
        // With glass or a slab as the second palette entry, neither touching face is culled and
        // both cubes keep all six, 12 quads.
        assertEquals(12, quads(mesh(0, List.of("stone", "glass"), 0, 0, 1, 1 << 2).placeGhosts));
        assertEquals(12, quads(mesh(0, List.of("stone", "oak_slab"), 0, 0, 1, 1 << 2).placeGhosts));
        // The mask drops the alpha byte, so only the RGB tint of the first grass vertex is
        // compared with the grass colour.
        final VertexConsumer grass = new VertexConsumer();
        mesh(0, List.of("grass_block"), 0, 0).placeGhosts.stream(new PoseStack().last(), grass, 1f);
        assertEquals(BlockColors.GRASS, grass.vertices().getFirst().color() & 0xFFFFFF);
    }

    @Test
    void unknownAndUnrenderableStatesFallBackToFills() {
        // The first four strings are malformed or name an unknown block or property (foreign
        // namespace, a property stone lacks, trailing text, an unclosed bracket), and the test
        // expects exactly that count.
        final PreviewMesh mesh = mesh(0, List.of("nope:block", "stone[facing=up]", "stone extra", "oak_slab[type=top",
                "water", "minecraft:oak_slab[type=top]"), 0, 0, 1, 4 << 2 | 1, 2, 5 << 2);
        assertEquals(4, mesh.unknownStates());
        assertEquals(0, quads(mesh.replaceGhosts));
        assertEquals(6, quads(mesh.placeGhosts));
        final VertexConsumer fills = new VertexConsumer();
        mesh.fills.stream(new PoseStack().last(), fills, 1f);
        // Two boxes of six faces with four vertices each give 2 * 6 * 4 = 48 fill vertices.
        assertEquals(2 * 6 * 4, fills.vertices().size());
    }

    @Test
    void outlineOnlyAndOverLimitPreviewsDrawOutlinesOnly() {
        // An outline-only preview with no palette or entries gets just the extent outline and
        // holds no models, so isCurrent is true even for a new model set, unlike the full mesh
        // below.
        final PreviewMesh outlineOnly = mesh(Protocol.PREVIEW_OUTLINE_ONLY, List.of());
        assertTrue(outlineOnly.placeGhosts.isEmpty() && outlineOnly.fills.isEmpty() && outlineOnly.placeOutlines.isEmpty());
        assertFalse(outlineOnly.extentOutline.isEmpty());
        assertTrue(outlineOnly.isCurrent(new BlockStateModelSet()));

        // Two entries exceed a full-detail limit of 1, so ghosts and fills are dropped while the
        // place, remove and extent outlines remain.
        config.fullDetailLimit = 1;
        final PreviewMesh overLimit = mesh(0, List.of("stone"), 0, 0, 1, 2);
        assertTrue(overLimit.placeGhosts.isEmpty() && overLimit.fills.isEmpty());
        assertFalse(overLimit.placeOutlines.isEmpty() || overLimit.removeOutlines.isEmpty() || overLimit.extentOutline.isEmpty());

        // A limit equal to the two entries counts as within it: full detail, no extent outline,
        // and a mesh tied to the client's model set, so a different set reports it stale.
        config.fullDetailLimit = 2;
        final PreviewMesh full = mesh(0, List.of("stone"), 0, 0, 1, 2);
        assertTrue(full.extentOutline.isEmpty());
        assertTrue(full.isCurrent(Minecraft.getInstance().getModelManager().getBlockStateModelSet()));
        assertFalse(full.isCurrent(new BlockStateModelSet()));
    }

    /** A preview in a 3x1x1 box; entries as index and packed value pairs. */
    private PreviewMesh mesh(int flags, List<String> palette, int... entries) {
        // Each array takes half of the varargs, so a trailing unpaired value would be ignored.
        final int[] indices = new int[entries.length / 2];
        final int[] packed = new int[entries.length / 2];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = entries[2 * i];
            packed[i] = entries[2 * i + 1];
        }
        // Only flags, palette and entries vary between tests; the id, aim target, text, counts and
        // box stay fixed.
        final Preview preview = new Preview(1, flags, new AimTarget(0, 0, 0, 1, 0), "", 0, new Preview.Counts(0, 0, 0),
                new Preview.Box(0, 0, 0, 3, 1, 1), palette, new Preview.Entries(indices, packed));
        return PreviewMesh.build(Minecraft.getInstance(), new ClientLevel(), preview, config);
    }

    private static int quads(TexturedQuads quads) {
        final VertexConsumer out = new VertexConsumer();
        quads.stream(new PoseStack().last(), out, 1f);
        return out.vertices().size() / 4;
    }

    private static List<VertexConsumer.Vertex> lines(LineSegments segments) {
        final VertexConsumer out = new VertexConsumer();
        // The raw vertex list lets callers read positions such as x and y directly.
        segments.stream(new PoseStack().last(), out, -1, 1f);
        return out.vertices();
    }
}
