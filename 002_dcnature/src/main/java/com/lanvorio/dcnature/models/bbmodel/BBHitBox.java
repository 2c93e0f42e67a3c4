/*
 * Builds a block's collision shapes from a parsed model, one for each of four facing rotations.
 * parse finds an optional root_node locator and, for each rotation in TRANSFORM, merges the boxes
 * getHitBox returns for every element that has faces. getHitBox applies the element and group
 * rotations, scales the element, centres it, offsets it by the root node and then applies the
 * facing rotation. The merged box is widened to a minimum thickness and clipped to the unit block.
 */
package com.lanvorio.dcnature.models.bbmodel;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.util.Objects;

import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

public class BBHitBox {

    // Rotations around the Y axis, one per facing direction
    private static final Matrix4[] TRANSFORM = {
            new Matrix4(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}),
            new Matrix4(new float[]{-1, 0, 8.742278e-08f, 0, 0, 1, 0, 0, -8.742278e-08f, 0, -1, 0, 0, 0, 0, 1}),
            new Matrix4(new float[]{5.9604645e-08f, 0, 0.99999994f, 0, 0, 1, 0, 0, -0.99999994f, 0, 5.9604645e-08f, 0, 0, 0, 0, 1}),
            new Matrix4(new float[]{5.9604645e-08f, 0, -0.99999994f, 0, 0, 1, 0, 0, 0.99999994f, 0, 5.9604645e-08f, 0, 0, 0, 0, 1})
    };

    /**
     * Centre of the block in block units; the facing rotations turn boxes about this point so they
     * stay in the same cell.
     */
    private static final Vector3 HALF = new Vector3(0.5f, 0.5f, 0.5f);
    /**
     * Smallest allowed extent of a box on any axis, in block units; a thinner side is grown evenly
     * about its centre to this width.
     */
    private static final double MIN_HITBOX_THICKNESS = 1.0 / 16.0;


    /**
     * Returns four shapes indexed like TRANSFORM; scale is applied about the model origin before
     * centring, so 0.5 halves each box.
     */
    public static class_265[] parse(float scale, BBModel model) {
        BBModelParts.Locator rootNode = null;

        // get root node locator if it exists
        for (BBModelParts.ElementBase elementBase : model.elements) {
            if (elementBase instanceof BBModelParts.Locator locator) {
                // The match ignores case and the loop never stops early, so when several locators
                // are named root_node the last one is used.
                if (Objects.equals(locator.name.toLowerCase(), "root_node")) {
                    rootNode = locator;
                }
            }
        }

        // determined shape in each of the four directions
        class_265[] shapeDir = new class_265[4];

        for (int dir = 0; dir < 4; dir++) {

            // Min corner goes in 0..2 and max corner in 3..5, seeded with extremes. If no element
            // has faces, each centre works out to 0 and clamping leaves a box from 0 to 1/32.
            Double[] bb = {
                    Double.MAX_VALUE,
                    Double.MAX_VALUE,
                    Double.MAX_VALUE,
                    -Double.MAX_VALUE,
                    -Double.MAX_VALUE,
                    -Double.MAX_VALUE
            };

            for (BBModelParts.ElementBase elementBase : model.elements) {
                if (!(elementBase instanceof BBModelParts.Element element)) continue;
                if (element.faces == null) continue; // If there are no faces then we skip.

                final class_238 box = getHitBox(element, rootNode, scale, TRANSFORM[dir]);
                bb[0] = Math.min(box.field_1323, bb[0]);
                bb[1] = Math.min(box.field_1322, bb[1]);
                bb[2] = Math.min(box.field_1321, bb[2]);
                bb[3] = Math.max(box.field_1320, bb[3]);
                bb[4] = Math.max(box.field_1325, bb[4]);
                bb[5] = Math.max(box.field_1324, bb[5]);
            }

            // if the bounding box is too thin (like entirely flat), give it the minimum thickness
            for (int axis = 0; axis < 3; axis++) {
                // Each box from getHitBox is already at least this thick, so only the empty case
                // reaches this branch.
                if (bb[axis + 3] - bb[axis] < MIN_HITBOX_THICKNESS) {

                    // get the center point on this axis
                    double center = (bb[axis] + bb[axis + 3]) / 2.0;

                    // set start and end points to the center point +- MIN_HITBOX_THICKNESS / 2.0
                    bb[axis] = center - (MIN_HITBOX_THICKNESS / 2.0);
                    bb[axis + 3] = center + (MIN_HITBOX_THICKNESS / 2.0);
                }
            }

             // Clamping cuts off any part outside the block, so x from -0.5 to 1.5 becomes 0 to 1.
             shapeDir[dir] = class_259.method_1081(
                     Math.max(0.0, bb[0]),
                     Math.max(0.0, bb[1]),
                     Math.max(0.0, bb[2]),
                     Math.min(1.0, bb[3]),
                     Math.min(1.0, bb[4]),
                     Math.min(1.0, bb[5])
             );
        }

        return shapeDir;

    }


    /**
     * Returns one element's axis-aligned box in block units for one facing rotation. The steps run
     * in a fixed order, and reordering them moves the box.
     */
    private static class_238 getHitBox(BBModelParts.Element element, BBModelParts.Locator rootNode, float scale, Matrix4 transform) {
        // Starting and ending points
        Vector3 from        = new Vector3(element.from.x / 16.0f,   element.from.y / 16.0f, element.from.z  / 16.0f);
        // Model coordinates are in sixteenths of a block, so 8 becomes 0.5.
        Vector3 to          = new Vector3(element.to.x / 16.0f,     element.to.y / 16.0f,   element.to.z    / 16.0f);
        // All eight corners are rotated, so the box built from them encloses the whole rotated
        // element.
        Vector3 min = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        Vector3 max = new Vector3(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose from or to for x, y and z, so i = 5 (binary 101) gives
            // (to.x, from.y, to.z).
            Vector3 corner = new Vector3((i & 1) == 0 ? from.x : to.x, (i & 2) == 0 ? from.y : to.y, (i & 4) == 0 ? from.z : to.z);
            applyElementRotation(corner, element);
            min.set(Math.min(min.x, corner.x), Math.min(min.y, corner.y), Math.min(min.z, corner.z));
            max.set(Math.max(max.x, corner.x), Math.max(max.y, corner.y), Math.max(max.z, corner.z));
        }
        from.set(min);
        to.set(max);

        Matrix4 mat4 = new Matrix4();
        // Scale
        mat4.setToScaling(scale, scale, scale);
        applyTransform(from, mat4);
        applyTransform(to, mat4);

        // Center horizontally in the block
        mat4.setToTranslation(0.5f, 0, 0.5f);
        // Only x and z are shifted by 0.5; y is left as it is.
        applyTransform(from, mat4);
        applyTransform(to, mat4);

        // The root locator becomes the anchor, so a locator at (8, 0, 8) shifts the box by -0.5 on
        // x and z.
        if (rootNode != null && rootNode.position != null) {
            // Offset by the negated root node position
            mat4.setToTranslation((-rootNode.position.x / 16.0f), (-rootNode.position.y / 16.0f), (-rootNode.position.z / 16.0f));

            applyTransform(from, mat4);
            applyTransform(to, mat4);
        }

        // Only two corners are turned, so the min/max below re-sorts them after a rotation swaps
        // their order.
        rotateVertexBy(from, HALF, transform);
        rotateVertexBy(to, HALF, transform);

        double minX = Math.min(from.x, to.x);
        double minY = Math.min(from.y, to.y);
        double minZ = Math.min(from.z, to.z);
        double maxX = Math.max(from.x, to.x);
        double maxY = Math.max(from.y, to.y);
        double maxZ = Math.max(from.z, to.z);

        // if a dimension is too thin, give it the minimum thickness in that dimension
        if (maxX - minX < MIN_HITBOX_THICKNESS) {
            double center = (minX + maxX) / 2.0;
            minX = center - MIN_HITBOX_THICKNESS / 2.0;
            maxX = center + MIN_HITBOX_THICKNESS / 2.0;
        }
        if (maxY - minY < MIN_HITBOX_THICKNESS) {
            double center = (minY + maxY) / 2.0;
            minY = center - MIN_HITBOX_THICKNESS / 2.0;
            maxY = center + MIN_HITBOX_THICKNESS / 2.0;
        }
        if (maxZ - minZ < MIN_HITBOX_THICKNESS) {
            double center = (minZ + maxZ) / 2.0;
            minZ = center - MIN_HITBOX_THICKNESS / 2.0;
            maxZ = center + MIN_HITBOX_THICKNESS / 2.0;
        }

        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }


    /**
     * Treats the point as (x, y, z, 1) against libGDX's column-major array, so val[12..14] add
     * translation and the bottom row is ignored.
     */
    private static void applyTransform(Vector3 pos, Matrix4 trans) {
        pos.set(
                trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12] * 1,
                trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13] * 1,
                trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14] * 1
        );
    }

    private static void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Angles are in degrees and are applied x, then y, then z about the pivot divided by 16, and
     * zero components are skipped.
     */
    private static void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;
        BBModelParts.OutlinerGroup parent = element.parent;
        Quaternion quaternion = new Quaternion();

        // apply the element's rotation, then each parent group's rotation in turn
        while (true) {
            // x rotation
            if (rotation.x != 0) {

                quaternion.set(Vector3.X, rotation.x);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }

            // y rotation
            if (rotation.y != 0) {
                quaternion.set(Vector3.Y, rotation.y);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }

            // z rotation
            if (rotation.z != 0) {
                quaternion.set(Vector3.Z, rotation.z);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }
            if (parent == null) break;

            // Applies the parent group's rotation after the child's, about its own pivot, up to
            // the topmost group.
            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

}
