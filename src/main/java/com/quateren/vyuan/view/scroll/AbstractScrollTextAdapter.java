/*
 * Subclasses supply getItemsCount and getItemText. Each look setter calls notifyDataChangedEvent,
 * so registered observers such as ScrollView redraw with the new look. Every item view comes from
 * getTextView, which sets all its properties on each call because ScrollView hands the same view
 * back for different items.
 */
package com.quateren.vyuan.view.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll adapter that shows each item as one TextView built from getItemText. The item whose
 * text equals the highlight text is drawn bold in the highlight colour.
 */
public abstract class AbstractScrollTextAdapter implements ScrollViewAdapter {

    private static final int TEXT_COLOR = 0xFF888888;
    private static final int HIGHLIGHT_TEXT_COLOR = 0xFF333333;

    protected Context context;
    /**
     * Defaults to 18 sp, converted to pixels once here; setTextSize takes pixels.
     */
    private float textSize;
    private int textMinHeight;
    /**
     * Null means no item is highlighted.
     */
    private String highlightText;
    /**
     * Created on the first registration.
     */
    private List<DataSetObserver> observers;

    public AbstractScrollTextAdapter(Context context) {
        this.context = context;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
    }

    public abstract CharSequence getItemText(int index);

    /**
     * Text size in pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        notifyDataChangedEvent();
    }

    /**
     * Minimum height in pixels of each item view.
     */
    public void setTextMinHeight(int textMinHeight) {
        this.textMinHeight = textMinHeight;
        notifyDataChangedEvent();
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
        notifyDataChangedEvent();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null instead of calling getItemText.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        CharSequence text = getItemText(index);
        TextView textView = getTextView(convertView, text == null ? "" : text);
        // Matching is by text: a null item text never matches, and several items with the same
        // text are all highlighted.
        boolean highlight = highlightText != null && text != null && highlightText.equals(text.toString());
        textView.setTextColor(highlight ? HIGHLIGHT_TEXT_COLOR : TEXT_COLOR);
        textView.setTypeface(Typeface.DEFAULT, highlight ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return getTextView(convertView, "");
    }

    private TextView getTextView(View convertView, CharSequence text) {
        TextView textView;
        // A TextView handed back is reused; any other kind of view is replaced by a new one.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setGravity(Gravity.CENTER);
        // Not setSingleLine: its horizontal scrolling is only centred for attached views.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Pixel unit, since textSize already holds pixels; the default sp unit would scale it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // TextView.setMinHeight sets the text view's own minimum and View.setMinimumHeight the one
        // getSuggestedMinimumHeight reads; the default 0 leaves the height to the text.
        textView.setMinHeight(textMinHeight);
        textView.setMinimumHeight(textMinHeight);
        textView.setText(text);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (observers != null) {
            // Iterating a copy lets an observer unregister itself inside onChanged.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onChanged();
            }
        }
    }
}
