/*
 * Breaks a string into lines that fit the sticker's available width, resizing the text paint while
 * doing so, and builds an empty ARGB bitmap sized to the result, which it hands to the sticker
 * view. The constructor and setText both run splitLines, which measures each growing line through
 * fitsWidth and ends in sizeTextAndBitmap and createBitmap. drawLines must come after that, since
 * baselineOffset centres the lines vertically using the height of the sticker's bitmap.
 * textPaint's size is changed in place, so the caller's paint keeps the final size.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import app.view2.TextSplitter;
import testing.MonkeyDetector;

/**
 * 画字体
 */
public class TextLayoutHelper {

    private String text;
	/**
	 * Widest a line may be, in pixels; splitLines recomputes it from the parent's width only when
	 * the sticker has a parent, otherwise the previous value (0 at first) stays.
	 */
	private int maxWidth;
	private final int lineSpacing;

    private final Paint textPaint;
	private final Paint strokePaint;
	private final TextStickerView stickerView;

	private int lineCount;

    private final ArrayList<String> lines = new ArrayList<String>();

    public TextLayoutHelper(String text, Paint paint , Paint strokePaint, int lineSpacing, TextStickerView sticker) {
        this.text = text;
        this.textPaint = paint;
		this.lineSpacing = lineSpacing;
		this.strokePaint = strokePaint;
		this.stickerView = sticker;
        
        splitLines();
    }

	private void sizeTextAndBitmap() {
		float widthF = 0;
		String maxWLine = "";
		for (String line: lines) {
			if (textPaint.measureText(line) >= widthF) {
				widthF = textPaint.measureText(line);
				maxWLine = line;
			}
		}
		// Grows the font 2 px at a time while the widest line is narrower than maxWidth and the
		// size is below touchRadius, so short text is enlarged up to that cap.
		while (widthF < maxWidth && textPaint.getTextSize() < stickerView.touchRadius) {
			textPaint.setTextSize(textPaint.getTextSize() + 2);
			widthF = textPaint.measureText(maxWLine);
		}
		if (widthF + stickerView.touchRadius > maxWidth) {
			widthF = maxWidth;
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float height = 0;
		// One font line per line (at least one, for empty text), lineSpacing between lines and
		// vertical padding on both sides; e.g. line height 40, 3 lines, spacing 10, padding 8 give
		// 120 + 20 + 16 = 156.
		height = (metrics.descent - metrics.ascent) * (lines.size() == 0 ? 1 : lines.size()) + (lines.size() > 1 ? (lines.size() - 1) * lineSpacing : 0) + 2 * stickerView.getTextVerticalPadding();
		createBitmap(widthF, height);
	}


	private void createBitmap(float width, float height) {
		Bitmap bitmap = Bitmap.createBitmap((int) (width + 2 * stickerView.getTextHorizontalPadding()), (int) height, Bitmap.Config.ARGB_8888);
		stickerView.setOriginalBitmap(bitmap);
	}

	/**
	 * Returns true when the line is within maxWidth, shrinking the size 2 px at a time and
	 * re-measuring until it fits; returns false once the size is below touchMinRadius first. A
	 * width exactly equal to maxWidth counts as fitting.
	 */
	private boolean fitsWidth(float currentLineWidth, String lastAddWord) {
		if (currentLineWidth >= maxWidth) {
			while (currentLineWidth > maxWidth) {
				if (textPaint.getTextSize() >= stickerView.touchMinRadius) {
					textPaint.setTextSize(textPaint.getTextSize() - 2);
				} else {
					return false;
				}
				currentLineWidth = textPaint.measureText(lastAddWord);
			}
		}
		return true;
	}

	private float baselineOffset(Paint paint, int lineCount, int position) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		float height = fontMetrics.descent - fontMetrics.ascent;
		float totalHeight = lineCount * height + (lineCount - 1) * lineSpacing;
		float offset = 0;
		if (position == 0) {
			offset = (stickerView.getBitmapFromView().getHeight() - totalHeight) / 2.0f;
		} else {
			offset = (stickerView.getBitmapFromView().getHeight() - totalHeight) / 2.0f + (position * height + position * lineSpacing);
		}
		return (offset + (height + offset) - fontMetrics.bottom - fontMetrics.top) / 2.0f;
	}

    private void splitLines() {
		if (stickerView.getParent() != null) {
			maxWidth = ((View)stickerView.getParent()).getWidth() - stickerView.horizontalPadding * 2;
		}
		// Returns before lines is cleared, so a null text leaves the previous lines and bitmap in
		// place.
		if (text == null) {
		    return;
        }
        lines.clear();
        int length = TextSplitter.INSTANCE.length(text);
        int lastSplitIndex = 0;
		for (int i = 0; i < length; i++) {
			String c = TextSplitter.INSTANCE.subSequence(text, i, i+1).toString();
			if (c.equals("\n")) {
				lines.add(TextSplitter.INSTANCE.subSequence(text, lastSplitIndex, i).toString());
				lastSplitIndex = i + 1;
			} else {
				String current = TextSplitter.INSTANCE.subSequence(text, lastSplitIndex, i + 1).toString();
				int lineWidth = (int) textPaint.measureText(current);
				// When the line up to i cannot fit and holds more than one unit, it is closed
				// before i and i is stepped back so the loop restarts a new line at that unit; a
				// single unit that does not fit is kept anyway.
				if (!fitsWidth(lineWidth, current) && i > lastSplitIndex) {
					lines.add(TextSplitter.INSTANCE.subSequence(text, lastSplitIndex, i).toString());
					lastSplitIndex = i;
					i = i - 1;
				} else {
					if (i == length - 1) {
						String line = TextSplitter.INSTANCE.subSequence(text, lastSplitIndex, length).toString();
						if (!TextUtils.isEmpty(line)) {
							lines.add(line);
						}
					}
				}
			}
		}
		sizeTextAndBitmap();
	}

	public void drawLines(Canvas canvas) {
    	int drawCount;
		if (lineCount > 0 && lineCount <= lines.size()) {
			drawCount = lineCount;
		} else {
			drawCount = lines.size();
		}
		for (int i = 0; i < drawCount; i++) {
			float txtStart = baselineOffset(textPaint, drawCount, i);
			float strokeStart = baselineOffset(strokePaint, drawCount, i);
			if (i == 0) {
				// Shifts the origin to the bitmap's horizontal middle once, before the first line,
				// and lines are drawn at x 0; the shift stays on the canvas after this call.
				canvas.translate(stickerView.getBitmapFromView().getWidth() * 1.0f/2, 0);
			}
			String line = lines.get(i);
			// When lines are cut off, the last drawn line has its final three characters replaced
			// by an ellipsis.
			if (i == drawCount - 1 && i < lines.size() - 1) {
				line = line.substring(0, line.length() - 3) + "...";
			}
			canvas.drawText(line, 0, strokeStart, strokePaint);
			canvas.drawText(line, 0, txtStart, textPaint);
		}
	}

	public void setText(String text) {
		this.text = text;
		// While MonkeyDetector.isUserMonkey() is true, the new text is stored but lines and the
		// bitmap still show the old text.
		if (!MonkeyDetector.isUserMonkey()){
			splitLines();
		}
	}

}
