/*
 * Shows a full-width dialog pinned to the bottom of the window, with an optional title and
 * description, entries read from a menu resource, and a cancel button. Setters only store values,
 * and onStart rebuilds every view from them on each show. That makes the order of setter calls
 * free and lets one instance be shown again. A tap on an entry hands its Item to the listener.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.Item;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen: a title, a description and a menu's entries, built with a
 * chain of setters and shown with show().
 */
public class BottomDialog extends BaseDialog {
    /** layout: entries as rows (icon left of the title) */
    public static final int LINEAR = 1;
    /** layout: entries as tiles (icon above the title) */
    public static final int GRID = 2;
    /**
     * The namespace of the android: attributes in menu XML, used to read id, title and icon.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Null hides the title view. The same holds for desc below.
     */
    private String title;
    private String desc;
    private int layout = LINEAR;
    private int orientation = LinearLayout.VERTICAL;
    /**
     * Entries in menu order, replaced on each inflateMenu call.
     */
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener listener;

    public BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog title(String title) {
        this.title = title;
        return this;
    }

    public BottomDialog desc(String desc) {
        this.desc = desc;
        return this;
    }

    public BottomDialog layout(int layout) {
        this.layout = layout;
        return this;
    }

    /** LinearLayout.HORIZONTAL (0) or VERTICAL (1) */
    public BottomDialog orientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Takes the entries (id, title, icon) of a menu resource, in place of any taken before.
     */
    public BottomDialog inflateMenu(int menuRes) {
        // Clearing keeps a second call from appending to the first menu's entries.
        items.clear();
        XmlResourceParser parser = getContext().getResources().getXml(menuRes);
        try {
            // Walks the whole document. Only "item" start tags become entries, so groups and
            // nested menus add nothing of their own.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A title given as @string is resolved. A literal title is taken as written,
                    // and a missing one gives a null title.
                    int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    String itemTitle = titleRes != 0 ? getContext().getString(titleRes) : parser.getAttributeValue(ANDROID_NS, "title");
                    // A missing id or icon becomes 0, and an icon of 0 draws nothing.
                    items.add(new Item(parser.getAttributeResourceValue(ANDROID_NS, "id", 0), itemTitle,
                            parser.getAttributeResourceValue(ANDROID_NS, "icon", 0)));
                }
            }
        } catch (Exception e) {
            // Any parse failure is rethrown as an unchecked error naming the resource.
            throw new IllegalArgumentException("bad menu resource " + menuRes, e);
        } finally {
            // Closes the parser on success and on failure alike.
            parser.close();
        }
        return this;
    }

    public BottomDialog itemClick(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs once, on first show, so only fixed window settings belong here, not content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, with height following the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Fills the views from the current settings each time it shows, so one dialog can be reused.
     */
    @Override
    protected void onStart() {
        // Runs on every show, after onCreate, so the views below already exist.
        super.onStart();
        TextView titleView = (TextView) findViewById(R.id.bottom_dialog_title);
        TextView descView = (TextView) findViewById(R.id.bottom_dialog_desc);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        descView.setText(desc);
        descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        LinearLayout container = (LinearLayout) findViewById(R.id.bottom_dialog_items);
        // Removes the previous show's entries before adding the current ones.
        container.removeAllViews();
        container.setOrientation(orientation);
        for (final Item item : items) {
            TextView entry = new TextView(getContext());
            entry.setText(item.getTitle());
            entry.setGravity(layout == GRID ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            // The left-slot icon belongs to LINEAR and the top-slot icon to GRID. For GRID with
            // icon R.drawable.x the call is (0, x, 0, 0).
            entry.setCompoundDrawablesWithIntrinsicBounds(layout == GRID ? 0 : item.getIcon(),
                    layout == GRID ? item.getIcon() : 0, 0, 0);
            entry.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.bottom_dialog_padding));
            int pad = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_dialog_padding);
            entry.setPadding(pad, pad, pad, pad);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry tap does not close the dialog by itself. With no listener it does
                    // nothing.
                    if (listener != null) {
                        listener.click(item);
                    }
                }
            });
            // Vertically each entry takes the full width. Horizontally each gets weight 1 of a
            // zero width, so three entries share the row in thirds.
            container.addView(entry, orientation == LinearLayout.VERTICAL
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Cancel only closes the dialog and does not call the item listener.
        findViewById(R.id.bottom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
