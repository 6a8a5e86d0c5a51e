/*
 * Builds a fixed-height toolbar in code: an inner padded frame holds a vertically centred content
 * group with an optional left icon, an optional action icon and a single-line title, plus a
 * right-aligned menu button that stays hidden until a menu is given. Callers fill a MenuItems list
 * and pass it to setMenu, which copies its labels and actions into arrays and wires the button.
 * Tapping the button shows a popup dialog at the top-right of the window with one row per item,
 * and choosing a row dismisses the popup and then runs that item's action. The hasMenu and
 * menuDialog fields are shared between setMenu, showMenu, hideMenu and the click handlers.
 */
package com.raltetix.rs.activity.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.rs.util.RemoteCallLogger;

import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor calls initViews, which creates and attaches all child views once; the other
 * public methods only change the text, colour, style, gravity or visibility of those same views,
 * or the menu button's listener and popup.
 */
public class RCToolbar extends FrameLayout {
    private static final String TAG = "RCToolbar";

    /**
     * One menu entry: the text shown as a popup row and the callback run when that row is tapped;
     * both fields are fixed once constructed.
     */
    public static class MenuItem {
        public final CharSequence label;
        public final MenuItemAction action;

        public MenuItem(CharSequence label, final MenuItemAction action) {
            this.label = label;
            this.action = action;
        }
    }

    /**
     * Called from a popup row's click listener, after the popup has been dismissed if it was
     * showing.
     */
    public interface MenuItemAction {
        void run();
    }

    /**
     * Keeps entries in insertion order and keeps duplicates, so adding the same label twice gives
     * two rows.
     */
    public static class MenuItems {
        private final List<MenuItem> items = new ArrayList<>();

        public void add(final MenuItem item) {
            items.add(item);
        }

        public void addItem(final CharSequence label, final MenuItemAction action) {
            add(new MenuItem(label, action));
        }

        public void clear() {
            this.items.clear();
        }

        /**
         * Returns a new array in list order, and getActions uses the same order, so index i in
         * both arrays belongs to the same item; buildMenuPopup relies on this when pairing a row
         * with its action. An empty list gives a zero-length array.
         */
        public CharSequence[] getLabels() {
            final CharSequence[] labels = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                labels[i] = items.get(i).label;
            }
            return labels;
        }

        public MenuItemAction[] getActions() {
            final MenuItemAction[] actions = new MenuItemAction[items.size()];
            for (int i = 0; i < items.size(); i++) {
                actions[i] = items.get(i).action;
            }
            return actions;
        }

        public int size() {
            return items.size();
        }
    }

    /**
     * Set by the first setMenu call and never cleared, so showMenu can bring the button back after
     * hideMenu only once a menu exists.
     */
    private boolean hasMenu = false;
    private ImageView leftIcon;
    private TextView titleView;
    private ImageButton menuButton;

    /**
     * Built lazily on the first tap after setMenu; null means the next tap must build it.
     */
    private AlertDialog menuDialog;
    private RelativeLayout contentLayout;
    private ImageView actionIcon;

    /**
     * Each shorter constructor delegates with null attributes and zero style values, ending in the
     * three-argument one, which builds the child views with a style resource of 0.
     */
    public RCToolbar(Context context) {
        this(context, null);
    }

    public RCToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    /**
     * Available from API 21; forwards both style values to the superclass and to every child view
     * built in initViews.
     */
    @TargetApi(21)
    public RCToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * These factories pass the toolbar's own attributes and style values to each child's
     * constructor, so all children are created with the same attribute set.
     */
    private static FrameLayout newFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                              int defStyleRes) {
        return new FrameLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    private static RelativeLayout newRelativeLayout(Context context, AttributeSet attrs,
                                                    int defStyleAttr, int defStyleRes) {
        return new RelativeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    private static ImageView newImageView(Context context, AttributeSet attrs, int defStyleAttr,
                                          int defStyleRes) {
        return new ImageView(context, attrs, defStyleAttr, defStyleRes);
    }

    private static ImageButton newImageButton(Context context, AttributeSet attrs, int defStyleAttr,
                                              int defStyleRes) {
        return new ImageButton(context, attrs, defStyleAttr, defStyleRes);
    }

    private static TextView newTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        return new TextView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the hierarchy in this order: the inner frame at full width and toolbar height, the
     * content group anchored centre-left inside it, then the left icon, action icon and title
     * inside the content group, and last the menu button anchored centre-right in the inner frame.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        this.setBackgroundColor(getResources().getColor(ResourceIds.IntegerIds.toolbarBackground));
        final int paddingPixels = getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarPadding);

        final FrameLayout inner = newFrameLayout(context, attrs, defStyleAttr, defStyleRes);

        inner.setPadding(paddingPixels, 0, paddingPixels, 0);

        final int barHeight = getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarHeight);

        // The height comes from the dimension resource instead of wrapping content, so the bar
        // keeps the same height whether or not any icon is visible.
        this.addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        this.contentLayout = newRelativeLayout(context, attrs, defStyleAttr, defStyleRes);
        this.contentLayout.setId(ResourceIds.DrawableIds.toolbarContent);

        // setTitleGravity changes only this gravity later; the group starts vertically centred at
        // the left.
        FrameLayout.LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                        LayoutParams.WRAP_CONTENT,
                                                                        Gravity.CENTER_VERTICAL | Gravity.LEFT);

        inner.addView(contentLayout, contentLayoutParams);

        // left icon
        final int leftIconSizePixels = getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarIconSize);

        this.leftIcon = newImageView(context, attrs, defStyleAttr, defStyleRes);
        this.leftIcon.setId(ResourceIds.DrawableIds.toolbarLeftIcon);
        this.leftIcon.setImageResource(ResourceIds.StyleIds.leftIconImage);
        this.leftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.leftIcon.setBackgroundColor(Color.TRANSPARENT);
        this.leftIcon.setVisibility(View.GONE);

        // A square box of the icon-size dimension; the right margin separates the icon from the
        // title, which is placed RIGHT_OF it.
        RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(leftIconSizePixels, leftIconSizePixels);
        leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftIconParams.setMargins(0,
                                  0,
                                  getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarLeftIconMargin),
                                  0);

        this.contentLayout.addView(this.leftIcon, leftIconParams);

        // action icon
        final int actionIconMarginPixels = getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarActionIconMargin);

        this.actionIcon = newImageView(context, attrs, defStyleAttr, defStyleRes);
        this.actionIcon.setId(ResourceIds.DrawableIds.toolbarActionIcon);
        this.actionIcon.setImageResource(ResourceIds.DimenIds.actionIconImage);
        this.actionIcon.setContentDescription(getResources().getText(ResourceIds.StringIds.actionIconDescription));
        // Stays hidden until setActionIconVisible(true), which also hides the title.
        this.actionIcon.setVisibility(View.GONE);

        // Width wraps the image but height reuses the left icon size, so both icons share the same
        // row height.
        RelativeLayout.LayoutParams actionIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                       leftIconSizePixels);

        actionIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionIconParams.setMargins(actionIconMarginPixels, 0, actionIconMarginPixels, 0);

        this.contentLayout.addView(this.actionIcon, actionIconParams);

        // title
        this.titleView = newTextView(context, attrs, defStyleAttr, defStyleRes);
        this.titleView.setId(ResourceIds.DrawableIds.toolbarTitle);
        this.titleView.setTextColor(Color.BLACK);
        // The dimension is already converted to pixels, so the size is given in px units and is
        // not scaled a second time by font settings.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                   getResources().getDimensionPixelSize(ResourceIds.ColorIds.toolbarTitleTextSize));
        this.titleView.setSingleLine();
        this.titleView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchors the title to the left icon's id set earlier, so the title starts after the icon
        // and its right margin.
        titleParams.addRule(RelativeLayout.RIGHT_OF, ResourceIds.DrawableIds.toolbarLeftIcon);

        this.contentLayout.addView(this.titleView, titleParams);

        // right icon
        this.menuButton = newImageButton(context, attrs, defStyleAttr, defStyleRes);
        this.menuButton.setId(ResourceIds.DrawableIds.toolbarMenuButton);
        this.menuButton.setImageResource(ResourceIds.DimenIds.menuButtonImage);
        this.menuButton.setContentDescription(getResources().getText(ResourceIds.StringIds.menuButtonDescription));
        this.menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.menuButton.setBackgroundColor(Color.TRANSPARENT);
        this.menuButton.setVisibility(View.GONE);

        // Same square size as the left icon; it sits in the inner frame rather than the content
        // group, so it stays at the right edge however wide the title is.
        final FrameLayout.LayoutParams menuButtonParams = new FrameLayout.LayoutParams(leftIconSizePixels,
                                                                                       leftIconSizePixels,
                                                                                       Gravity.CENTER_VERTICAL
                                                                                       | Gravity.RIGHT);

        inner.addView(this.menuButton, menuButtonParams);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /**
     * Hides the button but keeps hasMenu, the listener and any built popup, so showMenu can
     * restore it.
     */
    public void hideMenu() {
        this.menuButton.setVisibility(View.GONE);
    }

    /**
     * The arrays are captured now, so later add or clear calls on menuItems are not seen until
     * setMenu is called again; resetting menuDialog to null makes the next tap build a fresh popup
     * from the new arrays. menuItems must not be null because its size is logged first. An empty
     * list still shows the button, and tapping it opens a popup with no rows.
     */
    public void setMenu(final MenuItems menuItems) {
        RemoteCallLogger.debug(TAG, "Set Menu List :: " + menuItems.size());

        hasMenu = true;
        menuDialog = null;

        this.menuButton.setVisibility(View.VISIBLE);
        this.menuButton.setClickable(true);
        // setup menu button
        final CharSequence[] labels = menuItems.getLabels();
        final MenuItemAction[] actions = menuItems.getActions();

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and shown at once; later taps reshow it. The
                // labels and actions captured here stay fixed until setMenu is called again, which
                // drops the built popup.
                if (menuDialog == null) {
                    menuDialog = buildMenuPopup(labels, actions);
                } else {
                    if (menuDialog.isShowing() == false) {
                        menuDialog.show();
                    }
                }
            }
        });
    }

    public void setTitle(final CharSequence title) {
        this.titleView.setText(title);
    }

    /**
     * The cast holds because the content group was added to the inner FrameLayout; the new gravity
     * is written into the params object already attached to it, so for example Gravity.CENTER
     * centres the title group within the padded bar.
     */
    public void setTitleGravity(int gravity) {
        FrameLayout.LayoutParams params = (LayoutParams) this.contentLayout.getLayoutParams();

        params.gravity = gravity;
    }

    public void setLeftIconVisible(boolean visible) {
        this.leftIcon.setVisibility(visible
                                            ? View.VISIBLE
                                            : View.GONE);
    }

    /**
     * The action icon and the title are shown as alternatives: true shows the icon and hides the
     * title, and false does the reverse.
     */
    public void setActionIconVisible(boolean visible) {
        this.actionIcon.setVisibility(visible
                                              ? View.VISIBLE
                                              : View.GONE);
        this.titleView.setVisibility(true == visible
                                             ? View.GONE
                                             : View.VISIBLE);
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * Keeps the current typeface family and applies a Typeface style constant such as
     * Typeface.BOLD.
     */
    public void setTitleStyle(int style) {
        this.titleView.setTypeface(this.titleView.getTypeface(), style);
    }

    /**
     * Creates one left-aligned, single-line TextView row per label, each with padding, a
     * background drawable and a listener that dismisses the popup before running the paired
     * action. The builder shows the dialog first; its window is then sized to the popup width,
     * anchored top-right with small fractional margins and given a white background without
     * dimming behind it, and only then does it receive the row list as content.
     */
    private AlertDialog buildMenuPopup(final CharSequence[] labels, final MenuItemAction[] actions) {
        RemoteCallLogger.debug(TAG, "Show Toolbar Menu Popup");

        final LinearLayout frame = new LinearLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setGravity(Gravity.LEFT);
        frame.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(ResourceIds.ColorIds.menuPopupWidth),
                                                         ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < labels.length; i++) {
            final TextView text = new TextView(getContext());
            text.setText(labels[i]);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                             getResources().getDimensionPixelSize(ResourceIds.ColorIds.menuItemTextSize));
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            text.setSingleLine();

            text.setBackground(getResources().getDrawable(ResourceIds.DimenIds.menuItemBackground));

            final int vPadding = getResources().getDimensionPixelSize(ResourceIds.ColorIds.menuItemVerticalPadding);

            final int hPadding = getResources().getDimensionPixelSize(ResourceIds.ColorIds.menuItemHorizontalPadding);
            text.setPadding(hPadding, vPadding, hPadding, vPadding);

            // Copied into a final local so each listener keeps its own action instead of reading
            // the loop index later.
            final MenuItemAction action = actions[i];
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss is guarded because menuDialog may be null or already hidden; the
                    // action runs in either case.
                    if ((menuDialog != null) && (menuDialog.isShowing() == true)) {
                        menuDialog.dismiss();
                    }

                    action.run();
                }
            });

            frame.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                              LayoutParams.WRAP_CONTENT));
        }

        // AlertDialog.Builder.show() creates and displays the dialog at once, so on the first tap
        // the popup appears through this call.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).show();

        Window window = dialog.getWindow();
        window.setLayout(getResources().getDimensionPixelSize(ResourceIds.ColorIds.menuPopupWidth),
                         ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP | Gravity.RIGHT;

        // Window margins are fractions of the screen size, not pixels, so 0.01f keeps the popup
        // about one percent away from the top and right edges.
        wlp.horizontalMargin = 0.01f;
        wlp.verticalMargin = 0.01f;

        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(frame);

        return dialog;
    }

    /**
     * Restores the button only when setMenu has been called at least once; otherwise it stays
     * hidden.
     */
    public void showMenu() {
        if (this.hasMenu == true) {
            this.menuButton.setVisibility(View.VISIBLE);
        }
    }
}
