package net.renrira.secmail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.R;

/**
 * 3 x 3 gesture pattern: the finger joins cells; each cell joined is reported to the listener
 * (ViewActionCallback: start, setItems with the pattern so far, finish when the finger lifts,
 * cancel when the pattern is cleared). The display mode (ValidationState) colours the pattern
 * once the screen has checked it.
 */
public class LockPatternView extends View {

	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;
	/**
	 * Part of a cell around its centre that counts as a hit.
	 */
	private static final float HIT_FACTOR = 0.6F;

	/**
	 * One of the nine cells.
	 */
	public static final class Cell {
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					CELLS[i][j] = new Cell(i, j);
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		static Cell of(int row, int column) {
			return CELLS[row][column];
		}
	}

	private ViewActionCallback listener;
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] drawLookup = new boolean[3][3];
	private float inProgressX = -1;
	private float inProgressY = -1;
	private ValidationState displayMode = ValidationState.Correct;
	private boolean inputEnabled = true;
	private boolean patternInProgress;
	private float squareWidth;
	private float squareHeight;
	private int aspect;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF cellRect = new RectF();
	private final Bitmap btnDefault;
	private final Bitmap btnTouched;
	private final Bitmap circleDefault;
	private final Bitmap circleGreen;
	private final Bitmap circleRed;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		String aspectString = a.getString(R.styleable.LockPatternView_aspect);
		a.recycle();
		if ("lock_width".equals(aspectString))
			aspect = ASPECT_LOCK_WIDTH;
		else if ("lock_height".equals(aspectString))
			aspect = ASPECT_LOCK_HEIGHT;
		else
			aspect = ASPECT_SQUARE;
		setClickable(true);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		btnDefault = BitmapFactory.decodeResource(getResources(), R.drawable.btn_code_lock_default_holo);
		btnTouched = BitmapFactory.decodeResource(getResources(), R.drawable.btn_code_lock_touched_holo);
		circleDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.indicator_code_lock_point_area_default_holo);
		circleGreen = BitmapFactory.decodeResource(getResources(),
				R.drawable.indicator_code_lock_point_area_green_holo);
		circleRed = BitmapFactory.decodeResource(getResources(),
				R.drawable.indicator_code_lock_point_area_red_holo);
	}

	public final void setOnPatternListener(ViewActionCallback listener) {
		this.listener = listener;
	}

	public final void setDisplayMode(ValidationState mode) {
		displayMode = mode;
		invalidate();
	}

	public final List<Cell> getPattern() {
		return new ArrayList<Cell>(pattern);
	}

	public final void clearPattern() {
		resetPattern();
	}

	public final void enableInput() {
		inputEnabled = true;
	}

	public final void disableInput() {
		inputEnabled = false;
	}

	/**
	 * The cells as digits row * 3 + column, in the order joined; "0124" is the top row then the
	 * centre.
	 */
	public static String patternToString(List<Cell> cells) {
		if (cells == null)
			return "";
		StringBuilder sb = new StringBuilder(cells.size());
		for (Cell cell : cells)
			sb.append(cell.row * 3 + cell.column);
		return sb.toString();
	}

	private static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			int b = string.charAt(i) - '0';
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	private void resetPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				drawLookup[i][j] = false;
		displayMode = ValidationState.Correct;
		invalidate();
	}

	private void notifyStarted() {
		if (listener != null)
			listener.start();
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
	}

	private void notifyCellAdded() {
		if (listener != null)
			listener.setItems(new ArrayList<Cell>(pattern));
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
	}

	private void notifyDetected() {
		if (listener != null)
			listener.finish();
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
	}

	private void notifyCleared() {
		if (listener != null)
			listener.cancel();
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
	}

	private int hitIndex(float pos, float start, float size) {
		float hitSize = size * HIT_FACTOR;
		for (int i = 0; i < 3; i++) {
			float top = start + size * i + (size - hitSize) / 2F;
			if (pos >= top && pos <= top + hitSize)
				return i;
		}
		return -1;
	}

	private void addCell(Cell cell) {
		if (pattern.isEmpty()) {
			patternInProgress = true;
			notifyStarted();
		}
		drawLookup[cell.row][cell.column] = true;
		pattern.add(cell);
		notifyCellAdded();
	}

	/**
	 * Adds the cell under the point, and a skipped cell between it and the last one (a straight
	 * jump over the middle of a row, column or diagonal), unless they are in the pattern already.
	 */
	private Cell detectAndAddHit(float x, float y) {
		int row = hitIndex(y, getPaddingTop(), squareHeight);
		int column = hitIndex(x, getPaddingLeft(), squareWidth);
		if (row < 0 || column < 0 || drawLookup[row][column])
			return null;
		Cell cell = Cell.of(row, column);
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int midRow = last.row + dRow / 2;
				int midColumn = last.column + dColumn / 2;
				if (!drawLookup[midRow][midColumn])
					addCell(Cell.of(midRow, midColumn));
			}
		}
		addCell(cell);
		return cell;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled())
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			detectAndAddHit(x, y);
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize() + 1; i++) {
				float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
				float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
				detectAndAddHit(hx, hy);
			}
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty()) {
				patternInProgress = false;
				notifyDetected();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			patternInProgress = false;
			resetPattern();
			notifyCleared();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		switch (aspect) {
		case ASPECT_SQUARE:
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3F;
		squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3F;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * squareWidth + squareWidth / 2F;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * squareHeight + squareHeight / 2F;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = displayMode == ValidationState.Wrong;
		float size = Math.min(squareWidth, squareHeight) * 0.8F;
		if (!pattern.isEmpty()) {
			pathPaint.setColor(wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.argb(0xB0, 0x43, 0xA0, 0x47));
			pathPaint.setStrokeWidth(size / 8F);
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell cell = pattern.get(i);
				if (i == 0)
					path.moveTo(centerX(cell.column), centerY(cell.row));
				else
					path.lineTo(centerX(cell.column), centerY(cell.row));
			}
			if (patternInProgress)
				path.lineTo(inProgressX, inProgressY);
			canvas.drawPath(path, pathPaint);
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerX(j);
				float cy = centerY(i);
				cellRect.set(cx - size / 2F, cy - size / 2F, cx + size / 2F, cy + size / 2F);
				Bitmap outer;
				Bitmap inner;
				if (!drawLookup[i][j]) {
					outer = circleDefault;
					inner = btnDefault;
				} else {
					outer = wrong ? circleRed : circleGreen;
					inner = btnTouched;
				}
				canvas.drawBitmap(outer, null, cellRect, paint);
				cellRect.inset(size / 4F, size / 4F);
				canvas.drawBitmap(inner, null, cellRect, paint);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.serializedPattern = patternToString(pattern);
		state.displayMode = displayMode.ordinal();
		state.inputEnabled = inputEnabled;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		resetPattern();
		for (Cell cell : stringToPattern(ss.serializedPattern)) {
			drawLookup[cell.row][cell.column] = true;
			pattern.add(cell);
		}
		displayMode = ValidationState.values()[ss.displayMode];
		inputEnabled = ss.inputEnabled;
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new LockPatternSavedStateCreator();

		String serializedPattern;
		int displayMode;
		boolean inputEnabled;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			serializedPattern = in.readString();
			displayMode = in.readInt();
			inputEnabled = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(serializedPattern);
			out.writeInt(displayMode);
			out.writeInt(inputEnabled ? 1 : 0);
		}
	}
}
