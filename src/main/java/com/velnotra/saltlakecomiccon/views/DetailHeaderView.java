/*
 * Detail-screen header with a back button, a back image and a title, configured from the
 * DetailHeaderView XML attributes headerTitle, backDrawable and headerType. The constructor reads
 * those attributes into fields first, and setupView then applies them to the inflated views.
 * headerType is a name prefix used to find a background color and a back-button drawable at
 * runtime. The back button is shown only when a drawable is set, and its taps reach a weakly held
 * HeaderClickListener.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

import java.lang.ref.WeakReference;

public class DetailHeaderView extends LinearLayout implements View.OnClickListener
{
    private View detailHeaderRoot;
    private View backButton;
    private ImageView backImage;
    private TextView headerTitle;
    /**
     * The weak reference lets the listener be garbage collected; the caller must keep its own
     * strong reference, or back taps silently stop arriving.
     */
    private WeakReference<HeaderClickListener> headerClickListener;
    private String title;
    private String headerType;
    private Drawable backDrawable;

    /**
     * The call back interface
     */
    public interface HeaderClickListener
    {
        public void backClicked();
    }

    // =========================================================
    //                     Constructors
    // =========================================================

    public DetailHeaderView(Context context)
    {
        this(context, null);
    }

    public DetailHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(attrs != null)
        {
            // Both default-style arguments are 0, so no default style supplies values; they come
            // from the XML tag or the theme.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DetailHeaderView,
                    0, 0);

            try
            {
                title = a.getString(R.styleable.DetailHeaderView_headerTitle);
                backDrawable = a.getDrawable(R.styleable.DetailHeaderView_backDrawable);
                headerType = a.getString(R.styleable.DetailHeaderView_headerType);
                // A missing headerTitle becomes "" only on this XML path. The one-argument
                // constructor leaves title null, so setupView keeps the layout's own text.
                if(title == null)
                {
                    title = "";
                }
            }
            finally
            {
                // The finally block recycles the TypedArray even if reading an attribute throws.
                a.recycle();
            }
        }

        setupView(context);
    }

    // =========================================================
    //                  Initialization methods
    // =========================================================

    /**
     * Sets up the view elements
     *
     * @param context the context that is being used
     */
    private void setupView(Context context)
    {
        // inflate the root view
        View rootView = View.inflate(context, R.layout.view_detail_header, this);

        // In the layout editor this returns before any view is looked up, so the fields stay null
        // and no attribute is applied.
        if(rootView.isInEditMode())
        {
            return;
        }

        detailHeaderRoot = rootView.findViewById(R.id.detailHeaderRoot);
        backButton = detailHeaderRoot.findViewById(R.id.backButton);
        backImage = (ImageView) detailHeaderRoot.findViewById(R.id.backImage);
        headerTitle = (TextView) detailHeaderRoot.findViewById(R.id.headerTitle);

        backButton.setOnClickListener(this);
        // title is "" rather than null whenever attrs were given, so the layout's text is replaced
        // even when the attribute was omitted.
        if(title != null)
        {
            headerTitle.setText(title);
        }

        if(headerType != null)
        {
            setupViewForType(headerType);
        }

        // Always called, so a header with no backDrawable starts with its back button INVISIBLE,
        // which still keeps its layout space.
        setBackDrawable(backDrawable);
    }

    /**
     * Sets up the view for a specified type.  This will be the prefix
     * for the color and header backgrounds.
     *
     * @param type the type to make the background
     */
    private void setupViewForType(String type)
    {
        // getIdentifier looks resources up by name and returns 0 when none exists. For example,
        // type "guest" looks up the color guest_transparent and the drawable
        // guest_button_background.
        int colorResource = getResources().getIdentifier(type + "_transparent", "color", getContext().getPackageName());
        int headerButtonResource = getResources().getIdentifier(type
                + "_button_background", "drawable", getContext().getPackageName());

        // Each found resource is applied on its own, and a missing one leaves the existing
        // background in place. The null checks cover the views left unset when setupView returned
        // early in edit mode.
        if(colorResource > 0 && detailHeaderRoot != null)
        {
            detailHeaderRoot.setBackgroundResource(colorResource);
        }

        if (headerButtonResource > 0 && backButton != null)
        {
            backButton.setBackgroundResource(headerButtonResource);
        }
    }

    // =========================================================
    //                   View.OnCLickListener methods
    // =========================================================

    @Override
    public void onClick(View view)
    {
        // With no listener set, or after it was collected, taps are ignored.
        if(headerClickListener == null || headerClickListener.get() == null)
        {
            return;
        }

        // Back taps count only while the button is VISIBLE, matching setBackDrawable, which hides
        // it for a null drawable.
        if(view == backButton && backButton.getVisibility() == View.VISIBLE)
        {
            headerClickListener.get().backClicked();
        }
    }

    // =========================================================
    //                   Getter/Setter methods
    // =========================================================

    /**
     * Sets the header click listener that will be called back
     * on click
     *
     * @param headerClickListener the click listener that will be used
     */
    public void setHeaderClickListener(HeaderClickListener headerClickListener)
    {
        // Passing null stores a reference to null, which onClick treats the same as no listener.
        this.headerClickListener = new WeakReference<>(headerClickListener);
    }

    /**
     * Sets the back drawable
     *
     * @param backDrawable the back drawable
     */
    public void setBackDrawable(Drawable backDrawable)
    {
        // A null drawable hides the button but leaves the previous image on backImage.
        if(backDrawable == null)
        {
            backButton.setVisibility(View.INVISIBLE);
            return;
        }
        else
        {
            backButton.setVisibility(View.VISIBLE);
        }

        backImage.setImageDrawable(backDrawable);
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
        headerTitle.setText(title);
        // Forces the title visible, so it shows even if the layout started it hidden.
        headerTitle.setVisibility(View.VISIBLE);
    }

    public void setHeaderType(String headerType)
    {
        this.headerType = headerType;
        // Runs the lookups immediately; a type with no matching resources leaves the previous
        // backgrounds unchanged.
        setupViewForType(headerType);
    }

}
