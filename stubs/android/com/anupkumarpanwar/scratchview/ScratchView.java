// Replacement for the ScratchView library, which no registry serves: a plain overlay that hides
// what lies under it until touches scratch it away. The view is a grid of cells; a touch clears
// the cells within a brush around its path, and the revealed fraction is the share of cleared
// cells.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View
{
    public interface IRevealListener
    {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int CELLS = 20;
    private static final int BRUSH = 2;

    private final boolean[][] scratched = new boolean[CELLS][CELLS];
    private final Paint overlay = new Paint();
    private IRevealListener revealListener;
    private int scratchedCells;
    private boolean revealed;
    private float lastX;
    private float lastY;

    public ScratchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        overlay.setColor(Color.parseColor("#b2bec3"));
    }

    public void setRevealListener(IRevealListener revealListener)
    {
        this.revealListener = revealListener;
    }

    public void reveal()
    {
        if (revealed) return;
        revealed = true;
        invalidate();
        if (revealListener != null) revealListener.onRevealed(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (revealed || getWidth() == 0 || getHeight() == 0) return false;
        float x = event.getX();
        float y = event.getY();
        int before = scratchedCells;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scratchAt(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Covers the whole stroke from the last point, one step per half cell.
            float cell = Math.min(getWidth(), getHeight()) / (float) CELLS;
            int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / (cell / 2)) + 1;
            for (int i = 1; i <= steps; i++) {
                scratchAt(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
            }
        }
        lastX = x;
        lastY = y;
        if (scratchedCells > before) {
            invalidate();
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, scratchedCells / (float) (CELLS * CELLS));
            }
            if (scratchedCells == CELLS * CELLS) reveal();
        }
        return true;
    }

    private void scratchAt(float x, float y)
    {
        int column = (int) (x * CELLS / getWidth());
        int row = (int) (y * CELLS / getHeight());
        for (int c = Math.max(0, column - BRUSH); c <= Math.min(CELLS - 1, column + BRUSH); c++) {
            for (int r = Math.max(0, row - BRUSH); r <= Math.min(CELLS - 1, row + BRUSH); r++) {
                if (!scratched[c][r]) {
                    scratched[c][r] = true;
                    scratchedCells++;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (revealed) return;
        float width = getWidth() / (float) CELLS;
        float height = getHeight() / (float) CELLS;
        for (int c = 0; c < CELLS; c++) {
            for (int r = 0; r < CELLS; r++) {
                if (!scratched[c][r]) {
                    canvas.drawRect(Math.round(c * width), Math.round(r * height),
                            Math.round((c + 1) * width), Math.round((r + 1) * height), overlay);
                }
            }
        }
    }
}
