/*
 * Turns touches into an ordered list of dots and draws that list. onTouchEvent hit-tests each
 * point through addCellAt, which appends new dots to the shared pattern list. onDraw paints the
 * dots, the joining lines and a trailing line to the finger from that list, the display mode and
 * the last touch. On lift, a non-empty pattern goes to the listener, first as digits through onPwd
 * and then as a copied cell list through onPatternDetected, and input is switched off until the
 * caller calls enableInput.
 */
package com.cyvolin.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A finger dragged over the dots joins them into a pattern, which is reported
 * when the finger lifts; input then stays off until enableInput.
 */
public class LockPatternView extends View {

    /**
     * One dot. Its string form "(row,column)" makes up the stored pattern, so it must not change.
     */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * The pattern as digits, the dots numbered 1 to 9 row by row.
         */
        void onPwd(String pwd);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Each grid position has exactly one Cell object, made in the constructor. pattern.contains
     * depends on that: Cell does not override equals, so the check compares identity.
     */
    private final Cell[][] cells = new Cell[3][3];
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean patternVisible = true;
    /**
     * Cleared on each lift that produced a pattern and set again only by enableInput; ACTION_DOWN
     * does not reset it.
     */
    private boolean inputEnabled = true;
    /**
     * True from ACTION_DOWN to ACTION_UP; onDraw uses it to decide whether to draw the line from
     * the last dot to the finger.
     */
    private boolean drawing = false;
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                cells[row][column] = new Cell(row, column);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPatternVisible(boolean patternVisible) {
        this.patternVisible = patternVisible;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        if (listener != null) listener.onPatternCleared();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means the view does not take the gesture, so while
        // input is off a whole drag is ignored.
        if (!inputEnabled || !isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                // A new drag starts from an empty pattern and the normal colour, even if the last
                // one was shown as Wrong.
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) listener.onPatternStart();
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A lift that touched no dot reports nothing and leaves input on.
                if (!pattern.isEmpty()) {
                    inputEnabled = false;
                    StringBuilder pwd = new StringBuilder();
                    // Each dot's number is row * 3 + column + 1, so cells (0,0), (1,1), (2,2) give
                    // "159".
                    for (Cell cell : pattern) pwd.append(cell.row * 3 + cell.column + 1);
                    if (listener != null) {
                        listener.onPwd(pwd.toString());
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds the dot under the finger when the finger is within a third of a cell of its centre and
     * the dot is not in the pattern yet.
     */
    private void addCellAt(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        // With a 300-wide view w is 100. x = 250 gives column 2, while x = 300 gives column 3,
        // which the bounds check rejects.
        int column = (int) (x / w), row = (int) (y / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) return;
        // The hit circle's radius is a third of the smaller cell side, about 33.3 in a 300 by 300
        // view. A touch at (150, 170) is 20 from the centre of (1,1), so it counts; dots passed
        // outside their circle are never added.
        float dx = x - centerX(column), dy = y - centerY(row), radius = Math.min(w, h) / 3;
        Cell cell = cells[row][column];
        if (dx * dx + dy * dy > radius * radius || pattern.contains(cell)) return;
        pattern.add(cell);
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern));
    }

    private float centerX(int column) {
        // Width 300 and column 2 give 100 * 2.5 = 250.
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot radius is 1/24 of the shorter side, 12.5 in a 300 by 300 view. Dots in the pattern
        // are drawn 1.5 times larger, and the line width equals this radius.
        float dot = Math.min(getWidth(), getHeight()) / 24f;
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x39, 0x49, 0xAB);
        if (patternVisible && !pattern.isEmpty()) {
            paint.setColor(color);
            paint.setStrokeWidth(dot);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1), b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
            }
            Cell last = pattern.get(pattern.size() - 1);
            if (drawing) canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                // With patternVisible off, no lines are drawn and every dot stays grey, even while
                // a pattern is being built.
                boolean lit = patternVisible && pattern.contains(cell);
                paint.setColor(lit ? color : Color.GRAY);
                canvas.drawCircle(centerX(cell.column), centerY(cell.row), lit ? dot * 1.5f : dot, paint);
            }
        }
    }
}
