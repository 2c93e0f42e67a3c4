/*
 * Builds four block collision shapes from a Blockbench model, one for each matrix in TRANSFORM.
 * Each element's box is rotated by its own and its parent groups' rotations, then scaled and
 * shifted so the model's x/z centre sits at the block centre. It is then moved by the optional
 * root_node locator and turned by the per-direction matrix about the block centre. parse joins all
 * element boxes into one box per direction, pads flat axes to a minimum thickness and clips the
 * result to the unit block.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

import com.lanvorio.decocraft_nature.models.libgdx.Matrix4;
import com.lanvorio.decocraft_nature.models.libgdx.Quaternion;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import java.util.Objects;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BBHitBox {

    /**
     * Indexed by the dir loop in parse, so shapeDir[i] is built with TRANSFORM[i]. Their
     * translation entries are zero, and rotateVertexBy applies them about HALF.
     */
    private static final Matrix4[] TRANSFORM = new Matrix4[]{
            new Matrix4(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F}),
            new Matrix4(new float[]{-1.0F, 0.0F, 8.742278E-8F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -8.742278E-8F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F}),
            new Matrix4(new float[]{5.9604645E-8F, 0.0F, 0.99999994F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -0.99999994F, 0.0F, 5.9604645E-8F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F}),
            new Matrix4(new float[]{5.9604645E-8F, 0.0F, -0.99999994F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.99999994F, 0.0F, 5.9604645E-8F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F})
    };
    /**
     * Pivot for the per-direction matrices: the centre of a one-block cube.
     */
    private static final Vector3 HALF = new Vector3(0.5F, 0.5F, 0.5F);

    /**
     * scale multiplies the model's size about the origin before any translation, so positions are
     * scaled but the centring offset is not.
     */
    public static VoxelShape[] parse(float scale, BBModel model) {
        BBModelParts.Locator rootNode = null;
        for (var elementBase : model.elements) {
            if (elementBase instanceof BBModelParts.Locator locator) {
                // The comparison ignores case, and the loop does not stop at a match, so the last
                // locator named root_node wins.
                if (Objects.equals(locator.name.toLowerCase(), "root_node")) {
                    rootNode = locator;
                }
            }
        }
        VoxelShape[] shapeDir = new VoxelShape[4];
        for (int dir = 0; dir < 4; dir++) {
            // The box is seeded with extreme values so the first element replaces them. With no
            // element that has faces, every axis stays inverted, collapses around 0 in the
            // thickness step and clips to 0..1/32.
            Double[] boundingBox = new Double[]{Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (var elementBase : model.elements) {
                if (elementBase instanceof BBModelParts.Element element) {
                    if (element.faces == null)
                        continue;
                    AABB bounds = getHitBox(element, rootNode, scale, TRANSFORM[dir]);
                    boundingBox[0] = Math.min(bounds.minX, boundingBox[0]);
                    boundingBox[1] = Math.min(bounds.minY, boundingBox[1]);
                    boundingBox[2] = Math.min(bounds.minZ, boundingBox[2]);
                    boundingBox[3] = Math.max(bounds.maxX, boundingBox[3]);
                    boundingBox[4] = Math.max(bounds.maxY, boundingBox[4]);
                    boundingBox[5] = Math.max(bounds.maxZ, boundingBox[5]);
                }
            }
            // Enforce a minimum thickness so flat models keep a usable shape
            double minThickness = 1.0 / 16.0; // 1 pixel thickness
            // A zero-height plane at y=0.25 becomes 0.21875..0.28125, centred on its old position.
            for (int axis = 0; axis < 3; axis++) {
                if (boundingBox[axis + 3] - boundingBox[axis] < minThickness) {
                    double center = (boundingBox[axis] + boundingBox[axis + 3]) / 2.0;
                    boundingBox[axis] = center - minThickness / 2.0;
                    boundingBox[axis + 3] = center + minThickness / 2.0;
                }
            }
            // Shapes.box gets bounds held inside 0..1, so parts of the model outside the block are
            // cut off.
            shapeDir[dir] = Shapes.box(
                    Math.max(0, boundingBox[0]), Math.max(0, boundingBox[1]), Math.max(0, boundingBox[2]),
                    Math.min(1, boundingBox[3]), Math.min(1, boundingBox[4]), Math.min(1, boundingBox[5]));
        }
        return shapeDir;
    }

    private static AABB getHitBox(BBModelParts.Element element, BBModelParts.Locator rootNode, float scale, Matrix4 transform) {
        Vector3 from = new Vector3(element.from.x / 16.0F, element.from.y / 16.0F, element.from.z / 16.0F);
        Vector3 to = new Vector3(element.to.x / 16.0F, element.to.y / 16.0F, element.to.z / 16.0F);
        Vector3 min = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        Vector3 max = new Vector3(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        // Bits 0, 1 and 2 of i pick from or to for x, y and z. For example, i=5 gives (to.x,
        // from.y, to.z). Taking the min and max of the eight rotated corners gives an axis-aligned
        // box around the rotated element.
        for (int i = 0; i < 8; i++) {
            Vector3 corner = new Vector3((i & 1) == 0 ? from.x : to.x, (i & 2) == 0 ? from.y : to.y, (i & 4) == 0 ? from.z : to.z);
            applyElementRotation(corner, element);
            min.set(Math.min(min.x, corner.x), Math.min(min.y, corner.y), Math.min(min.z, corner.z));
            max.set(Math.max(max.x, corner.x), Math.max(max.y, corner.y), Math.max(max.z, corner.z));
        }
        from.set(min);
        to.set(max);
        Matrix4 mat4 = new Matrix4();
        mat4.setToScaling(scale, scale, scale);
        applyTransform(from, mat4);
        applyTransform(to, mat4);
        // An element spanning -8..8 pixels in x becomes -0.5..0.5 in blocks, and this shift moves
        // it to 0..1. Y gets no shift, so the model's origin stays on the block floor.
        mat4.setToTranslation(0.5F, 0.0F, 0.5F);
        applyTransform(from, mat4);
        applyTransform(to, mat4);
        // Positions are in pixels, so they are divided by 16 like the element bounds.
        if (rootNode != null && rootNode.position != null) {
            mat4.setToTranslation(-rootNode.position.x / 16.0F, -rootNode.position.y / 16.0F, -rootNode.position.z / 16.0F);
            applyTransform(from, mat4);
            applyTransform(to, mat4);
        }
        // Running after scaling and centring, so every direction turns the finished box about the
        // block centre.
        rotateVertexBy(from, HALF, transform);
        rotateVertexBy(to, HALF, transform);
        return new AABB(
                Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z),
                Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
    }
    /**
     * val is read column-major with w taken as 1. Entries 12 to 14 add the translation and the
     * fourth row is ignored, so only affine matrices apply.
     */
    private static void applyTransform(Vector3 pos, Matrix4 trans) {
        pos.set(
                trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12] * 1,
                trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13] * 1,
                trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14] * 1);
    }

    /**
     * Shifts the point so origin is at zero, transforms it, then shifts it back.
     */
    private static void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Applies the element's own rotation, then each enclosing group's rotation up to the top. On
     * each level the order is X, Y, then Z. Zero angles are skipped, and origins are converted
     * from pixels by dividing by 16.
     */
    private static void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;
        BBModelParts.OutlinerGroup parent = element.parent;
        Quaternion quaternion = new Quaternion();
        do {
            if (rotation.x != 0) {
                quaternion.set(Vector3.X, rotation.x);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0F, origin.y / 16.0F, origin.z / 16.0F), new Matrix4(quaternion));
            }
            if (rotation.y != 0) {
                quaternion.set(Vector3.Y, rotation.y);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0F, origin.y / 16.0F, origin.z / 16.0F), new Matrix4(quaternion));
            }
            if (rotation.z != 0) {
                quaternion.set(Vector3.Z, rotation.z);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0F, origin.y / 16.0F, origin.z / 16.0F), new Matrix4(quaternion));
            }
            if (parent == null)
                break;
            // The next pass uses the parent group's origin and rotation. The loop ends after the
            // group that has no parent.
            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        } while (true);
    }
}
