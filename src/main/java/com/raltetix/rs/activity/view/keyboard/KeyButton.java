/*
 * Draws one keyboard key onto a Canvas: in state 100 it paints the selected bitmap, and in any
 * other state the normal one, each followed by its optional overlay centered over it. The key's
 * rectangle is shrunk by four insets, which getLeft, getTop, getWidth and getHeight apply.
 * loadSelectedBitmap and loadNormalBitmap decode a resource and remember the Resources and id.
 * reloadBitmaps uses those to rebuild both bitmaps at the inset size, either stretched as a
 * nine-patch or scaled. recycleBitmaps frees them, and release also drops the paint and Resources.
 */
package com.raltetix.rs.activity.view.keyboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.raltetix.rs.util.RemoteCallLogger;

public class KeyButton implements KeyboardEvent {
    private final String tag = "RSButton";
    private Bitmap selectedBitmap = null;
    private Bitmap normalBitmap = null;
    private Bitmap selectedOverlay = null;
    private Bitmap normalOverlay = null;
    private Paint paint = null;
    private Resources resources = null;
    /**
     * -1 means no selected resource has been loaded, and reloadBitmaps then leaves the selected
     * bitmap alone.
     */
    private int selectedResId = -1;
    private int normalResId = -1;
    private float left = 0.0f;
    private float top = 0.0f;
    private float width = 0.0f;
    private float height = 0.0f;
    private int insetTop = 0;
    private int insetLeft = 0;
    private int insetBottom = 0;
    private int insetRight = 0;
    /**
     * Starts at 101, so a new key draws its normal bitmap until setState(100).
     */
    private int state = 101;
    private int keyCode = -1;
    /**
     * Chooses how reloadBitmaps sizes the bitmaps: true stretches the resource as a nine-patch,
     * false scales it with filtering.
     */
    private boolean useNinePatch = true;

    public KeyButton() {
        this.paint = new Paint();
    }

    public KeyButton(float left, float top, float width, float height) {
        this();
        setLeft(left);
        setTop(top);
        setWidth(width);
        setHeight(height);
    }

    private Bitmap setNormalBitmap(Bitmap bitmap) {
        this.normalBitmap = bitmap;
        return this.normalBitmap;
    }

    private void drawOverlay(Canvas canvas, Bitmap overlay) {
        int left = (int) getLeft();
        // Integer division centers the overlay in the inset box and truncates: box width 50 with
        // overlay 21 gives offset 14. An overlay wider than the box gets a negative offset and
        // spills past both edges.
        int widthCenter = (((int) getWidth()) - overlay.getWidth()) / 2;
        int top = (int) getTop();
        int heightCenter = (((int) getHeight()) - overlay.getHeight()) / 2;
        canvas.drawBitmap(overlay, left + widthCenter, top + heightCenter, this.paint);
    }

    private Bitmap setSelectedBitmap(Bitmap bitmap) {
        this.selectedBitmap = bitmap;
        return this.selectedBitmap;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setInsetBottom(int insetBottom) {
        this.insetBottom = insetBottom;
    }

    public void setInsetLeft(int insetLeft) {
        this.insetLeft = insetLeft;
    }

    public void setInsetRight(int insetRight) {
        this.insetRight = insetRight;
    }

    public void setInsetTop(int insetTop) {
        this.insetTop = insetTop;
    }

    public void setInsets(int insets) {
        setInsetTop(insets);
        setInsetLeft(insets);
        setInsetBottom(insets);
        setInsetRight(insets);
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setOverlay(Bitmap overlay) {
        this.normalOverlay = overlay;
    }

    public void setSelectedOverlay(Bitmap overlay) {
        this.selectedOverlay = overlay;
    }

    @Override // com.raltetix.rs.activity.view.keyboard.KeyboardEvent
    public int getState() {
        return this.state;
    }

    @Override // com.raltetix.rs.activity.view.keyboard.KeyboardEvent
    public int getKeyCode() {
        return this.keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void release() {
        RemoteCallLogger.info("RSButton", "RSButton destroy code(" + this.keyCode + ")");
        // Overlays are not recycled here; only the selected and normal bitmaps are.
        recycleBitmaps();
        this.paint = null;
        this.resources = null;
    }

    /**
     * Subtracts top plus bottom insets and returns at least 1; for example height 50 with insets
     * 4 and 4 gives 42.
     */
    public float getHeight() {
        int insets = this.insetTop + this.insetBottom;
        float height = this.height;
        // The float height is truncated before subtracting, so 50.7 with insets 4 and 4 gives 42
        // rather than 42.7.
        return insets >= height ? 1 : (int) height - insets;
    }

    /**
     * Subtracts left plus right insets with a floor of 1; width 60 with insets 5 and 5 gives 50.
     */
    public float getWidth() {
        int insets = this.insetLeft + this.insetRight;
        float width = this.width;
        return insets >= width ? 1 : (int) width - insets;
    }

    public float getLeft() {
        return this.left + this.insetLeft;
    }

    public float getTop() {
        return this.top + this.insetTop;
    }

    /**
     * Reads this.resources, so a load method must have run first to set it. The chunk from the
     * decoded resource marks which areas stretch when the drawable gets bounds of width by height,
     * and drawing it into a fresh ARGB_8888 bitmap bakes that stretched image at the requested
     * size.
     */
    public Bitmap createNinePatchBitmap(int resId, int width, int height) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(this.resources, resId);
        byte[] chunk = sourceBitmap.getNinePatchChunk();
        NinePatchDrawable drawable = new NinePatchDrawable(sourceBitmap, chunk, new Rect(), null);
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void draw(Canvas canvas) {
        if (canvas == null) {
            RemoteCallLogger.error("RSButton", "canvas is null!");
        } else if (getState() == 100) {
            if (this.selectedBitmap != null) {
                canvas.drawBitmap(this.selectedBitmap, getLeft(), getTop(), this.paint);
                if (this.selectedOverlay != null) {
                    drawOverlay(canvas, this.selectedOverlay);
                }
            }
        } else if (this.normalBitmap != null) {
            canvas.drawBitmap(this.normalBitmap, getLeft(), getTop(), this.paint);
            if (this.normalOverlay != null) {
                drawOverlay(canvas, this.normalOverlay);
            }
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Nulling after recycle makes a repeated call a no-op, and draw skips the key until the
     * bitmaps are reloaded.
     */
    public void recycleBitmaps() {
        if (this.selectedBitmap != null) {
            this.selectedBitmap.recycle();
            this.selectedBitmap = null;
        }
        if (this.normalBitmap != null) {
            this.normalBitmap.recycle();
            this.normalBitmap = null;
        }
    }

    /**
     * Both bitmaps are rebuilt at the current inset width and height, so call this after changing
     * position, size or insets. A side whose resource id is still -1 is skipped.
     */
    public void reloadBitmaps() {
        if (this.selectedResId != -1) {
            if (!this.useNinePatch) {
                // In the scaling path loadSelectedBitmap decodes the full-size resource first, and
                // the scaled copy then replaces it as the selected bitmap.
                setSelectedBitmap(Bitmap.createScaledBitmap(loadSelectedBitmap(this.resources, this.selectedResId), (int) getWidth(), (int) getHeight(), true));
            } else {
                setSelectedBitmap(createNinePatchBitmap(this.selectedResId, (int) getWidth(), (int) getHeight()));
            }
        }
        if (this.normalResId != -1) {
            if (!this.useNinePatch) {
                setNormalBitmap(Bitmap.createScaledBitmap(loadNormalBitmap(this.resources, this.normalResId), (int) getWidth(), (int) getHeight(), true));
            } else {
                setNormalBitmap(createNinePatchBitmap(this.normalResId, (int) getWidth(), (int) getHeight()));
            }
        }
    }

    /**
     * Returns the decoded resource at its natural size; reloadBitmaps is what fits it to the key.
     */
    public Bitmap loadSelectedBitmap(Resources resources, int resId) {
        this.resources = resources;
        this.selectedResId = resId;
        return setSelectedBitmap(BitmapFactory.decodeResource(resources, resId));
    }

    public Bitmap loadNormalBitmap(Resources resources, int resId) {
        this.resources = resources;
        this.normalResId = resId;
        return setNormalBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
