/*
 * Draws plain text as justified lines. onMeasure breaks the text for the available width into
 * mLines, with a matching flag in mJustified for each line, and sizes the view by line count.
 * onDraw then reads both lists and spreads each flagged line's leftover width evenly between its
 * words. Changing the spacing or typeface asks for a new layout, so the lines are broken again
 * before the next draw.
 */
package ir.ellarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows android:text with every line but a paragraph's last spread to the full width. Right to
 * left text (Persian) runs from the right.
 */
public class JustifiedTextView extends View {

	/**
	 * Shared by measuring and drawing, so the size, color and typeface used for breaking lines are
	 * the same ones used for painting.
	 */
	private TextPaint mPaint;
	private String mText;
	/**
	 * True when the first letter with a direction is right to left; onDraw then places words from
	 * the right edge leftwards.
	 */
	private boolean mRtl;
	/**
	 * Extra pixels added under every line, on top of the font's own height.
	 */
	private int mLineSpacing;
	/**
	 * Words of each visual line, in reading order; rebuilt by breakLines on every measure.
	 */
	private ArrayList<String[]> mLines = new ArrayList<String[]>();
	/**
	 * Parallel to mLines, same index: true for a line that was full and gets stretched, false for
	 * each paragraph's last line.
	 */
	private ArrayList<Boolean> mJustified = new ArrayList<Boolean>();

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// obtainStyledAttributes needs the attributes in ascending id order.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize,
				android.R.attr.textColor, android.R.attr.text });
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// Falls back to 16sp converted to pixels for this screen when the layout gives no
		// textSize.
		mPaint.setTextSize(a.getDimension(0,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())));
		mPaint.setColor(a.getColor(1, Color.BLACK));
		CharSequence text = a.getText(2);
		a.recycle();
		// Text with no android:text becomes "", which still measures as one empty line.
		mText = text == null ? "" : text.toString();
		// The first letter with a direction decides the direction of the text.
		for (int i = 0; i < mText.length(); i++) {
			byte direction = Character.getDirectionality(mText.charAt(i));
			// A left to right letter ends the search with mRtl left false; digits and spaces are
			// weak and are skipped.
			if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
				break;
			if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
					|| direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
				mRtl = true;
				break;
			}
		}
	}

	public void setLineSpacing(int lineSpacing) {
		mLineSpacing = lineSpacing;
		// The height depends on the line height, so a new measure is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setTypeFace(Typeface typeface) {
		mPaint.setTypeface(typeface);
		// A new typeface changes word widths, so the lines must be broken again in onMeasure.
		requestLayout();
		invalidate();
	}

	private int getLineHeight() {
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// Ascent is negative, so descent - ascent is the font's full height; for example ascent
		// -30, descent 8 and spacing 4 give 42.
		return fm.descent - fm.ascent + mLineSpacing;
	}

	/**
	 * Breaks each paragraph into lines of whole words that fit the width.
	 */
	private void breakLines(int width) {
		mLines.clear();
		mJustified.clear();
		// One space's width is both the gap counted when fitting words and the gap drawn on
		// unjustified lines.
		float space = mPaint.measureText(" ");
		// An empty text splits into one empty paragraph, which adds one empty line.
		for (String paragraph : mText.split("\n")) {
			ArrayList<String> line = new ArrayList<String>();
			float lineWidth = 0;
			// Runs of whitespace count as one gap; the empty piece from a blank paragraph is
			// skipped below.
			for (String word : paragraph.trim().split("\\s+")) {
				if (word.length() == 0)
					continue;
				float wordWidth = mPaint.measureText(word);
				// A word only starts a new line when the line already has one, so a word wider
				// than the view sits alone on its own line. With width 100, space 5 and words 40,
				// 40, 30: 40 fits, 40+5+40 = 85 fits, 85+5+30 = 120 does not, so the first two
				// words form a justified line.
				if (!line.isEmpty() && lineWidth + space + wordWidth > width) {
					mLines.add(line.toArray(new String[line.size()]));
					mJustified.add(true);
					line.clear();
				}
				lineWidth = line.isEmpty() ? wordWidth : lineWidth + space + wordWidth;
				line.add(word);
			}
			// The paragraph's last line is kept even when empty and is never stretched.
			mLines.add(line.toArray(new String[line.size()]));
			mJustified.add(false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is taken whatever the spec's mode, so the view always fills the width it is
		// offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		breakLines(width - getPaddingLeft() - getPaddingRight());
		// Every line, including empty ones, adds one full line height.
		int height = getPaddingTop() + getPaddingBottom() + mLines.size() * getLineHeight();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Ascent is negative, so the first baseline sits one ascent below the top padding.
		float y = getPaddingTop() - mPaint.getFontMetricsInt().ascent;
		for (int i = 0; i < mLines.size(); i++) {
			String[] words = mLines.get(i);
			float wordsWidth = 0;
			for (String word : words)
				wordsWidth += mPaint.measureText(word);
			// Only a flagged line with two or more words is stretched: width 100 and two 40-pixel
			// words give a gap of (100 - 80) / 1 = 20. A single word or a last line keeps one
			// space.
			float gap = mJustified.get(i) && words.length > 1 ? (width - wordsWidth) / (words.length - 1) : mPaint
					.measureText(" ");
			float x = 0;
			for (String word : words) {
				float wordWidth = mPaint.measureText(word);
				// x is the distance from the reading start. In the example above, left to right
				// draws at 0 and 60, while right to left mirrors this to width - x - wordWidth,
				// which is 60 and then 0.
				canvas.drawText(word, getPaddingLeft() + (mRtl ? width - x - wordWidth : x), y, mPaint);
				x += wordWidth + gap;
			}
			y += getLineHeight();
		}
	}
}
