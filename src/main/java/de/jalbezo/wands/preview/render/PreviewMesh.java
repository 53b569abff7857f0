package de.jalbezo.wands.preview.render;

import de.jalbezo.wands.preview.config.PreviewConfig;
import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.Protocol;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One preview's render state: textured ghost quads for places and replaces, solid-colour fills, and
 * outline line lists. Coordinates are relative to the preview box origin.
 */
public final class PreviewMesh {
	/** Boxes are fattened slightly to avoid z-fighting against real blocks. */
	static final float INFLATE = 1 / 128f;

	/** Replace ghosts are scaled up a little so they show over the blocks they overwrite. */
	private static final float REPLACE_SCALE = 1 + 1 / 64f;

	/** Alpha of the solid-colour fallback for blocks that cannot be ghosted. */
	private static final float UNRENDERABLE_FILL_ALPHA = 0.25f;

	/** Length of each corner bracket drawn on replace targets. */
	private static final float BRACKET_LENGTH = 0.25f;

	/** Dash pattern of the preview extent outline. */
	private static final float DASH = 0.5f;
	private static final float DASH_GAP = 0.25f;

	/**
	 * values() returns a fresh copy on every call, so it is cached once.
	 */
	private static final Direction[] DIRECTIONS = Direction.values();

	/**
	 * The origin is in world block coordinates; all stored geometry is relative to it.
	 */
	final int originX;
	final int originY;
	final int originZ;
	final int sizeX;
	final int sizeY;
	final int sizeZ;

	final TexturedQuads placeGhosts = new TexturedQuads();
	final TexturedQuads replaceGhosts = new TexturedQuads();
	final ColoredQuads fills = new ColoredQuads();
	final LineSegments placeOutlines = new LineSegments();
	final LineSegments replaceOutlines = new LineSegments();
	final LineSegments removeOutlines = new LineSegments();

	/** The preview's own dashed extent. */
	final LineSegments extentOutline = new LineSegments();

	/**
	 * Null for outline-only meshes, which bake no models.
	 */
	private final @Nullable BlockStateModelSet models;
	/**
	 * Count of palette strings that failed to parse.
	 */
	private int unknownStates;

	private PreviewMesh(Preview preview, @Nullable BlockStateModelSet models) {
		Preview.Box box = preview.box();
		this.originX = box.originX();
		this.originY = box.originY();
		this.originZ = box.originZ();
		this.sizeX = box.sizeX();
		this.sizeY = box.sizeY();
		this.sizeZ = box.sizeZ();
		this.models = models;
	}

	/**
	 * Whether the block-state models this mesh was built with are still the live ones; outline-only
	 * meshes hold no models and are always current.
	 */
	public boolean isCurrent(BlockStateModelSet current) {
		// Compared by identity: any other instance means the model set changed after this mesh was
		// built.
		return models == null || models == current;
	}

	/** Squared distance from the mesh bounds to a point; zero inside. */
	public double distanceSquared(Vec3 point) {
		// Per axis, this is the distance outside [origin, origin + size]. With origin 0 and size
		// 4, x = 6 gives 2 and x = 2 gives 0.
		double dx = Math.max(0, Math.max(originX - point.x, point.x - (originX + sizeX)));
		double dy = Math.max(0, Math.max(originY - point.y, point.y - (originY + sizeY)));
		double dz = Math.max(0, Math.max(originZ - point.z, point.z - (originZ + sizeZ)));
		return dx * dx + dy * dy + dz * dz;
	}

	public int unknownStates() {
		return unknownStates;
	}

	public static PreviewMesh build(Minecraft minecraft, ClientLevel level, Preview preview, PreviewConfig config) {
		// Above fullDetailLimit entries, no block models are baked at all.
		if (preview.outlineOnly() || preview.entries().size() > config.fullDetailLimit) {
			return outlines(preview);
		}
		// Kept so isCurrent can detect a later model change.
		BlockStateModelSet models = minecraft.getModelManager().getBlockStateModelSet();
		PreviewMesh mesh = new PreviewMesh(preview, models);
		new Builder(level, models, minecraft.getBlockColors(), preview, config, mesh).build();
		return mesh;
	}

	/**
	 * The {@link Preview#outlineOnly} / over-limit form: fused outlines per kind plus the dashed
	 * extent, no ghost quads or fills.
	 */
	static PreviewMesh outlines(Preview preview) {
		PreviewMesh mesh = new PreviewMesh(preview, null);
		Preview.Entries entries = preview.entries();

		Cells cells = new Cells(preview.box());
		// Indexed by kind, so a kind outside 0..2 throws. Sets fold duplicate entries for the same
		// cell.
		IntSet[] members = {new IntOpenHashSet(), new IntOpenHashSet(), new IntOpenHashSet()};
		for (int i = 0; i < entries.size(); i++) {
			members[entries.kind(i)].add(entries.index(i));
		}

		// shell() outlines each kind's cells as one merged surface instead of a box per cell.
		cells.shell(members[Protocol.KIND_PLACE], mesh.placeOutlines);
		cells.shell(members[Protocol.KIND_REPLACE], mesh.replaceOutlines);
		cells.shell(members[Protocol.KIND_REMOVE], mesh.removeOutlines);
		// The extent is drawn exactly on the box bounds, without INFLATE.
		mesh.extentOutline.addDashedBox(0, 0, 0, mesh.sizeX, mesh.sizeY, mesh.sizeZ, DASH, DASH_GAP);

		return mesh;
	}

	/**
	 * Bakes one preview into a {@link PreviewMesh}: ghost quads from the block models, fills for
	 * removals and unrenderable blocks, and outlines either per block or as fused shells.
	 */
	private static final class Builder {
		private final ClientLevel level;
		private final Preview.Box box;
		private final Cells cells;
		private final Preview.Entries entries;
		private final PreviewConfig config;
		private final PreviewMesh mesh;
		private final BlockStateModelSet models;
		private final BlockColors blockColors;
		/**
		 * Null where the palette string did not parse.
		 */
		private final @Nullable BlockState[] palette;

		/** Cell indices per kind: 0 place, 1 replace, 2 remove. */
		private final IntSet[] members = {new IntOpenHashSet(), new IntOpenHashSet(), new IntOpenHashSet()};

		/** Non-removal cells whose state renders solid; faces shared between them are culled. */
		private final IntSet solidGhosts = new IntOpenHashSet();

		private final List<BlockStateModelPart> parts = new ArrayList<>();
		/**
		 * A fixed seed is used here; model() reseeds it per block before use.
		 */
		private final RandomSource random = RandomSource.create(0L);
		private final BlockPos.MutableBlockPos worldPos = new BlockPos.MutableBlockPos();
		/**
		 * Tint colours for the current block, with -1 meaning not yet computed. The array is grown
		 * to fit the tint source count.
		 */
		private int[] tintCache = new int[4];

		Builder(
			ClientLevel level,
			BlockStateModelSet models,
			BlockColors blockColors,
			Preview preview,
			PreviewConfig config,
			PreviewMesh mesh
		) {
			this.level = level;
			this.box = preview.box();
			this.cells = new Cells(box);
			this.entries = preview.entries();
			this.config = config;
			this.mesh = mesh;
			this.models = models;
			this.blockColors = blockColors;

			// Each palette string is parsed once. Entries using a failed one fall back to a fill.
			this.palette = new BlockState[preview.palette().size()];
			for (int i = 0; i < palette.length; i++) {
				palette[i] = BlockStates.parse(preview.palette().get(i));
				if (palette[i] == null) {
					mesh.unknownStates++;
				}
			}
		}

		void build() {
			// All memberships are collected before any geometry, so culling and removal crosses
			// also see neighbours that come later in the list.
			for (int i = 0; i < entries.size(); i++) {
				BlockState state = palette[entries.paletteIndex(i)];
				members[entries.kind(i)].add(entries.index(i));
				// Removals are left out so their neighbours keep the faces that border the removed
				// cell.
				if (entries.kind(i) != Protocol.KIND_REMOVE && state != null && state.isSolidRender()) {
					solidGhosts.add(entries.index(i));
				}
			}

			// Per-block outlines only for small sets; larger sets get fused shells instead.
			boolean perBlockOutlines = entries.size() <= config.perBlockOutlineLimit;

			for (int i = 0; i < entries.size(); i++) {
				int index = entries.index(i);
				int x = box.relativeX(index);
				int y = box.relativeY(index);
				int z = box.relativeZ(index);
				// place, replace and their helpers read worldPos for seed, offset, tint and shape,
				// so it must be set before dispatch.
				worldPos.set(box.originX() + x, box.originY() + y, box.originZ() + z);
				BlockState state = palette[entries.paletteIndex(i)];

				switch (entries.kind(i)) {
					case Protocol.KIND_PLACE -> place(state, index, x, y, z, perBlockOutlines);
					case Protocol.KIND_REPLACE -> replace(state, index, x, y, z, perBlockOutlines);
					// Any kind other than place or replace is treated as a removal.
					default -> removal(x, y, z, perBlockOutlines);
				}
			}

			if (!perBlockOutlines) {
				cells.shell(members[Protocol.KIND_PLACE], mesh.placeOutlines);
				cells.shell(members[Protocol.KIND_REPLACE], mesh.replaceOutlines);
				cells.shell(members[Protocol.KIND_REMOVE], mesh.removeOutlines);
			}
		}

		private void place(@Nullable BlockState state, int index, int x, int y, int z, boolean perBlockOutline) {
			// An unparsed state, or a model with no quads, gets a fill and a full box outline
			// regardless of perBlockOutline.
			if (state == null || !ghost(state, index, x, y, z, mesh.placeGhosts, 1)) {
				unrenderable(x, y, z, config.placeRgb(), mesh.placeOutlines);
				return;
			}
			// The per-block outline follows the block's own shape.
			if (perBlockOutline) {
				shapeOutline(state, x, y, z, mesh.placeOutlines);
			}
		}

		private void replace(@Nullable BlockState state, int index, int x, int y, int z, boolean perBlockOutline) {
			// Same fallback as place, but with the replace colour.
			if (state == null || !ghost(state, index, x, y, z, mesh.replaceGhosts, REPLACE_SCALE)) {
				unrenderable(x, y, z, config.replaceRgb(), mesh.replaceOutlines);
				return;
			}
			// Corner brackets mark the block being replaced.
			if (perBlockOutline) {
				mesh.replaceOutlines.addCornerBrackets(
					x - INFLATE, y - INFLATE, z - INFLATE,
					x + 1 + INFLATE, y + 1 + INFLATE, z + 1 + INFLATE,
					BRACKET_LENGTH
				);
			}
		}

		private void unrenderable(int x, int y, int z, int rgb, LineSegments outlines) {
			mesh.fills.addBox(
				x - INFLATE, y - INFLATE, z - INFLATE,
				x + 1 + INFLATE, y + 1 + INFLATE, z + 1 + INFLATE,
				ARGB.color(UNRENDERABLE_FILL_ALPHA, rgb)
			);
			outlines.addBox(
				x - INFLATE, y - INFLATE, z - INFLATE,
				x + 1 + INFLATE, y + 1 + INFLATE, z + 1 + INFLATE
			);
		}

		private boolean ghost(BlockState state, int index, int x, int y, int z, TexturedQuads target, float scale) {
			// Only blocks rendered through a block model can be ghosted; the rest fall back to a fill.
			return state.getRenderShape() == RenderShape.MODEL && model(state, index, x, y, z, target, scale);
		}

		/** The raw block model, exactly as the game draws it; true if any quad was collected. */
		private boolean model(BlockState state, int index, int x, int y, int z, TexturedQuads target, float scale) {
			parts.clear();
			// Seeding from the world position makes the chosen model variant match what the world
			// would pick there.
			random.setSeed(state.getSeed(worldPos));
			models.get(state).collectParts(random, parts);

			List<BlockTintSource> tints = blockColors.getTintSources(state);
			if (tintCache.length < tints.size()) {
				tintCache = new int[tints.size()];
			}
			// Resets the cache for this block. -1 cannot collide with a real tint because tints
			// are masked to 24 bits.
			Arrays.fill(tintCache, -1);

			// Position-dependent model offsets are applied so the ghost sits where the real block
			// would.
			Vec3 offset = state.getOffset(worldPos);
			float ox = x + (float) offset.x;
			float oy = y + (float) offset.y;
			float oz = z + (float) offset.z;

			// Only a known-full cube may cull.
			boolean culls = state.isSolidRender() && solidGhosts.contains(index);

			int available = 0;
			for (BlockStateModelPart part : parts) {
				for (Direction direction : DIRECTIONS) {
					List<BakedQuad> quads = part.getQuads(direction);
					// Culled quads are counted too, so a fully enclosed solid block still counts
					// as ghosted and gets no fallback fill.
					available += quads.size();

					// Only directional quads are culled; quads with no face (null) are always
					// added.
					if (culls && cells.contains(solidGhosts, x, y, z, direction)) {
						continue;
					}
					for (BakedQuad quad : quads) {
						target.add(quad, ox, oy, oz, scale, tint(state, tints, quad));
					}
				}
				for (BakedQuad quad : part.getQuads(null)) {
					available++;
					target.add(quad, ox, oy, oz, scale, tint(state, tints, quad));
				}
			}
			return available > 0;
		}

		private int tint(BlockState state, List<BlockTintSource> tints, BakedQuad quad) {
			int index = quad.materialInfo().tintIndex();
			// Negative means untinted. Indices beyond the tint sources are also drawn white.
			if (index < 0 || index >= tints.size()) {
				return 0xFFFFFF;
			}
			if (tintCache[index] == -1) {
				// Masked to RGB; the quad's alpha is not taken from the tint.
				tintCache[index] = tints.get(index).colorInWorld(state, level, worldPos) & 0xFFFFFF;
			}
			return tintCache[index];
		}

		/** The block's own shape edges, or a unit box when the shape is empty. */
		private void shapeOutline(BlockState state, int x, int y, int z, LineSegments outlines) {
			VoxelShape shape = state.getShape(level, worldPos);
			// An empty shape would draw nothing, so a unit box stands in for it.
			if (shape.isEmpty()) {
				outlines.addBox(x, y, z, x + 1, y + 1, z + 1);
				return;
			}
			shape.forAllEdges((x0, y0, z0, x1, y1, z1) -> outlines.add(
				x + (float) x0, y + (float) y0, z + (float) z0,
				x + (float) x1, y + (float) y1, z + (float) z1
			));
		}

		/** Fills the removed cell with a slightly inflated box; per-block mode also outlines it. */
		private void removal(int x, int y, int z, boolean perBlockOutline) {
			float x0 = x - INFLATE;
			float y0 = y - INFLATE;
			float z0 = z - INFLATE;
			float x1 = x + 1 + INFLATE;
			float y1 = y + 1 + INFLATE;
			float z1 = z + 1 + INFLATE;

			mesh.fills.addBox(x0, y0, z0, x1, y1, z1, ARGB.color(config.removeFillAlpha, config.removeRgb()));

			// Otherwise the shell pass draws the removal outlines.
			if (!perBlockOutline) {
				return;
			}
			mesh.removeOutlines.addBox(x0, y0, z0, x1, y1, z1);

			// Cross every face not shared with another removal.
			for (Direction direction : DIRECTIONS) {
				// A face touching another removal is interior and gets no cross. Faces on the box
				// boundary always count as exposed.
				if (!cells.contains(members[Protocol.KIND_REMOVE], x, y, z, direction)) {
					cross(direction, x0, y0, z0, x1, y1, z1, mesh.removeOutlines);
				}
			}
		}

		/** Two crossed diagonals on the given face of the box. */
		private static void cross(
			Direction face,
			float x0,
			float y0,
			float z0,
			float x1,
			float y1,
			float z1,
			LineSegments out
		) {
			switch (face.getAxis()) {
				case X -> {
					// A positive step selects the far face (x1), a negative step the near one
					// (x0).
					float x = face.getStepX() > 0 ? x1 : x0;
					out.add(x, y0, z0, x, y1, z1);
					out.add(x, y0, z1, x, y1, z0);
				}
				case Y -> {
					float y = face.getStepY() > 0 ? y1 : y0;
					out.add(x0, y, z0, x1, y, z1);
					out.add(x0, y, z1, x1, y, z0);
				}
				case Z -> {
					float z = face.getStepZ() > 0 ? z1 : z0;
					out.add(x0, y0, z, x1, y1, z);
					out.add(x0, y1, z, x1, y0, z);
				}
			}
		}
	}

	/** Neighbour lookups over sets of cell indices within the preview box. */
	private static final class Cells {
		private final Preview.Box box;

		Cells(Preview.Box box) {
			this.box = box;
		}

		/** Outlines the surface of a cell set, skipping edges where a face continues flat into a neighbour. */
		void shell(IntSet cells, LineSegments out) {
			// For each exposed face, each of its four edges is drawn unless the neighbour across
			// that edge is in the set with the same face exposed. For two cells side by side on X
			// with open tops, their shared top edge is skipped.
			for (int index : cells) {
				int x = box.relativeX(index);
				int y = box.relativeY(index);
				int z = box.relativeZ(index);
				for (Direction face : DIRECTIONS) {
					if (contains(cells, x, y, z, face)) {
						continue;
					}
					for (Direction side : DIRECTIONS) {
						if (side.getAxis() == face.getAxis()) {
							continue;
						}
						int sx = x + side.getStepX();
						int sy = y + side.getStepY();
						int sz = z + side.getStepZ();
						// A neighbour outside the box never continues the face.
						boolean continuesFlat = inBox(sx, sy, sz)
							&& cells.contains(box.index(sx, sy, sz))
							&& !contains(cells, sx, sy, sz, face);
						if (!continuesFlat) {
							faceEdge(x, y, z, face, side, out);
						}
					}
				}
			}
		}

		boolean contains(IntSet cells, int x, int y, int z, Direction direction) {
			int nx = x + direction.getStepX();
			int ny = y + direction.getStepY();
			int nz = z + direction.getStepZ();
			// Neighbours outside the box count as absent.
			return inBox(nx, ny, nz) && cells.contains(box.index(nx, ny, nz));
		}

		private boolean inBox(int x, int y, int z) {
			return x >= 0 && y >= 0 && z >= 0 && x < box.sizeX() && y < box.sizeY() && z < box.sizeZ();
		}

		private static void faceEdge(int x, int y, int z, Direction face, Direction side, LineSegments out) {
			float[] start = {x, y, z};
			// A positive direction moves to the cell's far side (+1); a negative one stays at the
			// cell's own coordinate.
			start[axis(face)] += Math.max(0, face.getAxisDirection().getStep());
			start[axis(side)] += Math.max(0, side.getAxisDirection().getStep());
			float[] end = start.clone();
			// The axes are 0, 1 and 2 and sum to 3, so this picks the third axis. For face UP (1)
			// and side EAST (0), the edge runs one unit along Z (2).
			end[3 - axis(face) - axis(side)] += 1;
			out.add(start[0], start[1], start[2], end[0], end[1], end[2]);
		}

		private static int axis(Direction direction) {
			return switch (direction.getAxis()) {
				case X -> 0;
				case Y -> 1;
				case Z -> 2;
			};
		}
	}
}
