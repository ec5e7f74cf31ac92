package net.renrira.secmail.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Auto-complete field that turns each completed entry into a token: an object of the subclass
 * (defaultObject(String) from typed text, objectForSuggestion(Object) from a chosen suggestion)
 * drawn as the view getViewForObject(Object) builds. A token's text is ",text, " with the span over all but the trailing space, so the comma
 * tokenizer sees each token as finished. objects (also read as tokenObjects) follows the spans
 * through spanWatcher.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

	TokenSelectionMode selectionMode = TokenSelectionMode.None;
	boolean allowDuplicates = true;
	boolean insertAfterPrefix;
	String prefix = "";
	List objects;
	List tokenObjects;
	boolean ignoreSpanChanges;
	TokenListener tokenListener;
	TokenSpanWatcher spanWatcher;

	private Tokenizer tokenizer;
	private Object selectedObject;

	public TokenCompleteTextView(Context context) {
		super(context);
		init();
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The view drawn for a token object.
	 */
	protected abstract View getViewForObject(Object obj);

	/**
	 * The token object for text the user typed.
	 */
	protected abstract Object defaultObject(String text);

	/**
	 * The token object for a chosen suggestion item.
	 */
	protected abstract Object objectForSuggestion(Object item);

	private void init() {
		objects = new ArrayList();
		tokenObjects = objects;
		spanWatcher = new TokenSpanWatcher(this, (byte) 0);
		setTokenizer(new CommaTokenizer());
		attachSpanWatcher();
		// Old platforms do not tell span watchers about spans dropped with their text.
		if (Build.VERSION.SDK_INT < 9)
			addTextChangedListener(new SpanRemovalTextWatcher(this, (byte) 0));
		else
			addTextChangedListener(new TokenTextWatcher(this, (char) 0));
		setFilters(new InputFilter[] { new TokenFilter(this) });
	}

	private void attachSpanWatcher() {
		Editable text = getText();
		if (text != null)
			text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	/**
	 * A new text replaces the Editable, so the watcher is attached again and the objects are read
	 * from the spans of the new text.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (spanWatcher != null) {
			attachSpanWatcher();
			objects.clear();
			Editable e = getText();
			TokenSpan[] spans = e.getSpans(0, e.length(), TokenSpan.class);
			for (int i = 0; i < spans.length; i++)
				objects.add(spans[i].getToken());
		}
	}

	@Override
	public void setTokenizer(Tokenizer t) {
		super.setTokenizer(t);
		tokenizer = t;
	}

	public final List getObjects() {
		return objects;
	}

	/**
	 * Adds a token for the object at the end of the text.
	 */
	public final void addObject(Object obj) {
		post(new TokenAddRunnable(this, obj, ""));
	}

	public final void removeObject(Object obj) {
		post(new TokenRemoveRunnable(this, obj));
	}

	final float getMaxTokenWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	final TokenSpan buildSpanForObject(Object obj) {
		if (obj == null)
			return null;
		return new TokenSpan(this, getViewForObject(obj), obj);
	}

	/**
	 * The leading comma lets the tokenizer end the token before; the terminated text ends with
	 * ", ".
	 */
	SpannableStringBuilder buildSpannableForText(CharSequence text) {
		return new SpannableStringBuilder("," + tokenizer.terminateToken(text));
	}

	/**
	 * Removes a token with its text; the span watcher then drops its object.
	 */
	final void deleteToken(TokenSpan span) {
		Editable text = getText();
		if (text == null)
			return;
		int start = text.getSpanStart(span);
		int end = text.getSpanEnd(span);
		if (start < 0)
			return;
		// The trailing space stands outside the span.
		text.delete(start, Math.min(end + 1, text.length()));
	}

	final void clearSelections() {
		Editable text = getText();
		if (text == null)
			return;
		TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
		for (int i = 0; i < spans.length; i++)
			spans[i].childView.setSelected(false);
		invalidate();
	}

	/**
	 * Redraws the tokens; their views are laid out again on every draw.
	 */
	final void refreshTokens() {
		invalidate();
	}

	/**
	 * Where the token being typed before end starts; never inside the prefix.
	 */
	private int tokenStart(Editable text, int end) {
		int start = tokenizer.findTokenStart(text, end);
		if (start < prefix.length())
			start = prefix.length();
		return start;
	}

	private String currentCompletionText() {
		Editable text = getText();
		int end = getSelectionEnd();
		int start = tokenStart(text, end);
		return TextUtils.substring(text, start, end);
	}

	@Override
	public boolean enoughToFilter() {
		Editable text = getText();
		int end = getSelectionEnd();
		if (end < 0 || tokenizer == null)
			return false;
		int start = tokenStart(text, end);
		return end - start >= getThreshold();
	}

	/**
	 * Without a chosen suggestion the typed text becomes the token as it is.
	 */
	@Override
	public void performCompletion() {
		if (getListSelection() == ListView.INVALID_POSITION && enoughToFilter()) {
			String typed = currentCompletionText().trim();
			if (typed.length() > 0) {
				selectedObject = defaultObject(typed);
				replaceText(typed);
			}
			dismissDropDown();
		} else {
			super.performCompletion();
		}
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		selectedObject = objectForSuggestion(selectedItem);
		return selectedObject == null ? "" : selectedObject.toString();
	}

	/**
	 * Replaces the token being typed with a token span for selectedObject.
	 */
	@Override
	protected void replaceText(CharSequence text) {
		clearComposingText();
		Object obj = selectedObject;
		selectedObject = null;
		if (obj == null || obj.toString().equals(""))
			return;
		Editable editable = getText();
		int end = getSelectionEnd();
		int start = tokenStart(editable, end);
		if (!allowDuplicates && objects.contains(obj)) {
			editable.replace(start, end, "");
			return;
		}
		SpannableStringBuilder ssb = buildSpannableForText(text);
		TokenSpan span = buildSpanForObject(obj);
		editable.replace(start, end, ssb);
		editable.setSpan(span, start, start + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!objects.contains(obj))
			spanWatcher.onSpanAdded(editable, span, start, start + ssb.length() - 1);
	}

	/**
	 * Unfinished text is turned into a token when the field loses the focus.
	 */
	void handleFocus(boolean hasFocus) {
		if (!hasFocus) {
			performCompletion();
			clearSelections();
		} else {
			Editable text = getText();
			if (text != null)
				setSelection(text.length());
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		handleFocus(focused);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The cursor never goes into the prefix.
		if (prefix != null && selStart < prefix.length() && length() >= prefix.length()) {
			setSelection(prefix.length());
			return;
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	/**
	 * A tap on a token acts according to selectionMode (TokenSpan.updateSelection).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		Editable text = getText();
		if (selectionMode == TokenSelectionMode.None)
			handled = super.onTouchEvent(event);
		if (isFocused() && text != null && getLayout() != null
				&& event.getActionMasked() == MotionEvent.ACTION_UP) {
			int offset = TextViewOffsetUtils.getOffsetAtPoint(event.getX(), event.getY(), this,
					getLayout());
			if (offset != -1) {
				TokenSpan[] spans = text.getSpans(offset, offset, TokenSpan.class);
				if (spans.length > 0) {
					spans[0].updateSelection();
					handled = true;
				} else {
					clearSelections();
				}
			}
		}
		if (!handled && selectionMode != TokenSelectionMode.None)
			handled = super.onTouchEvent(event);
		return handled;
	}

	/**
	 * Enter finishes the token being typed; Delete removes a selected token first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && enoughToFilter()) {
			performCompletion();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL && selectionMode == TokenSelectionMode.Select) {
			Editable text = getText();
			if (text != null) {
				TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
				for (int i = 0; i < spans.length; i++) {
					if (spans[i].childView.isSelected()) {
						deleteToken(spans[i]);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.prefix = prefix;
		state.allowDuplicates = allowDuplicates;
		state.selectionMode = selectionMode;
		ArrayList saved = new ArrayList();
		for (Object obj : objects) {
			if (obj instanceof Serializable)
				saved.add(obj);
		}
		state.objects = saved;
		return state;
	}

	/**
	 * The saved text holds no token spans, so it is replaced by the prefix and the tokens are
	 * added again.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		ignoreSpanChanges = true;
		super.onRestoreInstanceState(ss.getSuperState());
		prefix = ss.prefix;
		setText(prefix);
		ignoreSpanChanges = false;
		allowDuplicates = ss.allowDuplicates;
		selectionMode = ss.selectionMode;
		for (Object obj : ss.objects)
			addObject(obj);
		post(new FocusRefreshRunnable(this));
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new TokenSavedStateCreator();

		String prefix;
		boolean allowDuplicates;
		TokenSelectionMode selectionMode;
		ArrayList objects;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			prefix = in.readString();
			allowDuplicates = in.readInt() != 0;
			selectionMode = TokenSelectionMode.values()[in.readInt()];
			objects = (ArrayList) in.readSerializable();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(prefix);
			out.writeInt(allowDuplicates ? 1 : 0);
			out.writeInt(selectionMode.ordinal());
			out.writeSerializable(objects);
		}
	}
}
