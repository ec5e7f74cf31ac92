package net.renrira.secmail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * Index bar beside the contact list: shows the section letters from top to bottom. Touching a
 * letter reports it to the section listener and shows it large in the alpha dialog until the
 * finger lifts.
 */
public class SideBar extends View {
	private String[] sections = new String[0];
	private OnStringResultListener sectionListener;
	private TextView alphaDialog;
	private int touchedIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setAlphaDialog(TextView dialog) {
		alphaDialog = dialog;
	}

	public final void setOnSectionListener(OnStringResultListener listener) {
		sectionListener = listener;
	}

	public final void setSections(String[] sections) {
		this.sections = sections;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sections.length == 0)
			return;
		float cell = getHeight() / (float) sections.length;
		paint.setTextSize(Math.min(cell * 0.8F, getWidth() * 0.8F));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < sections.length; i++) {
			paint.setColor(i == touchedIndex ? Color.WHITE : Color.DKGRAY);
			canvas.drawText(sections[i], getWidth() / 2F, cell * i + cell * 0.8F, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sections.length == 0)
			return false;
		int index = (int) (event.getY() / getHeight() * sections.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (alphaDialog != null)
				alphaDialog.setVisibility(View.GONE);
			invalidate();
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			if (index != touchedIndex && index >= 0 && index < sections.length) {
				touchedIndex = index;
				if (sectionListener != null)
					sectionListener.onResult(sections[index]);
				if (alphaDialog != null) {
					alphaDialog.setText(sections[index]);
					alphaDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
