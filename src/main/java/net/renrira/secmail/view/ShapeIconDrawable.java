/*
 * Builds a paint-configured ShapeDrawable from one of several shared static icon paths drawn in a
 * 320-unit square. The constructor picks the PathShape's standard size and the stroke width
 * according to which static path it is given, then applies stroke-only or filled style and the
 * color.
 */
package net.renrira.secmail.view;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public final class ShapeIconDrawable {

	public static final Path circlePath;
	public static final Path leftBlobPath;
	public static final Path rightBlobPath;
	/**
	 * Built with exactly the same arcs as rightBlobPath, so the two describe the same shape as
	 * separate Path objects.
	 */
	public static final Path rightBlobOutlinePath;
	public static final Path starPath;
	public static final Path checkPath;

	static {
		circlePath = new Path();
		circlePath.addCircle(160F, 160F, 70F, Path.Direction.CW);
		circlePath.close();
		rightBlobPath = new Path();
		rightBlobPath.addArc(new RectF(80F, 80F, 240F, 240F), 90F, 180F);
		rightBlobPath.arcTo(new RectF(160F, 0.0F, 320F, 160F), 180.0F, -90.0F);
		rightBlobPath.arcTo(new RectF(160F, 160F, 320F, 320F), 270F, -90F);
		rightBlobPath.close();
		rightBlobOutlinePath = new Path();
		rightBlobOutlinePath.addArc(new RectF(80F, 80F, 240F, 240F), 90F, 180F);
		rightBlobOutlinePath.arcTo(new RectF(160F, 0.0F, 320F, 160F), 180.0F, -90.0F);
		rightBlobOutlinePath.arcTo(new RectF(160F, 160F, 320F, 320F), 270F,-90F);
		rightBlobOutlinePath.close();
		leftBlobPath = new Path();
		leftBlobPath.addArc(new RectF(80F, 80F, 240F, 240F), 90F, -180F);
		leftBlobPath.arcTo(new RectF(0.0F, 0.0F, 160F, 160F), 0.0F, 90F);
		leftBlobPath.arcTo(new RectF(0.0F, 160F, 160F, 320F), 270F, 90F);
		leftBlobPath.close();
		starPath = new Path();
		starPath.moveTo(140F, 60F);
		starPath.lineTo(170F, 110F);
		starPath.lineTo(220F, 120F);
		starPath.lineTo(180F, 160F);
		starPath.lineTo(200F, 220F);
		starPath.lineTo(140F, 190F);
		starPath.lineTo(80.0F, 220F);
		starPath.lineTo(100.0F, 160F);
		starPath.lineTo(60.0F, 120F);
		starPath.lineTo(110.0F, 110F);
		starPath.lineTo(140F, 60F);
		starPath.close();
		// Left open with no close call, so the check mark stays a two-segment polyline.
		checkPath = new Path();
		checkPath.moveTo(10F, 160F);
		checkPath.lineTo(120F, 280F);
		checkPath.lineTo(300F, 40F);
	}

	private ShapeDrawable shapeDrawable;

	public ShapeIconDrawable(int fillColorIn, boolean strokeOnly, Path path) {
		// Passing starPath itself gives a 280-unit standard size, so the star, whose points span
		// 60 to 220, is scaled up by 320/280 relative to icons drawn in the 320 square.
		if (path.equals(starPath))
			shapeDrawable = new ShapeDrawable(new PathShape(path, 280F, 280F));
		else
			shapeDrawable = new ShapeDrawable(new PathShape(path, 320F, 320F));
		// The check path gets a 50-unit stroke and every other path gets 20.
		if (path.equals(checkPath))
			getShapeDrawable().getPaint().setStrokeWidth(50F);
		else
			getShapeDrawable().getPaint().setStrokeWidth(20F);
		if (strokeOnly)
			getShapeDrawable().getPaint().setStyle(
					android.graphics.Paint.Style.STROKE);
		else
			getShapeDrawable().getPaint().setStyle(
					android.graphics.Paint.Style.FILL_AND_STROKE);
		getShapeDrawable().getPaint().setColor(fillColorIn);
	}

	private ShapeDrawable getShapeDrawable() {

		return shapeDrawable;
	}
}
