/*
 * Unit tests for the drawing parts, read back from real Bitmaps under Robolectric. For Image, the
 * final bounds follow from the anchor, the offset and the canvas scale. For Sprite, frame timing
 * and mirroring are checked by sampling pixel colours from a drawn canvas. For FloatVector, the
 * tests separate instance methods, which change the vector, from static ones, which return new
 * vectors, and check the per-axis closeness test.
 */
package com.renlevio.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawing parts: Image placement and scaling, Sprite frames, FloatVector. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void imagePlacesByAnchorAndScalesToTheCanvas() {
        // The initial canvas is 320×480; after setCanvasSize(640, 960) both axes scale by 2.
        // Anchored right with offset 10, a 100-wide image spans 210–310 and becomes 420–620;
        // anchored bottom it spans 420–470 and becomes 840–940.
        Image image = new Image(320, 480);
        image.setWidth(100);
        image.setHeight(50);
        image.setHorizontalPosition(Image.POSITION_RIGHT, 10);
        image.setVerticalPosition(Image.POSITION_BOTTOM, 10);
        image.setCanvasSize(640, 960);
        assertEquals(new Rect(420, 840, 620, 940), image.getFinalBounds());

        // Unscaled, positions use the 640×960 canvas directly: the top-left anchor gives (5, 7)
        // and size 100×50; the centre anchor gives left (640−100)/2 = 270 and top (960−50)/2 =
        // 455.
        image.setScaleSize(false);
        image.setHorizontalPosition(Image.POSITION_LEFT, 5);
        image.setVerticalPosition(Image.POSITION_TOP, 7);
        image.calculateFinalBounds();
        assertEquals(new Rect(5, 7, 105, 57), image.getFinalBounds());
        image.setHorizontalPosition(Image.POSITION_CENTER);
        image.setVerticalPosition(Image.POSITION_CENTER);
        image.calculateFinalBounds();
        assertEquals(new Rect(270, 455, 370, 505), image.getFinalBounds());
        // Scaled, the centre is taken on the initial canvas and then scaled once.
        image.setScaleSize(true);
        image.calculateFinalBounds();
        // The centre on 320×480 is left (320−100)/2 = 110 and top (480−50)/2 = 215; doubling gives
        // 220–420 across and 430–530 down.
        assertEquals(new Rect(220, 430, 420, 530), image.getFinalBounds());
    }

    private static int frame(Sprite sprite) {
        Bitmap target = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        sprite.draw(new Canvas(target));
        // The centre pixel of the 10×10 target shows which frame was drawn.
        return target.getPixel(5, 5);
    }

    @Test
    public void spriteAdvancesOneFramePerCallAndStopsAfterOnePlay() {
        // The 30×10 strip holds three 10-pixel frames, red, green and blue; column i % 30 divided
        // by 10 picks the colour.
        int[] pixels = new int[30 * 10];
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colours[(i % 30) / 10];
        }
        Sprite sprite = new Sprite(Bitmap.createBitmap(pixels, 30, 10, Bitmap.Config.ARGB_8888), 10, 10, 3, 1)
                .setRepeating(false).setTargetRect(new Rect(0, 0, 10, 10));
        assertEquals(Color.RED, frame(sprite));
        // Elapsed time adds up across calls, so 99 ms alone keeps frame 0 and the next 1 ms moves
        // to green.
        sprite.update(99);
        assertEquals(Color.RED, frame(sprite));
        sprite.update(1);
        assertEquals(Color.GREEN, frame(sprite));
        // A single call moves at most one frame even with 250 ms.
        sprite.update(250);
        assertEquals(Color.BLUE, frame(sprite));
        // The leftover time carries over, so update(0) still steps; past the last frame a
        // non-repeating sprite returns to frame 0 and stops.
        sprite.update(0);
        assertEquals(Color.RED, frame(sprite));
        assertFalse(sprite.isRunning());
        // Once stopped, further time changes nothing.
        sprite.update(1000);
        assertEquals(Color.RED, frame(sprite));
    }

    @Test
    public void mirroredSpriteIsDrawnFlippedInItsTarget() {
        // The left five columns are red and the right five green.
        int[] pixels = new int[10 * 10];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 10 < 5 ? Color.RED : Color.GREEN;
        }
        Sprite sprite = new Sprite(Bitmap.createBitmap(pixels, 10, 10, Bitmap.Config.ARGB_8888), 10, 10, 1, 1)
                .setMirrored(true).setTargetRect(new Rect(10, 0, 30, 10));
        Bitmap target = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        sprite.draw(new Canvas(target));
        assertEquals(Color.GREEN, target.getPixel(12, 5));
        assertEquals(Color.RED, target.getPixel(27, 5));
    }

    @Test
    public void floatVectorMovesInPlaceAndCopiesInItsStaticForms() {
        FloatVector v = new FloatVector(1, 2);
        // The static add and multiply return new vectors, leaving v at (1, 2).
        FloatVector sum = FloatVector.add(v, new FloatVector(3, 4));
        FloatVector product = FloatVector.multiply(v, 2f);
        assertTrue(sum.equals(new FloatVector(4, 6)));
        assertTrue(product.equals(new FloatVector(2, 4)));
        assertTrue(v.equals(new FloatVector(1, 2)));
        // The instance forms change v itself: (1, 2) × 3 = (3, 6), then the y is negated to give
        // (3, −6).
        v.multiply(3f);
        v.setInverseY();
        assertTrue(v.equals(new FloatVector(3, -6)));
        // (3, 3) lies about 4.24 from the origin yet counts as close within 3, while (3.1, 0) does
        // not, so closeness is checked on each axis separately, inclusive of the limit.
        assertTrue(new FloatVector(0, 0).closeTo(new FloatVector(3, 3), 3f));
        assertFalse(new FloatVector(0, 0).closeTo(new FloatVector(3.1f, 0), 3f));
    }
}
