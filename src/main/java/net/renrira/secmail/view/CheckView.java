package net.renrira.secmail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Local picture captcha: draws a random code over noise dots and lines. The code is checked by
 * the screen against what the user typed; a tap (handled by the screen) draws a new one.
 */
public class CheckView extends View {
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int CODE_LENGTH = 4;
	private static final int NOISE_DOTS = 40;
	private static final int NOISE_LINES = 4;
	/**
	 * The noise points are made for a 120 x 57 picture and scaled to the view.
	 */
	private static final float BASE_WIDTH = 120F;
	private static final float BASE_HEIGHT = 57F;

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String code;
	private final int[] noise = new int[NOISE_DOTS * 2 + NOISE_LINES * 4];
	private final float[] charOffsets = new float[CODE_LENGTH];

	public CheckView(Context context) {
		super(context);
		refresh();
	}

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	public final String getCode() {
		return code;
	}

	/**
	 * Makes a new code and new noise, and redraws.
	 */
	public final void refresh() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
			charOffsets[i] = random.nextFloat();
		}
		code = sb.toString();
		int n = 0;
		for (int i = 0; i < NOISE_DOTS; i++) {
			int[] p = RandomPointUtils.randomPoints();
			noise[n++] = p[0];
			noise[n++] = p[1];
		}
		for (int i = 0; i < NOISE_LINES; i++) {
			int[] p = RandomPointUtils.randomPointsInRange((int) BASE_HEIGHT, (int) BASE_WIDTH);
			for (int j = 0; j < 4; j++) {
				noise[n++] = p[j];
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float sx = w / BASE_WIDTH;
		float sy = h / BASE_HEIGHT;
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(Math.max(1F, sy));
		int n = 0;
		for (int i = 0; i < NOISE_DOTS; i++, n += 2) {
			canvas.drawCircle(noise[n] * sx, noise[n + 1] * sy, Math.max(1F, sy), paint);
		}
		for (int i = 0; i < NOISE_LINES; i++, n += 4) {
			canvas.drawLine(noise[n] * sx, noise[n + 1] * sy, noise[n + 2] * sx, noise[n + 3] * sy, paint);
		}
		paint.setColor(Color.rgb(0x1E, 0x50, 0x9E));
		paint.setTextSize(h * 0.6F);
		float step = w / (float) (CODE_LENGTH + 1);
		for (int i = 0; i < code.length(); i++) {
			float y = h * (0.6F + 0.2F * charOffsets[i]);
			canvas.drawText(code.substring(i, i + 1), step * (i + 0.5F), y, paint);
		}
	}
}
